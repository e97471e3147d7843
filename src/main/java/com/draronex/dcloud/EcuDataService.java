package com.draronex.dcloud;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.ListFileParameter;
import com.draronex.dcloud.models.ListFileResult;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UserScoreParameter;
import com.draronex.dcloud.models.UserScoreResult;

/**
 * The ECU data services: the listing, scores and download addresses of the ECU data files in the
 * cloud's object storage, and the repair-data account of the user centre (its sign-in, its
 * download list and vehicle tables, each answered as the service's raw JSON text). Each posts JSON
 * to a method under the model profile's PadCloud service URI and reads a state result (code, msg,
 * data).
 */
public final class EcuDataService {

    private EcuDataService() {
    }

    /** Null when the service cannot be reached. */
    public static StateResult<ListFileResult> listFile(ListFileParameter parameter) {
        return parse(MiscService.post("ListEcuDataFile", parameter), new TypeReference<StateResult<ListFileResult>>() {});
    }

    /** Rates the file (a score above 0) and answers its counts; null when not reachable. */
    public static StateResult<UserScoreResult> scoreFile(UserScoreParameter parameter) {
        return parse(MiscService.post("ScoreEcuDataFile", parameter), new TypeReference<StateResult<UserScoreResult>>() {});
    }

    /** The download address of the file of this key; null when not reachable. */
    public static StateResult<String> getFileUrl(String key) {
        JSONObject request = new JSONObject();
        request.put("key", key);
        return parse(MiscService.post("GetEcuDataUrl", request), new TypeReference<StateResult<String>>() {});
    }

    public static String login(String accountNumber, String accountPassword, String serialNo) {
        JSONObject request = new JSONObject();
        request.put("accountNumber", accountNumber);
        request.put("accountPassword", accountPassword);
        request.put("serialNo", serialNo);
        return MiscService.post("RepairLogin", request);
    }

    public static String getUIControlInfo() {
        return MiscService.post("GetUIControlInfo", new JSONObject());
    }

    public static String getPlanModel(String language, String brandId, String modelId) {
        JSONObject request = new JSONObject();
        request.put("lang", language);
        request.put("brandid", brandId);
        request.put("modelid", modelId);
        return MiscService.post("GetPlanModel", request);
    }

    private static <T> StateResult<T> parse(String text, TypeReference<StateResult<T>> type) {
        try {
            return TextUtils.isEmpty(text) ? null : JSON.parseObject(text, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
