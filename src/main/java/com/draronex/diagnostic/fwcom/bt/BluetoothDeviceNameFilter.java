/*
 * Matches a device whose name equals the given name, ignoring case. A null or empty name on either
 * the device or the filter gives false before any comparison, so nothing null is lowercased.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.Locale;

public class BluetoothDeviceNameFilter implements IBluetoothDeviceFilter {
    private String name;
    public BluetoothDeviceNameFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean isMatch(BluetoothDevice bluetoothDevice) {
        if (TextUtils.isEmpty(bluetoothDevice.getName()) || TextUtils.isEmpty(name)) {
            return false;
        }

        return bluetoothDevice.getName()
                .toLowerCase(Locale.ENGLISH)
                .equals(name.toLowerCase());
    }
}
