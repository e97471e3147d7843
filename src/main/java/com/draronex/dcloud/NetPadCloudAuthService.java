/*
 * Each method sends one named PadCloud method and a parameter object to the inherited doInvoke,
 * together with a fastjson TypeReference. doInvoke returns an OperatingResult typed by that
 * reference, and every call here passes 0 and 0 as its last two arguments. The class keeps no
 * fields besides its log tag. backupFileEntry2OSS is the only two-step call: it asks the service
 * for an OSS authorization, then posts the local file straight to the granted URL with the granted
 * headers.
 */
package com.draronex.dcloud;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.AccountRegisterResult;
import com.draronex.dcloud.models.ActivateParameter;
import com.draronex.dcloud.models.ActivateServiceResult;
import com.draronex.dcloud.models.ActivateSubscriptionServiceParameter;
import com.draronex.dcloud.models.ActivateSubscriptionServiceResult;
import com.draronex.dcloud.models.AdasActivateParameter;
import com.draronex.dcloud.models.AdasActivateServiceResult;
import com.draronex.dcloud.models.AreaAllowInfoServiceResult;
import com.draronex.dcloud.models.BooleanServiceResult;
import com.draronex.dcloud.models.CallServiceParameter;
import com.draronex.dcloud.models.ECUDataListResult;
import com.draronex.dcloud.models.EmailCheckParmeter;
import com.draronex.dcloud.models.FeedBackParameter;
import com.draronex.dcloud.models.FeedBackResult;
import com.draronex.dcloud.models.LingPaoCertificateResult;
import com.draronex.dcloud.models.ListQCFileParameter;
import com.draronex.dcloud.models.LoginParameter;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.MaintainDoc;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudWebServiceParameter;
import com.draronex.dcloud.models.PhoneCheckCodeParameter;
import com.draronex.dcloud.models.RegisterParameter;
import com.draronex.dcloud.models.ReportVINServiceParameter;
import com.draronex.dcloud.models.SendCheckCodeParameter;
import com.draronex.dcloud.models.SendCheckCodeResult;
import com.draronex.dcloud.models.ThirdActivateAccountParameter;
import com.draronex.dcloud.models.ThirdActivateAccountServiceResult;
import com.draronex.dcloud.models.ValidateContactWayParameter;
import com.draronex.dcloud.parameter.GetOSSAuthorizeParameter;
import com.draronex.dcloud.parameter.SessionParameter;
import com.draronex.dcloud.parameter.UsedChannelBizParameter;
import com.draronex.dcloud.result.CheckUsedChannelResult;
import com.draronex.dcloud.result.GetOSSAuthorizeResult;
import com.draronex.diagnostic.fwcom.net.OkHttpHelper;
import com.draronex.diagnostic.fwcom.net.TimeoutType;

import java.util.List;

/**
 * The PadCloud account service (encrypted form posts, see NetPadCloudService): sign-in, check codes, contact validation, feedback, activation,
 * subscriptions, registration, used channel, service calls and OSS backups; third-party and ADAS
 * activation, the area's allowance, maintenance documents and the QC device's ECU data list.
 */
public class NetPadCloudAuthService extends NetPadCloudService {
    private static final String TAG = "NetPadCloudAuthService";

    /**
     * The base URI is handed to NetPadCloudService unchanged; this class adds nothing to it.
     */
    public NetPadCloudAuthService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    /**
     * The TypeReference is an anonymous subclass so that the full generic type
     * OperatingResult<Boolean> survives erasure and fastjson can build the Boolean result.
     */
    public OperatingResult<Boolean> SendPhoneCheckCode(PhoneCheckCodeParameter parameter) {
        return doInvoke("SendPhoneCheckCode", parameter, new TypeReference<OperatingResult<Boolean>>() {}, 0, 0);
    }

    /**
     * The same shape as SendPhoneCheckCode, but the request goes to SendEmailCheckCode with an
     * e-mail parameter.
     */
    public OperatingResult<Boolean> SendEmailCheckCode(EmailCheckParmeter parameter) {
        return doInvoke("SendEmailCheckCode", parameter, new TypeReference<OperatingResult<Boolean>>() {}, 0, 0);
    }

