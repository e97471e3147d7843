/*
 * Fluent builder for one-off HTTP requests that share OkHttpClients cached in a static map, one
 * per TimeoutType. Each client is created on first use with connection-failure retry off and XDns
 * as resolver. A caller gets an instance from build() and sets url plus optional params, headers,
 * a JSON object or file paths. It then calls get() or post(isJson) to fill the request builder and
 * sync() to execute it, while postFile() and postOssFile() assemble a multipart body and execute
 * it themselves. url must be set before get(), post() or the file methods, sync() needs get() or
 * post() first to fill the request field, and headers are applied only at execution time, so they
 * can be added at any point before it.
 */
package com.draronex.diagnostic.fwcom.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 封装工具类
 */
public class OkHttpHelper {
    private final static String TAG = "OKHttp";
    /**
     * Keyed by TimeoutType.type, so every helper with the same timeout reuses one client and its
     * connection pool; entries are never removed.
     */
    private static final Map<String, OkHttpClient> OK_HTTP_CLIENT_MAP = new HashMap<>();
    private TimeoutType timeoutType;
    private String url;
    private Map<String, String> paramMap;
    private Map<String, String> headerMap;
    /**
     * Used only by post(true), and only when paramMap is null.
     */
    private Object jsonParam;
    /**
     * Form field name mapped to a local file path, read by postFile and postOssFile.
     */
    private Map<String, String> fileParamMap;
    /**
     * Replaced with a new builder by get(), post() and the file methods, and consumed by sync() or
     * postOssFile.
     */
    private Request.Builder request;


    /**
     * Controls only parameter and header logging; off by default.
     */
    private boolean logEnabled = false;

    private OkHttpHelper() {
    }

    /**
     * timeoutType is assigned first because buildOkHttpClient reads it for all three timeouts and
     * for the resolver. A client is created only for a type not yet in the map.
     */
    private OkHttpHelper(TimeoutType timeoutType) {
        this.timeoutType = timeoutType;
        if (OK_HTTP_CLIENT_MAP.get(timeoutType.type) == null) {
            //仅关闭异常重试机制，保留dns机制
            OK_HTTP_CLIENT_MAP.put(timeoutType.type, buildOkHttpClient(false, true));
        }
    }

