package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothDevice;

/**
 * Decides which Bluetooth devices a scan reports.
 */
public interface IBluetoothDeviceFilter {
    boolean isMatch(BluetoothDevice bluetoothDevice);
}