    public OperatingResult<Boolean> ValidateContactWay(ValidateContactWayParameter parameter) {
        return doInvoke("ValidateContactWay", parameter, new TypeReference<OperatingResult<Boolean>>() {}, 0, 0);
    }

    public OperatingResult<FeedBackResult> feedbackCommit(FeedBackParameter parameter) {
        return doInvoke("FeedbackCommit", parameter, new TypeReference<OperatingResult<FeedBackResult>>() {}, 0, 0);
    }

    public OperatingResult<ActivateServiceResult> activateAccount(ActivateParameter parameter) {
        return doInvoke("ActivateAccount", parameter, new TypeReference<OperatingResult<ActivateServiceResult>>() {}, 0, 0);
    }

    public OperatingResult<ActivateSubscriptionServiceResult> activateSubscriptionService(
            ActivateSubscriptionServiceParameter parameter) {
        return doInvoke("ActivateSubscriptionService", parameter,
                new TypeReference<OperatingResult<ActivateSubscriptionServiceResult>>() {}, 0, 0);
    }

    public OperatingResult<SendCheckCodeResult> sendCheckCode(SendCheckCodeParameter parameter) {
        return doInvoke("SendCheckCode", parameter, new TypeReference<OperatingResult<SendCheckCodeResult>>() {}, 0, 0);
    }

    public OperatingResult<AccountRegisterResult> registerAccount(RegisterParameter parameter) {
        return doInvoke("RegisterAccount", parameter, new TypeReference<OperatingResult<AccountRegisterResult>>() {}, 0, 0);
    }

    /**
     * A fresh UsedChannelBizParameter made with no channel name is sent, whereas the change and
     * acknowledge calls below build it from channelName.
     */
    public OperatingResult<CheckUsedChannelResult> checkUsedChannel() {
        return doInvoke("CheckUsedChannel", new UsedChannelBizParameter(),
                new TypeReference<OperatingResult<CheckUsedChannelResult>>() {}, 0, 0);
    }

    /**
     * ChangeUsedChannel and AckChangeUsedChannel build the same parameter from channelName and
     * differ only in the service method; both read a BooleanServiceResult.
     */
    public OperatingResult<BooleanServiceResult> changeUsedChannel(String channelHost, String channelName) {
        return doInvoke("ChangeUsedChannel", new UsedChannelBizParameter(channelName),
                new TypeReference<OperatingResult<BooleanServiceResult>>() {}, 0, 0);
    }

    public OperatingResult<BooleanServiceResult> ackChangeUsedChannel(String channelHost, String channelName) {
        return doInvoke("AckChangeUsedChannel", new UsedChannelBizParameter(channelName),
                new TypeReference<OperatingResult<BooleanServiceResult>>() {}, 0, 0);
    }

    /**
     * This is a generic pass-through: the caller's TypeReference decides the Result type. The
     * caller must create it as an anonymous subclass, e.g. new
     * TypeReference<OperatingResult<String>>() {}, for the type argument to reach fastjson.
     */
    public <T> OperatingResult<T> CallService(CallServiceParameter parameter,
                                              TypeReference<OperatingResult<T>> typeReference) {
        return doInvoke("CallService", parameter, typeReference, 0, 0);
    }

    /**
     * The same as CallService, but it goes to the OnlineSCallService method.
     */
    public <T> OperatingResult<T> OnlineSCallService(CallServiceParameter parameter,
                                                     TypeReference<OperatingResult<T>> typeReference) {
        return doInvoke("OnlineSCallService", parameter, typeReference, 0, 0);
    }

