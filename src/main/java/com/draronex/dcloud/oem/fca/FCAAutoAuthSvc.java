/*
 * Runs the AutoAuth secure-gateway exchange against a remote service through synchronous
 * OkHttpHelper calls. checkAccount and doProcess log in first, pass the returned IdToken as the
 * Authorization header, and log out afterwards. checkAccount validates credentials. doProcess
 * reads the stored credentials from the AutoAuth preferences and routes an event to initiateAD or
 * requestAD. Results carry code 0 on success, 1 for missing request fields and 2 for a login or
 * service failure.
 */
package com.draronex.dcloud.oem.fca;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.oem.fca.model.FCAADInitiateResult;
import com.draronex.dcloud.oem.fca.model.FCAADRequestResult;
import com.draronex.dcloud.oem.fca.model.FCABaseResult;
import com.draronex.dcloud.oem.fca.model.FCALoginResult;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.settings.ApplicationSettings;

import java.util.HashMap;
import java.util.Map;

public class FCAAutoAuthSvc {

    /** The endpoint path under the AutoAuth service URI that the settings name. */
    private static String url(String path) {
        String base = ApplicationSettings.getInstance(ContextHolder.getContext()).getModelProfile().getFcaAutoAuthUri();
        // Strips one trailing slash from the base so it joins cleanly with paths that start with a
        // slash. For example, a base of svc/ plus LOGIN_URL gives svc/login/.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }

    /**
     * Verifies credentials with a full login and logout. The caller gets the login result with
     * code 0 when an IdToken came back, or code 2 otherwise.
     */
    public static final FCALoginResult checkAccount(String username, String password) {
        FCALoginResult result = login(username, password);

        Log.i("FCAAutoAuthSvc", "auto auth check account login result: "
                + (result != null && !TextUtils.isEmpty(result.IdToken)));

        if (result == null || TextUtils.isEmpty(result.IdToken)) {
            if (result == null) {
                // A failed or empty reply still yields a result object, so callers never receive
                // null.
                result = new FCALoginResult();
            }
            // "2", "账户未授权"
            result.code = 2;
            return result;
        }

        if (result != null && !TextUtils.isEmpty(result.IdToken)) {
            result.code = 0;
            // The token is only needed to prove the login, so the session is closed at once and
            // the logout reply is just logged.
            String logoutResult = logout(result.IdToken);
            Log.i("FCAAutoAuthSvc", "auto auth check account logout result: " + logoutResult);
        }

        return result;
    }

    public static final String doProcess(String event, String request) {
        // Credentials come from the AutoAuth preferences, with empty strings when nothing was
        // stored.
        SPUtils utils = SPUtils.getInstance("AutoAuth");
        String username = utils.getString("Username", "");
        String password = SPUtils.getInstance("AutoAuth").getString("Password", "");
        FCALoginResult loginResult = login(username, password);

        Log.i("FCAAutoAuthSvc", "auto auth do process login: "
                + (loginResult != null && !TextUtils.isEmpty(loginResult.IdToken)));

        String result = "";
        // Without a token neither gateway call can be authorized, so code 2 is returned before the
        // request is parsed.
        if (loginResult == null || TextUtils.isEmpty(loginResult.IdToken)) {
            result = new FCABaseResult(2).toString();
            return result;
        }

        switch (event) {
            case FCAAutoAuth.INVOKE_FCA_AUTO_AUTH_AD_INITIATE:
                // The request JSON carries PolicyType, vin, ecuSN and ecuPKIUUID. Only PolicyType
                // may be absent, in which case it falls back to the default.
                JSONObject requestJson = JSON.parseObject(request);
                String policyType = requestJson.getString("PolicyType");
                String vin = requestJson.getString("vin");
                String ecuSN = requestJson.getString("ecuSN");
                String ecuPKIUUID = requestJson.getString("ecuPKIUUID");
                if (TextUtils.isEmpty(policyType)) {
                    policyType = FCAAutoAuth.PARAM_POLICY_TYPE;
                }

                // A missing VIN, ECU serial or ECU PKI UUID gives code 1 without calling the
                // service.
                if (TextUtils.isEmpty(vin) || TextUtils.isEmpty(ecuSN) || TextUtils.isEmpty(ecuPKIUUID)) {
                    result = new FCABaseResult(1).toString();
                    break;
                }

                // The tool serial is this device's serial number.
                FCAADInitiateResult adInitiateResult = initiateAD(loginResult.IdToken, DeviceCompat.getSerialNo(ContextHolder.getContext()),
                        policyType, vin, ecuSN, ecuPKIUUID);
                Log.i("TAG", "doProcess: " + JSON.toJSONString(adInitiateResult));
                // Success is decided here, not by the service: the reply counts only when both
                // oemBuffer and sessionID are non-empty, and then code is set to 0.
                if (adInitiateResult != null && !TextUtils.isEmpty(adInitiateResult.oemBuffer)
                        && !TextUtils.isEmpty(adInitiateResult.sessionID)) {
                    adInitiateResult.code = 0;
                }

                Log.i("FCAAutoAuthSvc", "auto auth AD initiate result: " + adInitiateResult);

                // A null reply, or one whose code is still -1, is reported as code 2 rather than
                // passed through.
                if (adInitiateResult != null && adInitiateResult.code != -1) {
                    result = adInitiateResult.toString();
                } else {
                    result = new FCABaseResult(2).toString();
                }

                break;
            case FCAAutoAuth.INVOKE_FCA_AUTO_AUTH_AD_REQUEST:
                requestJson = JSON.parseObject(request);
                // The AD request needs both sessionID and ecuChallenge, and either one missing
                // gives code 1.
                String sessionID = requestJson.getString("sessionID");
                String ecuChallenge = requestJson.getString("ecuChallenge");
                if (TextUtils.isEmpty(sessionID) || TextUtils.isEmpty(ecuChallenge)) {
                    result = new FCABaseResult(1).toString();
                    break;
                }

                FCAADRequestResult adRequestResult = requestAD(loginResult.IdToken, DeviceCompat.getSerialNo(ContextHolder.getContext()),
                        sessionID, ecuChallenge);

                // As with initiate, code 0 requires both sgwChallengeResponse and sessionID in the
                // reply.
                if (adRequestResult != null && !TextUtils.isEmpty(adRequestResult.sgwChallengeResponse)
                        && !TextUtils.isEmpty(adRequestResult.sessionID)) {
                    adRequestResult.code = 0;
                }

                Log.i("FCAAutoAuthSvc", "auto auth AD request result: " + adRequestResult);

                if (adRequestResult != null && adRequestResult.code != -1) {
                    result = adRequestResult.toString();
                } else {
                    result = new FCABaseResult(2).toString();
                }

                break;
        }

        // Runs after either branch, including the code 1 cases that break early, so each
        // successful login gets a logout. An event matching neither name leaves result empty but
        // still logs out.
        if (loginResult != null && !TextUtils.isEmpty(loginResult.IdToken)) {
            String logoutResult = logout(loginResult.IdToken);
            Log.i("FCAAutoAuthSvc", "auto auth AD request logout: " + logoutResult);
        }


        return result;
    }

    /**
     * Posts username and password as JSON to the login path and parses the reply into
     * FCALoginResult. An empty reply gives null, so callers check both for null and for an empty
     * IdToken.
     */
    public static final FCALoginResult login(String username, String password) {
        final Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        Log.i("TAG", "login: " + username);
        Log.i("TAG", "login: ******");

        String result = OkHttpHelper.build()
                .url(url(FCAAutoAuth.LOGIN_URL)).addJsonParam(params).post(true).sync();


        Log.i("TAG", "login: " + (TextUtils.isEmpty(result) ? "empty response" : "response received"));

        if (!TextUtils.isEmpty(result)) {
            return JSON.parseObject(result, new TypeReference<FCALoginResult>() {
            });
        }
        return null;
    }

    /**
     * 引导安全网关
     */
    private static final FCAADInitiateResult initiateAD(String authToken, String toolSerial,
                                                        String policyType, String vin, String ecuSN,
                                                        String ecuPKIUUID) {
        // The oemID, tool maker and tool model values are fixed constants, and the rest come from
        // the caller.
        final Map<String, String> params = new HashMap<>();
        params.put("oemID", FCAAutoAuth.PARAM_OEM_ID);
        params.put("vin", vin);
        params.put("ecuSN", ecuSN);
        params.put("ecuPKIUUID", ecuPKIUUID);
        params.put("policyType", policyType);
        params.put("toolMfgUUID", FCAAutoAuth.PARAM_TOOL_MFG_UUID_4_GW);
        params.put("toolModelUUID", FCAAutoAuth.PARAM_TOOL_MODEL_UUID_4_GW);
        params.put("toolSerial", toolSerial);

        // The raw IdToken goes into the Authorization header as is, with no scheme prefix.
        String result = OkHttpHelper.build()
                .addHeader("Authorization", authToken)
                .url(url(FCAAutoAuth.AD_INITIATE_URL))
                .addJsonParam(params)
                .post(true).sync();

        // An empty body yields null, which doProcess reports as code 2.
        if (!TextUtils.isEmpty(result)) {
            return JSON.parseObject(result, new TypeReference<FCAADInitiateResult>() {
            });
        }
        return null;
    }

    private static final FCAADRequestResult requestAD(String authToken, String toolSerial, String sessionID,
                                                      String ecuChallenge) {
        final Map<String, String> params = new HashMap<>();
        params.put("oemID", FCAAutoAuth.PARAM_OEM_ID);
        params.put("sessionID", sessionID);
        params.put("toolSerial", toolSerial);
        params.put("ecuChallenge", ecuChallenge);
        params.put("toolMfgUUID", FCAAutoAuth.PARAM_TOOL_MFG_UUID_4_GW);
        params.put("toolModelUUID", FCAAutoAuth.PARAM_TOOL_MODEL_UUID_4_GW);

        String result = OkHttpHelper.build()
                .addHeader("Authorization", authToken)
                .url(url(FCAAutoAuth.AD_REQUEST_URL))
                .addJsonParam(params)
                .post(true).sync();

        if (!TextUtils.isEmpty(result)) {
            return JSON.parseObject(result, new TypeReference<FCAADRequestResult>() {
            });
        }
        return null;
    }

    /**
     * Logout is a GET to the logout path carrying the token. Both callers only log the reply text
     * it returns.
     */
    private static final String logout(String authToken) {
        return OkHttpHelper.build()
                .addHeader("Authorization", authToken)
                .url(url(FCAAutoAuth.LOGOUT_URL))
                .get().sync();
    }

}
