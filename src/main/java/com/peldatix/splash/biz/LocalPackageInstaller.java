package com.peldatix.splash.biz;

import com.draronex.diagnostic.fwcom.io.OnUnzipProgressListener;

/**
 * Start page step: installs the diagnostic packages found in local storage, reporting progress.
 */
public class LocalPackageInstaller {

    public void installPackage(OnUnzipProgressListener listener) {
        throw new UnsupportedOperationException();
    }
}