    /**
     * Uploads a file to OSS under an authorization the service grants, and returns the file
     * resource id.
     */
    public String backupFileEntry2OSS(GetOSSAuthorizeParameter parameter) {
        // In the first step, the authorization's Result must supply the upload URL; it also gives
        // the headers and the OSSFilePath used below.
        OperatingResult<GetOSSAuthorizeResult> authorize = doInvoke("GetOSSAuthorize", parameter,
                new TypeReference<OperatingResult<GetOSSAuthorizeResult>>() {}, 0, 0);
        // With no answer, isSuccess false, no Result or an empty Url, this logs the requested
        // OSSFilePath and returns null without reading the local file.
        if (authorize == null || !authorize.isSuccess() || authorize.Result == null
                || TextUtils.isEmpty(authorize.Result.Url)) {
            Log.w(TAG, "no OSS authorization for " + parameter.OSSFilePath);
            return null;
        }
        // The second step posts to the OSS URL from the authorization, not to the PadCloud
        // service. It sends the authorization's headers, puts the file at LocalFilePath in the
        // "file" field, and uses the T30S timeout.
        boolean uploaded = OkHttpHelper.build(TimeoutType.T30S)
                .url(authorize.Result.Url)
                .addHeaders(authorize.Result.getHeaders())
                .addFileParam("file", parameter.LocalFilePath)
                .postOssFile();
        // The id returned is the authorization's OSSFilePath, not the one in the parameter; null
        // when postOssFile reports failure.
        return uploaded ? authorize.Result.OSSFilePath : null;
    }

    /** The sign-in: a session for the device's account. */
    public OperatingResult<LoginServiceResult> login(LoginParameter parameter) {
        // The answer is read as a LoginServiceResult; doInvoke decides what a failed call returns.
        return doInvoke("Login", parameter, new TypeReference<OperatingResult<LoginServiceResult>>() {}, 0, 0);
    }

    /** Activates a third-party account (a licence) on this device. */
    public OperatingResult<ThirdActivateAccountServiceResult> activateThird(ThirdActivateAccountParameter parameter) {
        return doInvoke("ThirdActivateAccount", parameter,
                new TypeReference<OperatingResult<ThirdActivateAccountServiceResult>>() {}, 0, 0);
    }

    /** The LingPao (TDS810) certificate and its password for the session's device (a licence). */
    public OperatingResult<LingPaoCertificateResult> getLingPaoCertificate(SessionParameter parameter) {
        // SessionParameter, not PadCloudWebServiceParameter, is the request type here, so the call
        // is made with session data.
        return doInvoke("GetLingPaoCertificate", parameter, new TypeReference<OperatingResult<LingPaoCertificateResult>>() {}, 0, 0);
    }

    /** Activates an ADAS calibration kit (a licence) for this device. */
    public OperatingResult<AdasActivateServiceResult> activateAdas(AdasActivateParameter parameter) {
        return doInvoke("AdasActivate", parameter, new TypeReference<OperatingResult<AdasActivateServiceResult>>() {}, 0, 0);
    }

    /** What the account's area is allowed to use. */
    public OperatingResult<AreaAllowInfoServiceResult> getAreaAllowInfo(PadCloudWebServiceParameter parameter) {
        return doInvoke("GetAreaAllowInfo", parameter, new TypeReference<OperatingResult<AreaAllowInfoServiceResult>>() {}, 0, 0);
    }

    /** The maintenance documents the cloud offers the account. */
    public OperatingResult<List<MaintainDoc>> getMaintainDoc(PadCloudWebServiceParameter parameter) {
        // The List<MaintainDoc> type argument lets fastjson build MaintainDoc elements rather than
        // plain JSON objects.
        return doInvoke("GetMaintainDoc", parameter, new TypeReference<OperatingResult<List<MaintainDoc>>>() {}, 0, 0);
    }

    /** The ECU data files the cloud lists for a QC device. */
    public OperatingResult<ECUDataListResult> listQCFile(ListQCFileParameter parameter) {
        // The service method is GetECUDataList; the Java name listQCFile is not what is sent.
        return doInvoke("GetECUDataList", parameter, new TypeReference<OperatingResult<ECUDataListResult>>() {}, 0, 0);
    }

    /** Reports a VIN read on this device. */
    public OperatingResult<BooleanServiceResult> reportVIN(ReportVINServiceParameter parameter) {
        // ReportVIN answers a BooleanServiceResult, like the used-channel changes.
        return doInvoke("ReportVIN", parameter, new TypeReference<OperatingResult<BooleanServiceResult>>() {}, 0, 0);
    }
}
