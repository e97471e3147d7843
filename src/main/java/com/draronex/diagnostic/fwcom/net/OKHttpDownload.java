/*
 * Downloads and uploads files over HTTP through one OkHttpClient owned by a lazily created
 * singleton. Resumable downloads go through callDownloadFile. It sizes the remote file with
 * getResponseContentLength (HEAD, or GET as fallback) and compares that with the bytes already on
 * disk. It then requests the rest with a RANGE header and hands the call to the private
 * downloadFile, which writes through a RandomAccessFile, reports percentages from
 * calculateDownloadProgress and finishes in completeDownload. The String-returning downloadFile
 * and uploadFile are simpler blocking variants, and every request method first calls build(url) to
 * log the URL and fetch the shared client.
 */
package com.draronex.diagnostic.fwcom.net;

import android.net.Uri;
import android.util.Log;

import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.log.PrintLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 工具类
 */
public class OKHttpDownload {
    /**
     * Log tag used only by build(String) when it logs the request URL.
     */
    private static final String TAG = "OkHttpUtil";
    /**
     * 连接超时时间
     */
    public final static int CONNECT_TIMEOUT = 90;
    /**
     * 读取超时时间
     */
    public final static int READ_TIMEOUT = 90;
    /**
     * 写入超时时间
     */
    public final static int WRITE_TIMEOUT = 90;
    private static OkHttpUtil mInstance;
    /**
     * Set once in the constructor. Request methods reassign it from build(), which returns this
     * same singleton's client, so the value does not change after construction.
     */
    private OkHttpClient mOkHttpClient;
    private final static byte[] LOCKER = new byte[0];
    public interface IHttpResult{
        public void success(Call call, Response response) throws IOException;
        public void failed(Call call, IOException e);
    }

    /**
     * 传输Json
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Holder-class idiom: the JVM initializes this nested class on the first getInstance() call,
     * and class-initialization locking makes the single instance get constructed once.
     */
    private static class OKHttpDownloadHolder{
        private static final OKHttpDownload INSTANCE = new OKHttpDownload();
    }

