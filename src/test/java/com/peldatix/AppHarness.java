package com.peldatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.appcore.ApplicationContext;
import com.draronex.cloudstub.CloudStub;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.legacycore.LegacyVCIDetector;
import com.draronex.legacycore.UsbDeviceManager;
import com.draronex.settings.ApplicationProfile;
import com.draronex.settings.ApplicationSettings;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user would (Application, MainActivity, the privacy agreement accepted, the
 * start page run to the loaded page), opens the event channel with initJavascriptContext, and
 * calls the plugin through Cordova's PluginManager.exec as the page's bridge does. Replies and
 * events are taken from Cordova's native-to-JS queue, as the page would receive them.
 */
public final class AppHarness {
    public static final String SERVICE = "DiagnosticApplicationPlugin";
    public static final String EVENTS = "events";
    private static final long START_TIMEOUT_MS = 30000;

    /** A plugin result as the page gets it. */
    public static final class Reply {
        public final int status;
        public final String message;
        public final boolean keepCallback;

        Reply(PluginResult result) {
            status = result.getStatus();
            message = result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
            keepCallback = result.getKeepCallback();
        }

        public boolean isOk() {
            return status == PluginResult.Status.OK.ordinal();
        }

        @Override
        public String toString() {
            String statusText = PluginResult.StatusMessages[status];
            return statusText + (keepCallback ? " (kept)" : "") + (statusText.equals(message) ? "" : " " + message);
        }
    }

    public final MainActivity activity;
    private final CordovaWebView appView;
    private final Map<String, LinkedBlockingQueue<Reply>> replies = new ConcurrentHashMap<>();
    /** Events not yet taken; the page's callback is gone once one arrives without keepCallback. */
    private final List<Reply> events = new ArrayList<>();
    private volatile boolean eventChannelClosed;
    private int nextCallbackId = 1;
    private ActivityController<MainActivity> controller;

    private AppHarness(MainActivity activity) throws Exception {
        this.activity = activity;
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
        listenToBridge();
        appView.getPluginManager().exec(SERVICE, "initJavascriptContext", EVENTS, "[]");
    }

