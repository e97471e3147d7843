package com.draronex.diagnostic.dpack.cache.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cache of the installed packages kept in SQLite (installedpackages.db beside the legacy JSON
 * cache, one row per package entry); reads are served from the loaded database.
 */
public class SqlitePackageCache {
    private static final String TAG = "SqlitePackageCache";
    public static final String DATABASE_FILE_NAME = "installedpackages.db";
    private static final String TABLE = "packages";
    private final Context context;
    private final Object databaseLock = new Object();
    private List<DiagnosticPackageInfo> database;

    public SqlitePackageCache(Context context) {
        this.context = context;
    }

    /**
     * Loads the database. One that cannot be opened loads an empty cache and answers false.
     */
    public boolean init() {
        List<DiagnosticPackageInfo> loaded = new ArrayList<>();
        boolean ok = false;
        synchronized (SqlitePackageCache.class) {
            SQLiteDatabase db = null;
            try {
                db = open();
                try (Cursor cursor = db.rawQuery("SELECT json FROM " + TABLE, null)) {
                    while (cursor.moveToNext()) {
                        DiagnosticPackageInfo info = JSON.parseObject(cursor.getString(0), DiagnosticPackageInfo.class);
                        if (info != null) {
                            loaded.add(info);
                        }
                    }
                }
                ok = true;
            } catch (RuntimeException | LinkageError | AssertionError e) {
                // AssertionError: a JVM whose Robolectric has no native SQLite for this platform
                Log.e(TAG, "cannot read the package database: " + e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        setDatabase(loaded);
        return ok;
    }

    /**
     * Writes the loaded database to SQLite.
     */
    protected boolean save() {
        List<DiagnosticPackageInfo> snapshot = getDatabase();
        synchronized (SqlitePackageCache.class) {
            SQLiteDatabase db = null;
            try {
                db = open();
                db.beginTransaction();
                try {
                    db.delete(TABLE, null, null);
                    for (DiagnosticPackageInfo info : snapshot) {
                        ContentValues values = new ContentValues();
                        values.put("applicationId", info.getApplicationId());
                        values.put("json", JSON.toJSONString(info));
                        db.insert(TABLE, null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            } catch (RuntimeException | LinkageError | AssertionError e) {
                Log.e(TAG, "cannot write the package database: " + e);
                return false;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    private SQLiteDatabase open() {
        File file = new File(DiagnosticPackageFileManager.getInstalledPackageCacheFile(context)).getParentFile();
        file.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(file, DATABASE_FILE_NAME), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (applicationId TEXT, json TEXT)");
        return db;
    }

    /** A copy of the loaded entries. */
    public List<DiagnosticPackageInfo> getDatabase() {
        synchronized (databaseLock) {
            return database == null ? new ArrayList<DiagnosticPackageInfo>() : new ArrayList<>(database);
        }
    }

    /**
     * Whether the entry is the one selected for this culture (compared ignoring case).
     */
    public static boolean isOfCulture(DiagnosticPackageInfo info, String culture) {
        return info.getSelectedCulture() != null && info.getSelectedCulture().equalsIgnoreCase(culture);
    }

    /**
     * The package with this application id in this culture, or null.
     */
    public DiagnosticPackageInfo filterByCulture(String culture, String applicationId) {
        for (DiagnosticPackageInfo info : getDatabase()) {
            if (TextUtils.equals(info.getApplicationId(), applicationId) && isOfCulture(info, culture)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Puts these entries in place of every entry of the same application ids and keeps the result.
     */
    public boolean put(DiagnosticPackageInfo... infos) {
        synchronized (databaseLock) {
            for (DiagnosticPackageInfo info : infos) {
                removeEntries(info.getApplicationId());
                database.add(info);
            }
            return keep();
        }
    }

    /**
     * Removes every entry of this application id and keeps the result; false when there was none
     * or it could not be kept.
     */
    public boolean remove(String applicationId) {
        synchronized (databaseLock) {
            return removeEntries(applicationId) && keep();
        }
    }

    private boolean removeEntries(String applicationId) {
        if (database == null) {
            database = new ArrayList<>();
        }
        boolean removed = false;
        for (Iterator<DiagnosticPackageInfo> it = database.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getApplicationId(), applicationId)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Keeps the changed database; by default in SQLite. */
    protected boolean keep() {
        return save();
    }

    protected void setDatabase(List<DiagnosticPackageInfo> database) {
        synchronized (databaseLock) {
            this.database = database;
        }
    }

    protected Object getDatabaseLock() {
        return databaseLock;
    }
}
