package com.peldatix.splash.biz;

import android.text.TextUtils;
import android.util.Log;

import com.draronex.appcore.ui.EmbededUIManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.io.CompressHelper;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.settings.ApplicationEnvironment;
import com.draronex.settings.UIPackage;

import java.io.File;

/**
 * Start page step: installs the latest UI package (or restores the embedded one), reporting
 * progress.
 */
public class UIPackageInstaller {
    private static final String TAG = "StartPage";
    private final ApplicationEnvironment environment;

    public UIPackageInstaller(ApplicationEnvironment environment) {
        this.environment = environment;
    }

    /**
     * The embedded UI is installed when no UI is installed, when it is newer than the installed
     * one, or when the newest installed one has no index.html. A restore first removes a broken
     * newest UI. Completion means the newest UI has its index.html; otherwise an error is
     * reported, except on a restore, which completes with whatever is left.
     */
    public void installLatestUI(boolean isRestore, CompressHelper.OnUnzipProgressListener listener) {
        UIPackage installed = environment.getSettings().getUIPackage();
        if (isRestore && installed != null && !isIntact(installed)) {
            FileUtils.deleteDirectory(installed.getPath());
            installed = environment.getSettings().getUIPackage();
        }
        EmbededUIManager embededUIManager = new EmbededUIManager();
        if (installed == null || !isIntact(installed)
                || MiscUtils.numericVersionCompare(embededUIManager.getUIVserion(), installed.getVersionName()) > 0) {
            listener.onUnzipProgress(0);
            String zip = embededUIManager.releaseEmbededUISync();
            boolean done = !TextUtils.isEmpty(zip) && new com.draronex.appcore.ui.UIPackageInstaller(
                    ContextHolder.getContext(), environment.getSettings()).install(zip);
            FileUtils.deleteFile(zip);
            Log.i(TAG, "install embedded ui: " + done);
            if (done) {
                listener.onUnzipProgress(100);
            }
        }
        UIPackage newest = environment.getSettings().getUIPackage();
        if (isRestore || (newest != null && isIntact(newest))) {
            listener.onUnzipCompleted();
        } else {
            listener.onUnzipError();
        }
    }

    private static boolean isIntact(UIPackage uiPackage) {
        return new File(uiPackage.getPath(), "index.html").isFile();
    }
}
