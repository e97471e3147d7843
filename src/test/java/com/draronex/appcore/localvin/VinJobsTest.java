/*
 * Tests the VIN jobs through AppHarness; each test starts its own harness, plain or with a cloud
 * folder served by CloudStub, and stopApp stops it. install sends installEmbededVinDatabase and
 * returns the first VIN_DATABASE_STATE data, which is followed by an END. Lookups are checked in
 * the job replies and in the app's unknown_vin table. Uploads and cloud database upgrades are
 * checked against files under app.cloudDir.
 */
package com.draronex.appcore.localvin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.cloudstub.CloudStub;
import com.peldatix.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The VIN database shipped with the app, VIN lookups and VIN uploads, as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class VinJobsTest {
    private static final long WAIT = 10000;
    private AppHarness app;

    @After
    public void stopApp() {
        app.stop();
    }

    /**
     * Waits up to WAIT, fails when nothing comes, and returns only the event's data.
     */
    private JSONObject event(String code) {
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code, event);
        return event.getJSONObject("data");
    }

    private JSONObject install() {
        app.exec("installEmbededVinDatabase", "[]");
        return event("VIN_DATABASE_STATE");
    }

    @Test
    public void installEmbededVinDatabaseInstallsItOnce() {
        app = AppHarness.start();
        JSONObject begin = install();
        // A first install answers BEGIN with state true, then END with state true.
        assertEquals("BEGIN", begin.getString("optStat"));
        assertTrue(begin.getBooleanValue("state"));
        JSONObject end = event("VIN_DATABASE_STATE");
        assertEquals("END", end.getString("optStat"));
        assertTrue(end.getBooleanValue("state"));
        VINDatabase database = app.context().getVinDatabaseManager().getNewestDatabase();
        assertEquals(VINDatabaseManager.EMBEDED_DATABASE_VERSION, database.getVersion());
        // A lower-case VIN still finds its makes, joined with a comma.
        assertEquals("SAICVW,SKODA", database.getSeacher().findVehicle("lsvau033512345678"));
        // already current: nothing to install
        JSONObject again = install();
        // The second call answers END with state true at once.
        assertEquals("END", again.getString("optStat"));
        assertTrue(again.getBooleanValue("state"));
    }

    @Test
    public void findVehicleByVinRegistersAVinWithNoMatchAsUnknown() {
        app = AppHarness.start();
        String unknown = "ZZZ12345678901234";
        // Before any install, a lookup answers with no items.
        assertNull(JSONObject.parseObject(app.exec("findVehicleByVin", "[\"" + unknown + "\"]").message).get("items"));
        assertEquals("no database installed yet: nothing to compare with", 0, unknownVins(unknown));
        install();
        assertTrue(event("VIN_DATABASE_STATE").getBooleanValue("state"));
        // After the install, the answer echoes the VIN and has no items.
        JSONObject found = JSONObject.parseObject(app.exec("findVehicleByVin", "[\"" + unknown + "\"]").message);
        assertEquals(unknown, found.getString("vin"));
        assertNull(found.get("items"));
        // The VIN was stored once as unknown under the embedded database version.
        assertEquals(1, unknownVins(unknown));
    }

    private static int unknownVins(String vin) {
        // Counts rows for that VIN and version; try-with-resources closes the cursor.
        try (Cursor cursor = DatabaseFactory.getInstance().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM unknown_vin WHERE vin = ? AND ver = ?",
                        new String[]{vin, VINDatabaseManager.EMBEDED_DATABASE_VERSION})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void uploadVinSendsTheVinToTheCloud() throws Exception {
        app = AppHarness.startWithCloud();
        try {
            // One argument: a string that itself holds a JSON object with the VIN.
            String vin = "[\"{\\\"VIN\\\":\\\"LSVAU033512345678\\\"}\"]";
            app.exec("uploadVin", vin);
            // Before login, the upload fails with errorCode 20004.
            assertEquals("not signed in", 20004, event("UPLOAD_VIN_RESULT").getIntValue("errorCode"));
            assertTrue(app.exec("login", "[]").isOk());
            assertNotNull(app.awaitEvent("LOGIN_RESULT", WAIT));
            app.exec("uploadVin", vin);
            JSONObject result = event("UPLOAD_VIN_RESULT");
            assertTrue(result.toJSONString(), result.getBooleanValue("state"));
            // The upload left exactly one report in the cloud's vin folder.
            File[] stored = new File(app.cloudDir, "vin").listFiles();
            assertEquals(1, stored.length);
            String report = new String(Files.readAllBytes(stored[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(report, report.contains("LSVAU033512345678"));
            // The report carries the VIN and a non-empty SessionID from the login.
            assertFalse(JSONObject.parseObject(report).getString("SessionID").isEmpty());
        } finally {
            CloudStub.stop();
        }
    }

    @Test
    public void aNewerVinDatabaseOfTheCloudIsInstalledAnOlderNot() throws Exception {
        app = AppHarness.startWithCloud();
        try {
            File offered = new File(app.cloudDir, "resources/VinDatabase/VinDatabase.txt");
            offered.getParentFile().mkdirs();
            // The offered file has a version line followed by one entry.
            Files.write(offered.toPath(), "#version=6.0.1\nZZZ=NEWCAR\n".getBytes(StandardCharsets.UTF_8));
            VINDatabaseManager manager = app.context().getVinDatabaseManager();
            app.context().getVinDatabaseUpgrader().upgradeIfNecessary();
            // The newer version 6.0.1 is installed, and its entry is found.
            assertEquals("6.0.1", manager.getNewestDatabase().getVersion());
            assertEquals("NEWCAR", manager.getNewestDatabase().getSeacher().findVehicle("ZZZ12345678901234"));
            Files.write(offered.toPath(), "#version=6.0.0\nZZZ=OLDCAR\n".getBytes(StandardCharsets.UTF_8));
            // A lower version offered later changes nothing; lookups still give NEWCAR.
            app.context().getVinDatabaseUpgrader().upgradeIfNecessary();
            assertEquals("NEWCAR", manager.getNewestDatabase().getSeacher().findVehicle("ZZZ12345678901234"));
        } finally {
            CloudStub.stop();
        }
    }
}
