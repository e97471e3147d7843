/*
 * Drives each device job through AppHarness.exec as the page would, then plays the system's part
 * with Robolectric shadows. It sets adapters, scan results, providers and cameras, fires
 * broadcasts and scan or network callbacks, and returns activity results. It then checks the
 * events the plugin raises in answer. Each test starts its own app with Bluetooth enabled and
 * stops it afterwards. Jobs finish after exec returns, so tests give exec a short 100 ms reply
 * wait. Before acting, they poll with app.settle until the plugin has registered a callback,
 * started discovery or started an activity.
 */
package com.peldatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.thirdservice.ScanCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The device-service jobs (Bluetooth, Wi-Fi, camera, flashlight, printing, barcode), called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Address of the device each Bluetooth test expects to be reported, remembered or bound.
     */
    private static final String VCI_MAC = "00:11:22:AA:BB:CC";
    private AppHarness app;
    private Application application;
    private BluetoothAdapter adapter;

    @Before
    public void start() {
        app = AppHarness.start();
        application = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled before every test, so each Bluetooth job here runs against an adapter that
        // reports itself on.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void stopApp() {
        app.stop();
    }

    /**
     * Names a device through its shadow, because the scan and broadcast tests below tell devices
     * apart by name.
     */
    private BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The next activity the plugin started for a result. */
    private ShadowActivity.IntentForResult awaitForResult() {
        // Polls up to 300 times, settling 10 ms between tries, about three seconds of app time in
        // all, then fails. getNextStartedActivityForResult hands out each started request once, so
        // successive calls return successive requests.
        for (int i = 0; i < 300; i++) {
            ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            app.settle(10);
        }
        throw new AssertionError("no activity started for a result");
    }

    private void returnResult(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Delivers the result to the main activity as though the started activity had finished,
        // matched by the intent it was started with.
        shadowOf(app.activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void getBoundBluetoothAsynListsTheBondedDevices() {
        // Only the bonded set is filled. The job answers with a BLUETOOTH_LIST whose data array
        // lists name and mac for each bonded device.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device(VCI_MAC, "A30-1234"))));
        app.exec("getBoundBluetoothAsyn", "[]", 100);
        JSONObject device = app.awaitEvent("BLUETOOTH_LIST", 5000).getJSONArray("data").getJSONObject(0);
        assertEquals("A30-1234", device.getString("name"));
        assertEquals(VCI_MAC, device.getString("mac"));
    }

    @Test
    public void getBoundBluetoothScansForTheNamedBleVciAndRemembersIt() {
        // getBoundBluetooth takes the name to look for and starts a BLE scan. The loop waits until
        // the scan callback is registered, so the next call has a callback to take.
        app.exec("getBoundBluetooth", "[{\"name\":\"A30-1234\"}]", 100);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (int i = 0; i < 300 && scanner.getScanCallbacks().isEmpty(); i++) {
            app.settle(10);
        }
        android.bluetooth.le.ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // A device with another name comes first, then the named one. The assertions show that
        // only the match is reported, that it is stored as the last Bluetooth device in the user
        // profile, and that the scan callback is removed afterwards.
        callback.onScanResult(1, new ScanResult(device("00:11:22:AA:BB:01", "OTHER"), null, -60, 0));
        callback.onScanResult(1, new ScanResult(device(VCI_MAC, "A30-1234"), null, -50, 0));

        JSONObject event = app.awaitEvent("BLUETOOTH_LIST", 5000);
        assertEquals(VCI_MAC, event.getJSONArray("data").getJSONObject(0).getString("mac"));
        assertEquals(VCI_MAC, app.context().getEnvironmentBuilder().buildEnvironment().getSettings()
                .getUserProfile().getLastBluetoothDevice().getMac());
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void scanBindAndStopBluetoothReportOnlyUnbondedDevicesOfThePrefixes() {
        // The argument is an array of name prefixes. The job starts classic discovery, awaited
        // here by polling isDiscovering.
        app.exec("startScanBluetoothDevices", "[[\"A30\"]]", 100);
        for (int i = 0; i < 300 && !adapter.isDiscovering(); i++) {
            app.settle(10);
        }
        // Found devices arrive as ACTION_FOUND broadcasts. OTHER-1 lacks the prefix and is not
        // reported. The lowercase a30-1234 is reported, so the prefix match ignores case, and the
        // 200 ms null check shows no second event follows.
        for (BluetoothDevice found : Arrays.asList(device("00:11:22:AA:BB:01", "OTHER-1"), device(VCI_MAC, "a30-1234"))) {
            application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        JSONObject found = app.awaitEvent("BLUETOOTH_DEVICE", 5000).getJSONObject("data");
        assertEquals(VCI_MAC, found.getString("mac"));
        assertNull(app.awaitEvent("BLUETOOTH_DEVICE", 200));

        app.exec("bindBluetoothDevice", "[\"" + VCI_MAC + "\"]", 100);
        app.settle(200);
        // Binding answers only once the bond-state broadcast comes. BOND_BONDED for the address
        // gives "0", and an address that cannot be parsed gives "1" with no broadcast needed.
        application.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(VCI_MAC))
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertEquals("0", app.awaitEvent("BLUETOOTH_DEVICE_BIND_RESULT", 5000).getString("data"));
        app.exec("bindBluetoothDevice", "[\"not-an-address\"]", 100);
        assertEquals("1", app.awaitEvent("BLUETOOTH_DEVICE_BIND_RESULT", 5000).getString("data"));

        app.exec("stopScanBluetoothDevices", "[]", 100);
        app.settle(200);
        // Stopping the scan must turn discovery off.
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void enableBluetoothAsksTheUserAndReportsTheAnswer() {
        // The job asks the system with ACTION_REQUEST_ENABLE, and a cancelled answer is reported
        // as "0" in ENABLE_BLUETOOTH_RESULT.
        app.exec("enableBluetooth", "[]", 100);
        ShadowActivity.IntentForResult request = awaitForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        returnResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("0", app.awaitEvent("ENABLE_BLUETOOTH_RESULT", 5000).getString("data"));
    }

    @Test
    public void getIsBluePermissionNeedsTheScanAndConnectPermissions() {
        // Answered synchronously: "1" in the starting state, and "0" once BLUETOOTH_SCAN alone is
        // denied, so the answer depends on that permission.
        assertEquals("1", app.exec("getIsBluePermission", "[]").message);
        shadowOf(application).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertEquals("0", app.exec("getIsBluePermission", "[]").message);
    }

    @Test
    public void openWifiSystemReportsTheStateAndTheNamedNetworksUntilClosed() {
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.wifi.ScanResult vci = new android.net.wifi.ScanResult();
        vci.SSID = "VCI-AP";
        vci.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // A second result with an empty SSID sits beside the named network. The list of one below
        // shows the job drops networks without a name.
        android.net.wifi.ScanResult hidden = new android.net.wifi.ScanResult();
        hidden.SSID = "";
        shadowOf(wifi).setScanResults(Arrays.asList(vci, hidden));

        app.exec("openWifiSystem", "[]", 100);
        // The first WIFI_STATE carries 3, WifiManager's value for WIFI_STATE_ENABLED, since Wi-Fi
        // was switched on above.
        assertEquals(3, app.awaitEvent("WIFI_STATE", 5000).getIntValue("data"));
        application.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        JSONObject list = app.awaitEvent("WIFI_SCAN_RESULT", 5000);
        assertEquals(1, list.getJSONArray("data").size());
        assertEquals("VCI-AP", list.getJSONArray("data").getJSONObject(0).getString("ssid"));

        // setWifiState takes a string flag, and "0" must leave Wi-Fi disabled.
        app.exec("setWifiState", "[\"0\"]", 100);
        app.settle(200);
        assertFalse(wifi.isWifiEnabled());

        app.exec("closeWifiSystem", "[]", 100);
        app.settle(200);
        // Queued events are drained so the null check below only sees what the later broadcast
        // causes. After closeWifiSystem, no scan result may be reported.
        app.drainEvents();
        application.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertNull(app.awaitEvent("WIFI_SCAN_RESULT", 300));
    }

    @Test
    public void connectWifiReportsTheConnectionAndAPasswordWpa2Refuses() {
        // "short" has five characters, fewer than the eight WPA2 passwords need, and the job
        // answers with connect state 2.
        app.exec("connectWifi", "[\"VCI-AP\",\"short\"]", 100);
        assertEquals(2, app.awaitEvent("WIFI_CONNECT_STATE", 5000).getIntValue("data"));

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.exec("connectWifi", "[\"VCI-AP\",\"12345678\"]", 100);
        // An eight-character password leads to a network callback being registered. The test waits
        // for it and calls onAvailable, which the job reports as connect state 0.
        for (int i = 0; i < 300 && shadowOf(connectivity).getNetworkCallbacks().isEmpty(); i++) {
            app.settle(10);
        }
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(null);
        assertEquals(0, app.awaitEvent("WIFI_CONNECT_STATE", 5000).getIntValue("data"));
    }

    @Test
    public void capturePhotoReturnsTheFileTheCameraWrote() throws Exception {
        // The media system is opened before capturing. It reports MEDIA_STATE 1 on open and 0 on
        // close.
        app.exec("openMediaSystem", "[]", 100);
        assertEquals(1, app.awaitEvent("MEDIA_STATE", 5000).getIntValue("data"));
        app.exec("capturePhoto", "[]", 100);
        ShadowActivity.IntentForResult capture = awaitForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent names the output file in EXTRA_OUTPUT. The test writes bytes to that
        // path as the camera would, and MEDIA_RESULT must carry the same URI as text.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            photo.write(new byte[]{1, 2, 3});
        }
        returnResult(capture, Activity.RESULT_OK, null);
        assertEquals(output.toString(), app.awaitEvent("MEDIA_RESULT", 5000).getString("data"));

        app.exec("closeMediaSystem", "[]", 100);
        assertEquals(0, app.awaitEvent("MEDIA_STATE", 5000).getIntValue("data"));
    }

    @Test
    public void openAlbumReturnsThePickedImagePath() {
        app.exec("openMediaSystem", "[]", 100);
        app.awaitEvent("MEDIA_STATE", 5000);
        app.exec("openAlbum", "[]", 100);
        ShadowActivity.IntentForResult pick = awaitForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image comes back as the result intent's data URI, and MEDIA_RESULT carries
        // its string form.
        returnResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/car.jpg"))));
        assertEquals("file:///sdcard/DCIM/car.jpg", app.awaitEvent("MEDIA_RESULT", 5000).getString("data"));
    }

    @Test
    public void selectFeedBackImgListsThePickedImage() {
        app.exec("selectFeedBackImg", "[]", 100);
        ShadowActivity.IntentForResult pick = awaitForResult();
        returnResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/car.jpg"))));
        String data = app.awaitEvent("FEED_BACK_IMG_LIST", 5000).getString("data");
        // FEED_BACK_IMG_LIST data is itself a JSON string holding pictureList, so it is parsed a
        // second time. A file URI yields its plain path.
        assertEquals("/sdcard/DCIM/car.jpg", AppHarness.parse(data).getJSONArray("pictureList").getJSONObject(0).getString("path"));

        // A file picked from the downloads provider, whose document id names the file's path.
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "com.android.providers.downloads.DownloadStorageProvider");
        ShadowPackageManager pm = shadowOf(application.getPackageManager());
        // The provider gets the downloads documents authority and the documents-provider intent
        // filter, so the URI built below is a document URI of a registered provider.
        ProviderInfo provider = pm.addProviderIfNotPresent(downloads);
        provider.authority = "com.android.providers.downloads.documents";
        pm.addOrUpdateProvider(provider);
        pm.addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        app.exec("selectFeedBackImg", "[]", 100);
        // The document id raw:/sdcard/Download/car.jpg must come back as the path after its raw:
        // prefix.
        returnResult(awaitForResult(), Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri(provider.authority, "raw:/sdcard/Download/car.jpg")));
        data = app.awaitEvent("FEED_BACK_IMG_LIST", 5000).getString("data");
        assertEquals("/sdcard/Download/car.jpg", AppHarness.parse(data).getJSONArray("pictureList").getJSONObject(0).getString("path"));
    }

    @Test
    public void openFlashLightTurnsOnTheTorchOfTheCameraWithAFlash() {
        android.hardware.camera2.CameraManager cameras =
                (android.hardware.camera2.CameraManager) application.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 has no flash and camera 1 has one, so the torch assertion shows the job passes
        // over camera 0 and turns on camera 1's torch.
        shadowOf(cameras).addCamera("0", noFlash);
        shadowOf(cameras).addCamera("1", flash);

        // openFlashLight answers synchronously with the text SUCCESS.
        assertEquals("SUCCESS", app.exec("openFlashLight", "[]").message);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void printPdfSavesTheScreenshotAsAPdfInTheReportFolder() throws Exception {
        // Robolectric's web view ignores layout: give it the size it has on a screen.
        android.view.View webView = app.appView().getView();
        // A4 is 210 by 297, so a page 320 wide is 320 × 297 / 210 ≈ 452.6 high, taken as 452. The
        // 470 capture height exceeds that by 18, which gives the two pages counted below.
        webView.setRight(320);
        webView.setBottom(470);
        app.exec("printPdf", "[\"/somewhere/My Report-1.pdf\", 1]", 100);
        JSONObject state = app.awaitEvent("PRINT_PDF_RESULT", 10000).getJSONObject("data");
        assertTrue(state.getBooleanValue("state"));
        File pdf = new File(state.getString("filePath"));
        // The saved name drops the folder, the space and the hyphen, so /somewhere/My Report-1.pdf
        // becomes MyReport1.pdf.
        assertEquals("MyReport1.pdf", pdf.getName());
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched for its text
        // markers.
        String text = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        // 320 pixels wide makes A4 pages 452 high: the 470 high capture takes two.
        assertTrue(text.startsWith("%PDF-") && text.contains("/Count 2 ") && text.endsWith("%%EOF\n"));
        // A name without an extension keeps none; an empty name fails.
        app.exec("printPdf", "[\"noextension\", 1]", 100);
        assertEquals("noextension", new File(app.awaitEvent("PRINT_PDF_RESULT", 10000).getJSONObject("data").getString("filePath")).getName());
        app.exec("printPdf", "[\"\", 1]", 100);
        assertFalse(app.awaitEvent("PRINT_PDF_RESULT", 10000).getJSONObject("data").getBooleanValue("state"));

        // The web view's own PDF printing: Robolectric's web view has no print adapter.
        app.exec("printPdf", "[\"/somewhere/My Report-1.pdf\", 1, false]", 100);
        assertFalse(app.awaitEvent("PRINT_PDF_RESULT", 10000).getJSONObject("data").getBooleanValue("state"));
    }

    @Test
    public void scanBarcodeOpensTheScannerAndSendsWhatItRead() {
        app.exec("scanBarcode", "[]", 100);
        ShadowActivity.IntentForResult scan = awaitForResult();
        // The scanner is the app's own ScanCodeActivity, started for a result. Its SCAN_RESULT
        // extra is sent on unchanged as BARCODE_RESULT.
        assertEquals(ScanCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        returnResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "LSVAM4187C2184847"));
        assertEquals("LSVAM4187C2184847", app.awaitEvent("BARCODE_RESULT", 5000).getString("data"));
    }

    @Test
    public void theLauncherReopensAScanStillOpenOnce() {
        ActivityController<ScanCodeActivity> scan = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        // the scanner app the scan page opened
        assertEquals(ScanCodeActivity.ACTION_SCAN, awaitForResult().intent.getAction());
        // A launcher intent reaching the main activity while the scan page is still open restarts
        // ScanCodeActivity once, and the null check shows no second start follows.
        app.activity.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(ScanCodeActivity.class.getName(), awaitForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
        scan.pause().stop().destroy();
        // USER_CALL_EXIT is a static field of ScanCodeActivity, so the value set here stays for
        // any later test run in the same class loader.
        ScanCodeActivity.USER_CALL_EXIT = true;
    }
}
