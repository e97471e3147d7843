/*
 * Checks how DeviceCompat classifies the device and where each kind keeps its serial number and
 * device ID. Writing a Settings.System value makes the device Normal, which stores identity in
 * system settings. Overriding the manufacturer property gives Legacy, which writes
 * device.properties under the app's files directory. With neither, the device is Wild, backed by
 * the DeviceWild shared preferences. Activation needs both the serial and the device ID in the
 * detected type's own store, and a preference switch turns any device into Wild.
 */
package com.draronex.diagnostic.fwcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCompatTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.init(app);
        // DeviceCompat detects the type once per process; each test starts undetected.
        Field deviceType = DeviceCompat.class.getDeclaredField("deviceType");
        deviceType.setAccessible(true);
        // set(null, ...) works because the field is static; setAccessible lets the test write it
        // without going through DeviceCompat's methods.
        deviceType.set(null, DeviceCompat.DeviceType.Others);
    }

    private void makeProductTablet() {
        // Storing 1 under this system setting is what makes detection return Normal in these
        // tests.
        Settings.System.putInt(app.getContentResolver(), "draronex_otaport", 1);
    }

    @Test
    public void aGenericPhoneKeepsItsIdentityInTheAppsOwnStorage() {
        // With no setting and no manufacturer override, detection falls through to Wild.
        assertEquals(DeviceCompat.DeviceType.Wild, DeviceCompat.getDeviceType(app));
        assertTrue(DeviceCompat.setSerialNo(app, "SN-WILD"));

        assertEquals("SN-WILD", DeviceCompat.getSerialNo(app));
        // For Wild, the serial goes into the DeviceWild preferences and never reaches system
        // settings.
        assertEquals("SN-WILD", app.getSharedPreferences("DeviceWild", Context.MODE_PRIVATE).getString("SerialNo", null));
        assertNull(Settings.System.getString(app.getContentResolver(), "draronex_serialno"));
        // For Wild, getModel gives the same value as getApplicationModel.
        assertEquals(DeviceCompat.getApplicationModel(app), DeviceCompat.getModel(app));
    }

    @Test
    public void aProductTabletKeepsItsIdentityInSystemSettings() {
        makeProductTablet();
        assertEquals(DeviceCompat.DeviceType.Normal, DeviceCompat.getDeviceType(app));
        assertTrue(DeviceCompat.setSerialNo(app, "SN-TABLET"));

        // For Normal, the serial is written to system settings and the Wild preferences stay
        // empty.
        assertEquals("SN-TABLET", Settings.System.getString(app.getContentResolver(), "draronex_serialno"));
        assertEquals("", app.getSharedPreferences("DeviceWild", Context.MODE_PRIVATE).getString("SerialNo", ""));
        assertEquals("SN-TABLET", DeviceCompat.getSerialNo(app));
    }

    @Test
    public void aRalmezoDeviceKeepsItsIdentityInItsDeviceRecord() {
        // Overriding the manufacturer system property is what selects Legacy.
        ShadowSystemProperties.override("ro.product.manufacturer", "ralmezo");
        assertEquals(DeviceCompat.DeviceType.Legacy, DeviceCompat.getDeviceType(app));
        assertTrue(DeviceCompat.setDeviceID(app, "ID-LEGACY"));

        assertTrue(new File(app.getFilesDir(), "device.properties").isFile());
        assertEquals("ID-LEGACY", DeviceCompat.getDeviceID(app));
        // The Legacy ID is not visible through DeviceWild's store.
        assertEquals("", DeviceWild.getDeviceID(app));
    }

    @Test
    public void onlyTheSerialAndDeviceIdOfAnActivationActivateTheDevice() {
        makeProductTablet();
        // A tablet with neither value set is not activated and counts as locked.
        assertFalse(DeviceCompat.isActivated(app));
        assertTrue(DeviceCompat.isLocked(app));

        DeviceCompat.setSerialNo(app, "SN-TABLET");
        assertFalse(DeviceCompat.isActivated(app));
        // A device ID in the Wild store does not count for a Normal device, so the device stays
        // unactivated.
        DeviceWild.setDeviceID(app, "ID-ELSEWHERE");
        assertFalse(DeviceCompat.isActivated(app));

        DeviceCompat.setDeviceID(app, "ID-TABLET");
        // With both values in the tablet's own store, the device is activated and unlocked.
        // Channel activation is a separate check and stays false.
        assertTrue(DeviceCompat.isActivated(app));
        assertFalse(DeviceCompat.isLocked(app));
        assertFalse(DeviceCompat.isChannelActivated());
    }

    @Test
    public void theRwXmlSwitchMakesAnyDeviceGeneric() {
        makeProductTablet();
        assertEquals(DeviceCompat.DeviceType.Normal, DeviceCompat.getDeviceType(app));
        // commit writes the preference at once. The type was already detected as Normal, yet the
        // next call returns Wild, so the switch is checked after detection as well.
        app.getSharedPreferences("DeviceCompat", Context.MODE_PRIVATE).edit().putBoolean("RwXml", true).commit();

        assertEquals(DeviceCompat.DeviceType.Wild, DeviceCompat.getDeviceType(app));
    }
}
