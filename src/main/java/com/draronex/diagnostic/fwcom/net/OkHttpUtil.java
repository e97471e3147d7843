package com.draronex.diagnostic.fwcom.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client for form posts to the cloud services.
 */
public final class OkHttpUtil {
    private static final int CONNECT_TIMEOUT_SECONDS = 15;
    private static final int READ_TIMEOUT_SECONDS = 30;
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    private final OkHttpClient client;

    private OkHttpUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .dns(new XDns(CONNECT_TIMEOUT_SECONDS))
                .build();
    }

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the parameters as application/x-www-form-urlencoded (UTF-8) and returns the response,
     * whatever its status; the caller reads and closes the body.
     */
    public Response post(String url, Map<String, String> parameters) throws IOException {
        return post(url, parameters, 0, 0);
    }

    /** As post(url, parameters), with these timeouts in milliseconds (0 or less: the defaults). */
    public Response post(String url, Map<String, String> parameters, int connectTimeoutMillis, int readTimeoutMillis)
            throws IOException {
        OkHttpClient.Builder timed = client.newBuilder();
        if (connectTimeoutMillis > 0) {
            timed.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        if (readTimeoutMillis > 0) {
            timed.readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS);
        }
        FormBody.Builder form = new FormBody.Builder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return timed.build().newCall(request).execute();
    }
}
