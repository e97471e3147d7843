/*
 * Matches a device whose Bluetooth address equals the given address, ignoring case: the device's
 * address is lowercased in English, the stored one in the default locale.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

public class BluetoothDeviceMacFilter implements IBluetoothDeviceFilter {
    private String mac;
    public BluetoothDeviceMacFilter(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean isMatch(BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getAddress()
                .toLowerCase(Locale.ENGLISH)
                .equals(mac.toLowerCase());
    }
}
