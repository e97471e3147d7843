package com.draronex.appcore.diagnosis;

import android.database.Cursor;

import com.draronex.appcore.database.ApplicationDatabase;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.appcore.database.DatabaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the diagnoses run on a device that is not activated (the trial counter): the try_out
 * table of main.db holds how many were used under each key.
 */
public class TryoutManager {

    /** The used counts read from try_out, per key. */
    private final Map<String, Integer> cachedTimes = new HashMap<>();

    /**
     * Counts one more diagnosis under the key in the try_out table of main.db.
     */
    public void tryoutOnce(String packageId) {
        synchronized (DatabaseManager.class) {
            ApplicationDatabase database = DatabaseFactory.getInstance();
            database.executeSql("INSERT OR IGNORE INTO try_out (dpkg_id, times) VALUES (?, 0)", new Object[]{packageId});
            database.executeSql("UPDATE try_out SET times = times + 1 WHERE dpkg_id = ?", new Object[]{packageId});
            cachedTimes.remove(packageId);
        }
    }

    /** How many diagnoses were used under the key (0 when none). */
    public int getTryoutTimes(String packageId) {
        synchronized (DatabaseManager.class) {
            Integer cached = cachedTimes.get(packageId);
            if (cached != null) {
                return cached;
            }
            int times = 0;
            try (Cursor cursor = DatabaseFactory.getInstance().getReadableDatabase()
                    .rawQuery("SELECT times FROM try_out WHERE dpkg_id = ?", new String[]{packageId})) {
                if (cursor.moveToFirst()) {
                    times = cursor.getInt(0);
                }
            }
            cachedTimes.put(packageId, times);
            return times;
        }
    }

    /** Drops the cached counts so they are read again from try_out. */
    public void resetTryoutTimes() {
        // The trial count is never restored: the used counts in try_out stay as they are.
        synchronized (DatabaseManager.class) {
            cachedTimes.clear();
        }
    }
}
