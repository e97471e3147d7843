/*
 * Holds the constants shared by the AutoAuth client: the service and invoke names, endpoint paths,
 * fixed request values and a log tag.
 */
package com.draronex.dcloud.oem.fca;

public class FCAAutoAuth {

    // Service
    public static final String SERVICE_FCA_AUTO_AUTH = "FCAAutoAuth";
    // Invoke
    public static final String INVOKE_FCA_AUTO_AUTH_AD_INITIATE = "ADInitiate";
    /**
     * FCAAutoAuthSvc.doProcess switches on these two invoke names to choose between AD initiate
     * and AD request.
     */
    public static final String INVOKE_FCA_AUTO_AUTH_AD_REQUEST = "ADRequest";

    /**
     * Every endpoint below is a path under the AutoAuth service URI of the model profile
     * (ModelProfile.getFcaAutoAuthUri), ending in "/".
     */
    public static final String LOGIN_URL = "/login/";

    public static final String LOGOUT_URL = "/logout/";
    public static final String REFRESH_TOKEN_URL = "/refresh/";
    public static final String AD_REQUEST_URL = "/ADrequest/";
    public static final String AD_INITIATE_URL = "/ADinitiate/";
    /**
     * Sent as oemID in both gateway requests. PARAM_POLICY_TYPE is the default policyType when a
     * request gives none.
     */
    public static final String PARAM_OEM_ID = "FCA";
    public static final String PARAM_POLICY_TYPE = "FCA";
    public static final String PARAM_TOOL_MFG_UUID_4_GW = "YOUR_TOOL_MFG_UUID";
    public static final String PARAM_TOOL_MODEL_UUID_4_GW = "YOUR_TOOL_MODEL_UUID";

    public static final String TAG = "==FCAAutoAuth==";
}
