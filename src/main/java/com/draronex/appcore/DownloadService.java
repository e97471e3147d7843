package com.draronex.appcore;

import com.draronex.diagnostic.download.AdvanceHttpDownloader;
import com.draronex.diagnostic.download.DownloaderBase;
import com.draronex.diagnostic.download.IDownloadNotificationAction;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadServiceClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The kernel's downloads through the download service: each download runs on a worker thread and
 * every notification of it (START, PROGRESS, END) goes to the context's listeners through
 * onServiceResult, under the client "DownloadServiceClient".
 */
public class DownloadService {
    private final DownloadServiceClient client = new DownloadServiceClient();
    private final List<DownloaderBase> running = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "DownloadService");
        thread.setDaemon(true);
        return thread;
    });
    private final IDownloadNotificationAction action = new IDownloadNotificationAction() {
        @Override
        public void onNotification(DownloaderBase downloader, DownloadNotification notification) {
            ApplicationContext context = ApplicationContext.getApplicationContext();
            if (context == null) {
                return;
            }
            for (IApplicationContextCallback listener : context.getApplicationContextListeners()) {
                listener.onServiceResult(client, notification);
            }
        }
    };

    public void download(final DownloadParameter parameter) {
        download(parameter, null);
    }

    /** As download(parameter), also telling this listener (when given) each notification first. */
    public void download(final DownloadParameter parameter, final IDownloadNotificationAction listener) {
        executor.execute(() -> {
            // Taken on the worker thread, so the pooled downloader returns to this thread's pool.
            DownloaderBase downloader = AdvanceHttpDownloader.newInstance(parameter, listener == null ? action : (d, n) -> {
                listener.onNotification(d, n);
                action.onNotification(d, n);
            });
            running.add(downloader);
            try {
                downloader.download();
            } finally {
                running.remove(downloader);
            }
        });
    }

    /**
     * Cancels this URL in every running download; its END notification reports the cancel.
     */
    public void cancel(String url) {
        for (DownloaderBase downloader : running) {
            downloader.cancel(url);
        }
    }
}