    /** Starts the app with the network reported unavailable (the cloud is skipped). */
    public static AppHarness start() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Robolectric keeps the app's static state between tests of one run: start afresh.
            DiagnosticApplicationPlugin.applicationContext = null;
            Field animation = MainActivity.class.getDeclaredField("backgroundAnimation");
            animation.setAccessible(true);
            animation.set(null, null);
            DeviceCompat.resetChannelInfo();
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
            shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
            while (activity.getApplicationPlugin() == null) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("the start page did not load the main page");
                }
                // The privacy agreement, when the product asks for it, is accepted.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    View agree = dialog.isShowing() ? dialog.findViewById(R.id.ok_button) : null;
                    if (agree != null) {
                        agree.performClick();
                    }
                }
                idle(20);
            }
            AppHarness harness = new AppHarness(activity);
            harness.controller = controller;
            return harness;
        } catch (Exception e) {
            throw new AssertionError("the app did not start", e);
        }
    }

    /**
     * Starts the app, then the cloud stand-in on loopback over a fresh folder (cloudDir), points
     * the settings at it and reports the network connected. Stop it with CloudStub.stop().
     */
    public static AppHarness startWithCloud() {
        AppHarness app = start();
        try {
            app.cloudDir = Files.createTempDirectory("cloud").toFile();
            CloudStub.start(app.cloudDir);
        } catch (IOException e) {
            throw new AssertionError("the cloud stand-in did not start", e);
        }
        CloudStub.pointSettingsAt(app.context().getEnvironmentBuilder().getEnvironment().getSettings());
        app.setNetworkConnected(true);
        return app;
    }

    /**
     * What the runner needs of installed packages (id, name, id, name ...): the cache entries
     * (culture en-US, V1.00), the folders and the licence files.
     */
    public static void installPackages(String... idsAndNames) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        List<DiagnosticPackageInfo> packages = new ArrayList<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            DiagnosticPackageInfo info = new DiagnosticPackageInfo();
            info.setApplicationId(idsAndNames[i]);
            info.setText(idsAndNames[i + 1]);
            info.setVersionName("V1.00");
            info.setSelectedCulture("en-US");
            info.setInstallPath(DiagnosticPackageFileManager.getInstalledPackageRoot(context) + "/Vehicles/Asia/" + idsAndNames[i]);
            info.setEntryAssembly(info.getInstallPath() + "/V1.00/" + idsAndNames[i] + ".so");
            File version = new File(info.getInstallPath(), "V1.00");
            version.mkdirs();
            Files.write(new File(version, "license.dat").toPath(), new byte[]{1});
            packages.add(info);
        }
        File cache = new File(DiagnosticPackageFileManager.getInstalledPackageCacheFile(context));
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), JSON.toJSONString(packages).getBytes(StandardCharsets.UTF_8));
    }

    /** The cloud stand-in's folder, when started with it. */
    public File cloudDir;

    public void setNetworkConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public DiagnosticApplicationPlugin plugin() {
        return activity.getApplicationPlugin();
    }

    public ApplicationContext context() {
        return DiagnosticApplicationPlugin.applicationContext;
    }

    public CordovaWebView appView() {
        return appView;
    }

    /** Calls an action and returns its first reply, or null when none comes within 10 s. */
    public Reply exec(String action, String argsJson) {
        return exec(action, argsJson, 10000);
    }

    public Reply exec(String action, String argsJson, long timeoutMs) {
        String callbackId = SERVICE + nextCallbackId++;
        replies.put(callbackId, new LinkedBlockingQueue<>());
        appView.getPluginManager().exec(SERVICE, action, callbackId, argsJson);
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            Reply reply = replies.get(callbackId).poll();
            if (reply != null) {
                return reply;
            }
            idle(10);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    /** commonPost {"type": type, "data": data}, as the page posts it. */
    public Reply commonPost(String type, String data, long timeoutMs) {
        JSONObject post = new JSONObject();
        post.put("type", type);
        post.put("data", data);
        return exec("commonPost", "[" + post.toJSONString() + "]", timeoutMs);
    }

    /** The next event with this code on the event channel (parsed), or null after the timeout. */
    public JSONObject awaitEvent(String code, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            synchronized (events) {
                for (Iterator<Reply> it = events.iterator(); it.hasNext(); ) {
                    JSONObject event = parse(it.next().message);
                    if (event != null && code.equals(event.getString("code"))) {
                        it.remove();
                        return event;
                    }
                }
            }
            idle(10);
        } while (System.currentTimeMillis() < deadline);
        return null;
    }

    /**
     * The page changes the user's Bluetooth VCI from a saved earlier one to this one through
     * setApplicationProfile; the last channel-protocol event once it is open, or null when it does
     * not open in time.
     */
    public JSONObject chooseBluetoothVci(String mac, long timeoutMs) {
        ApplicationSettings settings = context().getEnvironmentBuilder().getEnvironment().getSettings();
        ApplicationProfile profile = settings.getApplicationProfile(false);
        // the VCI chosen before, saved as the page saves it: opening a channel reloads the profile
        profile.getUserProfile().setLastBluetoothDeviceByMac("00:00:00:00:00:01");
        settings.persist();
        JSONObject changed = JSON.parseObject(JSON.toJSONString(profile));
        changed.getJSONObject("userProfile").getJSONObject("lastBluetoothDevice").put("mac", mac);
        exec("setApplicationProfile", "[" + JSON.toJSONString(changed.toJSONString()) + "]");
        return awaitBluetoothVci(mac, timeoutMs);
    }

    /** The VCI chosen before may open and close first and report too. */
    private JSONObject awaitBluetoothVci(String mac, long timeoutMs) {
        LegacyVCIDetector detector = context().getLegacyVCIDetector();
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (detector.detectBt() == null || !mac.equals(detector.detectBt().getName())) {
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            idle(10);
        }
        synchronized (detector) {
            // the detection that opened it has reported (it holds this lock until then)
        }
        JSONObject last = null;
        for (JSONObject event; (event = awaitEvent("EVENT_CHANNEL_PROTOCOL", 0)) != null; ) {
            last = event;
        }
        return last;
    }

    /**
     * Ends the activity as the system would, so its background work stops before the next test.
     * The kernel's periodic VCI detection lasts as long as the process (the app ends with it), and
     * it reports to whichever kernel is current: it is paused, or it would run into later tests.
     * The USB device manager's watch that the detection starts, bound to this test's app, is stopped.
     */
    public void stop() {
        controller.pause().stop().destroy();
        context().getLegacyVCIDetector().pause();
        if (UsbDeviceManager.getInstance().getUsbDeviceProvider() != null) {
            UsbDeviceManager.getInstance().close();
        }
        idle(0);
    }

    /** Lets the app run (main looper and background threads) for a while. */
    public void settle(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        do {
            idle(10);
        } while (System.currentTimeMillis() < deadline);
    }

    /** Takes every event received so far, in order. */
    public List<Reply> drainEvents() {
        idle(0);
        synchronized (events) {
            List<Reply> all = new ArrayList<>(events);
            events.clear();
            return all;
        }
    }

    public boolean isEventChannelClosed() {
        return eventChannelClosed;
    }

    public static JSONObject parse(String message) {
        try {
            Object value = JSON.parse(message);
            return value instanceof JSONObject ? (JSONObject) value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Runs what is due on the main looper, then waits a little for the background threads. */
    /** Runs the main looper's due work, then lets the app's clock and threads go on sleepMs. */
    private static void idle(long sleepMs) {
        shadowOf(Looper.getMainLooper()).idle();
        if (sleepMs > 0) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(sleepMs));
        }
    }

    /**
     * Adds a bridge mode to Cordova's native-to-JS queue (the page would choose one) that hands
     * each plugin result to the callback it is meant for.
     */
    @SuppressWarnings("unchecked")
    private void listenToBridge() throws Exception {
        Field queueField = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
        queueField.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) queueField.get(appView);
        Field messagesField = NativeToJsMessageQueue.class.getDeclaredField("queue");
        messagesField.setAccessible(true);
        Field modesField = NativeToJsMessageQueue.class.getDeclaredField("bridgeModes");
        modesField.setAccessible(true);
        Class<?> messageClass = Class.forName("org.apache.cordova.NativeToJsMessageQueue$JsMessage");
        Field idField = messageClass.getDeclaredField("jsPayloadOrCallbackId");
        idField.setAccessible(true);
        Field resultField = messageClass.getDeclaredField("pluginResult");
        resultField.setAccessible(true);
        queue.addBridgeMode(new NativeToJsMessageQueue.BridgeMode() {
            @Override
            public void onNativeToJsMessageAvailable(NativeToJsMessageQueue q) {
                LinkedList<Object> messages;
                try {
                    messages = (LinkedList<Object>) messagesField.get(q);
                    for (Object message; (message = messages.poll()) != null; ) {
                        PluginResult result = (PluginResult) resultField.get(message);
                        if (result != null) {
                            deliver((String) idField.get(message), new Reply(result));
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        queue.setBridgeMode(((List<?>) modesField.get(queue)).size() - 1);
    }

    private void deliver(String callbackId, Reply reply) {
        if (EVENTS.equals(callbackId)) {
            if (eventChannelClosed) {
                return;
            }
            synchronized (events) {
                events.add(reply);
            }
            eventChannelClosed = !reply.keepCallback;
            return;
        }
        LinkedBlockingQueue<Reply> queue = replies.get(callbackId);
        if (queue != null) {
            queue.add(reply);
        }
    }
}
