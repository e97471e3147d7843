package com.peldatix.splash.biz;

import com.draronex.diagnostic.fwcom.io.CompressHelper;
import com.draronex.settings.ApplicationEnvironment;

/**
 * Start page step: installs the latest UI package (or restores the embedded one), reporting
 * progress.
 */
public class UIPackageInstaller {
    private final ApplicationEnvironment environment;

    public UIPackageInstaller(ApplicationEnvironment environment) {
        this.environment = environment;
    }

    public void installLatestUI(boolean isRestore, CompressHelper.OnUnzipProgressListener listener) {
        throw new UnsupportedOperationException();
    }
}
