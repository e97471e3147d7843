/*
 * Exercises BluetoothManager's static look-ups over the default adapter's bonded devices.
 * Robolectric shadows bond one named device and one device with no name. Name look-ups match the
 * whole name in any case, MAC look-ups ignore case, and getRemoteDevice returns null for a
 * malformed address instead of throwing.
 */
package com.draronex.diagnostic.fwcom.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** The name and MAC rules the bonded-device look-ups apply. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
    private BluetoothDevice vci;

    @Before
    public void bondDevices() {
        // Newer Android API levels refuse to return device names and bonded devices without
        // BLUETOOTH_CONNECT; granting it lets the look-ups see the shadow data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        vci = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(vci).setName("A30-1234");
        // Bonding a device with no name means the name look-up has to cope with a null name while
        // it searches the set.
        BluetoothDevice unnamed = adapter.getRemoteDevice("00:11:22:AA:BB:DD");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(unnamed, vci)));
    }

    @Test
    public void nameMatchesWholeNameIgnoringCase() {
        assertEquals(vci, BluetoothManager.findBoundDeviceByName("a30-1234"));
        // A prefix of the name does not match. Empty and null names return null rather than
        // throwing.
        assertNull(BluetoothManager.findBoundDeviceByName("A30"));
        assertNull(BluetoothManager.findBoundDeviceByName(""));
        assertNull(BluetoothManager.findBoundDeviceByName(null));
    }

    @Test
    public void macMatchesIgnoringCaseAndInvalidAddressFindsNothing() {
        // A lowercase address finds the device that was bonded under the uppercase form.
        assertEquals(vci, BluetoothManager.findBoundDeviceByMac("00:11:22:aa:bb:cc"));
        assertNull(BluetoothManager.findBoundDeviceByMac("00:11:22:AA:BB:EE"));
        // A lowercase address still yields a device whose address equals the bonded device's
        // address.
        assertEquals(vci.getAddress(), BluetoothManager.getRemoteDevice("00:11:22:aa:bb:cc").getAddress());
        assertNull(BluetoothManager.getRemoteDevice("not-a-mac"));
    }
}
