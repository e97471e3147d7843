package com.draronex.appcore.localvin;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.ResourceCloudService;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.net.HttpHelper;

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
        StateResult<String> latest = new ResourceCloudService(kernel.getEnvironmentBuilder().getEnvironment().getSettings()
                .getModelProfile().getCloudResRequestUri()).checkLatestResource(RESOURCE_ID, 5000, 10000);
        if (latest == null || latest.code != 0 || TextUtils.isEmpty(latest.data)) {
            return;
        }
        File dir = new File(kernel.getContext().getCacheDir(), RESOURCE_ID);
        File download = new File(dir, VINDatabaseManager.DATABASE_FILE_NAME);
        try {
            HttpHelper.downloadFlawlessFile(latest.data, dir.getPath(), download.getName());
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
