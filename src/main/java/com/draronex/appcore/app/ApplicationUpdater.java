package com.draronex.appcore.app;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.dcloud.NetPadCloudUpgradeService;
import com.draronex.dcloud.UICloudService;
import com.draronex.dcloud.models.CheckAppVersionServiceResult;
import com.draronex.dcloud.models.GetLatestProductPdfParameter;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.ProductManualResult;
import com.draronex.dcloud.models.VersionParameter;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.settings.ApplicationEnvironment;
import com.draronex.settings.ClientConfigStorage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks the cloud for a newer app version and config; reports through checkApplicationCompleted.
 */
public class ApplicationUpdater {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ApplicationUpdater");
        thread.setDaemon(true);
        return thread;
    });

    private static ApplicationEnvironment environment() {
        return ApplicationContext.getApplicationContext().getEnvironmentBuilder().getEnvironment();
    }

    /** Syncs the client configuration the cloud hands this device, in the background. */
    public void checkNewConfig() {
        worker.execute(() -> ClientConfigStorage.syncClientConfig(environment(), null));
    }

    /**
     * Asks the cloud, in the background, for the newest app version of this device; NeedUpgrade
     * says whether it is above the running version. The listeners get the answer, or null offline
     * or when the cloud did not answer.
     */
    public void checkNewVersion(boolean silent) {
        worker.execute(() -> {
            ApplicationContext kernel = ApplicationContext.getApplicationContext();
            ApplicationEnvironment environment = environment();
            OperatingResult<CheckAppVersionServiceResult> result = null;
            if (environment.isNetworkAvailable()) {
                result = new UICloudService(environment.getSettings().getModelProfile().getCloudCheckUIUri())
                        .checkAppVersion(new VersionParameter().Builder(kernel.getContext()));
                if (result != null && result.isSuccess() && result.Result != null) {
                    result.Result.NeedUpgrade =
                            MiscUtils.numericVersionCompare(result.Result.NewVersion, environment.getAppVersion()) > 0;
                }
            }
            for (IApplicationContextCallback listener : kernel.getApplicationContextListeners()) {
                listener.checkApplicationCompleted(result, silent);
            }
        });
    }

    /** The address of the newest product manual in the user's language, or null (on the calling thread). */
    public String getRemoteProductManual() {
        ApplicationEnvironment environment = environment();
        GetLatestProductPdfParameter parameter = new GetLatestProductPdfParameter();
        parameter.Ticket = ApplicationContext.getApplicationContext().getSessionManager().getSessionID();
        parameter.CultureInfo = environment.getSettings().getUserProfile().getCulture();
        OperatingResult<ProductManualResult> result = new NetPadCloudUpgradeService(
                environment.getSettings().getModelProfile().getCloudPadServiceUri()).getLatestProductPdf(parameter);
        return result != null && result.isSuccess() && result.Result != null ? result.Result.Url : null;
    }
}
