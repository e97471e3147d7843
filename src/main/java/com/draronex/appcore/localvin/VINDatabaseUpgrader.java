package com.draronex.appcore.localvin;

/**
 * Fetches a newer VIN database from the cloud when there is one.
 */
public class VINDatabaseUpgrader {

    public void upgradeIfNecessary() {
        throw new UnsupportedOperationException();
    }
}
