package com.draronex.settings;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fwcom.ContextHolder;

import java.util.Map;

/**
 * The product's diagnostic functions per culture, as the cloud configured them: a file beside
 * the profile file holding a JSON object from culture to the array of supported function keys,
 * e.g. {"zh-CN": ["APP_TOPO"]}. Read once and cached.
 */
public final class ProductDecouplingProfileStorage {
    static final String FILE_NAME = "ProductDecouplingProfile.json";
    private static final String TAG = "ProductDecoupling";

    private static JSONObject cache;

    private ProductDecouplingProfileStorage() {
    }

    /**
     * One byte per key: 1 when the culture's functions include the key, else 0. A culture is
     * matched ignoring case; without a stored profile every byte is 0.
     */
    public static synchronized byte[] isDiagnosticSupportFunction(String culture, String[] keys) {
        byte[] supported = new byte[keys == null ? 0 : keys.length];
        JSONArray functions = functionsOf(culture);
        if (functions == null) {
            return supported;
        }
        for (int i = 0; i < supported.length; i++) {
            supported[i] = (byte) (keys[i] != null && functions.contains(keys[i]) ? 1 : 0);
        }
        return supported;
    }

    public static synchronized void clearProfileCache() {
        cache = null;
    }

    private static JSONArray functionsOf(String culture) {
        if (TextUtils.isEmpty(culture)) {
            return null;
        }
        for (Map.Entry<String, Object> entry : profile().entrySet()) {
            if (culture.equalsIgnoreCase(entry.getKey()) && entry.getValue() instanceof JSONArray) {
                return (JSONArray) entry.getValue();
            }
        }
        return null;
    }

    private static JSONObject profile() {
        if (cache == null) {
            String json = ApplicationProfileStorage.readText(
                    ApplicationProfileStorage.settingsFile(ContextHolder.getContext(), FILE_NAME));
            JSONObject parsed = null;
            if (json != null) {
                try {
                    parsed = JSON.parseObject(json);
                } catch (JSONException | ClassCastException e) {
                    Log.w(TAG, "product decoupling profile is not a JSON object: " + e.getMessage());
                }
            }
            cache = parsed != null ? parsed : new JSONObject();
        }
        return cache;
    }
}
