package com.draronex.appcore.vsearch;

/**
 * Fetches a newer vehicle database from the cloud when there is one.
 */
public class VehicleDatabaseUpgrader {

    public void upgradeIfNecessary() {
        throw new UnsupportedOperationException();
    }
}
