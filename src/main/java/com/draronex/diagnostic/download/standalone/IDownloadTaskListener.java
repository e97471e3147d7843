package com.draronex.diagnostic.download.standalone;

import com.draronex.diagnostic.download.DownloaderBase;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;

/**
 * Told of each file's start, progress and completion, and of the end of the whole task.
 */
public interface IDownloadTaskListener {
    void onDownloadStart(DownloaderBase downloaderBase, DownloadNotification downloadNotification);

    void onDownloadProgressChanged(DownloaderBase downloaderBase, DownloadNotification downloadNotification);

    void onDownloadCompleted(DownloaderBase downloaderBase, DownloadNotification downloadNotification);

    void onDownloadTaskCompleted(DownloaderBase downloaderBase);
}
