package com.draronex.diagnostic.fwcom.servicedriver.download;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;

import io.netty.util.Recycler;

/**
 * What a download reports for one URL: state START, PROGRESS or END, sizes, progress and errors.
 * Pooled: take one with newInstance and give it back with recycle.
 */
public class DownloadNotification extends ServiceInvokeNotification {
    private static final Recycler<DownloadNotification> RECYCLER = new Recycler<DownloadNotification>() {
        @Override
        protected DownloadNotification newObject(Recycler.Handle<DownloadNotification> handle) {
            DownloadNotification notification = new DownloadNotification();
            notification.recyclerHandle = handle;
            return notification;
        }
    };

    @JSONField(serialize = false, deserialize = false)
    private Recycler.Handle<DownloadNotification> recyclerHandle;
    private String url;
    private String state;
    private long totalSize;
    private long currentSize;
    private int progress;
    private String errorText;
    private boolean canceled;
    private boolean hasError;
    private String targetPath;
    private boolean install;
    private boolean isfinish;
    private Object userState;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setIsfinish(boolean isfinish) {
        this.isfinish = isfinish;
    }

    public void setUserState(Object userState) {
        this.userState = userState;
    }

    public static DownloadNotification newInstance() {
        return RECYCLER.get();
    }

    /**
     * Clears the fields and returns a pooled instance to the pool.
     */
    public void recycle() {
        url = null;
        state = null;
        totalSize = 0;
        currentSize = 0;
        progress = 0;
        setErrorCode(0);
        errorText = null;
        canceled = false;
        hasError = false;
        targetPath = null;
        install = false;
        isfinish = false;
        setServiceName(null);
        userState = null;
        if (recyclerHandle != null) {
            recyclerHandle.recycle(this);
        }
    }
}
