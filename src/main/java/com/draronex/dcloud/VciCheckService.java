/*
 * Fetches the latest VCI version entries for this device from the cloud service. It posts the
 * device serial number and application model to dev/vci with a five-second timeout type. The reply
 * is parsed as plain JSON, with no XML unwrapping and no decryption. An empty reply or any
 * exception comes back as null.
 */
package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.VCIVersionResult;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.diagnostic.fwcom.net.TimeoutType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆接口信息服务
 */

public class VciCheckService extends NetPadCloudService {
    public VciCheckService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    private String getServiceUri() {
        // fetchServiceUri takes the test service's base when the test switch is on
        return fetchServiceUri("dev/vci");
    }

    public OperatingResult<List<VCIVersionResult.BinsInfo>> getRemoteLatestVciInfo() {
        try {
            Map<String,String> params = new HashMap<>();
            // Both values are read through the application context held by ContextHolder, so that
            // context must be set before this call.
            params.put("sno", DeviceCompat.getSerialNo(ContextHolder.getContext()));
            params.put("model", DeviceCompat.getApplicationModel(ContextHolder.getContext()));
            // The address is built with fetchServiceUri directly, and the request goes through
            // OkHttpHelper rather than the OkHttpUtil path that doInvoke uses.
            String result = OkHttpHelper.build(TimeoutType.T5S)
                    .url(fetchServiceUri("dev/vci"))
                    .addParams(params)
                    .post(false).sync();

            if (TextUtils.isEmpty(result))
            {
                return null;
            }

            // The flag false skips DES decryption, because this endpoint's reply is parsed as
            // plain JSON.
            return parseResponseResult(result, new TypeReference<OperatingResult<List<VCIVersionResult.BinsInfo>>>() {},false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected String getTestServiceUri() {
        // the test switch keeps the configured service: no fixed address is called
        return getCloudServiceUri();
    }
}
