package com.draronex.diagnostic.fwcom.bt.ble;

import android.bluetooth.BluetoothDevice;

/**
 * The app's one BLE client: scans for devices and holds the connected one.
 */
public class BlueClient {

    public static BlueClient getInstance() {
        throw new UnsupportedOperationException();
    }

    public BluetoothDevice getBluetoothDevice() {
        throw new UnsupportedOperationException();
    }

    public boolean isConnected() {
        throw new UnsupportedOperationException();
    }

    public void scan(long timeoutMillis, ScanCallback callback) {
        throw new UnsupportedOperationException();
    }

    public void stopLeScan() {
        throw new UnsupportedOperationException();
    }
}
