package com.draronex.dcloud;

import java.io.IOException;
import java.util.Map;

/**
 * The DES cipher shared by the cloud calls and the app's locally encrypted data, and plain web
 * service posts.
 */
public class RemoteServiceProxy {

    public static String desEncrypt(String plainText) {
        throw new UnsupportedOperationException();
    }

    public static String desDecrypt(String cipherText) {
        throw new UnsupportedOperationException();
    }

    public static String postWebService(String url, Map<String, String> params, int connectTimeout,
                                        int readTimeout) throws IOException {
        throw new UnsupportedOperationException();
    }
}
