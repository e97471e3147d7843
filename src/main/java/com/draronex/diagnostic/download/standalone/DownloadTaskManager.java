/*
 * Queues each download parameter onto one daemon worker thread, so tasks run one at a time in the
 * order added and addTask returns at once. On that thread each task gets a downloader from
 * HTTPDownloader.newInstance, whose notifications are routed by their state string to the matching
 * listener callback. Once download() returns, the listener gets onDownloadTaskCompleted on the
 * same worker thread.
 */
package com.draronex.diagnostic.download.standalone;

import com.draronex.diagnostic.download.DownloaderBase;
import com.draronex.diagnostic.download.HTTPDownloader;
import com.draronex.diagnostic.download.IDownloadNotificationAction;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs download tasks off the caller's thread, one after another, and reports them to one
 * listener.
 */
public class DownloadTaskManager {
    private final IDownloadTaskListener listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DownloadTaskManager");
            // A daemon worker does not keep the process alive, so tasks still queued at exit are
            // dropped.
            thread.setDaemon(true);
            return thread;
        }
    });

    public DownloadTaskManager(IDownloadTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when the task could not be started.
     */
    public boolean addTask(final DownloadParameter parameter) {
        // Only a missing or empty URL list is refused here; a task that later fails while
        // downloading still returned true.
        if (parameter == null || parameter.getUrls() == null || parameter.getUrls().length == 0) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloaderBase downloader = HTTPDownloader.newInstance(parameter, new IDownloadNotificationAction() {
                    @Override
                    public void onNotification(DownloaderBase downloader, DownloadNotification notification) {
                        // Calling equals on the constant makes a null state fall through, and any
                        // other state is ignored.
                        if ("START".equals(notification.getState())) {
                            listener.onDownloadStart(downloader, notification);
                        } else if ("PROGRESS".equals(notification.getState())) {
                            listener.onDownloadProgressChanged(downloader, notification);
                        } else if ("END".equals(notification.getState())) {
                            listener.onDownloadCompleted(downloader, notification);
                        }
                    }
                });
                downloader.download();
                // Runs after download() has counted every file, so the counts can be read here.
                listener.onDownloadTaskCompleted(downloader);
            }
        });
        return true;
    }
}