    /**
     * Builds the shared client: TLS backed by the platform trust store, 90-second connect, read
     * and write timeouts, a retry interceptor, and OkHttp's own connection-failure retry turned
     * on.
     */
    private OKHttpDownload() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        try {
            // Trust managers that validate certificate chains against the system trust store
            final TrustManager[] trustManagers = buildTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // OkHttp needs the X509TrustManager behind the socket factory; the first entry from
            // the default factory is passed for that.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // If the SSL context cannot be created, the builder keeps OkHttp's default TLS setup
            // and construction carries on with the timeouts and retry settings.
            e.printStackTrace();
        }

        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);//设置读取超时时间
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);//设置连接超时时间
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);//设置写入超时时间
        builder.addInterceptor(new RetryInterceptor(10,1000));
        builder.retryOnConnectionFailure(true);
        mOkHttpClient = builder.build();
    }

    /**
     * Passing a null KeyStore makes the factory load the platform's default trusted certificates.
     * A failure is rethrown as IllegalStateException, which the constructor's catch does not
     * cover, so the singleton cannot then be created.
     */
    private static TrustManager[] buildTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
    public static OKHttpDownload getInstance(){
        return OKHttpDownloadHolder.INSTANCE;
    }

    /**
     * The URL is used only for debug logging when PrintLogUtils enables printing; every caller
     * gets the singleton's one client whatever the URL.
     */
    public static OkHttpClient build(String httpUrl) {
        if(PrintLogUtils.getInstance().isPrint()){
            Log.d(TAG, "request:" + httpUrl);
        }
        return getInstance().mOkHttpClient;
    }

    /**
     * A path containing the platform separator is looked up as given; a bare name is URL-encoded
     * first. A null lookup result becomes application/octet-stream, while an encoding failure
     * leaves the empty string, which is returned as is.
     */
    private static String getMimeType(String path) {
        String contentType = "";
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        if (path.contains(File.separator)) {
            contentType = fileNameMap.getContentTypeFor(path);
        } else {
            try {
                contentType = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        return contentType;
    }
    /**
     * 计算下载进度
     *
     * @param downloadBytes 已下载字节数据
     * @param totalBytes    总字节大小
     * @return int类型的 百分比
     */
    private static int calculateDownloadProgress(long downloadBytes, long totalBytes) {
        // The ratio is rounded half-up to four decimals before scaling, and intValue() then
        // truncates. For example, 1 of 3 bytes gives 0.3333 × 100 = 33.33, returned as 33, and 512
        // of 2048 gives 25. A total of zero or less returns 0 instead of dividing, and downloaded
        // bytes above the total give more than 100.
        BigDecimal downCountDecimal = new BigDecimal(downloadBytes);
        BigDecimal totolCountDecimal = new BigDecimal(totalBytes);
        BigDecimal result = BigDecimal.ZERO;
        BigDecimal percentage = new BigDecimal(100);
        if (totolCountDecimal.compareTo(BigDecimal.ZERO) > 0) {
            result = downCountDecimal
                    .divide(totolCountDecimal, 4, RoundingMode.HALF_UP).multiply(percentage);
        }
        return result.intValue();
    }

    /**
     * Blocking download that writes the whole body to path, replacing any existing file, with
     * bodyParams appended as query parameters. It returns path only when the status is successful
     * and writeFile copies everything. A failed status or failed copy logs the response message
     * and returns an empty string, and an IOException from execute also returns an empty string.
     */
    public String downloadFile(String httpUrl, String path, Map<String, String> bodyParams) {
        Request request = new Request.Builder()
                .url(appendParams(httpUrl, bodyParams))
                .build();
        mOkHttpClient = build(httpUrl);
        Call call = mOkHttpClient.newCall(request);
        Response response = null;
        boolean writtenToDisk;
        try {
            response = call.execute();
            if (response.isSuccessful()) {//下载成功
                writtenToDisk = writeFile(path, response);
                if (writtenToDisk) {
                    return path;
                }
            }
            Log.e("okhttp", response.message());
            return "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the file as the whole POST body through ProgressRequestBody; UploadState only chooses
     * the declared media type. A successful status returns the response text and any other status
     * returns an empty string. A transport IOException is wrapped in an unchecked
     * RuntimeException.
     */
    public String uploadFile(String httpUrl, File file, UploadState state, ProgressListener progressListener) {
        String mediaType;
        if (state == UploadState.FORM_DATA) {
            mediaType = "multipart/form-data";
        } else {
            mediaType = "application/octet-stream";
        }
        ProgressRequestBody body = new ProgressRequestBody(file, mediaType, progressListener);
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .build();

        mOkHttpClient = build(httpUrl);
        Call call = mOkHttpClient.newCall(request);
        Response response;
        try {
            response = call.execute();
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected String appendParams(String httpUrl, Map<String, String> params) {
        if (httpUrl != null && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(httpUrl).buildUpon();
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
            httpUrl = builder.build().toString();
        }
        return httpUrl;
    }

    public enum UploadState {
        FORM_DATA,
        OCTET_STREAM;
    }

    /**
     * Returns the body length reported for the URL, or 0 when a request throws IOException. HEAD
     * is tried first except for aliyuncs.com hosts. A skipped HEAD, one that threw, or one with a
     * non-success status is followed by a plain GET. Only that GET's length is read, and the final
     * response is closed without reading its body.
     */
    public long getResponseContentLength(String fileUrl) {
        Request request = new Request.Builder()
                .url(fileUrl)
                .head()
                .build();
        long contentLength = 0;
        Response response = null;
        try {
            mOkHttpClient = build(fileUrl);
            if (isSupportHeadRequest(fileUrl)) {
                try {
                    response = mOkHttpClient.newCall(request).execute();
                } catch (Exception e) {
                    // HEAD errors are only printed so the GET fallback below still runs.
                    e.printStackTrace();
                }
            }
            if (response == null || !response.isSuccessful()) {
                request = new Request.Builder()
                        .url(fileUrl)
                        .build();
                response = mOkHttpClient.newCall(request).execute();
            }
            contentLength = response.body().contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != response) {
                try {
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contentLength;
    }

    /**
     * Overload without query parameters.
     */
    public void callDownloadFile(String url, String filePath, OKHttpDownloadCallback callback) {
        callDownloadFile(url, filePath, null, callback);
    }

    /**
     *
     * @param downloadUrl 下载地址
     * @param path 文件保存路径
     * @param bodyParams url参数
     */
    public void callDownloadFile(String downloadUrl, String path, Map<String, String> bodyParams, OKHttpDownloadCallback callback) {
        // The local file's size counts as the bytes already downloaded. Example: 4096 bytes on
        // disk and a remote length of 10240 send "RANGE: bytes=4096-". Equal sizes report
        // completion at once with the given path, skipping the .tmp rename in completeDownload. A
        // remote length of 0, which includes a failed size lookup, reports an error without any
        // download request.
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            long fileLength = file.length();
            final String url = appendParams(downloadUrl, bodyParams);
            long contentLength = getResponseContentLength(url);
            if (contentLength == 0) {
                if (null != callback) {
                    callback.onDownloadError("content length is zero.");
                }
                return;
            }

            if (contentLength == fileLength) {
                if (null != callback) {
                    callback.onDownloadCompleted(path);
                }
                return;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("RANGE", "bytes=" + fileLength + "-")
                    .build();
            Log.d("Download","download  range "+fileLength);
            mOkHttpClient = build(url);
            Call call = mOkHttpClient.newCall(request);

            // Runs synchronously on the calling thread; every outcome arrives through callback.
            downloadFile(call, file, fileLength, contentLength, callback);
        } catch (Exception e) {
            // File-creation errors and other exceptions from the steps above are reported through
            // onDownloadError with the exception's message.
            e.printStackTrace();
            if (null != callback) {
                callback.onDownloadError(e.getMessage());
            }
        }
    }

    /**
     * Writes the body starting at fileLength when it is the requested range (206); any other
     * success holds the whole file, which is written over from byte 0. Progress is measured
     * against the full contentLength, counting the bytes already on disk.
     */
    private void downloadFile(Call call,
                              File file,
                              long fileLength,
                              long contentLength,
                              OKHttpDownloadCallback callback) {
        // Try-with-resources closes the response and its byte stream on every exit, cancellation
        // included.
        try (Response response = call.execute()) {
            if (response != null && response.isSuccessful()) {
                try (InputStream inputStream = response.body().byteStream()) {
                    RandomAccessFile raf;
                    int progress = 0;
                    long originalFileLength = response.code() == 206 ? fileLength : 0;
                    raf = new RandomAccessFile(file, "rw");
                    // setLength cuts the file to the resume point, dropping any bytes beyond it,
                    // or empties it when the server sent the whole file. Writing then starts at
                    // that offset.
                    raf.setLength(originalFileLength);
                    raf.seek(originalFileLength);
                    byte[] buffer = new byte[2 * 1024];
                    int len;
                    long sum = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // Cancellation is checked before each chunk is written and returns
                        // quietly: no completion, no error and no final 100% are reported.
                        if (null != callback
                                && (callback.isDownloadCanceled())) {
                            return;
                        }
                        sum += len;
                        raf.write(buffer, 0, len);
                        // Progress includes the bytes already on disk. Resuming at 4096 of 10240,
                        // the first 1024-byte chunk makes totalBytes 5120, which gives 50.
                        long totalBytes = sum + originalFileLength;
                        progress = calculateDownloadProgress(totalBytes, contentLength);
                        if (null != callback) {
                            callback.onDownloadProgress(progress);
                        }
                    }
                    raf.close();

                    // 在while循环结束后调用 onDownloadProgress(100)
                    if (null != callback) {
                        // Sent after the loop whatever the last computed value was, so listeners
                        // see 100 before completion.
                        callback.onDownloadProgress(100);
                    }

                    // The file is closed before completion is reported and before any .tmp rename.
                    completeDownload(file, callback);
                }
            } else if (null != callback) {
                callback.onDownloadError("Response is not successful");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onDownloadError(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onDownloadError("An unexpected error occurred: " + e.getMessage());
            }
        }
    }

    /**
     * A path ending in .tmp is renamed to the same path without those four characters, for example
     * /d/fw.bin.tmp to /d/fw.bin, and the new path is reported. Any other file is reported under
     * its unchanged absolute path.
     */
    private void completeDownload(File file, OKHttpDownloadCallback callback) throws IOException {
        String filePath = file.getAbsolutePath();

        if (!filePath.endsWith(".tmp")) {
            if (null != callback) {
                callback.onDownloadCompleted(filePath);
            }
            return;
        }

        int suffixLength = 4;
        String newFilePath = filePath.substring(0, filePath.length() - suffixLength);

        FileUtils.renameFileFast(filePath, newFilePath);

        if (null != callback) {
            callback.onDownloadCompleted(newFilePath);
        }
    }

    /**
     * 写入文件
     *
     * @param path
     * @param response
     * @return true 下载成功，false 下载失败
     */
    private boolean writeFile(String path, Response response) {
        // Copies the body in 1 KB chunks. Any exception while opening or copying returns false;
        // errors while closing are only printed and leave a true result.
        InputStream is = response.body().byteStream();

        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("OKHttp", ">>>>Download successful");
        return true;
    }


    /**
     * HEAD is skipped only for URLs that isALiYunOssRequest matches.
     */
    private boolean isSupportHeadRequest(String url) {
        return !isALiYunOssRequest(url);
    }

    private boolean isALiYunOssRequest(String url) {
        Pattern pattern = Pattern.compile("^(https?://)?([^/]+\\.)?aliyuncs\\.com");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }
}
