package com.draronex.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.SPUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * App-wide answers drawn from the settings: the functions the page may offer, the service URIs
 * for a culture on this device's channel, and the system upgrade screen.
 */
public final class AppConstant {
    private static final String TAG = "AppConstant";
    private static final String ACTION_SYSTEM_UPDATE_SETTINGS = "android.settings.SYSTEM_UPDATE_SETTINGS";

    /** The stored channel host, "" when none; null until read. */
    private static volatile String channelHost;

    private AppConstant() {
    }

    /**
     * A copy of the model profile for the culture: for a culture other than Chinese on a device
     * with a stored channel host, the service URIs are moved to that host (path kept); otherwise
     * they stay as they are.
     */
    public static ModelProfile getCultureModelProfileUrl(ModelProfile modelProfile, String culture) {
        if (modelProfile == null) {
            return null;
        }
        ModelProfile profile = JSON.parseObject(JSON.toJSONString(modelProfile), ModelProfile.class);
        String host = getChannelHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(culture)
                || culture.toLowerCase(Locale.ENGLISH).contains("cn")) {
            return profile;
        }
        profile.setCloudPadServiceUri(rebase(profile.getCloudPadServiceUri(), host));
        profile.setCloudCheckUIUri(rebase(profile.getCloudCheckUIUri(), host));
        profile.setCloudResRequestUri(rebase(profile.getCloudResRequestUri(), host));
        profile.setEmailSendUri(rebase(profile.getEmailSendUri(), host));
        profile.setIdmUrlHead(rebase(profile.getIdmUrlHead(), host));
        profile.setVciCheckingVerUri(rebase(profile.getVciCheckingVerUri(), host));
        return profile;
    }

    /**
     * Forgets the channel host, here and in DeviceCompat, so that a newly stored channel is used.
     */
    public static void resetChannelHost() {
        channelHost = null;
        DeviceCompat.resetChannelInfo();
    }

    public static boolean isSupportCNDataStreamReport() {
        return settings().getModelProfile().getSupportCNDataStreamReport();
    }

    public static boolean isSupportDisableCheckAPPNewVersion() {
        return settings().getModelProfile().getDisableCheckAPPNewVersion();
    }

    /**
     * Opens the system's update screen, if the device has one.
     */
    public static void showSystemUpgrade() {
        Context context = ContextHolder.getContext();
        Intent intent = new Intent(ACTION_SYSTEM_UPDATE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no system update screen on this device");
        }
    }

    private static ApplicationSettings settings() {
        return ApplicationSettings.getInstance(ContextHolder.getContext());
    }

    private static String getChannelHost() {
        String host = channelHost;
        if (host == null) {
            host = SPUtils.getInstance(DeviceCompat.SP_NAME_CHANEL).getString(DeviceCompat.KEY_CHANEL_HOST, "");
            host = host == null ? "" : host;
            channelHost = host;
        }
        return host;
    }

    /**
     * The uri with its scheme and authority taken from host ("https://" when host has no scheme).
     */
    private static String rebase(String uri, String host) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        try {
            URI target = new URI(host.contains("://") ? host : "https://" + host);
            URI source = new URI(uri);
            if (target.getRawAuthority() == null) {
                return uri;
            }
            StringBuilder rebased = new StringBuilder(target.getScheme()).append("://").append(target.getRawAuthority());
            if (source.getRawPath() != null) {
                rebased.append(source.getRawPath());
            }
            if (source.getRawQuery() != null) {
                rebased.append('?').append(source.getRawQuery());
            }
            return rebased.toString();
        } catch (URISyntaxException e) {
            Log.w(TAG, "service uri or channel host unusable: " + e.getMessage());
            return uri;
        }
    }
}
