package com.draronex.appcore.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.database.ApplicationDatabase;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.appcore.file.FileEntryBackupsHelper;
import com.draronex.appcore.file.FileEntryConstant;
import com.draronex.dcloud.MiscService;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.diagnostic.fs.AppLogFileManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends to the cloud what diagnosis leaves behind: files, trace logs, operating records and VINs
 * the local database does not know.
 */
public class ReportDataUploader {
    private static final String TAG = "ReportDataUploader";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Uploads the file to the cloud's object storage under the device's uploads folder, trying up
     * to retries times (at least once); the stored path, or null when every try failed.
     */
    public String uploading(String serialNo, String filePath, int retries) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return null;
        }
        String key = "Uploads/" + serialNo + "/" + new File(filePath).getName();
        for (int attempt = 0; attempt < Math.max(retries, 1); attempt++) {
            String path = FileEntryBackupsHelper.backupFileEntry2OSS(key, filePath);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * In the background, uploads the diagnosis trace logs of the logs folder (the collected app
     * log lines, collect_*.log, stay) to the diagnosis logs of the cloud; each one uploaded is
     * removed here, so a failed one is tried again next time.
     */
    public void uploadUnmappedTraceLogs() {
        worker.execute(() -> {
            File[] logs = new File(AppLogFileManager.getLogPath()).listFiles(
                    file -> file.isFile() && file.getName().endsWith(".log") && !file.getName().startsWith("collect_"));
            if (logs == null) {
                return;
            }
            for (File log : logs) {
                String path = FileEntryBackupsHelper.backupFileEntry(FileEntryConstant.FILE_CATEGORY_4_DIAG_LOG, log.getPath());
                if (!TextUtils.isEmpty(path) && !log.delete()) {
                    Log.w(TAG, "uploaded trace log not removed: " + log);
                }
            }
        });
    }

    /** Keeps a VIN the VIN database did not know (once), with the database's version. */
    public void registerUnknownVin(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        SQLiteDatabase db = DatabaseFactory.getInstance().getWritableDatabase();
        synchronized (ReportDataUploader.class) {
            try (Cursor known = db.rawQuery("SELECT reg_id FROM " + ApplicationDatabase.Tables.UNKNOWN_VIN + " WHERE vin = ?",
                    new String[]{vin})) {
                if (known.moveToFirst()) {
                    return;
                }
            }
            String version = ApplicationContext.getApplicationContext().getVinDatabaseManager().getNewestDatabase().getVersion();
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            values.put("vin", vin);
            values.put("ver", version == null ? "" : version);
            db.insert(ApplicationDatabase.Tables.UNKNOWN_VIN, null, values);
        }
    }

    /** Sends the operating record to the cloud, trying up to retries times (at least once). */
    public boolean upLoadOperatingRecord(DiagnosisLog diagnosisLog, int retries) {
        for (int attempt = 0; attempt < Math.max(retries, 1); attempt++) {
            if (MiscService.uploadOperatingRecord(diagnosisLog)) {
                return true;
            }
        }
        return false;
    }
}
