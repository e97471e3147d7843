/*
 * Runs the diagnostic package and UI upgrade actions against package and UI zips written into the
 * cloud folder, using PackageJobsTest's helpers to build the zips and reach the settings. setUp
 * sets the culture to en-US, the key of the name map each offered package carries.
 * checkDiagnosticPackage signs in at most once per test and flattens the UPGRADE_LIST_PREPARED
 * list into "ID:remote:state" words, which the tests compare whole, so order and spacing matter.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.draronex.cloudstub.CloudStub;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The package and UI upgrade jobs against the cloud stand-in's package and UI folders. */
@RunWith(RobolectricTestRunner.class)
public class PackageCloudJobsTest {
    /**
     * Milliseconds allowed for each awaited event.
     */
    private static final long WAIT = 20000;
    private AppHarness app;
    private Context context;

    @Before
    public void setUp() {
        app = AppHarness.startWithCloud();
        context = app.activity.getApplicationContext();
        PackageJobsTest.settings(app).getUserProfile().setCulture("en-US");
    }

    @After
    public void tearDown() {
        CloudStub.stop();
        app.stop();
    }

    private void offer(String id, String version) throws Exception {
        // The zip goes to packages/<id>/<version>/<id>.zip; offer("DEMO", "V1.00") writes
        // packages/DEMO/V1.00/DEMO.zip.
        PackageJobsTest.packageZip(new File(app.cloudDir, "packages/" + id + "/" + version + "/" + id + ".zip"), id, version, "{\"en-US\":\"" + id + "\"}");
    }

    /** Signs in, then checkDiagnosticPackage; returns the prepared list as "ID:remote:state". */
    private String checkDiagnosticPackage() {
        // Signs in only while there is no session, so a second check in the same test reuses it.
        if (app.context().getSessionManager().getSessionID() == null) {
            app.exec("login", "[]");
            assertNotNull(app.awaitEvent("LOGIN_RESULT", WAIT));
        }
        app.exec("checkDiagnosticPackage", "[]");
        JSONObject event = app.awaitEvent("UPGRADE_LIST_PREPARED", WAIT);
        assertNotNull("no UPGRADE_LIST_PREPARED", event);
        StringBuilder list = new StringBuilder();
        for (Object item : event.getJSONArray("data")) {
            JSONObject state = (JSONObject) item;
            list.append(state.getString("packageName")).append(':').append(state.getString("remoteVersion"))
                    .append(':').append(state.getString("state")).append(' ');
        }
        // The trailing space is trimmed; an empty list gives "".
        return list.toString().trim();
    }

    private JSONObject awaitData(String code) {
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code, event);
        return event.getJSONObject("data");
    }

    @Test
    public void checkThenDownloadAndInstallPackageInstallsTheNewestVersion() throws Exception {
        offer("DEMO", "V0.90");
        offer("DEMO", "V1.00");
        // With V0.90 and V1.00 offered, only the newest version is listed.
        assertEquals("DEMO:V1.00:UPGRADABLE", checkDiagnosticPackage());
        // The check is followed by LOAD_DIAGNOSIS_PACKAGE_RESULT, consumed here so later waits do
        // not meet it.
        assertEquals(0, app.awaitEvent("LOAD_DIAGNOSIS_PACKAGE_RESULT", WAIT).getJSONObject("data").getIntValue("ErrorCode"));
        app.exec("downloadAndInstallPackage", "[\"DEMO\"]");
        assertTrue(awaitData("PACKAGE_INSTALL_RESULT").getBooleanValue("success"));
        File root = new File(DiagnosticPackageFileManager.getInstalledPackageRoot(context));
        assertTrue(new File(root, "Vehicles/Asia/DEMO/V1.00/DEMO.so").isFile());
        // list() gives null when the cache folder does not exist, counted as empty; either way no
        // download may be left after installing.
        String[] downloads = new File(DiagnosticPackageFileManager.getDownloadPackageCacheDir(context)).list();
        assertEquals(0, downloads == null ? 0 : downloads.length);
        // the cached list answers now, with the package installed
        app.settle(200);
        assertEquals("DEMO:V1.00:INSTALLED", checkDiagnosticPackage());
    }

    @Test
    public void downloadAndInstallAllPackagesInstallsEveryOfferedPackage() throws Exception {
        offer("DEMO", "V1.00");
        offer("TPMS", "V2.00");
        assertEquals("DEMO:V1.00:UPGRADABLE TPMS:V2.00:UPGRADABLE", checkDiagnosticPackage());
        app.exec("downloadAndInstallAllPackages", "[]");
        // One PACKAGE_INSTALL_RESULT arrives per offered package, so two are awaited.
        assertTrue(awaitData("PACKAGE_INSTALL_RESULT").getBooleanValue("success"));
        assertTrue(awaitData("PACKAGE_INSTALL_RESULT").getBooleanValue("success"));
        app.settle(200);
        assertEquals(2, app.context().getLocalPackageCache().getCacheObject().size());
    }

    /**
     * On the main page (the plugin made again by its load) a newer UI is downloaded into the UI
     * folder, the page told that its UI stays for now, and installed when the page prepares its
     * local UI package; an older one is refused.
     */
    @Test
    public void downloadAndInstallUIPutsANewerUIInPlaceAndNeverAnOlderOne() throws Exception {
        PackageJobsTest.uiZip(new File(app.cloudDir, "ui/2.0.0/ui-2.zip"), "2.0.0", 2);
        app.exec("downloadAndInstallUI", "[]");
        JSONObject progress;
        do {
            progress = awaitData("DOWNLOAD_PROGRESS_RESULT");
        } while (progress.getLongValue("totalSize") == 0 || progress.getLongValue("currentSize") < progress.getLongValue("totalSize"));
        File uiDir = new File(UIPackageFileManager.getUIDir(context));
        assertTrue(new File(uiDir, "ui-2.zip").isFile());
        JSONObject downloaded = awaitData("UI_INSTALL_RESULT");
        assertTrue(downloaded.getBooleanValue("success"));
        // The reported path is still the UI package in use, since the new UI is only installed
        // later.
        assertEquals(PackageJobsTest.settings(app).getUIPackage().getPath(), downloaded.getString("path"));
        app.exec("prepareLocalUIPackage", "[]");
        assertNotNull(app.awaitEvent("PREPARE_LOCAL_UI_PACKAGE_COMPLETED", WAIT));
        assertEquals("2.0.0", PackageJobsTest.settings(app).getUIPackage().getVersionName());
        // Preparing the local UI package installs version 2.0.0 and removes its zip.
        assertFalse(new File(uiDir, "ui-2.zip").exists());

        // Removing the 2.0.0 folder leaves only the older 0.5.0 UI on offer.
        FileUtils.deleteDirectory(new File(app.cloudDir, "ui/2.0.0").getPath());
        PackageJobsTest.uiZip(new File(app.cloudDir, "ui/0.5.0/ui-0.zip"), "0.5.0", 0);
        app.exec("downloadAndInstallUI", "[]");
        JSONObject refused = awaitData("UI_INSTALL_RESULT");
        assertTrue(refused.getBooleanValue("success"));
        assertEquals(PackageJobsTest.settings(app).getUIPackage().getPath(), refused.getString("path"));
        // The older UI is not downloaded, and the installed version stays 2.0.0.
        assertFalse(new File(uiDir, "ui-0.zip").exists());
        assertEquals("2.0.0", PackageJobsTest.settings(app).getUIPackage().getVersionName());
    }
}
