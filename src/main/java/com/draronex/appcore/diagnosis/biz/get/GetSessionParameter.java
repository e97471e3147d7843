/*
 * Returns a JSON object with "sessionId" and "cultureInfo" taken from the processor context's
 * application context. Each value stays "" when its source is null, so the output always has both
 * keys, e.g. {"sessionId":"","cultureInfo":""} with no session manager or profile. The request
 * itself is not read.
 */
package com.draronex.appcore.diagnosis.biz.get;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.diagnosis.ProcessorContext;
import com.draronex.appcore.diagnosis.biz.CallAppServiceBiz;
import com.draronex.appcore.diagnosis.biz.CallAppServiceInput;

import java.util.HashMap;
import java.util.Map;

//获取当前会话信息
public class GetSessionParameter {

    public static final String onProcess(final ProcessorContext processorContext, final CallAppServiceInput<Map<String, Object>> appService) {
        String sessoinId = "";
        String cultureInfo = "";
        if (processorContext != null && processorContext.getApplicationContext() != null) {
            // A null session manager leaves sessionId as "".
            if (processorContext.getApplicationContext().getSessionManager() != null) {
                sessoinId = processorContext.getApplicationContext().getSessionManager().getSessionID();
            }
            // Only the user profile is null-checked; the environment builder, environment and
            // settings in this chain are used without checks.
            if (processorContext.getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile() != null) {

                cultureInfo = processorContext.getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
            }
        }


        // These keys are the field names in the returned JSON.
        Map<String, Object> ret = new HashMap<>();
        ret.put("sessionId", sessoinId);
        ret.put("cultureInfo", cultureInfo);

        String json = JSON.toJSONString(ret);
        Log.d(CallAppServiceBiz.TAG, "FK.GET_SESSION_PARAMETER.JSON: " + json);

        return json;
    }

}
