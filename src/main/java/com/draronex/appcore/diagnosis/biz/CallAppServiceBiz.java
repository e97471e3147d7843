/*
 * Reads a JSON request from a byte finder, parses it into a CallAppServiceInput and routes it by
 * its numeric type and body type to one of four handlers, returning that handler's JSON string.
 * onProcess checks the version and picks the set or get branch. onProcess4Set and onProcess4Get
 * then pick the handler by body.type. isInputValid is the shared key check that the data handlers
 * call on body.children. Every failed check or thrown exception ends in a null result.
 */
package com.draronex.appcore.diagnosis.biz;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.diagnosis.ProcessorContext;
import com.draronex.appcore.diagnosis.biz.get.GetDiagBizData;
import com.draronex.appcore.diagnosis.biz.get.GetEnvParameter;
import com.draronex.appcore.diagnosis.biz.get.GetSessionParameter;
import com.draronex.appcore.diagnosis.biz.set.SetDiagBizData;
import com.draronex.diagnostic.fwcom.ArrayUtil;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.legacycore.SharedMessage;

import java.util.Map;

public class CallAppServiceBiz {
    public static final String TAG = "CALL_APP_SERVICE";
    public static final int CALL_APP_SERVICE = 14;

    /**
     * Values compared with appService.type; any other type, including SERVICE_TYPE_SIMPLE_UI,
     * returns null from onProcess.
     */
    private static final int SERVICE_TYPE_SET = 1;
    private static final int SERVICE_TYPE_GET = 2;
    private static final int SERVICE_TYPE_SIMPLE_UI = 3;

    private static final int WEB_BROWSING = 0;
    /**
     * Get branch body.type codes; WEB_BROWSING shares the value 0 with GET_SESSION_PARAMETER.
     */
    private static final int GET_SESSION_PARAMETER = 0;
    private static final int GET_ENV_PARAMETER = 1;

    private static final int GET_DIAG_BIZ_DATA = 2;
    /**
     * The only set branch body.type code, so set and get codes do not overlap.
     */
    private static final int SET_DIAG_BIZ_DATA = 3;


    /**
     * json 数据示例：
     * {"version":1, // 版本号，现在只有 1 版本
     * "type":1,	// 1 表示设置，2 表示获取，3表示简单区域提示
     * "business": {
     * ...			// 一些业务数据，设置时可为空或者不给，获取时必须传，简单区域提示时必须传
     * },
     * }
     */
    public static String onProcess(ProcessorContext processorContext, ByteUtils.Finder byteArrayInput, SharedMessage webBrowsingInfo) {
        String result = null;

        try {
            // nextArray is called on the same finder before nextCString reads the JSON text.
            byteArrayInput.nextArray();
            String json = byteArrayInput.nextCString();
            Log.d(TAG, "FK.CALL_APP_SERVICE.JSON: " + json);
            if (json != null) {
                // 解析json数据;
                CallAppServiceInput<Map<String, Object>> appService = JSON.parseObject(json, CallAppServiceInput.class);
                // Only version 1 is handled; a null parse result or any other version returns
                // null.
                if (appService != null && appService.version == 1) {
                    if (appService.type == SERVICE_TYPE_SET) { //1 设置
                        result = onProcess4Set(processorContext, appService);
                    } else if (appService.type == SERVICE_TYPE_GET) { //2 获取
                        result = onProcess4Get(processorContext, appService);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON or an exception thrown inside a handler, is
            // logged and the method returns null.
            Log.e(TAG, "FK.CALL_APP_SERVICE.Error: " + e.getMessage());
        }

        return result;
    }

    /**
     * 设置
     */
    private static String onProcess4Set(final ProcessorContext processorContext, final CallAppServiceInput<Map<String, Object>> appService) {
        // A set request needs both body and body.children, because SetDiagBizData reads the
        // children map directly.
        if (appService != null
                && appService.body != null && appService.body.children != null) {
            if (appService.body.type == SET_DIAG_BIZ_DATA) {
                return SetDiagBizData.onProcess(processorContext, appService);
            }
        }

        return null;
    }

    /**
     * 获取
     */
    private static String onProcess4Get(final ProcessorContext processorContext, final CallAppServiceInput<Map<String, Object>> appService) {
        String result = null;

        // Children are not checked here: GetDiagBizData checks them itself, and the session and
        // environment handlers ignore them.
        if (appService != null && appService.body != null) {
            if (appService.body.type == GET_SESSION_PARAMETER) {
                result = GetSessionParameter.onProcess(processorContext, appService);
            } else if (appService.body.type == GET_ENV_PARAMETER) {
                result = GetEnvParameter.onProcess(processorContext, appService);
            } else if (appService.body.type == GET_DIAG_BIZ_DATA) {
                result = GetDiagBizData.onProcess(processorContext, appService);
            }
        }


        return result;
    }


    /**
     * True only when the map is non-empty, at least one key is given and every key is present;
     * e.g. children {business=1} with keys ("business", "key") gives false once the loop reaches
     * "key".
     */
    public static boolean isInputValid(Map<String, Object> inputChildren, String... keys) {
        // An empty keys array gives false, not a vacuously true result.
        boolean result = !ArrayUtil.isMapNullOrEmpty(inputChildren) && !ArrayUtil.isNullOrEmpty(keys);

        if (result) {
            for (String key : keys) {
                if (!inputChildren.containsKey(key)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

}
