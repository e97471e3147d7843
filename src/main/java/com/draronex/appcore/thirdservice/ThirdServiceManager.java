package com.draronex.appcore.thirdservice;

import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.ThirdActivateAccountParameter;
import com.draronex.dcloud.models.ThirdActivateAccountServiceResult;

/** Activation of third-party accounts (a licence check) and the stored activation. */
public class ThirdServiceManager {

    public OperatingResult<ThirdActivateAccountServiceResult> activateThird(ThirdActivateAccountParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public void saveThirdActivateCfg(ThirdActivateAccountParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public boolean isActivateThird() {
        throw new UnsupportedOperationException();
    }
}
