package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.dcloud.models.ExpertLoginTypeParameter;
import com.draronex.dcloud.models.ExpertLoginTypeServiceResult;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.diagnostic.fwcom.net.TimeoutType;
import com.draronex.settings.ApplicationSettings;

/**
 * Stand-alone cloud calls: the expert login permission, the operating records and the online
 * data that the Baojun zoo service asks for (each answer is the service's raw JSON text). Each posts JSON to a method under
 * the model profile's PadCloud service URI.
 */
public class MiscService {

    /** Never null: an unreachable or unreadable service gives data "false" (no permission). */
    public static ExpertLoginTypeServiceResult doPermissionLogin(ExpertLoginTypeParameter parameter) {
        ExpertLoginTypeServiceResult result = null;
        String text = post("PermissionLogin", parameter);
        if (!TextUtils.isEmpty(text)) {
            try {
                result = JSON.parseObject(text, ExpertLoginTypeServiceResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = new ExpertLoginTypeServiceResult();
            result.data = "false";
        }
        return result;
    }

    public static String getSGWMDataByVIN(String json) {
        return post("GetSGWMDataByVIN", JSON.parseObject(json));
    }

    public static String getRefreshData(String json) {
        return post("GetRefreshData", JSON.parseObject(json));
    }

    public static String getDtcOnline(String brand, String ecuId, String dtc, String lang) {
        JSONObject request = new JSONObject();
        request.put("brand", brand);
        request.put("ecuId", ecuId);
        request.put("dtc", dtc);
        request.put("lang", lang);
        return post("GetDtcOnline", request);
    }

    /** Stores an operating record in the cloud; true when the cloud took it (code 0). */
    public static boolean uploadOperatingRecord(DiagnosisLog record) {
        String text = post("UploadOperatingRecord", record);
        try {
            JSONObject answer = TextUtils.isEmpty(text) ? null : JSON.parseObject(text);
            return answer != null && answer.getIntValue("code") == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Posts the body as JSON to the method under the PadCloud service URI (also for
     * EcuDataService); the answer's text, "" when the service cannot be reached or refuses it.
     */
    static String post(String method, Object body) {
        String base = ApplicationSettings.getInstance(ContextHolder.getContext()).getModelProfile().getCloudPadServiceUri();
        String url = base.endsWith("/") ? base + method : base + "/" + method;
        return OkHttpHelper.build(TimeoutType.T30S).url(url).addJsonParam(body).post(true).sync();
    }
}
