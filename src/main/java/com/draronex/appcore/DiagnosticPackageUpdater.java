package com.draronex.appcore;

import com.draronex.dcloud.NetPadCloudService;
import com.draronex.dcloud.NetPadCloudUpgradeService;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudUpgradeWebServiceParameter;
import com.draronex.dcloud.models.UpdateSoftWithSecurity;
import com.draronex.settings.ApplicationSettings;

import java.util.List;

/** Asks the cloud which diagnostic packages have newer versions. */
public class DiagnosticPackageUpdater {

    /**
     * Asks the upgrade service (GetUpdateListEx, with the session's ticket and the user's culture)
     * for the packages of this device; the answer (null when the cloud cannot be reached) goes to
     * the listeners through checkDiagnosticCompleted, and a list to the updater manager.
     */
    public void checkNewVersion() {
        ApplicationContext context = ApplicationContext.getApplicationContext();
        ApplicationSettings settings = context.getEnvironmentBuilder().getEnvironment().getSettings();
        PadCloudUpgradeWebServiceParameter parameter = new PadCloudUpgradeWebServiceParameter();
        parameter.Ticket = context.getSessionManager().getSessionID();
        parameter.CultureInfo = settings.getUserProfile().getCulture();
        OperatingResult<List<UpdateSoftWithSecurity>> result = new NetPadCloudUpgradeService(settings.getModelProfile().getCloudPadServiceUri())
                .getUpdateListEx(NetPadCloudService.getRequestParameterString(parameter));
        for (IApplicationContextCallback listener : context.getApplicationContextListeners()) {
            listener.checkDiagnosticCompleted(result);
        }
        if (result != null && result.ErrorCode == 0 && result.Result != null) {
            context.getDiagnosticPackageUpdaterManager().prepare(result.Result);
        }
    }
}
