package com.draronex.appcore.thirdservice;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.ThirdActivateAccountParameter;
import com.draronex.dcloud.models.ThirdActivateAccountServiceResult;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.settings.ApplicationEnvironment;

/**
 * Activation of third-party accounts (a licence check by the cloud) and the activation stored
 * once the cloud confirmed it.
 */
public class ThirdServiceManager {

    private static final String KEY_ACTIVATION = "activation";

    private static SPUtils preferences() {
        return SPUtils.getInstance("ThirdActivate");
    }

    /** The cloud's answer, or null offline or when it cannot be reached. */
    public OperatingResult<ThirdActivateAccountServiceResult> activateThird(ThirdActivateAccountParameter parameter) {
        ApplicationContext kernel = ApplicationContext.getApplicationContext();
        ApplicationEnvironment environment = kernel.getEnvironmentBuilder().getEnvironment();
        if (!environment.isNetworkAvailable()) {
            return null;
        }
        parameter.SessionID = kernel.getSessionManager().getSessionID();
        return new NetPadCloudAuthService(environment.getSettings().getModelProfile().getCloudPadServiceUri())
                .activateThird(parameter);
    }

    /** Keeps the activation the cloud confirmed. */
    public void saveThirdActivateCfg(ThirdActivateAccountParameter parameter) {
        preferences().put(KEY_ACTIVATION, JSON.toJSONString(parameter));
    }

    /** Whether a confirmed third-party activation is kept. */
    public boolean isActivateThird() {
        return !TextUtils.isEmpty(preferences().getString(KEY_ACTIVATION, ""));
    }
}
