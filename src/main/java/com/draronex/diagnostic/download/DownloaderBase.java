package com.draronex.diagnostic.download;

import android.content.Context;

import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

/**
 * Base of the downloaders: the parameter, the action notified, the cancel flags, and the counts of
 * completed, failed and cancelled files.
 */
public abstract class DownloaderBase {
    private DownloadParameter parameter;
    private IDownloadNotificationAction action;
    private Context context;
    private boolean canceled;
    private int completedNum;
    private int failedNum;
    private int cancelledNum;

    protected DownloaderBase() {
    }

    public DownloaderBase(DownloadParameter parameter, IDownloadNotificationAction action) {
        this.parameter = parameter;
        this.action = action;
    }

    public DownloadParameter getParameter() {
        return parameter;
    }

    public void setParameter(DownloadParameter parameter) {
        this.parameter = parameter;
    }

    public void setAction(IDownloadNotificationAction action) {
        this.action = action;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Whether the whole download or this URL was cancelled.
     */
    public boolean isCanceled(String url) {
        throw new UnsupportedOperationException();
    }

    public int getCompletedNum() {
        return completedNum;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public int getCancelledNum() {
        return cancelledNum;
    }

    protected void postStart(DownloadNotification notification) {
        throw new UnsupportedOperationException();
    }

    protected void postProgressChanged(DownloadNotification notification) {
        throw new UnsupportedOperationException();
    }

    protected void postCompleted(DownloadNotification notification) {
        throw new UnsupportedOperationException();
    }

    protected abstract void doDownload();
}