    /**
     * isRetry sets retryOnConnectionFailure and isDns installs XDns built with the same timeout;
     * the constructor passes false and true.
     */
    private OkHttpClient buildOkHttpClient(boolean isRetry, boolean isDns) {
        TrustManager[] trustManagers = buildTrustManagers();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .sslSocketFactory(createSSLSocketFactory(trustManagers), (X509TrustManager) trustManagers[0])
                .connectTimeout(timeoutType.timeout, TimeUnit.SECONDS)
                .writeTimeout(timeoutType.timeout, TimeUnit.SECONDS)
                .readTimeout(timeoutType.timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(isRetry);
        if (isDns) {
            builder.dns(new XDns(timeoutType.timeout));
        }
        return builder.build();
    }

    /**
     * If the SSL context cannot be set up, the exception is printed and null is returned.
     */
    private static SSLSocketFactory createSSLSocketFactory(TrustManager[] trustManagers) {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    // Trust managers that validate certificate chains against the system trust store
    private static TrustManager[] buildTrustManagers() {
        // A failure surfaces as IllegalStateException from client construction.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 构建默认的 OkHttpHelper 实例，默认超时时间为 30 秒
     *
     * @return OkHttpHelper 实例
     */
    public static OkHttpHelper build() {
        return new OkHttpHelper(TimeoutType.T30S);
    }

    /**
     * 构建指定超时时间类型的 OkHttpHelper 实例
     *
     * @param timeoutType 超时时间类型
     * @return OkHttpHelper 实例
     */
    public static OkHttpHelper build(TimeoutType timeoutType) {
        return new OkHttpHelper(timeoutType);
    }

    /**
     * 设置请求的 URL
     *
     * @param url 请求的 URL
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 启用或禁用日志记录
     *
     * @param logEnabled 是否启用日志
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper log(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /**
     * 添加请求参数
     *
     * @param key   参数名
     * @param value 参数值
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addParam(String key, String value) {
        // Maps are created on first use and keep insertion order, so query strings and form fields
        // follow the order of the calls. A repeated key replaces the earlier value in its original
        // position.
        if (paramMap == null) {
            paramMap = new LinkedHashMap<>(16);
        }
        paramMap.put(key, value);
        return this;
    }

    /**
     * 添加多个请求参数
     *
     * @param map 请求参数集合
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addParams(Map<String, String> map) {
        // A null map is ignored; entries are copied, so later changes to map do not reach the
        // request.
        if (map == null) {
            return this;
        }
        if (paramMap == null) {
            paramMap = new LinkedHashMap<>(16);
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            paramMap.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * 添加文件参数
     *
     * @param key   文件参数名
     * @param value 文件路径
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addFileParam(String key, String value) {
        if (fileParamMap == null) {
            fileParamMap = new LinkedHashMap<>(16);
        }
        // The value is a path; postFile and postOssFile skip paths that do not exist when the body
        // is built.
        fileParamMap.put(key, value);
        return this;
    }

    /**
     * 添加多个文件参数
     *
     * @param map 文件参数集合
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addFileParams(Map<String, String> map) {
        if (map == null) {
            return this;
        }
        if (fileParamMap == null) {
            fileParamMap = new LinkedHashMap<>(16);
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            fileParamMap.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * 添加 JSON 参数
     *
     * @param object JSON 参数对象
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addJsonParam(Object object) {
        // A null object leaves any earlier JSON parameter in place; a later non-null call replaces
        // it.
        if (object == null) {
            return this;
        }
        jsonParam = object;
        return this;
    }

    /**
     * 添加请求头
     *
     * @param key   头参数名
     * @param value 头参数值
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addHeader(String key, String value) {
        if (headerMap == null) {
            headerMap = new LinkedHashMap<>(16);
        }
        headerMap.put(key, value);
        return this;
    }

    /**
     * 添加多个请求头
     *
     * @param map 请求头参数集合
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper addHeaders(Map<String, String> map) {
        if (map == null) {
            return this;
        }
        if (headerMap == null) {
            headerMap = new LinkedHashMap<>(16);
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            headerMap.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * Entries with a null value are skipped. An exception is printed and ends the loop, so the
     * remaining headers are not added.
     */
    private void setHeader(Request.Builder request) {
        if (headerMap != null) {
            try {
                if (logEnabled) {
                    Log.i(TAG + ".Headers: %s", JSON.toJSONString(headerMap));
                }
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发起 GET 请求
     *
     * @return 当前 OkHttpHelper 实例
     */
    public OkHttpHelper get() {
        request = new Request.Builder().get();
        StringBuilder sb = new StringBuilder(url);
        if (paramMap != null) {
            if (logEnabled) {
                Log.i("OkHttpHelper", TAG + ".Get.Parameters: %s" + JSON.toJSONString(paramMap));
            }
            sb.append("?");
            try {
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    sb.append(URLEncoder.encode(entry.getKey(), "utf-8"))
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                            .append("&");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        request.url(sb.toString());
        return this;
    }

    /**
     * 发起 POST 请求
     *
     * @param isJson 是否以 JSON 格式提交
     * @return 当前 OkHttpHelper 实例 <ul>
     * <li>JSON 提交时 {@code Content-Type:application/json; charset=utf-8}</li>
     * <li>表单提交时 {@code Content-Type:application/x-www-form-urlencoded}</li>
     * </ul>
     */
    public OkHttpHelper post(boolean isJson) {
        // In JSON mode paramMap wins over the object from addJsonParam, and with neither the body
        // is an empty string. The form branch skips null values. In both modes the URL is used as
        // set, without query parameters.
        RequestBody body;
        if (isJson) {
            String toJSONString = paramMap != null ? JSON.toJSONString(paramMap) :
                    (jsonParam != null ? JSON.toJSONString(jsonParam) : "");
            if (logEnabled) {
                Log.i("OkHttpHelper", TAG + ".Json.Parameters: %s" + toJSONString);
            }
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJSONString);
        } else {
            FormBody.Builder formBody = new FormBody.Builder();
            if (paramMap != null) {
                if (logEnabled) {
                    Log.i("OkHttpHelper", TAG + ".Form.Parameters: %s" + JSON.toJSONString(paramMap));
                }
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        formBody.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            body = formBody.build();
        }
        request = new Request.Builder().post(body).url(url);
        return this;

    }

    /**
     * Returns the client the constructor cached for this helper's timeout type.
     */
    private OkHttpClient iOkHttpClient() {
        return OK_HTTP_CLIENT_MAP.get(timeoutType.type);
    }


    /**
     * 提交文件，支持普通文件
     *
     * @return 响应内容，失败时返回空字符串
     */
    public String postFile() {
        // Text fields from paramMap come first, then one file part per existing path, sent under
        // the file's own name.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }

        if (fileParamMap != null && fileParamMap.size() > 0) {
            for (Map.Entry<String, String> entry : fileParamMap.entrySet()) {
                String filePath = entry.getValue();
                File file = new File(filePath);
                // Missing files are skipped without notice, so the request can carry fewer parts
                // than were added.
                if (!file.exists()) continue;

                // The name after the last "/" is used only to guess the content type; an unknown
                // type goes as application/octet-stream.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                String fileType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
                RequestBody fileBody = RequestBody.create(MediaType.parse(fileType == null ? "application/octet-stream" : fileType), file);
                multipartBuilder.addFormDataPart(entry.getKey(), file.getName(), fileBody);
            }
        }

        this.request = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build());
        // sync() adds the headers and executes, returning the response text or an empty string.
        return sync();
    }

    /**
     * 提交文件，支持普通文件，OSS 文件上传
     * 不支持PUT请求
     *
     * @return 返回请求结果 {@link Boolean true}
     */
    public boolean postOssFile() {
        // Unlike postFile, every file goes as application/octet-stream and only whether the status
        // is successful is returned. The response is closed on return without reading its body.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }

        if (fileParamMap != null && fileParamMap.size() > 0) {
            for (Map.Entry<String, String> entry : fileParamMap.entrySet()) {
                String filePath = entry.getValue();
                File file = new File(filePath);
                if (!file.exists()) continue;

                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                multipartBuilder.addFormDataPart(entry.getKey(), file.getName(), fileBody);
            }
        }

        request = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build());

        setHeader(request);

        try (Response response = iOkHttpClient().newCall(request.build()).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies headerMap to the current request builder and executes it on this helper's cached
     * client, blocking the calling thread. A failed status or an IOException leaves the empty
     * string.
     */
    public String sync() {
        String result = "";
        setHeader(request);
        try {
            Response response = iOkHttpClient().newCall(request.build()).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算下载过程中的平均下载速度。
     *
     * @param startTime            下载开始的时间戳（毫秒）
     * @param endTime              下载结束的时间戳（毫秒）
     * @param totalBytesDownloaded 下载的总字节数
     * @return 平均下载速度（字节/秒）。如果参数无效或下载时间为0，则返回0。
     */
    public static double calculateAverageDownloadRate(long startTime, long endTime, long totalBytesDownloaded) {
        // 确保结束时间大于开始时间，且下载的字节数不为负数
        if (endTime <= startTime || totalBytesDownloaded < 0) {
            // Example: start 1000 ms, end 3000 ms and 4096 bytes give 2.0 seconds and 2048.0 bytes
            // per second; equal timestamps or a negative byte count return 0 here.
            return 0; // 返回0表示无法计算平均速度或输入参数无效
        }
        // 计算总下载时间（秒）
        double totalTimeSeconds = (endTime - startTime) / 1000.0;
        // 防止除以0的情况，虽然已经在前面的if中检查过，但这里再次确保
        if (totalTimeSeconds == 0) {
            return 0;
        }
        // 计算平均下载速度（字节/秒）
        return totalBytesDownloaded / totalTimeSeconds;
    }
}
