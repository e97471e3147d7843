package com.draronex.appcore.area;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.AreaAllowInfoServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudWebServiceParameter;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.settings.ApplicationEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the user's area is allowed to use, and how often. The allowance the cloud gave last is
 * kept in preferences with the count of diagnosis starts; each request of it also asks the cloud
 * again in the background (with a session), so the next request sees the cloud's newest.
 */
public class AreaAllowInfoMgr {

    private static final String KEY_INFO = "info";
    private static final String KEY_TIMES = "times";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AreaAllowInfo");
        thread.setDaemon(true);
        return thread;
    });

    private static SPUtils preferences() {
        return SPUtils.getInstance("AreaAllowInfo");
    }

    /** The stored allowance (no limit before the cloud gave one) with the starts counted. */
    public AreaAllowInfoServiceResult.AllowInfo getAreaAllowInfo() {
        AreaAllowInfoServiceResult.AllowInfo info = stored();
        worker.execute(this::refresh);
        return info;
    }

    private synchronized AreaAllowInfoServiceResult.AllowInfo stored() {
        String json = preferences().getString(KEY_INFO, "");
        AreaAllowInfoServiceResult.AllowInfo info = TextUtils.isEmpty(json)
                ? new AreaAllowInfoServiceResult.AllowInfo()
                : JSON.parseObject(json, AreaAllowInfoServiceResult.AllowInfo.class);
        info.Times = preferences().getInt(KEY_TIMES, 0);
        return info;
    }

    private void refresh() {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        ApplicationEnvironment environment = kernel == null ? null : kernel.getEnvironmentBuilder().getEnvironment();
        String session = kernel == null ? null : kernel.getSessionManager().getSessionID();
        if (environment == null || !environment.isNetworkAvailable() || TextUtils.isEmpty(session)) {
            return;
        }
        PadCloudWebServiceParameter parameter = new PadCloudWebServiceParameter();
        parameter.SessionID = session;
        parameter.CultureInfo = environment.getSettings().getUserProfile().getCulture();
        OperatingResult<AreaAllowInfoServiceResult> result = new NetPadCloudAuthService(
                environment.getSettings().getModelProfile().getCloudPadServiceUri()).getAreaAllowInfo(parameter);
        if (result != null && result.isSuccess() && result.Result != null && result.Result.Info != null) {
            synchronized (this) {
                preferences().put(KEY_INFO, JSON.toJSONString(result.Result.Info));
            }
        }
    }

    /**
     * Counts one more diagnosis start against the area's allowance (kept in preferences), when
     * the area counts them.
     */
    public synchronized void increamAllowInfoTimesIfNessecary() {
        if (stored().IsLimit) {
            preferences().put(KEY_TIMES, preferences().getInt(KEY_TIMES, 0) + 1);
        }
    }
}
