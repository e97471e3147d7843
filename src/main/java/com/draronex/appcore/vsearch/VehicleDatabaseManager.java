package com.draronex.appcore.vsearch;

import java.util.List;

/**
 * The local vehicle database (vehicle codes and names), copied from the app's assets.
 */
public class VehicleDatabaseManager {

    public void copyAssetDatabaseFileToReadableDirectory() {
        throw new UnsupportedOperationException();
    }

    public Searcher getSearcher() {
        throw new UnsupportedOperationException();
    }

    /**
     * Queries the vehicle database.
     */
    public static class Searcher {

        public List<VehicleModel> queryCodeNosByVehicles(String[] vehicles) {
            throw new UnsupportedOperationException();
        }
    }
}
