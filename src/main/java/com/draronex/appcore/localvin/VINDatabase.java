package com.draronex.appcore.localvin;

/**
 * An installed local VIN database: which vehicles a VIN may belong to.
 */
public class VINDatabase {

    public String getVersion() {
        throw new UnsupportedOperationException();
    }

    public Searcher getSeacher() {
        throw new UnsupportedOperationException();
    }

    /**
     * Looks a VIN up in the database.
     */
    public static class Searcher {

        /**
         * Returns the comma-separated vehicle codes of the VIN, or an empty text when none match.
         */
        public String findVehicle(String vin) {
            throw new UnsupportedOperationException();
        }
    }
}
