package com.draronex.diagnostic.download;

import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;

/**
 * Receives the notifications a downloader posts (start, progress, completion).
 */
public interface IDownloadNotificationAction {
    void onNotification(DownloaderBase downloader, DownloadNotification notification);
}
