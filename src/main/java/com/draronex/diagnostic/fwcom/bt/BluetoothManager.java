/*
 * Static helpers over the default Bluetooth adapter: checking and switching it on, listing bonded
 * devices, finding one of them by a filter, resolving an address to a device and starting bonding.
 * A missing adapter gives a soft result (false, an empty list or null) rather than an exception.
 * The name and MAC lookups each wrap their argument in a filter and walk the bonded list through
 * one shared search.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * The Bluetooth adapter and its bonded devices.
 */
public class BluetoothManager {

    public static boolean isBluetoothAdapterEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns the adapter on when it is off; true when it is on.
     */
    public static boolean enableBluetoothAdapterIfNecessary() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (!adapter.isEnabled()) {
            // enable() only requests the switch-on, so the adapter may still report off when
            // checked right after, and false can mean "not on yet".
            adapter.enable();
        }
        return adapter.isEnabled();
    }

    /**
     * The bonded devices; empty without an adapter.
     */
    public static ArrayList<BluetoothDevice> findAllBoundDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(adapter.getBondedDevices());
    }

    public static BluetoothDevice findBoundDeviceByName(String name) {
        return findBoundDevice(new BluetoothDeviceNameFilter(name));
    }

    public static BluetoothDevice findBoundDeviceByMac(String mac) {
        if (mac == null) {
            return null;
        }
        return findBoundDevice(new BluetoothDeviceMacFilter(mac));
    }

    /**
     * Returns the first device the filter accepts, in the iteration order of the bonded set, or
     * null when none does.
     */
    private static BluetoothDevice findBoundDevice(IBluetoothDeviceFilter filter) {
        for (BluetoothDevice device : findAllBoundDevices()) {
            if (filter.isMatch(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The device with this address, bonded or not; null without an adapter or for an invalid
     * address.
     */
    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The address is upper-cased because checkBluetoothAddress rejects lower-case hex, so a
        // lower-case address still resolves.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            return null;
        }
        return adapter.getRemoteDevice(mac.toUpperCase());
    }

    public static boolean createBond(BluetoothDevice device) {
        return device != null && device.createBond();
    }
}
