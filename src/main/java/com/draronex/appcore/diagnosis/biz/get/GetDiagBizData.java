/*
 * Looks up stored diagnostic business records that match the request's children and returns them
 * as a JSON array string. The children map is written to JSON and read back as a DiagBizDataModel,
 * so fastjson maps its keys onto the model fields. bizType, bizKey and isAccountData from that
 * model are passed to the database singleton as the query.
 */
package com.draronex.appcore.diagnosis.biz.get;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.appcore.database.DiagBizDataDatabase;
import com.draronex.appcore.database.DiagBizDataModel;
import com.draronex.appcore.diagnosis.ProcessorContext;
import com.draronex.appcore.diagnosis.biz.CallAppServiceBiz;
import com.draronex.appcore.diagnosis.biz.CallAppServiceInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetDiagBizData {


    public static final String onProcess(final ProcessorContext processorContext, final CallAppServiceInput<Map<String, Object>> appService) {
        // Only "business" is required here; without it the method logs and returns null.
        if (CallAppServiceBiz.isInputValid(appService.body.children, "business")) {
            // The round trip through JSON turns the untyped map into the model.
            String childrenJson = JSON.toJSONString(appService.body.children);

            // Starts empty, so a parse failure or null model still returns "[]".
            List<DiagBizDataModel> diagBizDataModels = new ArrayList<>();
            try {
                DiagBizDataModel dbdm = JSON.parseObject(childrenJson, new TypeReference<DiagBizDataModel>() {
                });
                if (dbdm != null) {
                    diagBizDataModels = DiagBizDataDatabase.getInstance().getDiagBizDataModels(dbdm.bizType, dbdm.bizKey, dbdm.isAccountData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(CallAppServiceBiz.TAG, "FK.GET_DIAG_BIZ_DATA.Error: json parse error.");
            }

            return JSON.toJSONString(diagBizDataModels);
        }
        Log.e(CallAppServiceBiz.TAG, "FK.GET_DIAG_BIZ_DATA.Error: input invalid.");

        return null;
    }
}
