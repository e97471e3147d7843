package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * The Bluetooth adapter and its bonded devices.
 */
public class BluetoothManager {

    public static boolean isBluetoothAdapterEnabled() {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns the adapter on when it is off; true when it is on.
     */
    public static boolean enableBluetoothAdapterIfNecessary() {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<BluetoothDevice> findAllBoundDevices() {
        throw new UnsupportedOperationException();
    }

    public static BluetoothDevice findBoundDeviceByName(String name) {
        throw new UnsupportedOperationException();
    }

    public static BluetoothDevice findBoundDeviceByMac(String mac) {
        throw new UnsupportedOperationException();
    }

    public static BluetoothDevice getRemoteDevice(String mac) {
        throw new UnsupportedOperationException();
    }

    public static boolean createBond(BluetoothDevice device) {
        throw new UnsupportedOperationException();
    }
}
