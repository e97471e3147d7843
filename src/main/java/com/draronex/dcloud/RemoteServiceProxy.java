package com.draronex.dcloud;

import android.util.Base64;
import android.util.Log;

import com.draronex.diagnostic.fwcom.net.OkHttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import okhttp3.Response;

/**
 * The DES cipher shared by the cloud calls and the app's locally encrypted data, and plain web
 * service posts.
 * <p>
 * The cipher is DES/CBC/PKCS5Padding over UTF-8 text, with the app's own key as key and IV; the
 * cipher text is written as Base64 without line breaks.
 */
public class RemoteServiceProxy {
    private static final String TAG = "RemoteServiceProxy";
    private static final byte[] DES_KEY = "Dr@r0neX".getBytes(StandardCharsets.US_ASCII);

    /** The cipher text of plainText, or null when plainText is null or cannot be encrypted. */
    public static String desEncrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /** The plain text of cipherText, or null when it is empty or not a cipher text of this key. */
    public static String desDecrypt(String cipherText) {
        if (cipherText == null || cipherText.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, factory.generateSecret(new DESKeySpec(DES_KEY)), new IvParameterSpec(DES_KEY));
        return cipher;
    }

    /**
     * POSTs params (may be null) as a UTF-8 form and returns the response text. Timeouts of 0 or
     * less take the defaults. A status other than 2xx is thrown as an IOException.
     */
    public static String postWebService(String url, Map<String, String> params, int connectTimeout,
                                        int readTimeout) throws IOException {
        try (Response response = OkHttpUtil.getInstance().post(url, params, connectTimeout, readTimeout)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body() == null ? "" : response.body().string();
        }
    }
}
