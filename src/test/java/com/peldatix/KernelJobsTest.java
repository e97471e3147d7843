/*
 * Drives the kernel's page-facing actions through AppHarness with a local CloudStub, whose answers
 * come from files the tests write into cloudDir before calling. Each test starts a fresh harness
 * with the cloud in setUp, and tearDown stops both. Most checks run an action and then wait for
 * its named event through event(), which fails when the event does not arrive within WAIT. Some
 * actions answer synchronously, and their reply message is parsed instead. Several tests set app
 * state directly (session, settings, database rows, the context holder, listener calls) or read it
 * through reflection.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.database.DiagBizDataDatabase;
import com.draronex.appcore.database.DiagBizDataModel;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.appcore.ecudata.EcuDataUtils;
import com.draronex.cloudstub.CloudStub;
import com.draronex.dcloud.models.CheckAppVersionServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.legacycore.LegacyVCIDetector;
import com.draronex.settings.ApplicationSettings;
import com.ralmezo.platform.MyExport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The kernel's jobs, each called as the page calls it, with the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KernelJobsTest {
    /**
     * Milliseconds allowed for each awaited event.
     */
    private static final long WAIT = 10000;
    private AppHarness app;
    /**
     * Files written under this folder are what the cloud serves, under paths such as apps/,
     * areas/, oss/, repair/ and dtc/.
     */
    private File cloud;

    @Before
    public void setUp() {
        app = AppHarness.startWithCloud();
        cloud = app.cloudDir;
    }

    @After
    public void tearDown() {
        CloudStub.stop();
        app.stop();
    }

    private ApplicationSettings settings() {
        return app.context().getEnvironmentBuilder().getEnvironment().getSettings();
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8, replacing an existing
     * file.
     */
    private static File write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Signs in through the page's login action and returns the SessionID carried in the
     * LOGIN_RESULT event.
     */
    private String login() {
        app.exec("login", "[]");
        return app.awaitEvent("LOGIN_RESULT", WAIT).getJSONObject("data").getJSONObject("Result").getString("SessionID");
    }

    /** A signed-in session whose authorization does not run out (the paid state, set by the test). */
    private void paidSession() {
        login();
        // the login's own version check, still unpaid
        assertEquals(20003, app.awaitEvent("VERSION_CHECK_RESULT", WAIT).getJSONObject("data").getIntValue("ErrorCode"));
        // Cleared only after that check has answered, so the check itself still saw the unpaid
        // session.
        app.context().getSessionManager().getCurrentSession().Result.ServiceSet = null;
    }

    private JSONObject event(String action, String args, String code) {
        app.exec(action, args, 100);
        JSONObject event = app.awaitEvent(code, WAIT);
        assertNotNull("no " + code + " after " + action, event);
        return event;
    }

    @Test
    public void checkUpdateVersionInfoOffersOnlyANewerApp() throws Exception {
        paidSession();
        // An app at the current version counts as no update, with the same error code as an unpaid
        // check.
        write(cloud, "apps/" + app.context().getEnvironmentBuilder().getEnvironment().getAppVersion() + "/app.apk", "same");
        JSONObject same = event("checkUpdateVersionInfo", "[]", "VERSION_CHECK_RESULT");
        assertEquals(20003, same.getJSONObject("data").getIntValue("ErrorCode"));

        // 99.0 is taken as newer than the running version, so this file is offered.
        write(cloud, "apps/99.0/app.apk", "newer");
        JSONObject prepared = event("checkUpdateVersionInfo", "[]", "NEW_APP_PREPARED").getJSONObject("data");
        assertEquals("99.0", prepared.getString("version"));
        // The offered URL is the cloud base URL plus files/ plus the file's path under cloudDir.
        assertEquals(CloudStub.baseUrl() + "files/apps/99.0/app.apk", prepared.getString("url"));
    }

    @Test
    public void aVersionCheckWithoutTheUpgradeFlagIsNoUpdate() {
        // A result with a default CheckAppVersionServiceResult and false passed to every
        // registered listener, with no cloud call, must still report no update.
        OperatingResult<CheckAppVersionServiceResult> result = new OperatingResult<>();
        result.Result = new CheckAppVersionServiceResult();
        for (IApplicationContextCallback listener : app.context().getApplicationContextListeners()) {
            listener.checkApplicationCompleted(result, false);
        }
        assertEquals(20003, app.awaitEvent("VERSION_CHECK_RESULT", WAIT).getJSONObject("data").getIntValue("ErrorCode"));
    }

    @Test
    public void aPackageStateChangeWithoutAStateIsSentAsJson() {
        for (IApplicationContextCallback listener : app.context().getApplicationContextListeners()) {
            // A null state still produces an UPGRADE_STATE_CHANGE event, whose data is null.
            listener.updaterStateChange(null);
        }
        assertNull(app.awaitEvent("UPGRADE_STATE_CHANGE", WAIT).get("data"));
    }

    @Test
    public void installMasterAppDownloadsThePackage() throws Exception {
        write(cloud, "apps/2.0/app.apk", "package");
        String url = CloudStub.baseUrl() + "files/apps/2.0/app.apk";
        // The action takes the URL and true; the package is expected at apps/app.apk in the
        // Downloads folder.
        JSONObject state = event("installMasterApp", "[\"" + url + "\",true]", "NEW_APP_PREPARED").getJSONObject("data");
        assertTrue(state.getBooleanValue("success"));
        // 7 is the byte length of "package" in UTF-8.
        assertEquals(7, state.getLongValue("totalSize"));
        File downloads = app.context().getContext().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        assertEquals("package", new String(Files.readAllBytes(new File(downloads, "apps/app.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void flowMonitoringTellsTheSpeedUntilStopped() {
        // The first event after starting is a speed text ending in B/s.
        JSONObject speed = event("flowMonitoring", "[{\"isAutoTransfUnit\":true,\"isStartMonitoring\":true}]", "EVENT_FLOW_MONITORING");
        assertTrue(speed.getString("data").endsWith("B/s"));
        // After stopping, the test settles 3 s, drops events already queued, settles 3 s more, and
        // then expects no new event within 100 ms.
        app.exec("flowMonitoring", "[{\"isStartMonitoring\":false}]", 100);
        app.settle(3000);
        app.drainEvents();
        app.settle(3000);
        assertNull(app.awaitEvent("EVENT_FLOW_MONITORING", 100));
    }

    @Test
    public void sessionLocationAndNetworkInfoReachThePage() {
        String session = login();
        // getSessionInfo resends LOGIN_RESULT carrying the session opened by login.
        app.commonPost("getSessionInfo", "", 100);
        assertEquals(session, app.awaitEvent("LOGIN_RESULT", WAIT).getJSONObject("data").getJSONObject("Result").getString("SessionID"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The shadow LocationManager's last known GPS fix is what getLocation reports; the
        // coordinates are compared within 1e-9.
        shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        app.commonPost("getLocation", "", 100);
        JSONObject position = app.awaitEvent("LOCATION_RESULT", WAIT).getJSONObject("data");
        assertEquals(39.9, position.getDoubleValue("latitude"), 1e-9);
        assertEquals(116.4, position.getDoubleValue("longitude"), 1e-9);

        app.commonPost("isNetworkAvailable", "", 100);
        // The network check answers through EVENT_GATSERVER_TIMESTAMP with an isNet flag.
        assertTrue(app.awaitEvent("EVENT_GATSERVER_TIMESTAMP", WAIT).getJSONObject("data").getBooleanValue("isNet"));
    }

    @Test
    public void aRefusedThirdPartyActivationLeavesItNotActivated() {
        login();
        JSONObject result = event("activateThird", "[{\"AType\":\"T\",\"SerialNo\":\"SN1\",\"ThirdCode\":\"C\"}]",
                "EVENT_THIRD_ACTIVATE").getJSONObject("data");
        // The cloud refuses the activation with ErrorCode 2.
        assertEquals(2, result.getIntValue("ErrorCode"));
        // isActivateThird answers synchronously; its reply message is JSON with code and data.
        JSONObject status = AppHarness.parse(app.exec("isActivateThird", "[]").message);
        assertEquals("EVENT_GET_THIRD_ACTIVATE_STATUS", status.getString("code"));
        assertFalse(status.getBooleanValue("data"));
    }

    @Test
    public void aRefusedAdasActivationLeavesItNotActivated() {
        // ADAS support is switched on in the model profile before login, so the ADAS actions
        // answer.
        settings().getModelProfile().setSupportAdas(true);
        login();
        assertFalse(event("getAdasActivationStatus", "[]", "EVENT_GET_ADAS_STATUS").getJSONObject("data").getBooleanValue("activate"));
        JSONObject result = event("activateAdas", "[{\"adasSerialNo\":\"ADAS1\",\"activateCode\":\"A\"}]",
                "EVENT_ADAS_ACTIVATE").getJSONObject("data");
        assertEquals(2, result.getIntValue("ErrorCode"));
        assertFalse(event("getAdasActivationStatus", "[]", "EVENT_GET_ADAS_STATUS").getJSONObject("data").getBooleanValue("activate"));
    }

    @Test
    public void getAreaAllowInfoAnswersTheAreasAllowanceAndStartsCountOnlyWhenLimited() throws Exception {
        // The limit file is named after the user's culture, so it applies to the signed-in user's
        // area.
        write(cloud, "areas/" + settings().getUserProfile().getCulture() + ".json", "{\"IsLimit\":true,\"AllowTimes\":3}");
        login();
        // This first call runs before the area's limit is known, so getAreaAllowInfo still shows
        // IsLimit false and the call does not count. After the settle the second call sees the
        // limit, giving Times 1 against AllowTimes 3.
        app.context().getAreaAllowInfoMgr().increamAllowInfoTimesIfNessecary();
        JSONObject before = AppHarness.parse(app.exec("getAreaAllowInfo", "[]").message).getJSONObject("data");
        assertFalse(before.getBooleanValue("IsLimit"));
        app.settle(1000);
        app.context().getAreaAllowInfoMgr().increamAllowInfoTimesIfNessecary();
        JSONObject after = AppHarness.parse(app.exec("getAreaAllowInfo", "[]").message).getJSONObject("data");
        assertTrue(after.getBooleanValue("IsLimit"));
        assertEquals(3, after.getIntValue("AllowTimes"));
        assertEquals("only the start in the limited area counts", 1, after.getIntValue("Times"));
    }

    @Test
    public void bindSerialNoBindsTheVdiThatAnswers() {
        // The serial number exported by MyExport is the one that answers; any other, as "NOPE-123"
        // below, fails.
        JSONObject bind = event("bindSerialNo", "[\"" + MyExport.VCI_SERIAL_NO + "\"]", "EVENT_BOCSH_VDI_BIND").getJSONObject("data");
        assertTrue(bind.getBooleanValue("success"));
        assertEquals(MyExport.VCI_SERIAL_NO, bind.getString("serialNo"));
        assertFalse(event("bindSerialNo", "[\"NOPE-123\"]", "EVENT_BOCSH_VDI_BIND").getJSONObject("data").getBooleanValue("success"));
    }

    @Test
    public void appendBPICUrlAnswersTheInstalledPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The picture sits under the installed package root at BPIC/<appId>/<valueId>, and getHost
        // is posted before the action.
        File picture = write(new File(DiagnosticPackageFileManager.getInstalledPackageRoot(context)), "BPIC/APP1/fuse.png", "png");
        app.commonPost("getHost", "", WAIT);
        JSONObject event = event("appendBPICUrl", "[{\"appId\":\"APP1\",\"valueId\":\"fuse.png\"}]", "EVENT_BPIC_FINISH");
        assertEquals("file://" + picture.getAbsolutePath(), event.getString("data"));
    }

    @Test
    public void getMaintainDocListsTheCloudsDocuments() throws Exception {
        write(cloud, "maintain-docs/Brake service.pdf", "pdf");
        login();
        JSONObject doc = event("getMaintainDoc", "[]", "MAINTAIN_DOC_DETAIL").getJSONObject("data");
        assertEquals(0, doc.getIntValue("errorCode"));
        // The title is the document's file name without its .pdf extension.
        assertEquals("Brake service", doc.getJSONArray("docs").getJSONObject(0).getString("Title"));
    }

    @Test
    public void vciFwUpgradeWritesTheAppsNewerFirmwareAndGetVciInfoShowsIt() throws Exception {
        assertNotNull(app.chooseBluetoothVci("00:11:22:33:44:55", WAIT));

        JSONObject before = event("getVCIInfo", "[]", "VCI_INFO").getJSONObject("data");
        assertTrue(before.getBooleanValue("connected"));
        // The firmware file's last two bytes hold a big-endian version, one above the connected
        // one; for version 300 the file is {0, 0, 1, 45}, since 301 = 1 × 256 + 45.
        int newer = before.getIntValue("version") + 1;
        File bin = new File(app.context().getContext().getFilesDir(), "bins/vci0a.bin");
        bin.getParentFile().mkdirs();
        Files.write(bin.toPath(), new byte[]{0, 0, (byte) (newer >> 8), (byte) newer});

        assertEquals(0, event("vciFwUpgrade", "[]", "VCI_FW_UPGRADE").getIntValue("data"));
        JSONObject after = event("getVCIInfo", "[]", "VCI_INFO").getJSONObject("data");
        // Both the reported version and the firmware version must move to the written one.
        assertEquals(newer, after.getIntValue("version"));
        assertEquals(newer, after.getIntValue("firmwareVersion"));
    }

    @Test
    public void ecuDataFilesAreListedDownloadedAndScored() throws Exception {
        // An empty Bosch folder next to the file must be listed as a sub-prefix, not as an object.
        write(cloud, "oss/ECUData/HD/EDC17.bin", "ecu");
        new File(cloud, "oss/ECUData/HD/Bosch").mkdirs();
        login();
        JSONObject list = event("listEcuDataFile", "[{\"prefix\":\"ECUData/HD/\"}]", "ECU_DATA_LIST_FILE").getJSONObject("data");
        assertEquals(0, list.getIntValue("errorCode"));
        assertEquals("ECUData/HD/Bosch/", list.getJSONArray("commonPrefixes").getString(0));
        assertEquals("ECUData/HD/EDC17.bin", list.getJSONArray("objectSummaries").getJSONObject(0).getString("url"));
        // localExists stays false until the file has been downloaded.
        assertFalse(list.getJSONArray("objectSummaries").getJSONObject(0).getBooleanValue("localExists"));

        app.exec("downloadEcuDataFile", "[{\"key\":\"ECUData/HD/EDC17.bin\"}]", 100);
        JSONObject done;
        // Waits through the download's states up to COMPLETED; later states are left in the queue.
        do {
            done = app.awaitEvent("USER_DOWNLOAD_STATE", WAIT).getJSONObject("data");
        } while (!"COMPLETED".equals(done.getString("state")));
        assertFalse(done.getBooleanValue("hasError"));
        list = event("listEcuDataFile", "[{\"prefix\":\"ECUData/HD/\"}]", "ECU_DATA_LIST_FILE").getJSONObject("data");
        assertTrue(list.getJSONArray("objectSummaries").getJSONObject(0).getBooleanValue("localExists"));

        JSONObject score = event("scoreEcuDataFile", "[{\"url\":\"ECUData/HD/EDC17.bin\",\"score\":4}]", "ECU_DATA_USER_SCORE")
                .getJSONObject("data");
        assertEquals(0, score.getIntValue("errorCode"));
        // One download and one score of 4 give download_count 1 and score 4.0.
        assertEquals(1, score.getIntValue("download_count"));
        assertEquals(4.0, score.getDoubleValue("score"), 1e-9);
    }

    @Test
    public void qcEcuDataListWithoutASessionReportsTheFailure() {
        Context context = RuntimeEnvironment.getApplication();
        // A wrapper answering a different package name, and itself as application context, makes
        // the listing take the QC path with its own event; with no session it reports the failure
        // code.
        ContextHolder.init(new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageName() {
                return "com.ralmezo.QC01";
            }
        });
        try {
            JSONObject list = event("listEcuDataFile", "[]", "ECU_QC_DATA_LIST_FILE").getJSONObject("data");
            assertEquals(20002, list.getIntValue("errorCode"));
        } finally {
            // Restored in finally, so the holder drops the wrapper even when an assertion fails.
            ContextHolder.init(context);
        }
    }

    @Test
    public void ecuDataBackupsAreListedUploadedAndDeleted() throws Exception {
        File backup = write(new File(EcuDataUtils.getBackupsPath()), "EDC17_read.bin", "backup");
        login();
        // The lowercase keyword "edc" matches EDC17_read.bin, so the match ignores case.
        JSONObject backups = event("getEcuDataLocalBackups", "[{\"path\":\"\",\"keyword\":\"edc\",\"searchSubDir\":false}]",
                "ECU_DATA_BACKUPS").getJSONObject("data");
        assertEquals(backup.getPath(), backups.getJSONArray("files").getJSONObject(0).getString("filePath"));
        JSONObject ofAFile = event("getEcuDataLocalBackups", "[{\"path\":\"" + backup.getPath() + "\",\"keyword\":\"\"}]",
                "ECU_DATA_BACKUPS").getJSONObject("data");
        // A file path given as the path lists nothing.
        assertTrue(ofAFile.getJSONArray("files").isEmpty());

        JSONObject upload = event("UpdataEcuDataLocalFile", "[{\"filePath\":\"" + backup.getPath() + "\",\"key\":\"ECUData/Backups/EDC17_read.bin\"}]",
                "ECU_DATA_UPDATA_BACKUPS").getJSONObject("data");
        assertEquals(0, upload.getIntValue("errorCode"));
        // The upload's key becomes its path under oss/ in the cloud.
        assertTrue(new File(cloud, "oss/ECUData/Backups/EDC17_read.bin").isFile());

        // Deleting answers "1" synchronously and removes the file.
        assertEquals("1", app.exec("delEcuDataLocalBackups", "[{\"path\":\"" + backup.getPath() + "\"}]").message);
        assertFalse(backup.exists());
    }

    @Test
    public void theRepairDataAccountSignsInAndListsItsTables() throws Exception {
        // accounts.json maps account names to passwords; controls.json lists brands, and
        // en/B1/M1.json is the table read for lang en-US.
        write(cloud, "repair/accounts.json", "{\"tech\":\"secret\"}");
        write(cloud, "repair/controls.json", "[{\"brand\":\"B1\"}]");
        write(cloud, "repair/en/B1/M1.json", "{\"model\":\"M1\"}");
        // The event's data is JSON text, parsed again to reach its fields.
        String list = event("RepairList", "[]", "USER_DOWNLOAD_REPAIR_LIST").getString("data");
        assertEquals("B1", JSON.parseObject(list).getJSONArray("data").getJSONObject(0).getString("brand"));
        String table = event("RepairChildTable", "[{\"lang\":\"en-US\",\"brandid\":\"B1\",\"modelid\":\"M1\"}]",
                "USER_DOWNLOAD_REPAIR_CHILDTABLE").getString("data");
        assertEquals("M1", JSON.parseObject(table).getJSONObject("data").getString("model"));

        String refused = event("loginDownload", "[{\"accountNumber\":\"tech\",\"accountPassword\":\"guess\"}]",
                "EVENT_USER_ADVANCED_LOGIN").getString("data");
        // A wrong password answers code 1 and the right one code 0.
        assertEquals(1, JSON.parseObject(refused).getIntValue("code"));
        String signedIn = event("loginDownload", "[{\"accountNumber\":\"tech\",\"accountPassword\":\"secret\"}]",
                "EVENT_USER_ADVANCED_LOGIN").getString("data");
        assertEquals(0, JSON.parseObject(signedIn).getIntValue("code"));
    }

    @Test
    public void topologyFaultCodeDescribesTheFiguresCodes() throws Exception {
        // Descriptions are keyed by "ecuId:dtc" per brand; a code with no entry is answered with
        // found false.
        write(cloud, "dtc/DEMO.json", "{\"0x7E8:0x100\":\"Mass air flow\"}");
        String data = event("topologyFaultCode", "[{\"reqDtc\":[{\"brand\":\"DEMO\",\"ecuId\":\"0x7E8\",\"dtc\":\"0x100\"},"
                + "{\"brand\":\"DEMO\",\"ecuId\":\"0x7E8\",\"dtc\":\"0x999\"}]}]", "EVENT_TOPOLOGY_FIG_FAULT_CODE").getString("data");
        JSONObject answer = JSON.parseObject(data);
        assertEquals(0, answer.getIntValue("ErrorCode"));
        assertEquals("Mass air flow", answer.getJSONArray("Result").getJSONObject(0).getString("desc"));
        assertFalse(answer.getJSONArray("Result").getJSONObject(1).getBooleanValue("found"));
    }

    @Test
    public void weChatJobsShareThroughWeChatAndReportItMissing() throws Exception {
        // Before the package is installed, sharing a missing file and opening the mini program
        // each report their failure codes.
        assertEquals(20002, event("shareFileToWechat", "[\"/no/file\"]", "WECHAT_SHARE_RESULT").getJSONObject("data").getIntValue("errorCode"));
        assertEquals(404, event("openWechatMiniProgram", "[]", "OPEN_WECHAT_STATE_RESULT").getJSONObject("data").getIntValue("errorCode"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        File report = write(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf", "pdf");
        app.exec("shareFileToWechat", "[\"" + report.getPath() + "\"]", 100);
        app.settle(500);
        // The share starts an activity in the package named by the test, with the file's URI as
        // EXTRA_STREAM.
        Intent shared = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getComponent().getPackageName());
        assertEquals(android.net.Uri.fromFile(report), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theListViewsPauseTheVciDetectorUntilLeft() throws Exception {
        // paused is private, so it is read through reflection.
        Field paused = LegacyVCIDetector.class.getDeclaredField("paused");
        paused.setAccessible(true);
        LegacyVCIDetector detector = app.context().getLegacyVCIDetector();
        // Entering either list view pauses the detector, and leaving it resumes it.
        app.exec("enterUpgradeListView", "[]", 100);
        assertTrue(paused.getBoolean(detector));
        app.exec("exitUpgradeListView", "[]", 100);
        assertFalse(paused.getBoolean(detector));
        app.exec("enterEcuFileListView", "[]", 100);
        assertTrue(paused.getBoolean(detector));
        app.exec("exitEcuFileListView", "[]", 100);
        assertFalse(paused.getBoolean(detector));
    }

    @Test
    public void clearLingPaoCertificateRemovesItAndARequestIsRefused() throws Exception {
        File cert = write(new File(DiagnosticPackageFileManager.getInstalledPackageRoot(RuntimeEnvironment.getApplication())),
                ".Cert/TDS810Cert", "token");
        // Clearing answers "0" synchronously and removes the whole .Cert folder.
        assertEquals("0", app.exec("clearLingPaoCertificate", "[]").message);
        assertFalse(cert.getParentFile().exists());

        login();
        // the stand-in's refusal (2), as for every licence
        assertEquals(2, event("requestLingPaoCertificate", "[]", "LINGPAO_CERTIFICATE_RESULT").getIntValue("data"));
        // A refused request must not write the certificate back.
        assertFalse(cert.exists());
    }

    @Test
    public void theVehicleDatabaseNamesThePackagesOfAVinsVehicles() {
        app.exec("installEmbededVinDatabase", "[]", 100);
        // Waits until the install's VIN_DATABASE_STATE reports optStat END.
        while (!"END".equals(app.awaitEvent("VIN_DATABASE_STATE", WAIT).getJSONObject("data").getString("optStat"))) {
            // BEGIN, then the END of the install
        }
        JSONObject found = JSON.parseObject(app.exec("findVehicleByVin", "[\"LSVAU033512345678\"]").message);
        // the VIN database gives SAICVW,SKODA; the vehicle database copied at the start names their packages
        assertEquals("VW", found.getJSONArray("items").getJSONObject(0).getString("packageCode"));
        assertEquals("SKODA", found.getJSONArray("items").getJSONObject(1).getString("packageCode"));
        assertEquals("Europe", found.getJSONArray("items").getJSONObject(1).getString("category"));
    }

    @Test
    public void thirdPartyAccountsAreListedAndRemoved() {
        DiagBizDataModel account = new DiagBizDataModel();
        account.bizType = "FCA";
        account.bizKey = "tech";
        account.bizData = "{}";
        account.isAccountData = true;
        // A row marked as account data is listed under its bizType, with bizKey as the account.
        DiagBizDataDatabase.getInstance().saveDiagBizData(account);
        JSONObject accounts = JSON.parseObject(app.exec("getThirdPartyAccounts", "[]").message);
        assertEquals("tech", accounts.getJSONArray("FCA").getJSONObject(0).getString("account"));
        // Removal by the row's guid answers "1", after which the account list is an empty object.
        assertEquals("1", app.exec("removeThirdPartyAccount", "[\"" + account.getGuid() + "\"]").message);
        assertTrue(JSON.parseObject(app.exec("getThirdPartyAccounts", "[]").message).isEmpty());
    }
}
