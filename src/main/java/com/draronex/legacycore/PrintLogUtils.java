/*
 * Decides once per process whether debug output is on, by checking if a Diagnosis/debug.txt marker
 * file exists. Below Android M it looks under the external storage root, and from M on under the
 * app's external files directory taken from ContextHolder.
 */
package com.draronex.legacycore;

import android.os.Build;
import android.os.Environment;

import com.draronex.diagnostic.fwcom.ContextHolder;

import java.io.File;

public class PrintLogUtils {
    private boolean isPrint = false;

    private PrintLogUtils() {
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + "Diagnosis" + File.separator + "debug.txt";
        } else {
            path = ContextHolder.getContext().getExternalFilesDir(null) + File.separator + "Diagnosis" + File.separator + "debug.txt";
        }
        File file = new File(path);
        // The check runs only here, so creating or deleting the file later changes nothing until
        // the process restarts.
        isPrint = file.exists();
    }

    /**
     * The holder class is initialised on the first getInstance call, so the file check runs once,
     * under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final PrintLogUtils INSTANCE = new PrintLogUtils();
    }

    public static PrintLogUtils getInstance() {
        return PrintLogUtils.SingletonHolder.INSTANCE;
    }

    public boolean isPrint() {
        return isPrint;
    }
}
