package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.AccountActivateParameter;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.diagnostic.fwcom.net.TimeoutType;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI cloud's account activation; a success carries the device id in its data. The call is a
 * plain form post answered with plain JSON (code, msg, data).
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
        try {
            String result = OkHttpHelper.build(TimeoutType.T30S).url(fetchServiceUri("ActivateAccount"))
                    .addParams(params).post(false).sync();
            return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, new TypeReference<StateResult<String>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String getTestServiceUri() {
        // no test service of its own: the test switch keeps the configured one
        return getCloudServiceUri();
    }
}
