package com.draronex.diagnostic.fwcom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.draronex.diagnostic.fwcom.net.XDns;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Application facts (package, version, product flavour) and launching of other screens and apps.
 */
public final class AppUtils {
    private static final String TAG = "AppUtils";
    /** The action of the device guide that the ROM of the Normal devices provides. */
    private static final String ACTION_DEVICE_GUIDE = "com.draronex.action.GUIDE";
    private static final String LAUNCHER3_PACKAGE = "com.android.launcher3";
    private static final int DNS_TIMEOUT_SECONDS = 3;

    private static volatile String currentAppPackageName;

    private AppUtils() {
    }

    public static void setCurrentAppPackageName(String packageName) {
        currentAppPackageName = packageName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The product model is the last segment of the package name: com.ralmezo.Anyscan is ANYSCAN.
     */
    private static String getProductName() {
        String packageName = currentAppPackageName;
        if (TextUtils.isEmpty(packageName) && ContextHolder.getContext() != null) {
            packageName = ContextHolder.getContext().getPackageName();
        }
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        return packageName.substring(packageName.lastIndexOf('.') + 1).toUpperCase(Locale.ENGLISH);
    }

    public static boolean isANYSCAN() {
        return "ANYSCAN".equals(getProductName());
    }

    public static boolean isSMARTBT() {
        return "SMARTBT".equals(getProductName());
    }

    /**
     * The store product (ANYSCAN) asks the user to accept the privacy agreement.
     */
    public static boolean isNeedShowAgreement() {
        return isANYSCAN();
    }

    /**
     * The app carries the FCA AutoAuth service (dcloud.oem.fca) on every product.
     */
    public static boolean isSupportFCA() {
        return true;
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * -1 when the package is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * "" when unknown.
     */
    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isPackageExists(Context context, String packageName) {
        return !TextUtils.isEmpty(packageName) && getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether the host of the address (a bare host or a URL) resolves within 3 s.
     */
    public static boolean isAvailableByDns(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String host = address.contains("://") ? Uri.parse(address).getHost() : address.split("[/:]")[0];
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            return !new XDns(DNS_TIMEOUT_SECONDS).lookup(host).isEmpty();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Views a web address or a local file (path or file:// URI, typed by its extension). A
     * packageName of an installed app makes that app open it. Returns false when nothing can.
     */
    public static boolean openUri(String uri, String packageName, Context context) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String lower = uri.toLowerCase(Locale.ENGLISH);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            intent.setData(Uri.parse(uri));
        } else {
            File file = new File(lower.startsWith("file://") ? uri.substring("file://".length()) : uri);
            if (!file.exists()) {
                return false;
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimeType = extension == null ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
            intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (isPackageExists(context, packageName)) {
            intent.setPackage(packageName);
        }
        return startActivity(context, intent);
    }

    public static boolean openWifiSetting(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static boolean openBluetoothSetting(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    /**
     * Opens the device guide of the ROM; false where the device has none.
     */
    public static boolean openGuide(Context context) {
        return startActivity(context, new Intent(ACTION_DEVICE_GUIDE));
    }

    /**
     * Opens an installed app by its package name.
     */
    public static boolean openApp(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startActivity(context, intent);
    }

    /**
     * Starts the main activity of the app whose package name is given, or else the activity that
     * answers the given action.
     */
    public static boolean launchMainActivity(String actionOrPackage, Context context) {
        if (TextUtils.isEmpty(actionOrPackage)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(actionOrPackage);
        if (intent == null) {
            intent = new Intent(actionOrPackage);
        }
        return startActivity(context, intent);
    }

    /**
     * Goes to the home screen, in Launcher3 when it is installed.
     */
    public static boolean goLauncher3(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        if (isPackageExists(context, LAUNCHER3_PACKAGE)) {
            intent.setPackage(LAUNCHER3_PACKAGE);
        }
        return startActivity(context, intent);
    }

    public static boolean stopService(Context context, Class<?> serviceClass) {
        try {
            return context.stopService(new Intent(context, serviceClass));
        } catch (Exception e) {
            Log.w(TAG, "stop service failed: " + serviceClass.getName() + ", " + e.getMessage());
            return false;
        }
    }

    /**
     * Brings the system bars of an activity's window back (clears the hide-navigation and
     * immersive flags). Other contexts are ignored.
     */
    public static void showActionBar(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = activity.getWindow().getDecorView();
                int flags = decorView.getSystemUiVisibility();
                flags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                decorView.setSystemUiVisibility(flags);
            }
        });
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            // Also file:// URIs, which Android 7 and later refuse (FileUriExposedException).
            Log.w(TAG, "start activity failed: " + intent + ", " + e.getMessage());
            return false;
        }
    }
}
