package com.draronex.diagnostic.fwcom.bt.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Told of each device a BLE scan finds, and when the scan ends.
 */
public interface ScanCallback {
    void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onSuccess();
}
