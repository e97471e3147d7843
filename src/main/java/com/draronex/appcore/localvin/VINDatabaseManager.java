package com.draronex.appcore.localvin;

import android.content.Context;

/**
 * The local VIN databases: the one shipped with the app and the newest installed one.
 */
public class VINDatabaseManager {

    /**
     * Returns the path of the database file still to be installed, or an empty text when the
     * installed one is current.
     */
    public String installDatabaseIfNecessary(Context context) {
        throw new UnsupportedOperationException();
    }

    public VINDatabaseInstaller getInstaller() {
        throw new UnsupportedOperationException();
    }

    public VINDatabase getNewestDatabase() {
        throw new UnsupportedOperationException();
    }
}
