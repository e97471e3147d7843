package com.draronex.appcore.adas;

import com.draronex.dcloud.models.AdasActivateParameter;
import com.draronex.dcloud.models.AdasActivateServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.settings.AdasProfile;

/** ADAS activation (a licence check) and its stored profile. */
public class AdasManager {

    public AdasProfile getAdasActivationStatus() {
        throw new UnsupportedOperationException();
    }

    public OperatingResult<AdasActivateServiceResult> activateAdas(AdasActivateParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public void saveAdasCfg(AdasProfile profile) {
        throw new UnsupportedOperationException();
    }
}
