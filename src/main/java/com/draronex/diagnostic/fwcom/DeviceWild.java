package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

/**
 * Identity of a generic phone or tablet (DeviceType Wild), kept in the app's own preferences
 * ("DeviceWild"). The device counts as activated only when it holds both the serial number and
 * the device ID that the cloud's activation gives.
 */
public final class DeviceWild {
    static final String FILE_NAME = "DeviceWild";
    static final String KEY_SERIAL_NO = "SerialNo";
    static final String KEY_DEVICE_ID = "DeviceID";

    private DeviceWild() {
    }

    /**
     * The product the app is (the last segment of its package name, e.g. ANYSCAN); the phone's
     * own model before ContextHolder is set.
     */
    public static String getModel() {
        Context context = ContextHolder.getContext();
        String model = context == null ? null : DeviceCompat.getApplicationModel(context);
        return TextUtils.isEmpty(model) ? Build.MODEL : model;
    }

    public static String getSerialNo(Context context) {
        return preferences(context).getString(KEY_SERIAL_NO, "");
    }

    public static boolean setSerialNo(Context context, String serialNo) {
        return preferences(context).edit().putString(KEY_SERIAL_NO, serialNo == null ? "" : serialNo).commit();
    }

    public static String getDeviceID(Context context) {
        return preferences(context).getString(KEY_DEVICE_ID, "");
    }

    public static boolean setDeviceID(Context context, String deviceID) {
        return preferences(context).edit().putString(KEY_DEVICE_ID, deviceID == null ? "" : deviceID).commit();
    }

    public static boolean isActivated(Context context) {
        return !TextUtils.isEmpty(getSerialNo(context)) && !TextUtils.isEmpty(getDeviceID(context));
    }

    /**
     * Locked until activated.
     */
    public static boolean isLocked(Context context) {
        return !isActivated(context);
    }

    /**
     * A generic device has no secure partition.
     */
    public static boolean isProtected(Context context) {
        return false;
    }

    /**
     * A generic device has no product features.
     */
    public static String getCharacters() {
        return "";
    }

    public static boolean isVCIIntegrated() {
        return false;
    }

    public static boolean isSecureDiagnosticPackageSupported() {
        return false;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
