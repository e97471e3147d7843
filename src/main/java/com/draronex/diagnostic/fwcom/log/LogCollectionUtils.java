package com.draronex.diagnostic.fwcom.log;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fs.AppLogFileManager;
import com.draronex.diagnostic.fwcom.DateTimeUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.util.Date;

/**
 * Collects diagnostic log lines of the app into one file a day under AppLogFileManager's log
 * path ("collect_yyyyMMdd.log"), each line stamped with the time.
 */
public final class LogCollectionUtils {
    private static final String TAG = "LogCollection";
    private static final LogCollectionUtils INSTANCE = new LogCollectionUtils();

    private LogCollectionUtils() {
    }

    public static LogCollectionUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Appends the text; empty text is ignored and a write failure is only logged.
     */
    public synchronized void addLog(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            Date now = new Date();
            String path = AppLogFileManager.getLogPath() + File.separator + "collect_"
                    + DateTimeUtils.getSimpleDateFormat("yyyyMMdd").format(now) + ".log";
            String line = DateTimeUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(now) + " " + text
                    + (text.endsWith("\n") ? "" : "\n");
            if (!FileUtils.writeFile(path, line, true, "UTF-8")) {
                Log.w(TAG, "cannot write " + path);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "log collection failed: " + e.getMessage());
        }
    }
}
