package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.fwcom.net.HttpHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the resource cloud for the latest download URL of an application's resource (a plain form
 * post answered with plain JSON: code 0 and the URL as data), and downloads that resource.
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

    /**
     * Downloads the latest resource of the application into dir as fileName; the file, or null
     * when the cloud offers none.
     */
    public File downloadLatestResource(String applicationId, File dir, String fileName) throws HttpHelper.HttpException {
        StateResult<String> latest = checkLatestResource(applicationId, 5000, 10000);
        if (latest == null || latest.code != 0 || TextUtils.isEmpty(latest.data)) {
            return null;
        }
        HttpHelper.downloadFlawlessFile(latest.data, dir.getPath(), fileName);
        return new File(dir, fileName);
    }
}
