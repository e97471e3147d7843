package com.draronex.diagnostic.download;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
    private volatile boolean canceled;
    private final Set<String> canceledUrls = Collections.synchronizedSet(new HashSet<String>());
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

    /**
     * Cancels the whole download; false also clears the cancels of single URLs.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (!canceled) {
            canceledUrls.clear();
        }
    }

    /**
     * Cancels only this URL; the others go on.
     */
    public void cancel(String url) {
        canceledUrls.add(url);
    }

    /**
     * Whether the whole download or this URL was cancelled.
     */
    public boolean isCanceled(String url) {
        return canceled || canceledUrls.contains(url);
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
        post(notification);
    }

    protected void postProgressChanged(DownloadNotification notification) {
        post(notification);
    }

    /**
     * Counts the file as cancelled, failed or completed, then hands the notification on.
     */
    protected void postCompleted(DownloadNotification notification) {
        if (notification.isCanceled()) {
            cancelledNum++;
        } else if (notification.isHasError()) {
            failedNum++;
        } else {
            completedNum++;
        }
        post(notification);
    }

    private void post(DownloadNotification notification) {
        IDownloadNotificationAction current = action;
        if (current != null) {
            current.onNotification(this, notification);
        }
    }

    /**
     * Downloads every URL of the parameter on the calling thread, counting from zero. A pooled
     * downloader returns to its pool at the end, so only its counts may be read afterwards.
     */
    public void download() {
        completedNum = 0;
        failedNum = 0;
        cancelledNum = 0;
        doDownload();
    }

    protected abstract void doDownload();
}
