package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fs.Utils;

import java.util.Locale;

/**
 * Identity of the product's own tablets (DeviceType Normal): their ROM keeps it in system
 * settings next to "draronex_otaport". The device counts as activated only when it holds both
 * the serial number and the device ID that the cloud's activation gives.
 */
public final class Device {
    private static final String TAG = "Device";
    static final String KEY_MODEL = "draronex_model";
    static final String KEY_SERIAL_NO = "draronex_serialno";
    static final String KEY_DEVICE_ID = "draronex_deviceid";
    static final String KEY_CHARACTERS = "draronex_characters";

    private Device() {
    }

    /**
     * The ROM's model setting, else the product model property.
     */
    public static String getModel(Context context) {
        String model = read(context, KEY_MODEL);
        if (TextUtils.isEmpty(model)) {
            model = SystemPropertiesAgent.getString("ro.product.model", Build.MODEL);
        }
        return model == null ? "" : model;
    }

    public static String getSerialNo(Context context) {
        return read(context, KEY_SERIAL_NO);
    }

    public static boolean setSerialNo(Context context, String serialNo) {
        return write(context, KEY_SERIAL_NO, serialNo);
    }

    public static String getDeviceID(Context context) {
        return read(context, KEY_DEVICE_ID);
    }

    public static boolean setDeviceID(Context context, String deviceID) {
        return write(context, KEY_DEVICE_ID, deviceID);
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
     * Protected by the secure partition of the device.
     */
    public static boolean isProtected(Context context) {
        return Utils.isSecurePartitionValid();
    }

    /**
     * The device's feature string, e.g. "VCI,PHY"; "" when none.
     */
    public static String getCharacters(Context context) {
        return read(context, KEY_CHARACTERS);
    }

    public static boolean isVCIIntegrated(Context context) {
        return getCharacters(context).toUpperCase(Locale.ENGLISH).contains("VCI");
    }

    /**
     * Case-insensitive; false for an empty value or before ContextHolder is set.
     */
    public static boolean isCharactersContains(String value) {
        Context context = ContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(value)) {
            return false;
        }
        return getCharacters(context).toUpperCase(Locale.ENGLISH).contains(value.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isSecureDiagnosticPackageSupported() {
        return Utils.isSecurePartitionValid();
    }

    private static String read(Context context, String key) {
        String value = Settings.System.getString(context.getContentResolver(), key);
        return value == null ? "" : value;
    }

    private static boolean write(Context context, String key, String value) {
        try {
            return Settings.System.putString(context.getContentResolver(), key, value == null ? "" : value);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot write " + key + ": " + e.getMessage());
            return false;
        }
    }
}
