package com.draronex.diagnostic.fs;

import android.content.Context;
import android.os.Environment;

import com.draronex.diagnostic.fwcom.DeviceCompat;

import java.io.File;

public final class Utils {
    /** The root of the secure partition of the product's own devices. */
    public static final String SECURE_ROOT = "/diagnose/Draronex";

    private Utils() {
    }

    /**
     * True on devices whose secure partition is mounted and writable.
     */
    public static boolean isSecurePartitionValid() {
        File root = new File(SECURE_ROOT);
        return root.isDirectory() && root.canWrite();
    }

    /**
     * The device model as DeviceCompat reports it; never null.
     */
    public static String getDeviceModel(Context context) {
        String model = DeviceCompat.getModel(context);
        return model == null ? "" : model;
    }

    /**
     * The root for files the user and other apps see: shared external storage, or the app's own
     * external files directory on generic devices (WildSerials), as AppLogFileManager does; the
     * internal files directory when no external storage is there.
     */
    public static String getExternalStorageRoot(Context context) {
        File root;
        if (DeviceCompat.getDeviceSerials(context) == DeviceCompat.DeviceSerials.WildSerials) {
            root = context.getExternalFilesDir(null);
        } else {
            root = Environment.getExternalStorageDirectory();
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath();
    }

    /**
     * root + "/Diagnosis/" + name, created when missing.
     */
    public static String makeDiagnosisDir(String root, String name) {
        File dir = new File(root, "Diagnosis" + File.separator + name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
