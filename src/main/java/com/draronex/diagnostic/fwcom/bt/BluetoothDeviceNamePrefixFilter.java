/*
 * Matches a device whose name starts with any of the given prefixes, ignoring case. It logs the
 * prefix list once at construction and each named device it checks.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class BluetoothDeviceNamePrefixFilter implements IBluetoothDeviceFilter {
    private static final String TAG = BluetoothDeviceNamePrefixFilter.class.getSimpleName();

    private final String[] namePrefixes;
    public BluetoothDeviceNamePrefixFilter(String[] namePrefixes) {
        this.namePrefixes = namePrefixes;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String item: namePrefixes) {
            sb.append(item);
            sb.append(" ");
        }
        sb.append("]");
        Log.d(TAG, "scan name prefixes: " + sb);
    }

    @Override
    public boolean isMatch(BluetoothDevice bluetoothDevice) {
        // Unnamed devices never match, which also keeps the lowercasing below from reaching a null
        // name.
        if (TextUtils.isEmpty(bluetoothDevice.getName())) {
            return false;
        }

        Log.d(TAG, "device found: " + bluetoothDevice.getName());

        // Prefixes are tried in array order and the first hit returns; an empty array matches
        // nothing. E.g. a device named "DRX-01" matches the prefix "drx".
        for (String prefix: namePrefixes) {
            if (bluetoothDevice.getName().toLowerCase(Locale.ENGLISH)
                    .startsWith(prefix.toLowerCase())) {
                return true;
            }
        }

        return false;
    }
}
