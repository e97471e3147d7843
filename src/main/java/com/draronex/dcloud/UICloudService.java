package com.draronex.dcloud;

import com.draronex.dcloud.models.AccountActivateParameter;
import com.draronex.dcloud.models.StateResult;

/**
 * The UI cloud's account activation; a success carries the device id in its data.
 */
public class UICloudService extends CloudService {

    public UICloudService(String cloudServiceUri) {
        super(cloudServiceUri);
    }

    public StateResult<String> activateAccount(AccountActivateParameter parameter) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getTestServiceUri() {
        throw new UnsupportedOperationException();
    }
}
