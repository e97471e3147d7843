/*
 * Wraps Umeng analytics behind a static enable flag stored by preInit, so preInit must run before
 * init; init, onEvent and onKillProcess do nothing while the flag is false. init fills a shared
 * params map with device, app and system details, plus any user detail and UI version already
 * synced. onEvent attaches that map to each event when it is non-empty. syncLoginResult and
 * syncUIVersion only store strings, which reach params only if they are called before init builds
 * the map.
 */
package com.ralmezo.umeng;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.json.DraronexJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UMengHelper {

    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Stays false until preInit receives true, and preInit itself stops before configuring Umeng
     * while it is false.
     */
    private static boolean isUMengEnable = false;

    /**
     * user information. Json built from the login result
     * */
    private static String userDetail = "";

    /**
     * UI version
     * */
    private static String uiVersion = "";

    /**
     * Filled by init through buildCustomParams and then sent with each event; keys are only added,
     * so a repeated init overwrites values but keeps keys whose source has since become empty.
     */
    private static Map<String, String> params = new HashMap<String, String>();

    /**
     * pre initial umeng analytics
     * @param context application context
     * @param isEnable is UMeng enable
     * */
    public static void preInit(Context context, boolean isEnable) {
        isUMengEnable = isEnable;
        if (!isUMengEnable) return;

        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(context, APP_KEY, getUMengChannel(context));
    }

    /**
     * Falls back to "DRARONEX" when the application model is null or empty, so preInit and init
     * pass the same channel.
     */
    private static String getUMengChannel(Context context) {
        String channel = DeviceCompat.getApplicationModel(context);
        if (TextUtils.isEmpty(channel)) return "DRARONEX";
        return channel;
    }

    /**
     * initial umeng analytics
     * @param context application context
     * */
    public static void init(Context context) {
        if (!isUMengEnable) return;

        // custom information
        buildCustomParams(context);
        // UMENG_CHANNEL
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, getUMengChannel(context));
    }

    public static void onKillProcess(Context context) {
        if (!isUMengEnable) return;

        // exit application
        MobclickAgent.onKillProcess(context);
        // Setting these to null does not break a later build, because TextUtils.isEmpty treats
        // null as empty.
        userDetail = null;
        uiVersion = null;
    }

    public static void syncUIVersion(String uiVersion) {
        UMengHelper.uiVersion = uiVersion;
    }

    /**
     * sync login result
     * @param result LoginServiceResult
     * */
    public static void syncLoginResult(LoginServiceResult result) {
        if (result == null) return;
        LoginServiceResult.DevSvcSetConfig svcSet = result.ServiceSet;
        if (svcSet == null) return;

        Map<String, String> args = new HashMap<String, String>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (svcSet.RegTime != null) {
            args.put("ActivationTime", sdf.format(svcSet.RegTime));
        } else {
            args.put("ActivationTime","");
        }

        // An expired authorization takes priority over a computed date; without RegTime, or with
        // TrialDays of zero or less, the value is empty.
        if (result.isAuthorizationExpires()) {
            args.put("ExpirationData", "Expired");
        } else if (svcSet.RegTime != null && svcSet.TrialDays > 0) {
            // Example: TrialDays 30 adds 30 × 86,400,000 = 2,592,000,000 ms to RegTime, and the
            // 24L keeps the product in long arithmetic so it cannot overflow int.
            long expireY = svcSet.RegTime.getTime() + svcSet.TrialDays * 24L * 60L * 60L * 1000L;
            args.put("ExpirationData", sdf.format(new Date(expireY)));
        } else {
            args.put("ExpirationData", "");
        }

        args.put("BoundPhone", result.Phone);
        args.put("BoundEmail", result.Email);

        userDetail = DraronexJson.toJsonString(args);
    }

    public static void onEvent(UMengEvent event) {
        if (!isUMengEnable) return;
        if (event == null) return;

        Context context = ContextHolder.getContext();
        if (context == null) return;
        // With an empty map the event is sent without attributes.
        if (params != null && params.size() > 0) {
            MobclickAgent.onEvent(context, event.key, params);
        } else {
            MobclickAgent.onEvent(context, event.key);
        }
    }

    private static Map<String, String> buildCustomParams(Context context) {
        String sno = DeviceCompat.getSerialNo(context);
        if (!TextUtils.isEmpty(sno)) {
            params.put("DeviceSNo", sno);
        }

        String model = DeviceCompat.getModel(context);
        if (!TextUtils.isEmpty(model)) {
            params.put("DeviceModel", model);
        }

        if(!TextUtils.isEmpty(userDetail)) {
            params.put("UserDetail", userDetail);
        }

        String version = AppUtils.getVerName(context);
        if (!TextUtils.isEmpty(version)) {
            params.put("APPVersion", version);
        }

        if (!TextUtils.isEmpty(uiVersion)) {
            params.put("UIVersion", uiVersion);
        }

        String sysVersion;
        try {
            // Reads the product version first and falls back to the build display id; any
            // exception while reading leaves SystemVersion out rather than failing init.
            sysVersion = SystemProperties.get("ro.product.version");
            if (TextUtils.isEmpty(sysVersion)) {
                sysVersion = SystemProperties.get("ro.build.display.id");
            }
            if (!TextUtils.isEmpty(sysVersion)) {
                params.put("SystemVersion", sysVersion);
            }
        } catch (Exception e) {
        }

        // Example: release "10" on API level 29 becomes "10(29)".
        params.put("AndroidVersion", Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");

        String features = DeviceCompat.getCharacters(context);
        if (!TextUtils.isEmpty(features)) {
            params.put("DeviceFeatures", features);
        }

        return params;
    }

    private static String getCustomValue(String value) {
        return TextUtils.isEmpty(value) ? "Unknown" : value;
    }
}
