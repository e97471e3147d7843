package com.draronex.dcloud;

import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.models.AccountRegisterResult;
import com.draronex.dcloud.models.ActivateParameter;
import com.draronex.dcloud.models.ActivateServiceResult;
import com.draronex.dcloud.models.ActivateSubscriptionServiceParameter;
import com.draronex.dcloud.models.ActivateSubscriptionServiceResult;
import com.draronex.dcloud.models.BooleanServiceResult;
import com.draronex.dcloud.models.CallServiceParameter;
import com.draronex.dcloud.models.EmailCheckParmeter;
import com.draronex.dcloud.models.FeedBackParameter;
import com.draronex.dcloud.models.FeedBackResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PhoneCheckCodeParameter;
import com.draronex.dcloud.models.RegisterParameter;
import com.draronex.dcloud.models.SendCheckCodeParameter;
import com.draronex.dcloud.models.SendCheckCodeResult;
import com.draronex.dcloud.models.ValidateContactWayParameter;
import com.draronex.dcloud.parameter.GetOSSAuthorizeParameter;
import com.draronex.dcloud.result.CheckUsedChannelResult;

/**
 * The PadCloud account service: check codes, contact validation, feedback, activation,
 * subscriptions, registration, used channel, service calls and OSS backups.
 */
public class NetPadCloudAuthService extends NetPadCloudService {

    public NetPadCloudAuthService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    public OperatingResult<Boolean> SendPhoneCheckCode(PhoneCheckCodeParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<Boolean> SendEmailCheckCode(EmailCheckParmeter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<Boolean> ValidateContactWay(ValidateContactWayParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<FeedBackResult> feedbackCommit(FeedBackParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<ActivateServiceResult> activateAccount(ActivateParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<ActivateSubscriptionServiceResult> activateSubscriptionService(
            ActivateSubscriptionServiceParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<SendCheckCodeResult> sendCheckCode(SendCheckCodeParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<AccountRegisterResult> registerAccount(RegisterParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<CheckUsedChannelResult> checkUsedChannel() {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<BooleanServiceResult> changeUsedChannel(String channelHost, String channelName) {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<BooleanServiceResult> ackChangeUsedChannel(String channelHost, String channelName) {
        throw new UnsupportedOperationException();
    }

    public <T> OperatingResult<T> CallService(CallServiceParameter parameter,
                                              TypeReference<OperatingResult<T>> typeReference) {
        throw new UnsupportedOperationException();
    }

    public <T> OperatingResult<T> OnlineSCallService(CallServiceParameter parameter,
                                                     TypeReference<OperatingResult<T>> typeReference) {
        throw new UnsupportedOperationException();
    }

    /**
     * Uploads a file to OSS under an authorization the service grants, and returns the file
     * resource id.
     */
    public String backupFileEntry2OSS(GetOSSAuthorizeParameter parameter) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTestServiceUri() {
        throw new UnsupportedOperationException();
    }
}
