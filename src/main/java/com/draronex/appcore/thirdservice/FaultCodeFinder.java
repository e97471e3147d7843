package com.draronex.appcore.thirdservice;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.MiscService;
import com.draronex.dcloud.models.StateResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Looks up the fault codes that a topology figure asks about in the cloud's online DTC service.
 * Each request is {brand, ecuId, dtc} (ids as the figure shows them, e.g. "0x7E8"); the answer is
 * {"ErrorCode": 0, "Result": [{brand, ecuId, dtc, found, desc}]} in the request's order, or
 * {"ErrorCode": 20001} offline.
 */
public class FaultCodeFinder {

    private static final FaultCodeFinder INSTANCE = new FaultCodeFinder();

    public static FaultCodeFinder getInstance() {
        return INSTANCE;
    }

    public String query(ApplicationContext applicationContext, JSONArray dtcArray) throws JSONException {
        JSONObject answer = new JSONObject();
        if (!applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
            answer.put("ErrorCode", 20001);
            return answer.toJSONString();
        }
        String culture = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        com.alibaba.fastjson.JSONArray results = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < dtcArray.length(); i++) {
            org.json.JSONObject request = dtcArray.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("brand", request.optString("brand"));
            item.put("ecuId", request.optString("ecuId"));
            item.put("dtc", request.optString("dtc"));
            String text = MiscService.getDtcOnline(request.optString("brand"), request.optString("ecuId"),
                    request.optString("dtc"), culture);
            StateResult<String> found = TextUtils.isEmpty(text) ? null
                    : JSON.parseObject(text, new TypeReference<StateResult<String>>() {});
            item.put("found", found != null && found.code == 0);
            item.put("desc", found != null && found.code == 0 ? found.data : null);
            results.add(item);
        }
        answer.put("ErrorCode", 0);
        answer.put("Result", results);
        return answer.toJSONString();
    }
}
