package com.draronex.diagnostic.download;

/**
 * Receives the notifications a downloader posts (start, progress, completion).
 */
public interface IDownloadNotificationAction {
}
