package com.draronex.diagnostic.fwcom.io;

public final class CompressHelper {

    private CompressHelper() {
    }

    /**
     * The same listener as the top-level OnUnzipProgressListener, under the name the start steps
     * use.
     */
    public interface OnUnzipProgressListener extends com.draronex.diagnostic.fwcom.io.OnUnzipProgressListener {
    }
}
