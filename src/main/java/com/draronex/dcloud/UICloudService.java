package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.AccountActivateParameter;
import com.draronex.dcloud.models.CheckAppVersionServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UIVersionModel;
import com.draronex.dcloud.models.VersionParameter;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.diagnostic.fwcom.net.TimeoutType;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI cloud: account activation (a success carries the device id in its data), the UI
 * package check and the app version check. Each call is a plain form post answered with plain JSON (code, msg, data).
 */
public class UICloudService extends CloudService {

    public UICloudService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    /** The cloud's answer, or null when it cannot be reached or answers nothing readable. */
    public StateResult<String> activateAccount(AccountActivateParameter parameter) {
        Map<String, String> params = new HashMap<>();
        params.put("hwid", parameter.hwid);
        params.put("pwd", parameter.pwd);
        params.put("serialNo", parameter.serialNo);
        params.put("accountNumber", parameter.accountNumber);
        return post("ActivateAccount", params, new TypeReference<StateResult<String>>() {});
    }

    /**
     * The newest UI package the cloud offers this device (CheckUI, a form of the device's version
     * parameter), or null when the cloud cannot be reached or answers nothing readable.
     */
    public StateResult<UIVersionModel> checkUI(VersionParameter parameter) {
        return post("CheckUI", versionForm(parameter), new TypeReference<StateResult<UIVersionModel>>() {});
    }

    /**
     * The newest app version the cloud offers this device (CheckAppVersion, the same form as
     * CheckUI): NewVersion, URL and Description; null when the cloud cannot be reached or answers
     * nothing readable.
     */
    public OperatingResult<CheckAppVersionServiceResult> checkAppVersion(VersionParameter parameter) {
        return post("CheckAppVersion", versionForm(parameter),
                new TypeReference<OperatingResult<CheckAppVersionServiceResult>>() {});
    }

    private static Map<String, String> versionForm(VersionParameter parameter) {
        Map<String, String> params = new HashMap<>();
        params.put("sno", parameter.sno);
        params.put("model", parameter.model);
        params.put("hwid", parameter.hwid);
        params.put("osv", parameter.osv);
        params.put("characters", parameter.characters);
        return params;
    }

    /** Posts the form to the service method and reads its JSON answer; null when there is none. */
    private <T> T post(String serviceMethod, Map<String, String> params, TypeReference<T> type) {
        try {
            String result = OkHttpHelper.build(TimeoutType.T30S).url(fetchServiceUri(serviceMethod))
                    .addParams(params).post(false).sync();
            return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
