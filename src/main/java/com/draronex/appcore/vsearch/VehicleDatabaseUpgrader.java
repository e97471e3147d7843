/*
 * Downloads the cloud's latest vehicle database into the cache and compares the version on its
 * first line with the readable copy's. When the download is newer, it hands the file to the
 * vehicle database manager to copy over the readable one. The finally block deletes the download
 * whether it was used, refused or not fetched.
 */
package com.draronex.appcore.vsearch;

import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.ResourceCloudService;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.net.HttpHelper;

import java.io.File;

/**
 * Fetches a newer vehicle database from the cloud when there is one: the resource cloud's latest
 * "VehicleDatabase" resource replaces the readable database when its version is higher.
 */
public class VehicleDatabaseUpgrader {
    private static final String TAG = "VehicleDatabaseUpgrader";
    static final String RESOURCE_ID = "VehicleDatabase";

    /** Runs on the calling thread. */
    public void upgradeIfNecessary() {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        // The download goes to "<cache dir>/VehicleDatabase/VehicleDatabase.txt"; the cloud
        // service gets the folder and the file name separately.
        File download = new File(new File(kernel.getContext().getCacheDir(), RESOURCE_ID), VehicleDatabaseManager.FILE_NAME);
        try {
            if (new ResourceCloudService(kernel.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile()
                    .getCloudResRequestUri()).downloadLatestResource(RESOURCE_ID, download.getParentFile(), download.getName()) == null) {
                // When downloadLatestResource answers null there is nothing to compare; the
                // finally block still runs.
                return;
            }
            // versionOf reads only the first line and gives "" when it has no "version X".
            String current = VehicleDatabaseManager.versionOf(FileUtils.readAllText(VehicleDatabaseManager.getDatabaseFile(), "UTF-8"));
            String offered = VehicleDatabaseManager.versionOf(FileUtils.readAllText(download, "UTF-8"));
            // Only a strictly higher offered version replaces the file. replace also drops the
            // cached Searcher, so the next getSearcher rereads the new file.
            if (MiscUtils.numericVersionCompare(offered, current) > 0) {
                kernel.getVehicleDatabaseManager().replace(download);
            }
        } catch (HttpHelper.HttpException e) {
            Log.w(TAG, "vehicle database not fetched: " + e.getMessage());
        } finally {
            // replace copies the download rather than moving it, so deleting it here leaves the
            // readable copy in place.
            download.delete();
        }
    }
}
