package com.draronex.appcore.localvin;

import android.content.Context;

import com.draronex.diagnostic.fs.Utils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.File;

/**
 * The local VIN databases: the one shipped with the app (assets vin/VinDatabase.txt, version
 * EMBEDED_DATABASE_VERSION) and the newest installed one; each installed version lives in
 * "&lt;files dir&gt;/Diagnosis/VinDatabase/&lt;version&gt;/VinDatabase.txt". A database file names
 * its version in a first line "#version=&lt;version&gt;".
 */
public class VINDatabaseManager {
    public static final String EMBEDED_DATABASE_VERSION = "5.4.8";
    static final String EMBEDED_DATABASE_ASSET = "vin/VinDatabase.txt";
    static final String DATABASE_FILE_NAME = "VinDatabase.txt";
    private static final String VERSION_LINE = "#version=";

    private final VINDatabaseInstaller installer = new VINDatabaseInstaller(this);
    private VINDatabase newest;

    /**
     * Returns the path of the database file still to be installed, or an empty text when the
     * installed one is current.
     */
    public String installDatabaseIfNecessary(Context context) {
        if (MiscUtils.numericVersionCompare(getNewestDatabase().getVersion(), EMBEDED_DATABASE_VERSION) >= 0) {
            return "";
        }
        String dir = context.getCacheDir().getPath();
        String path = FileUtils.copyAssetsFile(context.getAssets(), EMBEDED_DATABASE_ASSET, dir, DATABASE_FILE_NAME);
        // a copy that failed leaves a path with no file: its install then fails
        return path == null ? new File(dir, DATABASE_FILE_NAME).getPath() : path;
    }

    public VINDatabaseInstaller getInstaller() {
        return installer;
    }

    /** The installed database of the highest version; one with version "" when none is installed. */
    public synchronized VINDatabase getNewestDatabase() {
        if (newest == null) {
            File best = null;
            File[] versions = getRoot().listFiles();
            for (File version : versions == null ? new File[0] : versions) {
                if (new File(version, DATABASE_FILE_NAME).isFile()
                        && (best == null || MiscUtils.numericVersionCompare(version.getName(), best.getName()) > 0)) {
                    best = version;
                }
            }
            newest = best == null ? new VINDatabase(null, "") : new VINDatabase(new File(best, DATABASE_FILE_NAME), best.getName());
        }
        return newest;
    }

    /** Puts the database file in place as the given version (replacing one of that version). */
    synchronized void install(String filePath, String version) throws Exception {
        File target = new File(new File(getRoot(), version), DATABASE_FILE_NAME);
        File part = new File(target.getPath() + ".part");
        if (FileUtils.copyFile(filePath, part.getPath()) == null || !FileUtils.renameFileFast(part.getPath(), target.getPath())) {
            FileUtils.deleteFile(part.getPath());
            throw new Exception("the VIN database could not be installed: " + filePath);
        }
        newest = null;
    }

    /** The version a database file names in its "#version=" line; "" when none. */
    static String versionOf(File file) {
        String text = FileUtils.readAllText(file, "UTF-8");
        for (String line : text == null ? new String[0] : text.split("\r?\n")) {
            if (line.startsWith(VERSION_LINE)) {
                return line.substring(VERSION_LINE.length()).trim();
            }
        }
        return "";
    }

    private static File getRoot() {
        return new File(Utils.makeDiagnosisDir(ContextHolder.getContext().getFilesDir().getPath(), "VinDatabase"));
    }
}
