package com.draronex.appcore.localvin;

import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.ResourceCloudService;
import com.draronex.diagnostic.fwcom.MiscUtils;

import java.io.File;

/**
 * Fetches a newer VIN database from the cloud when there is one: the resource cloud's latest
 * "VinDatabase" resource is installed when its version is above the newest installed one.
 */
public class VINDatabaseUpgrader {
    private static final String TAG = "VINDatabaseUpgrader";
    static final String RESOURCE_ID = "VinDatabase";

    /** Runs on the calling thread. */
    public void upgradeIfNecessary() {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        File download = new File(new File(kernel.getContext().getCacheDir(), RESOURCE_ID), VINDatabaseManager.DATABASE_FILE_NAME);
        try {
            if (new ResourceCloudService(kernel.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile()
                    .getCloudResRequestUri()).downloadLatestResource(RESOURCE_ID, download.getParentFile(), download.getName()) == null) {
                return;
            }
            String offered = VINDatabaseManager.versionOf(download);
            VINDatabaseManager manager = kernel.getVinDatabaseManager();
            if (!offered.isEmpty() && MiscUtils.numericVersionCompare(offered, manager.getNewestDatabase().getVersion()) > 0) {
                manager.install(download.getPath(), offered);
            }
        } catch (Exception e) {
            Log.w(TAG, "VIN database not upgraded: " + e.getMessage());
        } finally {
            download.delete();
        }
    }
}
