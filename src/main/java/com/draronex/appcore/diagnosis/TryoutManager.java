package com.draronex.appcore.diagnosis;

import com.draronex.appcore.database.ApplicationDatabase;
import com.draronex.appcore.database.DatabaseFactory;
import com.draronex.appcore.database.DatabaseManager;

/**
 * Counts the diagnoses run on a device that is not activated (the trial counter).
 */
public class TryoutManager {

    /**
     * Counts one more diagnosis under the key in the try_out table of main.db.
     */
    public void tryoutOnce(String packageId) {
        synchronized (DatabaseManager.class) {
            ApplicationDatabase database = DatabaseFactory.getInstance();
            database.executeSql("INSERT OR IGNORE INTO try_out (dpkg_id, times) VALUES (?, 0)", new Object[]{packageId});
            database.executeSql("UPDATE try_out SET times = times + 1 WHERE dpkg_id = ?", new Object[]{packageId});
        }
    }

    public int getTryoutTimes(String packageId) {
        throw new UnsupportedOperationException();
    }

    public void resetTryoutTimes() {
        throw new UnsupportedOperationException();
    }
}
