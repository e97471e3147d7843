/*
 * Stores one diagnostic business record from the request's children. It requires four keys,
 * converts the map to a DiagBizDataModel through JSON and tries an update before an insert. It
 * returns null when keys are missing. Otherwise it returns "" whether or not the store succeeded,
 * and the outcome only shows in the log.
 */
package com.draronex.appcore.diagnosis.biz.set;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.appcore.database.DiagBizDataDatabase;
import com.draronex.appcore.database.DiagBizDataModel;
import com.draronex.appcore.diagnosis.ProcessorContext;
import com.draronex.appcore.diagnosis.biz.CallAppServiceBiz;
import com.draronex.appcore.diagnosis.biz.CallAppServiceInput;

import java.util.Map;

public class SetDiagBizData {

    public static final String onProcess(final ProcessorContext processorContext, final CallAppServiceInput<Map<String, Object>> appService) {
        // All four keys must be present, though isInputValid does not check their values.
        String[] reqBusiness = {"business", "key", "isAccount", "data"};
        if (CallAppServiceBiz.isInputValid(appService.body.children, reqBusiness)) {
            DiagBizDataModel dbdm = JSON.parseObject(JSON.toJSONString(appService.body.children), new TypeReference<DiagBizDataModel>() {
            });
            // Update runs first, so an existing record is replaced; save runs only when update
            // returns false, and a count above zero counts as saved.
            if (DiagBizDataDatabase.getInstance().updateDiagBizData(dbdm)) {
                Log.d(CallAppServiceBiz.TAG, "FK.SET_DIAG_BIZ_DATA.Success.Update");
            } else if (DiagBizDataDatabase.getInstance().saveDiagBizData(dbdm) > 0) {
                Log.d(CallAppServiceBiz.TAG, "FK.SET_DIAG_BIZ_DATA.Success.Save");

            } else {
                Log.d(CallAppServiceBiz.TAG, "FK.SET_DIAG_BIZ_DATA.Error: update or save failed.");
            }
        } else {
            Log.d(CallAppServiceBiz.TAG, "FK.SET_DIAG_BIZ_DATA.Error: input invalid.");
            return null;
        }

        // An empty string marks valid input, whatever the store outcome.
        return "";
    }
}
