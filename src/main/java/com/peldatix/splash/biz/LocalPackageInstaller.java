package com.peldatix.splash.biz;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.io.OnUnzipProgressListener;

/**
 * Start page step: installs the diagnostic packages found in local storage, reporting progress.
 */
public class LocalPackageInstaller {

    /**
     * Installs the Diagnosis/*.zip packages through the kernel when it is already running (a
     * restarted start page). On the first start the kernel is not built yet and the packages wait
     * for the page's installLocalPackage.
     */
    public void installPackage(OnUnzipProgressListener listener) {
        com.peldatix.LocalPackageInstaller installer = new com.peldatix.LocalPackageInstaller();
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        if (kernel != null && installer.checkout() > 0) {
            listener.onUnzipProgress(0);
            installer.install(kernel);
            listener.onUnzipProgress(100);
        }
        listener.onUnzipCompleted();
    }
}
