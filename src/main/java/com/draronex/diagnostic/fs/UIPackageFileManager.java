/*
 * Locates UI package folders laid out as "<root>/Diagnosis/ui/<MODEL>/<version>". The model is
 * upper-cased and each version is a subfolder named by a number. The Context overloads choose the
 * root and pass it with the device model to getUIDir. The root is the internal files directory,
 * shared external storage, or the app external files directory for WildSerials devices. The lookup
 * methods list that folder to find the newest version, one exact version, or every subfolder. A
 * missing folder or no match gives null rather than an empty result, and nothing is created.
 */
package com.draronex.diagnostic.fs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.MiscUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

final public class UIPackageFileManager {
    public static final String UI_DIR = "ui";
    public static final String UI_MANIFEST_NAME = "manifest.json";

    public static String getUIDir(String rootDir, String deviceModel) {
        String uiDir;

        if (rootDir.endsWith("/")) {
            // E.g. root "/data/files" and model "x5" give "/data/files/Diagnosis/ui/X5".
            uiDir = rootDir + "Diagnosis/" + UI_DIR + "/" + deviceModel.toUpperCase(Locale.ENGLISH);
        } else {
            uiDir = rootDir + "/" + "Diagnosis/" + UI_DIR + "/" + deviceModel.toUpperCase(Locale.ENGLISH);
        }

        return uiDir;
    }

    public static String getUIDir(Context context) {
        String deviceModel = Utils.getDeviceModel(context);
        String rootDir = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                context.getFilesDir().getPath() : context.getFilesDir().getAbsoluteFile().getPath();

        return getUIDir(rootDir, deviceModel);
    }

    public static String getUIDirFromExternalStorage(Context context) {
        String deviceModel = Utils.getDeviceModel(context);
        String rootDir = Environment.getExternalStorageDirectory().getPath();

        // WildSerials devices use the app-specific external files directory instead of the shared
        // storage root.
        if (DeviceCompat.getDeviceSerials(context) == DeviceCompat.DeviceSerials.WildSerials) {
            rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        }

        return getUIDir(rootDir, deviceModel);
    }

    public static String getUIDirFromAppExternalStorage(Context context) {
        String deviceModel = Utils.getDeviceModel(context);
        // Uses the app-specific external files directory for every device series.
        String rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        return getUIDir(rootDir, deviceModel);
    }

    public static String getNewestUIDir(String uiDir) {
        File root = new File(uiDir);

        if (!root.exists()) {
            return null;
        }

        // Keeps only directories whose names MiscUtils.isNumeric accepts. listFiles gives no
        // order, so the loop below compares every entry.
        File[] files = root.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    return false;
                }
                return MiscUtils.isNumeric(file.getName());
            }
        });

        if (files == null || files.length == 0) {
            return null;
        }

        // Versions compare as ints, not text, so folders "3", "10" and "7" select "10". Only a
        // strictly larger value replaces the current pick, so on equal values the first one listed
        // wins.
        String newestUiDir = files[0].getPath();
        int newestVersion = Integer.parseInt(files[0].getName());
        for (int idx = 1; idx < files.length; idx++) {
            if (!MiscUtils.isNumeric(files[idx].getName())) {
                continue;
            }

            if (newestVersion < Integer.parseInt(files[idx].getName())) {
                newestUiDir = files[idx].getPath();
                newestVersion = Integer.parseInt(files[idx].getName());
            }
        }

        return newestUiDir;
    }

    public static String getNewestUIDir(Context context) {
        return getNewestUIDir(getUIDir(context));
    }

    public static String getNewestUIDirFromExternalStorage(String deviceModel) {
        // Uses the shared storage root without the WildSerials check that the Context overload
        // applies.
        String rootDir = Environment.getExternalStorageDirectory().getPath();
        return getNewestUIDir(getUIDir(rootDir, deviceModel));
    }

    public static String getNewestUIDirFromExternalStorage(Context context) {
        String deviceModel = Utils.getDeviceModel(context);
        String rootDir = Environment.getExternalStorageDirectory().getPath();

        if (DeviceCompat.getDeviceSerials(context) == DeviceCompat.DeviceSerials.WildSerials) {
            rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        }

        return getNewestUIDir(getUIDir(rootDir, deviceModel));
    }

    /**
     * The folder named exactly after the version code, e.g. "2" for version 2 (never "12").
     */
    public static String getUIPackageDirByVersionCode(String uiDir, final int versionCode) {
        File root = new File(uiDir);

        if (!root.exists()) {
            return null;
        }

        File[] files = root.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    return false;
                }

                // The match is on the exact decimal text, so versionCode 2 does not match a folder
                // named "02". At most one folder can match, which is why files[0] is returned.
                return file.getName().equals(String.valueOf(versionCode));
            }
        });

        if (files == null || files.length == 0) {
            return null;
        }

        return files[0].getPath();
    }

    /**
     * Returns every subdirectory whatever its name, in listFiles order, or null when there are
     * none.
     */
    public static File[] getAllUIPackageDir(String uiDir) {
        File root = new File(uiDir);

        if (!root.exists()) {
            return null;
        }

        File[] files = root.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    return false;
                }

                return true;
            }
        });

        if (files == null || files.length == 0) {
            return null;
        }

        return files;
    }
}
