package com.draronex.diagnostic.fwcom.io;

/**
 * Progress of an unpacking step of the start page.
 */
public interface OnUnzipProgressListener {
    void onUnzipProgress(int progress);

    void onUnzipEntryName(String name);

    void onUnzipError();

    void onUnzipCompleted();
}
