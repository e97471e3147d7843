package com.draronex.diagnostic.download.standalone;

import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

/**
 * Runs download tasks off the caller's thread and reports them to one listener.
 */
public class DownloadTaskManager {
    private final IDownloadTaskListener listener;

    public DownloadTaskManager(IDownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when the task could not be started.
     */
    public boolean addTask(DownloadParameter parameter) {
        throw new UnsupportedOperationException();
    }
}
