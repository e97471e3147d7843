package com.draronex.appcore.localvin;

import android.text.TextUtils;

import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An installed local VIN database: which vehicles a VIN may belong to. The file is plain text,
 * one "&lt;VIN prefix&gt;=&lt;vehicles, comma-separated&gt;" a line ('#' starts a comment); a
 * VIN belongs to the vehicles of the longest prefix it starts with.
 */
public class VINDatabase {
    private final File file;
    private final String version;
    private Searcher searcher;

    /** file null: no database installed (version "", every search finds nothing). */
    VINDatabase(File file, String version) {
        this.file = file;
        this.version = version == null ? "" : version;
    }

    public String getVersion() {
        return version;
    }

    public synchronized Searcher getSeacher() {
        if (searcher == null) {
            searcher = new Searcher(file);
        }
        return searcher;
    }

    /**
     * Looks a VIN up in the database.
     */
    public static class Searcher {
        private final Map<String, String> vehicles = new HashMap<>();
        private int longestPrefix;

        Searcher(File file) {
            String text = file == null ? null : FileUtils.readAllText(file, "UTF-8");
            if (text == null) {
                return;
            }
            for (String line : text.split("\r?\n")) {
                int separator = line.indexOf('=');
                if (line.startsWith("#") || separator <= 0) {
                    continue;
                }
                String prefix = line.substring(0, separator).trim().toUpperCase(Locale.ENGLISH);
                vehicles.put(prefix, line.substring(separator + 1).trim());
                longestPrefix = Math.max(longestPrefix, prefix.length());
            }
        }

        /**
         * Returns the comma-separated vehicle codes of the VIN, or an empty text when none match.
         */
        public String findVehicle(String vin) {
            if (TextUtils.isEmpty(vin)) {
                return "";
            }
            String key = vin.trim().toUpperCase(Locale.ENGLISH);
            for (int length = Math.min(longestPrefix, key.length()); length > 0; length--) {
                String found = vehicles.get(key.substring(0, length));
                if (found != null) {
                    return found;
                }
            }
            return "";
        }
    }
}
