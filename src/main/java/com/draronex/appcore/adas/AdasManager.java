package com.draronex.appcore.adas;

import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.AdasActivateParameter;
import com.draronex.dcloud.models.AdasActivateServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.settings.AdasProfile;
import com.draronex.settings.AdasProfileStorage;
import com.draronex.settings.ApplicationEnvironment;

/** ADAS activation (a licence check by the cloud) and its stored profile. */
public class AdasManager {

    /** The stored activation; a profile that is not activated when none was confirmed. */
    public AdasProfile getAdasActivationStatus() {
        AdasProfile profile = AdasProfileStorage.loadAdasProfile();
        return profile != null ? profile : new AdasProfile();
    }

    /** The cloud's answer, or null offline or when it cannot be reached. */
    public OperatingResult<AdasActivateServiceResult> activateAdas(AdasActivateParameter parameter) {
        ApplicationEnvironment environment = ApplicationContext.getApplicationContext().getEnvironmentBuilder().getEnvironment();
        if (!environment.isNetworkAvailable()) {
            return null;
        }
        return new NetPadCloudAuthService(environment.getSettings().getModelProfile().getCloudPadServiceUri())
                .activateAdas(parameter);
    }

    public void saveAdasCfg(AdasProfile profile) {
        AdasProfileStorage.saveAdasProfile(profile);
    }
}
