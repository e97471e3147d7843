/*
 * Runs the plugin jobs the page calls during start, one test per job, each going through
 * AppHarness so that calls pass through Cordova's PluginManager and replies come back from the
 * native-to-JS queue. Every test gets a freshly started app with the network reported unavailable
 * and stops it afterwards, so background work does not reach later tests. A job that replies with
 * a value is checked by its reply message or status. A job that answers NO_RESULT is checked by
 * what it leaves behind: events on the event channel, activities started through the application's
 * shadow, handler messages, window flags, preferences or files. Intents that must resolve are
 * given fake activities registered with intent filters in the shadow package manager.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.settings.ApplicationProfile;
import com.draronex.settings.ApplicationProfileStorage;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;

/** The start's plugin jobs, each called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Reply.status holds the status as an int, so the enum's ordinal is what it is compared with.
     */
    private static final int NO_RESULT = PluginResult.Status.NO_RESULT.ordinal();
    private AppHarness app;
    private Application application;

    /**
     * Runs before each test so every test starts a new app, whose start clears the static state
     * Robolectric keeps between tests of one run.
     */
    @Before
    public void start() {
        app = AppHarness.start();
        application = RuntimeEnvironment.getApplication();
    }

    /**
     * Without this, the kernel's periodic VCI detection and the USB watch would keep running into
     * the following tests.
     */
    @After
    public void stopApp() {
        app.stop();
    }

    /**
     * Reads the profile from the live settings, through the same chain startWithCloud uses to
     * reach them.
     */
    private ApplicationProfile profile() {
        return app.context().getEnvironmentBuilder().getEnvironment().getSettings().getApplicationProfile(false);
    }

    /** An app or screen the device has, answering the filter. */
    private void addActivity(String packageName, IntentFilter filter) {
        // The component is named after the package plus ".Main"; the filter added below makes
        // intents that match it resolve to this component.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(application.getPackageManager());
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 s, and returns null if nothing was started; each
     * found intent is taken off the shadow's list, so the next call returns the next start. It
     * only sleeps and does not run the main looper.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(application).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void getApplicationProfileRepliesTheProfile() {
        // The reply message is the profile as JSON; its culture must match the live settings.
        JSONObject profile = JSON.parseObject(app.exec("getApplicationProfile", "[]").message);
        assertEquals(profile().getUserProfile().getCulture(), profile.getJSONObject("userProfile").getString("culture"));
    }

    @Test
    public void setApplicationProfilePersistsAChangeAndRepliesZeroForTheSameProfile() {
        // A round trip through JSON makes a separate copy, so changing it leaves the live profile
        // untouched.
        ApplicationProfile changed = JSON.parseObject(JSON.toJSONString(profile()), ApplicationProfile.class);
        changed.getUserProfile().setUnit("imperial-test");
        // The single argument is the profile as a JSON string inside a JSON array, the way the
        // page sends it; a real change is answered "1".
        assertEquals("1", app.exec("setApplicationProfile", JSON.toJSONString(new Object[]{JSON.toJSONString(changed)})).message);
        // Loading from storage shows the change was persisted, not only held in memory.
        assertEquals("imperial-test", ApplicationProfileStorage.load(application, false).getUserProfile().getUnit());

        String same = JSON.toJSONString(profile());
        // Sending the profile unchanged is answered "0".
        assertEquals("0", app.exec("setApplicationProfile", JSON.toJSONString(new Object[]{same})).message);
    }

    @Test
    public void harmlessMistakesAreAnsweredOrIgnored() {
        // An empty string and an object without the profile's fields are both answered "0"; an
        // unknown action gets no reply within 300 ms, so exec returns null.
        assertEquals("0", app.exec("setApplicationProfile", "[\"\"]").message);
        assertEquals("0", app.exec("setApplicationProfile", "[{\"appModel\":\"X\"}]").message);
        assertNull(app.exec("noSuchAction", "[]", 300));
        assertEquals("0", app.exec("checkActivated", "[]").message);
    }

    @Test
    public void enterMainApplicationLoadsTheNewestUi() {
        // The reply is not needed; the 100 ms wait runs the main looper so that the URL load
        // happens.
        app.exec("enterMainApplication", "[]", 100);
        assertTrue(app.appView().getUrl().endsWith("/1/index.html"));
        // The background animation's pause is still pending on the main thread handler at this
        // point.
        assertTrue(app.activity.getMainThreadHandler().hasMessages(MainThreadHandler.PAUSE_BACKGROUND_ANIMATION));
    }

    @Test
    public void sendDataAnswersWithNoResultAndRequestStoragePermissionOpensAllFilesAccess() {
        assertEquals(NO_RESULT, app.exec("sendData", "[]").status);
        assertEquals(NO_RESULT, app.exec("requestStoragePermission", "[]").status);
        // The request code must equal REQUEST_EXTERNAL_CODE, and the data must be a "package:" URI
        // naming this app.
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        assertEquals("package:" + application.getPackageName(), request.intent.getDataString());
        assertEquals(DiagnosticApplicationPlugin.REQUEST_EXTERNAL_CODE, request.requestCode);
    }

    @Test
    public void coolMethodEchoesAndKeepsTheEventChannelOpen() {
        // The reply echoes the argument; the same call also puts an event carrying msg "wowowo" on
        // the event channel, which is the first event drained here.
        assertEquals("hello", app.exec("coolMethod", "[\"hello\"]").message);
        AppHarness.Reply event = app.drainEvents().get(0);
        assertEquals("wowowo", AppHarness.parse(event.message).getString("msg"));
        // That event kept its callback, so a later event (the one awaited below) still reaches the
        // channel.
        assertFalse(app.isEventChannelClosed());
        app.commonPost("isSupportedFunctionOrNot", "", 100);
        assertNotNull(app.awaitEvent("IS_SUPPORTED_FUNCTION_OR_NOT", 5000));
    }

    @Test
    public void showSystemUpgradeOpensTheSystemUpdateScreen() throws Exception {
        assertEquals(NO_RESULT, app.exec("showSystemUpgrade", "[]").status);
        // awaitStartedActivity returns null if nothing starts, and the getAction call would then
        // fail the test with an exception.
        assertEquals(Settings.ACTION_SYSTEM_UPDATE_SETTINGS, awaitStartedActivity().getAction());
    }

    @Test
    public void finishAppAsksForASecondPress() {
        assertEquals(NO_RESULT, app.exec("finishApp", "[]").status);
        // A toast event is what asks the user to press a second time.
        JSONObject event = app.awaitEvent("APP_MESSAGE", 5000);
        assertEquals("TOAST", event.getJSONObject("data").getString("msgType"));
    }

    @Test
    public void quitAppSchedulesTheExit() {
        // The exit is only scheduled: FINISH_APP is still pending on the handler, so the activity
        // is not finished within the test.
        app.exec("quitApp", "[]", 100);
        assertTrue(app.activity.getMainThreadHandler().hasMessages(MainThreadHandler.FINISH_APP));
    }

    @Test
    public void goLauncher3GoesHome() throws Exception {
        // Implicit starts need CATEGORY_DEFAULT, so the home filter carries it alongside
        // CATEGORY_HOME.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity("com.example.home", home);
        assertEquals(NO_RESULT, app.exec("goLauncher3", "[]").status);
        assertTrue(awaitStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void launchMainActivityAndOpenAppStartTheAppAsked() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity("com.example.other", launcher);
        // A package with a launcher activity is answered "1" and its component is started; an
        // unregistered package is answered "0".
        assertEquals("1", app.exec("launchMainActivity", "[\"com.example.other\"]").message);
        assertEquals("com.example.other", awaitStartedActivity().getComponent().getPackageName());
        assertEquals("0", app.exec("launchMainActivity", "[\"com.example.missing\"]").message);

        // openApp replies NO_RESULT, but it starts the same package's activity.
        assertEquals(NO_RESULT, app.exec("openApp", "[\"com.example.other\"]").status);
        assertEquals("com.example.other", awaitStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openSystemSettingsOpensTheWifiSettings() throws Exception {
        IntentFilter wifi = new IntentFilter(Settings.ACTION_WIFI_SETTINGS);
        wifi.addCategory(Intent.CATEGORY_DEFAULT);
        addActivity("com.example.settings", wifi);
        // "WIFI" is answered "1" and opens the Wi-Fi settings screen; "NFC" is answered "0".
        assertEquals("1", app.exec("openSystemSettings", "[\"WIFI\"]").message);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, awaitStartedActivity().getAction());
        assertEquals("0", app.exec("openSystemSettings", "[\"NFC\"]").message);
    }

    @Test
    public void openUrlOpensAWebAddressInTheBrowser() throws Exception {
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        addActivity("com.example.browser", view);
        assertEquals("1", app.exec("openUrl", "[\"https://example.org/manual\"]").message);
        // The address reaches the started intent unchanged as its data.
        assertEquals("https://example.org/manual", awaitStartedActivity().getDataString());
    }

    @Test
    public void feedbackReportsTheMissingNetwork() {
        // start() reports no active network, and with that feedback replies with ERROR status.
        assertEquals(PluginResult.Status.ERROR.ordinal(), app.exec("feedback", "[]").status);
    }

    @Test
    public void agreesPrivacyAndPermissionStatementReportTheGrantedPermissions() {
        assertEquals(NO_RESULT, app.exec("agreesPrivacy", "[]").status);
        // The next call is answered: the permission request has completed.
        assertEquals("0", app.exec("checkActivated", "[]").message);
        // The event's data must equal this fixed value, and permissionStatement below must send
        // the same value.
        assertEquals(1987, (int) app.awaitEvent("REQUEST_PERMISSIONS_RESULT_COMPLETED", 5000).getInteger("data"));

        assertEquals(NO_RESULT, app.exec("permissionStatement", "[]").status);
        assertEquals(1987, (int) app.awaitEvent("REQUEST_PERMISSIONS_RESULT_COMPLETED", 5000).getInteger("data"));
    }

    @Test
    public void getPermissionsSetOpensTheAppsSettings() throws Exception {
        assertEquals(NO_RESULT, app.exec("getPermissionsSet", "[]").status);
        Intent intent = awaitStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + application.getPackageName(), intent.getDataString());
    }

    @Test
    public void isExternalStorageManagerRepliesAnEvent() {
        // Registering an external directory gives the job external storage to report on.
        ShadowEnvironment.addExternalDir("external");
        // The reply message is itself event-shaped JSON (code and data), returned to the caller
        // rather than sent on the event channel.
        JSONObject reply = AppHarness.parse(app.exec("isExternalStorageManager", "[]").message);
        assertEquals("EVENT_GET_EXTERNAL_STATUS", reply.getString("code"));
        assertNotNull(reply.getBoolean("data"));
    }

    @Test
    public void commonPostOpenGuideCheckAppAndGetHostAnswerTheCaller() {
        assertEquals("0", app.commonPost("openGuide", "", 10000).message);
        assertNull(app.commonPost("checkApp", "", 300));
        assertEquals("https://localhost", app.commonPost("getHost", "", 10000).message);
    }

    @Test
    public void commonPostIsSupportedFunctionOrNotListsTheFunctions() {
        // The reply is NO_RESULT; the list of functions comes separately as an event, with
        // ShowSystemUpgrade reported true.
        assertEquals(NO_RESULT, app.commonPost("isSupportedFunctionOrNot", "", 10000).status);
        JSONObject data = app.awaitEvent("IS_SUPPORTED_FUNCTION_OR_NOT", 5000).getJSONObject("data");
        assertTrue(data.getBoolean("ShowSystemUpgrade"));
    }

    @Test
    public void operatingRecordsAreListedWithoutTheDeletedOnesAndDeletedAll() throws Exception {
        // Three records: V1 marked uploaded, V2 plain and V3 marked deleted.
        String records = "[{\"vin\":\"V1\",\"upload\":true},{\"vin\":\"V2\"},{\"vin\":\"V3\",\"del\":true}]";
        SharedPreferencesHelper.getInstance().put("OperatingRecord", records);
        app.commonPost("getOperatingRecord", "", 100);
        JSONObject event = app.awaitEvent("EVENT_OPERATING_RECORD", 5000);
        // The listing leaves out V3, which is marked deleted, so 2 of the 3 records remain.
        assertEquals(2, event.getJSONArray("data").size());

        File file = new File(DiagnosticPackageFileManager.getOperatingRecordPath(application), "file.json");
        assertTrue(file.getParentFile().isDirectory());
        // The same three records are written to the file that delAllOperatingRecord rewrites.
        java.nio.file.Files.write(file.toPath(), records.getBytes("UTF-8"));
        app.commonPost("delAllOperatingRecord", "", 100);
        // Starting from records, which contains V1, makes the loop read the file at least once; it
        // stops after 200 tries of 10 ms each.
        String left = records;
        // Read until the rewrite is complete, not while the file is being written.
        for (int i = 0; i < 200 && (left.contains("V1") || !left.endsWith("]")); i++) {
            Thread.sleep(10);
            left = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        }
        // The uploaded record is gone, the others are marked deleted.
        assertEquals(2, JSON.parseArray(left).size());
        // The stored value is now an empty string; the "x" default would come back only if the key
        // were gone.
        assertEquals("", SharedPreferencesHelper.getInstance().get("OperatingRecord", "x"));
        app.commonPost("getOperatingRecord", "", 100);
        // With no records left, the job sends no event within 300 ms.
        assertNull(app.awaitEvent("EVENT_OPERATING_RECORD", 300));
    }

    @Test
    public void oldLogsAreAddedToTheRecordsKeptInThePreferences() throws Exception {
        SharedPreferencesHelper.getInstance().put("OperatingRecord", "[{\"vin\":\"V1\"}]");
        // Deleting the file leaves only the preference and the log as sources of records.
        new File(DiagnosticPackageFileManager.getOperatingRecordPath(application), "file.json").delete();
        File log = new File(application.getFilesDir(), "DRARONEX/ImmoKeyLog/1.log");
        assertTrue(log.getParentFile().mkdirs());
        // The log holds 11 characters, then a record with vin V2, then a flag part with upload
        // "true".
        java.nio.file.Files.write(log.toPath(), "01234567890{\"vin\":\"V2\"}flag={\"upload\":\"true\"}".getBytes("UTF-8"));
        OperationRecordUtils.copyOldRecord(application);
        // After the copy the preference holds 2 records: the V1 already kept plus one taken from
        // the log.
        assertEquals(2, JSON.parseArray(SharedPreferencesHelper.getInstance().get("OperatingRecord", "")).size());
    }

    @Test
    public void getDiagnosePackageInfoNamesThePackageOfLaterRecords() throws Exception {
        app.commonPost("getDiagnosePackageInfo", "{\"name\":\"BENZ\",\"version\":\"V1.20\"}", 100);
        // exec returns after at most 100 ms without waiting for the name to be set, so the
        // plugin's private callback field is read by reflection and polled for up to about 2 s.
        Field callbackField = DiagnosticApplicationPlugin.class.getDeclaredField("iApplicationContextCallback");
        callbackField.setAccessible(true);
        Field name = IApplicationContextCallbackImpl.class.getDeclaredField("diagnosePackageName");
        name.setAccessible(true);
        Object callback = callbackField.get(app.plugin());
        for (int i = 0; i < 200 && name.get(callback) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("BENZ", name.get(callback));
    }

    @Test
    public void startBatteryMonitorSendsTheBatteryState() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // With level 45 and scale 50, the percentage is 45 × 100 / 50 = 90, which is the measure
        // asserted below.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        application.sendStickyBroadcast(battery);
        // Drains the events queued so far, so awaitEvent sees only what the monitor sends.
        app.drainEvents();

        app.commonPost("startBatteryMonitor", "", 100);
        JSONObject data = app.awaitEvent("DEVICE_BATTERY", 5000).getJSONObject("data");
        assertEquals(90, (int) data.getInteger("measure"));
        // A charging status is reported as 1.
        assertEquals(1, (int) data.getInteger("status"));
    }

    @Test
    public void downloadingVolumeKeepsTheScreenOnWhileDownloading() {
        // A volume of "60" turns on FLAG_KEEP_SCREEN_ON; settle runs the main looper so the window
        // change is applied before it is checked.
        app.commonPost("downloadingVolume", "60", 100);
        app.settle(200);
        assertTrue((app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A volume of "0" clears the flag again.
        app.commonPost("downloadingVolume", "0", 100);
        app.settle(200);
        assertEquals(0, app.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
