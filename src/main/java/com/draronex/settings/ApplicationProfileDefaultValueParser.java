/*
 * Builds an ApplicationProfile from the shipped model profile asset and a user profile derived
 * from the device and default locale, copying in each non-null key of the stored modelProfile and
 * userProfile objects; other top-level stored keys pass through as they are. The asset's text is
 * read once per process and reparsed on every call, so each caller gets a fresh object to change.
 */
package com.draronex.settings;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * The default values of the profile: the model profile shipped as an asset, and a user profile
 * made from the device and its locale. A stored profile is laid over these defaults key by key.
 */
public final class ApplicationProfileDefaultValueParser {
    static final String MODEL_PROFILE_ASSET = "settings/ModelProfile.json";

    /**
     * Null until the first successful read; two threads may both read the asset and store equal
     * text.
     */
    private static volatile String defaultModelProfileJson;

    private ApplicationProfileDefaultValueParser() {
    }

    public static ModelProfile getDefaultModelProfile(Context context) {
        return defaultModelProfile(context).toJavaObject(ModelProfile.class);
    }

    /**
     * The profile made of the defaults with storedJson (may be null) laid over them; a stored null
     * keeps the default.
     */
    static ApplicationProfile parse(Context context, String storedJson) {
        // Example: storedJson {"userProfile":{"unit":null,"culture":"de-DE"}} keeps the default
        // unit "metric", sets culture to de-DE, and leaves the model profile as the asset's.
        JSONObject stored = TextUtils.isEmpty(storedJson) ? null : JSON.parseObject(storedJson);
        if (stored == null) {
            stored = new JSONObject();
        }
        JSONObject model = defaultModelProfile(context);
        overlay(model, stored.getJSONObject("modelProfile"));
        // Only the top level is merged: a nested object among the stored values replaces the
        // default one whole.
        JSONObject user = (JSONObject) JSON.toJSON(defaultUserProfile(context));
        overlay(user, stored.getJSONObject("userProfile"));
        stored.put("modelProfile", model);
        stored.put("userProfile", user);
        return stored.toJavaObject(ApplicationProfile.class);
    }

    private static UserProfile defaultUserProfile(Context context) {
        Locale locale = Locale.getDefault();
        UserProfile user = new UserProfile();
        // Example: locale en_US gives "en-US"; a locale without a country, such as plain fr, gives
        // "fr".
        user.setCulture(TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry());
        user.setUnit("metric");
        user.setModel(DeviceCompat.getModel(context));
        user.setSerialNo(DeviceCompat.getSerialNo(context));
        user.setDeviceID(DeviceCompat.getDeviceID(context));
        return user;
    }

    private static void overlay(JSONObject target, JSONObject values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                target.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private static JSONObject defaultModelProfile(Context context) {
        if (defaultModelProfileJson == null) {
            try (InputStream in = context.getAssets().open(MODEL_PROFILE_ASSET)) {
                defaultModelProfileJson = new String(FileUtils.readAllBytes(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Without the asset there are no defaults, so every caller gets this exception;
                // nothing is cached, so the next call tries again.
                throw new IllegalStateException("asset " + MODEL_PROFILE_ASSET + " unreadable", e);
            }
        }
        return JSON.parseObject(defaultModelProfileJson);
    }
}
