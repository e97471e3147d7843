/*
 * Builds the folder paths for diagnosis logs and app logs. Each path starts from a root: shared
 * external storage, the app-specific external files directory, or the internal files directory. It
 * then appends a fixed "Diagnosis/..." suffix. The Context and no-argument overloads pick the root
 * and pass it to getAppLogDir(String), which only joins strings and creates nothing on disk.
 */
package com.draronex.diagnostic.fs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;

import java.io.File;

public final class AppLogFileManager {

    public static final String APP_LOG_DIR = "AppLogs";

    public static String getLogPath() {
        // Below API 23 the path sits under the shared external storage root. From API 23 on, it
        // sits under the app-specific external files directory of the context held by
        // ContextHolder.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return Environment.getExternalStorageDirectory().getPath() + File.separator + "Diagnosis" + File.separator + "Logs";
        } else {
            return ContextHolder.getContext().getExternalFilesDir(null) + File.separator + "Diagnosis" + File.separator + "Logs";
        }
    }

    public static String getAppLogDir(String rootDir) {
        String appLogDir;

        // A slash is added only when the root lacks one, so "/data/files" and "/data/files/" both
        // give "/data/files/Diagnosis/AppLogs".
        if (rootDir.endsWith("/")) {
            appLogDir = rootDir + "Diagnosis/" + APP_LOG_DIR;
        } else {
            appLogDir = rootDir + "/" + "Diagnosis/" + APP_LOG_DIR;
        }

        return appLogDir;
    }

    public static String getAppLogDir(Context context) {
        String rootDir = context.getFilesDir().getPath();
        return getAppLogDir(rootDir);
    }

    public static String getAppLogDirFromExternalStorage() {
        String rootDir = Environment.getExternalStorageDirectory().getPath();
        return getAppLogDir(rootDir);
    }

    public static String getAppLogDirFromExternalStorage(Context context) {
        String rootDir = Environment.getExternalStorageDirectory().getPath();

        // Devices in the WildSerials series use the app-specific external files directory instead
        // of the shared storage root.
        if (DeviceCompat.getDeviceSerials(context) == DeviceCompat.DeviceSerials.WildSerials) {
            rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        }

        return getAppLogDir(rootDir);
    }
}
