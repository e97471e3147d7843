/*
 * Downloads each URL of a DownloadParameter over HTTP into a temporary file next to its target,
 * resuming from the bytes already on disk with a Range request and renaming the file to its target
 * only after an optional MD5 check passes. doDownload walks the URL list, and downloadFile runs
 * one URL from disk-space check through connection, read loop and retries. Every attempt ends in
 * whenDownloadWorkEnd, which posts the completion notification. Failures retry by calling
 * downloadFile again, and the retryTimes counter is shared by those calls. Instances come from a
 * Netty Recycler pool and return to it after the whole URL list is done.
 */
package com.draronex.diagnostic.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.io.TempFile;
import com.draronex.diagnostic.fwcom.log.LogCollectionUtils;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import io.netty.util.Recycler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

/**
 * 另一个HTTP下载器.
 */
public class AdvanceHttpDownloader extends DownloaderBase {
    private static final String TAG = "AdvHttpDown";
    /**
     * Size in bytes (4096) of each read from the response and of the chunks passed to the MD5
     * calculation.
     */
    private static final int BUFFER_SIZE = 0x1000;
    private static final int MAX_RETRY_TIMES = 4;//当网络不稳定时，下载错误的最大重试次数
    private static final int SYNC_INTERVAL = 0x200000;
    /**
     * Pool of reusable downloaders; each pooled object gets its own handle, which recycle() uses
     * to return it.
     */
    private static final Recycler<AdvanceHttpDownloader> RECYCLER = new Recycler<AdvanceHttpDownloader>() {
        protected AdvanceHttpDownloader newObject(
                Recycler.Handle<AdvanceHttpDownloader> handle) {
            return new AdvanceHttpDownloader(handle);
        }
    };

    /**
     * Null for instances built with the public constructor, which keeps them out of the pool.
     */
    private Recycler.Handle<AdvanceHttpDownloader> handle;
    /**
     * Counts retries of the current URL across the recursive downloadFile calls; doDownload sets
     * it to 0 before each URL.
     */
    private int retryTimes;
    /**
     * Read buffer for the response body; recycle() drops it, so newInstance allocates it again
     * when a pooled object is reused.
     */
    private byte[] buffer;
    /**
     * Last percent posted, used to post a progress event only when the integer percent changes.
     */
    private int lastProgress;

    public AdvanceHttpDownloader(DownloadParameter parameter, IDownloadNotificationAction action) {
        super(parameter, action);
        buffer = new byte[BUFFER_SIZE];
    }

    /**
     * Used only by the pool; parameter and action are set afterwards by newInstance.
     */
    private AdvanceHttpDownloader(Recycler.Handle<AdvanceHttpDownloader> handle) {
        super();
        this.handle = handle;
        lastProgress = 0;
    }

    /**
     * Takes an object from the pool and fills in parameter, action and a cleared cancel flag.
     * Callers must set these before doDownload, since a recycled object has them all null.
     */
    public static AdvanceHttpDownloader newInstance(
            final DownloadParameter parameter,
            final IDownloadNotificationAction action) {
        AdvanceHttpDownloader result = RECYCLER.get();
        result.setAction(action);
        result.setParameter(parameter);
        result.setCanceled(false);

        if (result.buffer == null) {
            result.buffer = new byte[BUFFER_SIZE];
        }
        return result;
    }

    /**
     * Per-attempt log text, cleared at the start of every downloadFile call and sent to the log
     * collector on failures. sb, retryTimes and lastProgress live on the instance, so two
     * downloads running on one instance at once would mix their values.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Time of the last no-space report; such reports are limited to one per second.
     */
    private long lastNoSpaceReportTime = 0L;
    /**
     * Downloads the URLs one after another and stops before the next URL once canceled. The final
     * recycle() clears the parameter and may hand the object back to the pool, so the instance
     * must not be used after this returns.
     */
    @Override
    protected void doDownload() {
        for (String url : getParameter().getUrls()) {
            if (isCanceled()) {
                break;
            }

            retryTimes = 0;
            downloadFile(url, getParameter().isShowProgress());
        }

        recycle();
    }

