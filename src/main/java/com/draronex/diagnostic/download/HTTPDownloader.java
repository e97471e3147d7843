/*
 * Downloads each url of a DownloadParameter over HTTP into a TempFile, posting start, progress and
 * completion notices through the base class. Instances come from a Netty Recycler via newInstance,
 * which resets the action, the parameter and the cancel flag. doDownload walks the urls until
 * cancelled and then calls recycle, which clears that state and hands pooled instances back, so a
 * caller must not touch the object after doDownload. For each url, downloadFile takes its sizes
 * from the TempFile, requests the remaining bytes with a Range header, streams them to the file
 * with periodic syncs and checks an optional MD5 before posting END. Failures become error codes
 * on the notification and are not thrown.
 */
package com.draronex.diagnostic.download;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.TempFile;
import com.draronex.diagnostic.fwcom.io.TempFileInfo;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import io.netty.util.Recycler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPDownloader extends DownloaderBase {
    private static final String TAG = "HTTPDownloader";
    /**
     * recycle uses it to hand this object back to RECYCLER.
     */
    private Recycler.Handle<HTTPDownloader> handle;
    private static final Recycler<HTTPDownloader> RECYCLER = new Recycler<HTTPDownloader>() {
        protected HTTPDownloader newObject(Handle<HTTPDownloader> handle) {
            return new HTTPDownloader(handle);
        }
    };
    /**
     * Bytes written between forced syncs: 2 MiB, which is 256 full reads of the 8 KiB buffer.
     */
    private static final int SYNC_INTERVAL = 2 * 1024 * 1024;

    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Allocated once per instance, so a pooled downloader keeps the same buffer across downloads.
     */
    private byte buffer[];

    public static HTTPDownloader newInstance(DownloadParameter parameter,
                                             IDownloadNotificationAction action) {
        // Returns a free pooled instance or builds one through newObject; the setters that follow
        // overwrite everything recycle cleared.
        HTTPDownloader executor = RECYCLER.get();
        executor.setAction(action);
        executor.setParameter(parameter);
        executor.setCanceled(false);
        return executor;
    }

    /**
     * Only pooled instances get a handle.
     */
    private HTTPDownloader(Recycler.Handle<HTTPDownloader> handle) {
        this.handle = handle;
        buffer = new byte[BUFFER_SIZE];
    }

    /**
     * Builds an unpooled instance; its handle stays null, so recycle only clears its fields.
     */
    public HTTPDownloader(DownloadParameter parameter, IDownloadNotificationAction action) {
        super(parameter, action);
        buffer = new byte[BUFFER_SIZE];
    }

    protected void doDownload() {
        // Cancellation is checked between urls; a url already in progress stops through the
        // per-url isCanceled check inside downloadFile.
        for (String url : this.getParameter().getUrls()) {
            if (this.isCanceled())
                break;
            Log.i(TAG, "start to download:" + url);

            downloadFile(url);
        }
        // Reached after the last url or after a cancel break, so each doDownload call recycles
        // exactly once.
        recycle();
    }

    private void downloadFile(String url) {
        Looper looper = Looper.getMainLooper();//获取UI线程的Looper
        Thread uiThread = looper.getThread();//获取UI线程
        // Only logged; the result does not change what the method does.
        boolean isMainThread = Thread.currentThread() == uiThread;//判断当前线程是不是UI线程
        Log.i(TAG, "downloadFile: " + isMainThread);
        // One notification object serves the START post, every PROGRESS post and the END post of
        // this url.
        DownloadNotification notification = new DownloadNotification();
        notification.setUrl(url);
        notification.setCanceled(false);
        notification.setErrorCode(0);
        notification.setErrorText(null);
        notification.setHasError(false);
        notification.setServiceName(this.getParameter().getServiceName());
        notification.setTotalSize(0);
        notification.setCurrentSize(0);
        notification.setUserState(this.getParameter().getUserState());
        notification.setState("START");
        this.postStart(notification);

        // syncSize counts the bytes written since the last sync and goes back to 0 after each
        // sync.
        int readSize = 0;
        int syncSize = 0;
        TempFileInfo fileInfo = new TempFileInfo();
        fileInfo.setHash("");
        fileInfo.setUrl(url);
        fileInfo.setUsername(this.getParameter().getUsername());
        fileInfo.setPassword(this.getParameter().getPassword());
        // The target is the parameter's directory plus a file name that TempFile derives from the
        // url.
        fileInfo.setTargetPath(this.getParameter().getTargetDir() + "/" + TempFile.getUrlFileNameEx(url));
        fileInfo.setTotalSize(0);
        fileInfo.setCurrentSize(0);

        TempFile tempFile = TempFile.createOrLoad(fileInfo);
        // From here on fileInfo is the TempFile's own info object, so the sizes read below are
        // whatever it holds.
        fileInfo = tempFile.getFileInfo();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedStream = null;
        try {
            long totalSize = fileInfo.getTotalSize();
            // A total known from an earlier run makes the request ask only for the missing bytes.
            connection = this.getURLConnection(url, fileInfo.getCurrentSize(), totalSize);
            // A 200 (a server that ignores Range) holds the whole body, so the file starts over
            // from byte 0 (open() below cuts off the partial bytes).
            if (connection.getHeaderField("Content-Range") == null) {
                fileInfo.setCurrentSize(0);
            }
            // A total of 0 means none is known yet, so Content-Length is used; HttpURLConnection
            // gives -1 when that header is absent, and the loop treats -1 as unknown.
            if (totalSize == 0) {
                fileInfo.setTotalSize(connection.getContentLength());
                totalSize = fileInfo.getTotalSize();
            }
            notification.setTotalSize(totalSize);

            // Only an explicit zero length counts as an error (30000); in that case no stream or
            // file is opened.
            if (totalSize == 0) {
                notification.setErrorCode(30000);
                notification.setErrorText("content length is 0.");
                notification.setHasError(true);
            } else {
                inputStream = this.getInputStream(connection);
                bufferedStream = new BufferedInputStream(inputStream);
                if (tempFile.open()) {
                    // isCanceled(url) lets a single url be cancelled; it is checked before each
                    // read.
                    while (!this.isCanceled(url)) {
                        // Reads straight from the connection stream into buffer; -1 at end of
                        // stream, or 0, ends the loop.
                        readSize = inputStream.read(buffer);
                        if (readSize <= 0)
                            break;
                        syncSize += readSize;
                        tempFile.write(buffer, 0, readSize);
                        // Example: after 256 reads of 8192 bytes, syncSize reaches 2097152 and the
                        // file is synced.
                        if (syncSize >= SYNC_INTERVAL) {
                            tempFile.sync();
                            syncSize = 0;
                        }

                        // Progress reports the size held in fileInfo, the TempFile's info object.
                        notification.setCurrentSize(fileInfo.getCurrentSize());

                        // Stops once the recorded size reaches the expected total; an unknown
                        // total (-1, no Content-Length) reads to the end of the stream.
                        if (totalSize > 0 && fileInfo.getTotalSize() <= fileInfo.getCurrentSize())
                            break;

                        notification.setState("PROGRESS");
                        this.postProgressChanged(notification);
                    }
                    // An unknown total becomes the size read, so the file closes as complete;
                    // a cancelled one stays unfinished.
                    if (totalSize < 0 && !this.isCanceled(url)) {
                        fileInfo.setTotalSize(fileInfo.getCurrentSize());
                        notification.setTotalSize(fileInfo.getTotalSize());
                    }
                    // Runs on a normal end and on a cancel alike, so the bytes already written are
                    // synced before the file closes.
                    tempFile.sync();
                    tempFile.close();
                }
            }
        } catch (HttpException e) {
            // Both failure paths call tempFile.delete() and flag the error; HttpException carries
            // 30001 or 30002 from the helpers below, and 30003 marks an IOException during the
            // transfer itself.
            tempFile.delete();
            Log.e(TAG, e.toString());
            notification.setErrorCode(e.getCode());
            notification.setErrorText(e.getMessage());
            notification.setHasError(true);
        } catch (IOException e) {
            tempFile.delete();
            e.printStackTrace();
            Log.e(TAG, e.toString());
            notification.setErrorCode(30003);
            notification.setErrorText(e.getMessage());
            notification.setHasError(true);
        }
        // Cancel state is read again here, so END reports a cancel that arrived during the
        // transfer.
        notification.setCanceled(this.isCanceled(url));

        // The check runs only for a file finished without error or cancel, and only when the
        // parameter supplies an MD5 for this url. The comparison ignores case. A mismatch deletes
        // the target file and reports 30004.
        String md5 = this.getParameter().fetchMD5(url);
        if (!notification.isHasError() && !notification.isCanceled() && !TextUtils.isEmpty(md5)) {
            File file = new File(fileInfo.getTargetPath());
            // The file is hashed in 4 KiB chunks; an empty result skips the comparison and adds no
            // error.
            String fileMD5 = FileUtils.calculateFileMD5(file, 4 * 1024);
            if (!TextUtils.isEmpty(fileMD5)) {
                if (!md5.toLowerCase().equals(fileMD5.toLowerCase())) {
                    notification.setErrorCode(30004);
                    notification.setErrorText("MD5 error");
                    notification.setHasError(true);
                    FileUtils.deleteFile(fileInfo.getTargetPath());
                }
            }
        }

        // END is posted before the connection and the streams are released.
        notification.setState("END");
        this.postCompleted(notification);

        if (connection != null)
            connection.disconnect();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (bufferedStream != null) {
            try {
                bufferedStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void delete() {
    }

    /**
     * Drops the parameter and action references before the instance returns to the pool; one
     * built with the public constructor has no pool to return to.
     */
    public void recycle() {
        this.setCanceled(false);
        this.setParameter(null);
        this.setAction(null);
        if (this.handle != null)
            this.handle.recycle(this);
    }

    /**
     * Accepts only status 200 or 206. Any other status, a malformed url or an IOException becomes
     * HttpException 30002, and a bad status disconnects first.
     */
    private HttpURLConnection getURLConnection(String url, long currentSize, long totalSize) throws HttpException {
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestProperty("Content-type", "application/json");
            // Waits 15 s for the connection and 40 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(40000);

            // A Range header is sent only when a total is known, e.g. currentSize 1000 and
            // totalSize 5000 give "bytes=1000-4999" (the end is inclusive). Otherwise the whole
            // body is requested.
            if (totalSize > 0)
                connection.setRequestProperty("Range", "bytes=" + currentSize + "-" + (totalSize - 1));
            connection.connect();

            int responseCode = connection.getResponseCode();
            if ((responseCode != 200 && responseCode != 206)) {
                connection.disconnect();
                throw new HttpException(30002, responseCode + ":http error");
            }
            return connection;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new HttpException(30002, e.getMessage());
        } catch (IOException e) {
            throw new HttpException(30002, e.getMessage());
        }
    }

    /**
     * Wraps a failure to open the body stream as code 30001, so downloadFile reports it like the
     * other HTTP errors.
     */
    private InputStream getInputStream(HttpURLConnection connection) throws HttpException {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw new HttpException(30001, e.getMessage());
        }
    }

    /**
     * Carries a numeric error code with the message; downloadFile copies both into the
     * notification.
     */
    public static class HttpException extends Exception {

        private int code;

        public int getCode() {
            return code;
        }

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

}
