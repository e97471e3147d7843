package com.draronex.diagnostic.fwcom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fs.Utils;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Identity of the older ralmezo-made devices (DeviceType Legacy), kept in "device.properties"
 * on their secure partition (in the app's files directory when the partition is missing). The
 * device counts as activated only when it holds both the serial number and the device ID that
 * the cloud's activation gives.
 */
public final class DeviceLegacy {
    private static final String TAG = "DeviceLegacy";
    static final String FILE_NAME = "device.properties";
    static final String KEY_SERIAL_NO = "serialNo";
    static final String KEY_DEVICE_ID = "deviceId";
    static final String KEY_CHARACTERS = "characters";
    /** Operation logs of the old app, imported by OperationRecordUtils.copyOldRecord. */
    private static final String LEGACY_IMMO_KEY_LOG_DIR = "DRARONEX/ImmoKeyLog";

    private DeviceLegacy() {
    }

    public static String getModel() {
        return SystemPropertiesAgent.getString("ro.product.model", Build.MODEL);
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

    public static boolean isProtected(Context context) {
        return Utils.isSecurePartitionValid();
    }

    /**
     * The device's feature string; "" when none or before ContextHolder is set.
     */
    public static String getCharacters() {
        Context context = ContextHolder.getContext();
        return context == null ? "" : read(context, KEY_CHARACTERS);
    }

    public static boolean isVCIIntegrated() {
        return getCharacters().toUpperCase(Locale.ENGLISH).contains("VCI");
    }

    public static boolean isCharactersContains(String value) {
        return !TextUtils.isEmpty(value)
                && getCharacters().toUpperCase(Locale.ENGLISH).contains(value.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isSecureDiagnosticPackageSupported() {
        return Utils.isSecurePartitionValid();
    }

    /**
     * Removes the old app's operation logs from the files directory once they have been imported
     * (MainActivity calls this right after OperationRecordUtils.copyOldRecord), so they are not
     * imported again.
     */
    public static void clearLegacyAppData(Context context) {
        File dir = new File(context.getFilesDir(), LEGACY_IMMO_KEY_LOG_DIR);
        if (dir.exists() && !FileUtils.delete(dir.getPath())) {
            Log.w(TAG, "cannot clear " + dir);
        }
    }

    private static File identityFile(Context context) {
        File root = Utils.isSecurePartitionValid() ? new File(Utils.SECURE_ROOT) : context.getFilesDir();
        return new File(root, FILE_NAME);
    }

    private static synchronized Properties load(Context context) {
        Properties properties = new Properties();
        File file = identityFile(context);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + file + ": " + e.getMessage());
            }
        }
        return properties;
    }

    private static String read(Context context, String key) {
        return load(context).getProperty(key, "");
    }

    private static synchronized boolean write(Context context, String key, String value) {
        Properties properties = load(context);
        properties.setProperty(key, value == null ? "" : value);
        File file = identityFile(context);
        try (OutputStream out = new FileOutputStream(file, false)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file + ": " + e.getMessage());
            return false;
        }
    }
}
