package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.StateResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the resource cloud for the latest download URL of an application's resource (a plain form
 * post answered with plain JSON: code 0 and the URL as data).
 */
public class ResourceCloudService extends CloudService {

    public ResourceCloudService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    /** Timeouts in milliseconds. Null when the cloud cannot be reached. */
    public StateResult<String> checkLatestResource(String applicationId, int connectTimeout, int readTimeout) {
        Map<String, String> params = new HashMap<>();
        params.put("applicationId", applicationId);
        try {
            String result = RemoteServiceProxy.postWebService(fetchServiceUri("CheckLatestResource"), params,
                    connectTimeout, readTimeout);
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
