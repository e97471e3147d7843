/*
 * Robolectric tests that start a fresh AppHarness app for each test, call a job by name with a
 * JSON argument array through exec, and check two things: the events the job posts, fetched by
 * event code through awaitEvent, and the files left under the installed package root or the UI
 * folder. setUp fixes the user culture to en-US, so package texts come from their en-US entries
 * unless a test switches culture. The static helpers write zip fixtures and turn
 * LOCAL_PACKAGE_LIST events into "ID:text" strings, so a whole list compares as one string. Where
 * an earlier step posts events of its own, drainEvents runs before the job so a stale event is not
 * taken as its answer.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.ui.UIPackageInstaller;
import com.draronex.diagnostic.dpack.v1.PackageTool;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.io.ZipUtils;
import com.draronex.settings.ApplicationSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The package, UI package and storage browser jobs, each called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PackageJobsTest {
    /**
     * Passed as the wait bound to every awaitEvent call in this class; the legacy cache loop below
     * keeps its own bound of 5000 ms of wall time instead.
     */
    static final long WAIT = 10000;
    /**
     * All three are rebuilt in setUp for each test, so no test sees another's app, context or
     * settings.
     */
    private AppHarness app;
    private Context context;
    private File root;

    @Before
    public void setUp() {
        // A new app per test; stopApp stops it after the test, including when an assertion fails.
        app = AppHarness.start();
        context = app.activity.getApplicationContext();
        // The list assertions depend on this: a package whose texts are
        // {"en-US":"Demo","zh-CN":"演示"} lists as DEMO:Demo while the culture is en-US.
        settings(app).getUserProfile().setCulture("en-US");
        // Every install and every Vehicles/Asia path checked below is resolved against this
        // folder.
        root = new File(DiagnosticPackageFileManager.getInstalledPackageRoot(context));
    }

    @After
    public void stopApp() {
        app.stop();
    }

    static ApplicationSettings settings(AppHarness app) {
        return app.context().getEnvironmentBuilder().getEnvironment().getSettings();
    }

    /** A zip of entries name, content, name, content ... */
    static File zip(File file, String... entries) throws IOException {
        // The target folder may not exist yet, for example Diagnosis/ under the external files
        // folder, and FileOutputStream would fail without it.
        file.getParentFile().mkdirs();
        // The zip is complete on disk only once try-with-resources closes the stream, so the file
        // is returned after the block.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Names sit at even indexes and contents at the following odd ones; an odd count of
            // arguments makes entries[i + 1] throw ArrayIndexOutOfBoundsException for the last
            // name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** A diagnostic package zip: Vehicles/Asia/ID/VERSION with its manifest and entry. */
    static File packageZip(File file, String id, String version, String texts) throws IOException {
        // For id DEMO and version V1.00 this gives Vehicles/Asia/DEMO/V1.00/, which holds
        // package.json and DEMO.so (whose content is "so").
        String dir = "Vehicles/Asia/" + id + "/" + version + "/";
        // texts is pasted in unquoted, so it must already be JSON object text such as
        // {"en-US":"Demo"}; the manifest names ID.so as its entryAssembly.
        return zip(file, dir + "package.json", "{\"applicationId\":\"" + id + "\",\"versionName\":\"" + version
                + "\",\"entryAssembly\":\"" + id + ".so\",\"texts\":" + texts + "}", dir + id + ".so", "so");
    }

    static File uiZip(File file, String versionName, int versionCode) throws IOException {
        // versionCode is written without quotes so it parses as a JSON number, while versionName
        // is a string; index.html carries the version name in its body.
        return zip(file, "manifest.json", "{\"versionName\":\"" + versionName + "\",\"versionCode\":" + versionCode + "}",
                "index.html", "<html>" + versionName + "</html>");
    }

    /** The data of the next LOCAL_PACKAGE_LIST as "ID:text" items. */
    static List<String> awaitPackageList(AppHarness app) {
        // A null from awaitEvent fails the test here with the event code in the message, rather
        // than as a NullPointerException below.
        JSONObject event = app.awaitEvent("LOCAL_PACKAGE_LIST", WAIT);
        assertNotNull("no LOCAL_PACKAGE_LIST", event);
        List<String> items = new ArrayList<>();
        // Each data element is an object with applicationId and text, so DEMO with text Demo
        // becomes "DEMO:Demo".
        for (Object item : event.getJSONArray("data")) {
            items.add(((JSONObject) item).getString("applicationId") + ":" + ((JSONObject) item).getString("text"));
        }
        return items;
    }

    private List<String> listPackages() {
        // Events already queued, such as a list posted after an install, are dropped so the list
        // awaited next answers this getLocalPackages call.
        app.drainEvents();
        app.exec("getLocalPackages", "[]");
        return awaitPackageList(app);
    }

    /**
     * Arguments come as pairs of id and culture; text is set to the id, so these entries list as,
     * for example, "DEMO:DEMO".
     */
    private void writeLegacyCache(String... idCultures) throws IOException {
        JSONArray packages = new JSONArray();
        for (int i = 0; i < idCultures.length; i += 2) {
            JSONObject info = new JSONObject();
            info.put("applicationId", idCultures[i]);
            info.put("text", idCultures[i]);
            info.put("selectedCulture", idCultures[i + 1]);
            packages.add(info);
        }
        File cache = new File(DiagnosticPackageFileManager.getInstalledPackageCacheFile(context));
        // The cache folder may not exist in a fresh app, and Files.write does not create parent
        // folders.
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), packages.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void install(String id, String texts) throws IOException {
        // The version is always V1.00, and the zip lands in the cache folder as ID.zip, which is
        // overwritten if a test installs the same id twice.
        File zip = packageZip(new File(context.getCacheDir(), id + ".zip"), id, "V1.00", texts);
        // The package manager's install must report true, or the test stops before running the job
        // under test.
        assertTrue(app.context().getDiagnosticPackageManager().install(zip.getPath(), root.getPath(), false, ""));
    }

    private JSONObject awaitData(String code) {
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code, event);
        // Returns only the event's data object, so callers read fields such as success or state
        // from it.
        return event.getJSONObject("data");
    }

    @Test
    public void getLocalPackagesListsTheUsersCultureAndMovesTheLegacyCacheOnceIntoSqlite() throws Exception {
        // Two legacy entries, one for each culture; only the one matching en-US should be listed.
        writeLegacyCache("DEMO", "en-US", "DEMOZH", "zh-CN");
        File json = new File(DiagnosticPackageFileManager.getInstalledPackageCacheFile(context));
        // The flag sits beside the cache with ".json" replaced by ".flag", so a cache at
        // .../packages.json would pair with .../packages.flag.
        File flag = new File(json.getPath().replace(".json", ".flag"));
        // DEMOZH, cached for zh-CN, is left out because the user culture is en-US.
        assertEquals("[DEMO:DEMO]", listPackages().toString());
        // The move may still be running after the list arrives, so the loop settles the app until
        // the JSON file is gone or 5000 ms of wall time have passed.
        for (long end = System.currentTimeMillis() + 5000; json.exists() && System.currentTimeMillis() < end; ) {
            app.settle(50);
        }
        // Both checks together show the move happened: the flag was written and the legacy JSON
        // was removed.
        assertTrue(flag.exists());
        assertFalse(json.exists());
        // Without this invalidation the second listing could be answered from memory; after it,
        // DEMO:DEMO must come from the moved data.
        app.context().getLocalPackageCache().invalidate();
        assertEquals("[DEMO:DEMO]", listPackages().toString());
    }

    @Test
    public void aCultureChangeReselectsThePackagesAndTheListFollowsIt() throws Exception {
        // Only DEMOZH is in the legacy cache, under zh-CN, while DEMO is installed with texts in
        // both cultures.
        writeLegacyCache("DEMOZH", "zh-CN");
        install("DEMO", "{\"en-US\":\"Demo\",\"zh-CN\":\"演示\"}");
        assertEquals("[DEMO:Demo]", listPackages().toString());
        // The profile, the package manager and the local package cache are each told the new
        // culture before listing again.
        settings(app).getUserProfile().setCulture("zh-CN");
        app.context().getDiagnosticPackageManager().setCulture("zh-CN");
        app.context().getLocalPackageCache().cultureChanged("zh-CN");
        // In zh-CN, DEMOZH appears with its id as text and DEMO with its zh-CN text, and the order
        // is asserted too.
        assertEquals("[DEMOZH:DEMOZH, DEMO:演示]", listPackages().toString());
    }

    @Test
    public void aPackageLicenceHoldsOnlyForTheSerialItWasMadeFor() {
        File version = new File(root, "Vehicles/Asia/DEMO/V1.00");
        // Only the empty version folder is made; no package is installed for the licence checks.
        version.mkdirs();
        // Before GenerateLicense runs, validation fails even for the matching serial.
        assertFalse(PackageTool.ValidateLicense(version.getPath(), "SN1"));
        PackageTool.GenerateLicense(version.getPath(), "SN1");
        assertTrue(PackageTool.ValidateLicense(version.getPath(), "SN1"));
        // A licence made for SN1 is refused for another serial and for an empty one.
        assertFalse(PackageTool.ValidateLicense(version.getPath(), "SN2"));
        assertFalse(PackageTool.ValidateLicense(version.getPath(), ""));
    }

    @Test
    public void installLocalPackageInstallsTheZipsOfDiagnosis() throws Exception {
        // The zip is placed under Diagnosis in the external files folder, the folder that
        // installLocalPackage reads.
        packageZip(new File(context.getExternalFilesDir(null), "Diagnosis/demo.zip"), "DEMO", "V1.00", "{\"en-US\":\"Demo\"}");
        app.exec("installLocalPackage", "[]");
        // The events are awaited in this order: the zip count of 1, then the install result, then
        // the refreshed list.
        assertEquals(1, app.awaitEvent("LOCAL_PACKAGE_NUM", WAIT).getIntValue("data"));
        assertTrue(awaitData("PACKAGE_INSTALL_RESULT").getBooleanValue("success"));
        assertTrue(awaitPackageList(app).contains("DEMO:Demo"));
        // The package's .so file is unpacked to root/Vehicles/Asia/DEMO/V1.00.
        assertTrue(new File(root, "Vehicles/Asia/DEMO/V1.00/DEMO.so").isFile());
    }

    @Test
    public void installPackagesReportsTheBatchAndRefusesAZipWithoutPackage() throws Exception {
        File good = packageZip(new File(context.getCacheDir(), "good.zip"), "DEMO", "V1.00", "{\"en-US\":\"Demo\"}");
        // This zip holds no package.json, only a text file.
        File bad = zip(new File(context.getCacheDir(), "bad.zip"), "readme.txt", "no package");
        app.exec("installPackages", JSON.toJSONString(new String[]{good.getPath(), bad.getPath()}));
        // The batch first reports PREPARING, then one state for each zip, with current numbered
        // from 1.
        assertEquals("PREPARING", awaitData("BATCH_INSTALL_STATE").getString("state"));
        JSONObject first = awaitData("BATCH_INSTALL_STATE");
        assertEquals(1, first.getIntValue("current"));
        assertTrue(first.getBooleanValue("success"));
        JSONObject second = awaitData("BATCH_INSTALL_STATE");
        assertEquals(2, second.getIntValue("current"));
        // The second zip fails, and failedNum counts the failures so far, which here is 1.
        assertFalse(second.getBooleanValue("success"));
        assertEquals(1, second.getIntValue("failedNum"));
        // The per-zip results are awaited after the batch states: the good zip succeeds and the
        // bad one is refused with an error code.
        assertTrue(awaitData("PACKAGE_INSTALL_RESULT").getBooleanValue("success"));
        JSONObject refused = awaitData("PACKAGE_INSTALL_RESULT");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(10150, refused.getIntValue("errorCode"));
    }

    @Test
    public void uninstallPackageRemovesThePackageOnce() throws Exception {
        install("DEMO", "{\"en-US\":\"Demo\"}");
        // Drops the events posted by the install so that the awaited uninstall result belongs to
        // the exec call below.
        app.drainEvents();
        app.exec("uninstallPackage", "[\"DEMO\"]", 50);
        assertTrue(awaitData("PACKAGE_UNINSTALL_RESULT").getBooleanValue("success"));
        // The whole package id folder is removed, not only its version folder.
        assertFalse(new File(root, "Vehicles/Asia/DEMO").exists());
        assertEquals("[]", listPackages().toString());
        // Uninstalling the same id a second time answers with an error code in place of success.
        app.exec("uninstallPackage", "[\"DEMO\"]", 50);
        assertEquals(10152, awaitData("PACKAGE_UNINSTALL_RESULT").getIntValue("errorCode"));
    }

    @Test
    public void listStorageNodesListsAFolder() throws Exception {
        install("DEMO", "{\"en-US\":\"Demo\"}");
        // The arguments are the folder path and a false flag.
        app.exec("listStorageNodes", JSON.toJSONString(new Object[]{root.getPath() + "/Vehicles/Asia", false}));
        JSONObject result = awaitData("STORAGE_OPERATION_RESULT");
        assertTrue(result.getBooleanValue("state"));
        // The first node listed under Vehicles/Asia must be the DEMO package installed above.
        assertEquals("DEMO", result.getJSONArray("list").getJSONObject(0).getString("name"));
    }

    @Test
    public void copyStorageNodeMarksThePackagesAtTheDestinationInstalled() throws Exception {
        File outside = new File(context.getCacheDir(), "usb");
        // Unpacking gives usb/Vehicles/Asia/NEWPKG/V1.00/..., a package that lies outside the
        // installed package root.
        ZipUtils.unzip(packageZip(new File(context.getCacheDir(), "p.zip"), "NEWPKG", "V1.00", "{\"en-US\":\"New\"}"), outside);
        File dest = new File(root, "Vehicles/Asia");
        dest.mkdirs();
        // The NEWPKG folder is copied into root/Vehicles/Asia, the folder made just above.
        app.exec("copyStorageNode", JSON.toJSONString(new String[]{outside.getPath() + "/Vehicles/Asia/NEWPKG", dest.getPath()}));
        // The package list, showing NEWPKG with its en-US text, is awaited before the storage
        // operation result.
        assertTrue(awaitPackageList(app).contains("NEWPKG:New"));
        assertTrue(awaitData("STORAGE_OPERATION_RESULT").getBooleanValue("state"));
        // The copy keeps the id/version layout under the destination.
        assertTrue(new File(dest, "NEWPKG/V1.00/NEWPKG.so").isFile());
    }

    @Test
    public void removeStorageNodeUninstallsThePackagesInIt() throws Exception {
        install("DEMO", "{\"en-US\":\"Demo\"}");
        app.drainEvents();
        // Removing the package's folder through the storage job drops DEMO from the list as well
        // as from disk.
        app.exec("removeStorageNode", JSON.toJSONString(new String[]{root.getPath() + "/Vehicles/Asia/DEMO"}));
        assertEquals("[]", awaitPackageList(app).toString());
        assertTrue(awaitData("STORAGE_OPERATION_RESULT").getBooleanValue("state"));
        assertFalse(new File(root, "Vehicles/Asia/DEMO").exists());
    }

    @Test
    public void addStorageNodeCreatesAFolder() {
        File folder = new File(context.getExternalFilesDir(null), "Diagnosis/Notes");
        // The arguments are the folder path and a false flag, as for listStorageNodes.
        app.exec("addStorageNode", JSON.toJSONString(new Object[]{folder.getPath(), false}));
        JSONObject result = awaitData("STORAGE_OPERATION_RESULT");
        assertEquals("ADD_NODE", result.getString("optCode"));
        assertTrue(result.getBooleanValue("state"));
        assertTrue(folder.isDirectory());
    }

    @Test
    public void getUserMaintainStoragesAnswersTheFoldersMade() {
        // Two names are asked for, but only "Reports" comes back; the answer is a JSON array
        // string in the reply message.
        AppHarness.Reply reply = app.exec("getUserMaintainStorages", "[\"Reports\",\"../x\"]");
        JSONArray folders = JSON.parseArray(reply.message);
        assertEquals(1, folders.size());
        // The folder is made under a UserMaintain folder and exists on disk once the job has
        // answered.
        assertTrue(folders.getString(0).endsWith("/UserMaintain/Reports"));
        assertTrue(new File(folders.getString(0)).isDirectory());
    }

    @Test
    public void checkUIPackageAnswersTheInstalledUI() {
        // Called right after start, with no UI installed by the test.
        AppHarness.Reply reply = app.exec("checkUIPackage", "[]");
        assertTrue(reply.isOk());
        assertEquals(UIPackageFileManager.getNewestUIDir(context), reply.message);
        assertTrue(new File(reply.message, "index.html").isFile());
    }

    @Test
    public void downloadAndInstallUIWithoutTheCloudReleasesTheEmbeddedUIAndSaysSo() {
        app.drainEvents();
        // With the UI folder deleted, the job has no installed UI left to fall back on.
        com.draronex.diagnostic.fwcom.io.FileUtils.deleteDirectory(UIPackageFileManager.getUIDir(context));
        app.exec("downloadAndInstallUI", "[]");
        JSONObject result = awaitData("UI_INSTALL_RESULT");
        assertTrue(result.getBooleanValue("success"));
        // The result's path names the folder the UI went to, and that folder holds index.html.
        assertTrue(new File(result.getString("path"), "index.html").isFile());
    }

    @Test
    public void prepareLocalUIPackageRestoresTheEmbeddedUIButNeverOverANewerOne() throws Exception {
        File uiDir = new File(UIPackageFileManager.getUIDir(context));
        app.drainEvents();
        // The whole UI folder is removed so the embedded UI must be released again.
        com.draronex.diagnostic.fwcom.io.FileUtils.deleteDirectory(uiDir.getPath());
        app.exec("prepareLocalUIPackage", "[]");
        assertEquals(Boolean.TRUE, app.awaitEvent("PREPARE_LOCAL_UI_PACKAGE_COMPLETED", WAIT).getBoolean("data"));
        // The embedded UI is released into the folder named 1.
        assertTrue(new File(uiDir, "1/index.html").isFile());

        // Version 2.0.0 with code 2 is installed directly through UIPackageInstaller, outside the
        // job.
        assertTrue(new UIPackageInstaller(context, settings(app)).install(uiZip(new File(context.getCacheDir(), "new.zip"), "2.0.0", 2).getPath()));
        // Removing folder 1 lets the next step show whether preparing the UI would release the
        // embedded UI again.
        com.draronex.diagnostic.fwcom.io.FileUtils.deleteDirectory(new File(uiDir, "1").getPath());
        app.exec("prepareLocalUIPackage", "[]");
        // Only the arrival of the event is checked here, not its data.
        assertNotNull(app.awaitEvent("PREPARE_LOCAL_UI_PACKAGE_COMPLETED", WAIT));
        // Folder 1 stays absent, and the settings still record 2.0.0, so the newer UI was left in
        // place.
        assertFalse(new File(uiDir, "1").exists());
        assertEquals("2.0.0", settings(app).getUIPackage().getVersionName());
    }
}