    /**
     * Runs one attempt for one URL and always ends either in whenDownloadWorkEnd or in a retry
     * that ends there itself, so each attempt posts exactly one completion. A start event is
     * posted for every attempt that passes the space check, including each retry.
     */
    private void downloadFile(String url, boolean isShowProgress) {
        sb.setLength(0);
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;

        DownloadNotification notification = initDownloadNotification(url);

        boolean canDownload = true;
        //安装包下载前检查磁盘空间是否足够，空间不够时报告错误并退出。
        String urlFileName = TempFile.getUrlFileNameEx(url);
        // Only URLs ending in .apk or .aab (case-sensitive) get the free-space check.
        boolean isApp = url.endsWith(".apk") || url.endsWith(".aab");
        if (isApp && !FileUtils.isHaveDownloadSpace(ContextHolder.getContext())) {
            // Within a second of the last report the method returns without posting anything for
            // this URL.
            if (System.currentTimeMillis() - lastNoSpaceReportTime > 1000) {
                lastNoSpaceReportTime = System.currentTimeMillis();
                notification.setErrorCode(10154);
                notification.setErrorText("ENOSPC (No space left on device)");
                notification.setHasError(true);
                whenDownloadWorkEnd(notification, url, getParameter().getTargetDir() + "/" + TempFile.getUrlFileNameEx(url),
                        null, null, null, null);
            }
            return;
        }
        // If the URL file name is a.ZIP, the target becomes targetDir/a.zip and the data goes to
        // targetDir/a.zip.draronex.
        String fileName = urlFileName.replaceFirst(".ZIP",".zip");
        notification.setTargetPath(getParameter().getTargetDir()
                + "/" + fileName);
        postStart(notification);
        sb.append("downloadFile>url=").append(url).append("\n");
        sb.append("downloadFile>file Path=" + notification.getTargetPath()).append("\n");

        long totalSize = 0;

        long currentSize = 0;

        // Data is written to a ".draronex" file. It is renamed to the target path only when the
        // download finishes without error or cancel.
        String targetPath = notification.getTargetPath() + ".draronex";//下载过程中的临时文件

        File targetFile = new File(targetPath);

        // The length of an existing temp file is the resume offset. It is sent as the Range start,
        // and the seek below puts new bytes after them.
        if (targetFile.exists()) {
            currentSize = targetFile.length();//Has file.Range download
        } else {
            try {
                // The file does not exist here, so a false result means it could not be created;
                // this is reported as 30000 without any retry.
                canDownload = targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogCollectionUtils.getInstance().addLog(e.getMessage());
                canDownload = false;
            }
        }
        if (!canDownload) {
            sb.append("can not create local file.errorCode=30000");
            notification.setErrorCode(30000);
            notification.setErrorText("can not create local file.");
            notification.setHasError(true);
            whenDownloadWorkEnd(notification, url, targetPath, null, null, null, null);
            LogCollectionUtils.getInstance().addLog(sb.toString());
            return;
        }
        RandomAccessFile fileOutputStream = null;
        try {
            // Mode "rw" opens the file for reading and writing and creates it if needed.
            fileOutputStream = new RandomAccessFile(targetPath, "rw");
            fileOutputStream.seek(currentSize);
        } catch (FileNotFoundException e) {
            canDownload = false;
            sb.append("FileNotFoundException=" + e.getMessage());
            LogCollectionUtils.getInstance().addLog(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            canDownload = false;
            sb.append("IOException=" + e.getMessage());
        }

        if (!canDownload) {
            notification.setErrorCode(30000);
            notification.setErrorText("can not open local file.");
            LogCollectionUtils.getInstance().addLog("can not open local file.");
            sb.append("downloadFile>can not open local file.=").append("\n");
            notification.setHasError(true);
            whenDownloadWorkEnd(notification, url, targetPath, null, null, null, null);
            LogCollectionUtils.getInstance().addLog(sb.toString());
            return;
        }
        Log.d(TAG, "start dow:" + url);
        try {
            // totalSize is still 0 here, so the request carries no Range for a new file and
            // "bytes=N-" when N bytes are on disk. The length therefore always comes from this
            // response.
            conn = getURLConnection(url, currentSize, totalSize);
            if (totalSize == 0) {
                totalSize = conn.getContentLength();
                // An answer without Content-Range (200) holds the whole file; when its length
                // equals the bytes already on disk, the file is treated as complete: it is finished
                // and renamed without reading the body. A 206 reports only the remaining bytes. A
                // length of 0 with nothing on disk goes on to the length-0 error below.
                if (conn.getHeaderField("Content-Range") == null && totalSize == currentSize && currentSize > 0) {
                    whenDownloadWorkEnd(notification, url, targetPath, conn, is, bis, fileOutputStream);
                    return;
                }
                // Otherwise a 200 (a server that ignores Range) starts the file over from byte 0.
                if (conn.getHeaderField("Content-Range") == null) {
                    currentSize = 0;
                }
                // The Content-Length of a resumed request covers only the missing part, so the
                // bytes on disk are added to get the full size. For example, 3000 bytes on disk
                // and 7000 reported gives 10000. An unknown length (-1, no Content-Length) stays
                // -1 and is read to the end of the stream.
                if (totalSize >= 0) {
                    totalSize += currentSize;
                }
            }
            // For a resumed request this holds the full file size (disk bytes plus
            // Content-Length), or -1 if the length is unknown.
            notification.setTotalSize(totalSize);

            // A zero length is reported as error 30000 without a retry, and the temporary file
            // stays on disk.
            if (totalSize == 0) {
                notification.setErrorCode(30000);
                notification.setErrorText("content length is 0.");
                notification.setHasError(true);

                LogCollectionUtils.getInstance().addLog(url + ",content length is 0.");
            } else {
                try {
                    is = getInputStream(conn);
                    bis = new BufferedInputStream(is);
                    // Cuts off the partial bytes when the file starts over; else changes nothing.
                    fileOutputStream.setLength(currentSize);
                    int numRead;

                    while (true) {
                        // Cancel is checked before every read, so it takes effect within one
                        // buffer. The partial file is kept and not renamed, so a later download of
                        // the same URL resumes from it.
                        if (isCanceled(url)) {
                            fileOutputStream.close();
                            break;
                        }

                        // Reads up to 4096 bytes. The buffer never has length 0, so only -1 (end
                        // of stream) makes the count non-positive.
                        numRead = bis.read(buffer);

                        if (numRead <= 0) {
                            fileOutputStream.close();
                            break;
                        }

                        currentSize += numRead;
                        fileOutputStream.write(buffer, 0, numRead);

                        // The break just below comes before the percent update, so the last
                        // progress event can be below 100. For example, with a total of 10000, a
                        // read reaching 10000 stops at the 99 % already posted, and the END
                        // notification reports completion.
                        notification.setCurrentSize(currentSize);
                        // Reading stops once the counted bytes reach the expected total, even if
                        // the stream has more; an unknown total reads to the end of the stream.
                        if (totalSize > 0 && totalSize <= currentSize) {
                            fileOutputStream.close();
                            break;
                        }
                        // Integer percent of the full size. For example, 2500 of 10000 gives 25.
                        // An unknown total gives 0.
                        int progress = totalSize > 0 ? (int) ((currentSize / (double) totalSize) * 100) : 0;

                        notification.setProgress(progress);
                        if (lastProgress != progress) {
                            lastProgress = progress;
                            // The notification always holds the new percent, but the event is
                            // posted only when progress display is requested.
                            notification.setState("PROGRESS");
                            if (isShowProgress) {
                                postProgressChanged(notification);
                            }
                        }
                    }
                    // An unknown total becomes the size read.
                    if (totalSize < 0) {
                        totalSize = currentSize;
                        notification.setTotalSize(totalSize);
                    }
                } catch (HTTPDownloader.HttpException | SocketException e) {
                    // handled by the outer catch blocks
                    throw e;
                } catch (IOException e) {
                    // Every other I/O error, including a write to the local file or a
                    // ProtocolException from a stream that ends early, gets code 30003.
                    e.printStackTrace();
                    // Closed and nulled before the retry so the recursive attempt can reopen the
                    // temporary file. The nulls make the final whenDownloadWorkEnd close nothing
                    // twice if no retry follows.
                    closeResources(conn, is, bis, fileOutputStream);
                    conn = null;
                    is = null;
                    bis = null;
                    fileOutputStream = null;
                    sb.append("downloadFile>HttpException.=" + e.getMessage()).append("\n");
                    LogCollectionUtils.getInstance().addLog(sb.toString());
                    // When this returns true, the nested call has already posted its own
                    // completion, so this attempt must not post another.
                    if (retryDownloadIfNecessaryWhenErrorOccurs(e, 30003, url, notification, isShowProgress)) {
                        return;
                    }
                }
            }
        } catch (HTTPDownloader.HttpException e) {
            e.printStackTrace();
            closeResources(conn, is, bis, fileOutputStream);
            conn = null;
            is = null;
            bis = null;
            fileOutputStream = null;
            // A 416 means the requested start offset is not served. For example, 8000 bytes on
            // disk of a 5000-byte file are asked for as bytes=8000-. Deleting the temporary file
            // makes the retry start from byte 0 without a Range.
            if(e.getCode() == 416 && targetFile.exists()){
                Log.d(TAG, "File download exception.........");
                targetFile.delete();
            }
            // Messages built by getURLConnection look like "404:http error", so a 404 response
            // also throws away the partial file before any retry.
            if(!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("404")){
                Log.d(TAG, "File download exception.........");
                targetFile.delete();
            }
            sb.append("downloadFile>HttpException.=" + e.getMessage()).append("\n");
            LogCollectionUtils.getInstance().addLog(sb.toString());
            // The failure code reported is 30002 whatever code the exception carries.
            if (retryDownloadIfNecessaryWhenErrorOccurs(e, 30002, url, notification, isShowProgress)) {
                return;
            }
        }catch (SocketException e) {
            e.printStackTrace();
            closeResources(conn, is, bis, fileOutputStream);
            conn = null;
            is = null;
            bis = null;
            fileOutputStream = null;
            sb.append("downloadFile>HttpException.=" + e.getMessage()).append("\n");
            LogCollectionUtils.getInstance().addLog(sb.toString());
            if (retryDownloadIfNecessaryWhenErrorOccurs(e, 30002, url, notification, isShowProgress)) {
                return;
            }
        }

        // Reached on success, cancel, zero length, or after a refused retry. In that last case the
        // resources are already closed and nulled and the notification carries the error.
        Log.d(TAG, "start dow:finish->" + notification.getTargetPath());
        whenDownloadWorkEnd(notification, url, targetPath, conn, is, bis, fileOutputStream);
    }

    /**
     * Null-safe; close failures are printed and ignored so that every resource still gets its
     * turn.
     */
    private void closeResources(HttpURLConnection conn, InputStream is, BufferedInputStream bis, RandomAccessFile fileOutputStream) {
        if (conn != null) {
            conn.disconnect();
        }
        closeInputStream(is);
        closeInputStream(bis);
        closeOutputStream(fileOutputStream);
    }

    private void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void closeOutputStream(RandomAccessFile stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A ProtocolException (a stream that ends early) and any other error retry while retryTimes
     * is below MAX_RETRY_TIMES, so one URL gets at most 5 counted attempts. Each retry is a
     * recursive downloadFile call that resumes from the length of the .draronex file.
     */
    private boolean retryDownloadIfNecessaryWhenErrorOccurs(Exception e, int failCode, String url, DownloadNotification n, boolean showProgress) {
        if (e != null && e instanceof ProtocolException && isNetworkAvailable() && retryTimes < MAX_RETRY_TIMES) {
            ++retryTimes;
            Log.e(TAG, "file download :unexpected end of stream.........");
            downloadFile(url, showProgress);
            return true;
        }
        if (retryTimes < MAX_RETRY_TIMES && isNetworkAvailable()) {
            ++retryTimes;
            Log.d(TAG, "retry(" + retryTimes + " times) downloading for " + url);
            downloadFile(url, showProgress);
            return true;
        } else {
            // No retry is allowed because the retries are used up or no network is active.
            n.setIsfinish(false);
            n.setErrorCode(failCode);
            n.setErrorText(e.getMessage());
            n.setHasError(true);
            return false;
        }
    }

    /**
     * Finishes an attempt in a fixed order: record cancel, verify MD5, rename, mark END, post,
     * then close. A temp file that fails MD5 is deleted, while a canceled or otherwise failed one
     * is left for the next resume.
     */
    private void whenDownloadWorkEnd(DownloadNotification notification, String url, String targetPath,
                                     HttpURLConnection conn, InputStream is, BufferedInputStream bis, RandomAccessFile fileOutputStream) {
        notification.setCanceled(isCanceled(url));
        // An empty or missing expected MD5 skips the check, and the file is renamed without
        // verification.
        String expectedMD5 = getParameter().fetchMD5(url);
        if (!notification.isCanceled() && !notification.isHasError()) {
            if (!TextUtils.isEmpty(expectedMD5)) {
                String realMD5 = FileUtils.calculateFileMD5(new File(targetPath), BUFFER_SIZE);

                // The comparison ignores case; an empty computed hash (the hash could not be
                // computed) counts as a mismatch.
                if (TextUtils.isEmpty(realMD5) || !expectedMD5.toLowerCase().equals(realMD5.toLowerCase())) {
                    notification.setErrorCode(30004);
                    notification.setErrorText("MD5 error");
                    notification.setHasError(true);
                    FileUtils.deleteFile(targetPath);
                }
            }
        }

        if (!notification.isCanceled() && !notification.isHasError()) {
            Log.d(TAG, "renameFileFast:"+targetPath+",to->"+notification.getTargetPath());
            // Runs only when the attempt was neither canceled nor failed, so the target path
            // appears only for complete downloads.
            FileUtils.renameFileFast(targetPath, notification.getTargetPath());
        }
        notification.setState("END");
        if (!TextUtils.isEmpty(notification.getErrorText()) && notification.getErrorText().contains("\"")) {
            String errorContent = notification.getErrorText().replaceAll("\"", "'");
            notification.setErrorText(errorContent);
        }
        Log.d(TAG, "whenDownloadWorkEnd:"+notification.getTargetPath());
        // Posted before the resources are closed, so listeners see the END state as soon as the
        // work finishes.
        postCompleted(notification);
        closeResources(conn, is, bis, fileOutputStream);
    }

    /**
     * Builds a fresh notification per attempt so a retry never carries over errors or sizes from
     * an earlier attempt.
     */
    private DownloadNotification initDownloadNotification(String url) {
        DownloadNotification result = new DownloadNotification();
        result.setUrl(url);
        result.setCanceled(false);
        result.setErrorCode(0);
        result.setErrorText(null);
        result.setHasError(false);
        result.setServiceName(getParameter().getServiceName());
        result.setTotalSize(0);
        result.setCurrentSize(0);
        result.setProgress(0);
        result.setUserState(getParameter().getUserState());
        result.setState("START");
        return result;
    }

    /**
     * Clears every per-download reference so a pooled object holds no parameter, action, context
     * or buffer while idle. lastNoSpaceReportTime and sb are not cleared and carry over to the
     * next use.
     */
    public void recycle() {
        setCanceled(false);
        setParameter(null);
        setAction(null);
        setContext(null);
        buffer = null;
        lastProgress = 0;
        // Only instances created through newInstance have a handle; the others are not pooled.
        if (handle != null) {
            handle.recycle(this);
        }
    }

    /**
     * Opens the connection and follows 302 and 303 redirects itself by calling itself with the
     * Location URL, resending the same Range on each hop. Only 200 and 206 return a connection;
     * all other failures surface as HttpException.
     */
    private HttpURLConnection getURLConnection(String url, long currentSize, long totalSize) throws HTTPDownloader.HttpException {
        HttpURLConnection conn;
        try {
            LogCollectionUtils.getInstance().addLog("开始请求：" + url);
            URL server = new URL(url);
            conn = (HttpURLConnection) server.openConnection();
            conn.setRequestProperty("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            // Both connect and read time out after 10 seconds; a read timeout surfaces in the read
            // loop as an I/O error and takes the 30003 retry path.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("connection", "close");
            // Automatic redirects are off so that the 302/303 handling below sees every hop; other
            // redirect codes, such as 301 or 307, end as errors.
            conn.setInstanceFollowRedirects(false);
            // With a known total of 10000 and 3000 on disk the header is "bytes=3000-10000"; with
            // only 3000 on disk it is "bytes=3000-"; with neither, no Range is sent and the whole
            // file is requested.
            if (totalSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + currentSize + "-" + totalSize);
            } else if (currentSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + currentSize + "-");
            }

            conn.connect();
            int responseCode = conn.getResponseCode();
            LogCollectionUtils.getInstance().addLog("ResponseCode=" + responseCode);
            switch (responseCode){
                case 302:
                case 303:
                    LogCollectionUtils.getInstance().addLog(">>>>>>>>>>>>>>发生重定向.");
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    // A redirect without a Location header is reported as 30002 with a message
                    // such as "302:http error".
                    if (TextUtils.isEmpty(location)) {
                        LogCollectionUtils.getInstance().addLog("重定向错误，未知链接="+location);
                        throw new HTTPDownloader.HttpException(30002,
                                responseCode + ":http error");
                    }
                    url = location;
                    LogCollectionUtils.getInstance().addLog("getHeaderField url="+url);
                    return getURLConnection(url, currentSize, totalSize);
                case 200:
                case 206:
                    LogCollectionUtils.getInstance().addLog("建立链接成功:" + responseCode);
                    return conn;
                case 416:
                    LogCollectionUtils.getInstance().addLog("code=" + responseCode+",文件异常.....");
                    throw new HTTPDownloader.HttpException(416,
                            responseCode + ":http error");
            }
            // Any code not handled above, such as 404 or 500, ends as 30002 with the code at the
            // start of the message.
            LogCollectionUtils.getInstance().addLog("返回码错误:" + responseCode);
            conn.disconnect();
            throw new HTTPDownloader.HttpException(30002,
                    responseCode + ":http error");
        } catch (HTTPDownloader.HttpException e) {
            // keep the original error code
            throw e;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogCollectionUtils.getInstance().addLog("MalformedURLException:"+e.getMessage());
            throw new HTTPDownloader.HttpException(30002, e.getMessage());
        } catch (IOException e) {
            LogCollectionUtils.getInstance().addLog("IOException:"+e.getMessage());
            throw new HTTPDownloader.HttpException(30002, e.getMessage());
        }catch (Exception e){
            LogCollectionUtils.getInstance().addLog("Exception:"+e.getMessage());
            throw new HTTPDownloader.HttpException(30002, e.getMessage());
        }
    }

    /**
     * Wraps a failure to open the body stream as HttpException 30001.
     */
    private InputStream getInputStream(HttpURLConnection conn) throws HTTPDownloader.HttpException {
        try {
            return conn.getInputStream();
        } catch (IOException e) {
            throw new HTTPDownloader.HttpException(30001, e.getMessage());
        }
    }

    /**
     * Treats any active network as available, whatever its connected state; only a null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            // 没有context时，假定网络可用
            return true;
        }

        // getActiveNetworkInfo returns null when no default network is active.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null;
    }

    /**
     * Waits for the given milliseconds; an interruption or any other exception is printed and
     * swallowed.
     */
    private void sleep(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
