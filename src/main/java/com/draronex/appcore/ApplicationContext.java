/*
 * Keeps one process-wide kernel object, reachable through a static getter that returns whichever
 * instance was constructed most recently. Every manager is created along with the context, and its
 * getter hands back that same object each time. start and stop switch the environment's
 * package-service flag and tell the registered callbacks through onPMReady or onPMDisconnect. The
 * managers in this package reach the kernel through getApplicationContext, then walk the listener
 * list to report their results.
 */
package com.draronex.appcore;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.draronex.appcore.adas.AdasManager;
import com.draronex.appcore.app.AppDownloadAndInstaller;
import com.draronex.appcore.app.ApplicationDevice;
import com.draronex.appcore.app.ApplicationUpdater;
import com.draronex.appcore.area.AreaAllowInfoMgr;
import com.draronex.appcore.bpic.BpicManager;
import com.draronex.appcore.diagnosis.DiagnosticPackageRunner;
import com.draronex.appcore.ecudata.EcuDataManager;
import com.draronex.appcore.ibm.IBMManager;
import com.draronex.appcore.localpack.LocalPackageCache;
import com.draronex.appcore.localpack.LocalPackageManager;
import com.draronex.appcore.localvin.VINDatabaseManager;
import com.draronex.appcore.localvin.VINDatabaseUpgrader;
import com.draronex.appcore.network.NetworkInterfaceManager;
import com.draronex.appcore.report.ReportDataUploader;
import com.draronex.appcore.session.MaintainDocManager;
import com.draronex.appcore.session.SessionManager;
import com.draronex.appcore.thirdservice.ThirdServiceManager;
import com.draronex.appcore.ui.EmbededUIManager;
import com.draronex.appcore.ui.UIPackageInstaller;
import com.draronex.appcore.ui.UIPackageUpdater;
import com.draronex.appcore.vci.VCIFirmwareUpgradeManager;
import com.draronex.appcore.vdi.BoschVdiManager;
import com.draronex.appcore.vsearch.VehicleDatabaseManager;
import com.draronex.appcore.vsearch.VehicleDatabaseUpgrader;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.legacycore.LegacyVCIDetector;
import com.draronex.settings.ApplicationEnvironmentBuilder;
import com.peldatix.PositionReporter;

/**
 * The app's kernel: built once per process from the environment builder, it owns the managers it
 * hands out (each lives as long as the context) and calls back its listeners.
 */
public class ApplicationContext {

    /**
     * Null until the first constructor finishes; each new construction overwrites it.
     */
    private static ApplicationContext applicationContext;

    private final ApplicationEnvironmentBuilder environmentBuilder;
    /**
     * A copy-on-write list means each loop here walks a snapshot. A callback can therefore add or
     * remove listeners while being notified without a ConcurrentModificationException, and each
     * add or remove copies the array.
     */
    private final List<IApplicationContextCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read and written only inside the synchronized start and stop, which keeps the two
     * transitions from interleaving.
     */
    private boolean started;
    /**
     * Field initialisers run before the constructor body, so the static instance is not yet set
     * while these managers are being built. A manager constructor that called
     * getApplicationContext would get the previous instance or null.
     */
    private final SessionManager sessionManager = new SessionManager();
    private final DiagnosticPackageRunner diagnosticPackageRunner = new DiagnosticPackageRunner();
    private final DiagnosticPackageManager diagnosticPackageManager = new DiagnosticPackageManager();
    private final DiagnosticPackageUpdater diagnosticPackageUpdater = new DiagnosticPackageUpdater();
    private final DiagnosticPackageUpdaterManager diagnosticPackageUpdaterManager = new DiagnosticPackageUpdaterManager();
    private final LocalPackageCache localPackageCache = new LocalPackageCache();
    private final LocalPackageManager localPackageManager = new LocalPackageManager();
    private final DownloadService downloadService = new DownloadService();
    private final LegacyVCIDetector legacyVCIDetector = new LegacyVCIDetector();
    private final EcuDataManager ecuDataManager = new EcuDataManager();
    private final ReportDataUploader reportDataUploader = new ReportDataUploader();
    private final EmbededUIManager embededUIManager = new EmbededUIManager();
    /**
     * Assigned in the constructor rather than inline because it needs the Android Context and the
     * settings from the environment builder.
     */
    private final UIPackageInstaller uiPackageInstaller;
    private final UIPackageUpdater uiPackageUpdater = new UIPackageUpdater();
    private final ApplicationUpdater applicationUpdater = new ApplicationUpdater();
    private final AppDownloadAndInstaller appDownloadAndInstaller = new AppDownloadAndInstaller();
    private final ApplicationDevice applicationDevice = new ApplicationDevice();
    private final VINDatabaseManager vinDatabaseManager = new VINDatabaseManager();
    private final VINDatabaseUpgrader vinDatabaseUpgrader = new VINDatabaseUpgrader();
    private final VehicleDatabaseManager vehicleDatabaseManager = new VehicleDatabaseManager();
    private final VehicleDatabaseUpgrader vehicleDatabaseUpgrader = new VehicleDatabaseUpgrader();
    private final VCIFirmwareUpgradeManager vciFirmwareUpgradeManager = new VCIFirmwareUpgradeManager();
    private final ThirdServiceManager thirdServiceManager = new ThirdServiceManager();
    private final AdasManager adasManager = new AdasManager();
    private final NetworkInterfaceManager networkInterfaceManager = new NetworkInterfaceManager();
    private final MaintainDocManager maintainDocManager = new MaintainDocManager();
    private final IBMManager ibmManager = new IBMManager();
    private final BpicManager bpicManager = new BpicManager();
    private final BoschVdiManager boschVdiManager = new BoschVdiManager();
    private final AreaAllowInfoMgr areaAllowInfoMgr = new AreaAllowInfoMgr();

    /** The context built last is the process-wide one. */
    public ApplicationContext(ApplicationEnvironmentBuilder environmentBuilder) {
        this.environmentBuilder = environmentBuilder;
        // Relies on ContextHolder already holding a Context and on the builder's environment
        // already having settings.
        this.uiPackageInstaller = new UIPackageInstaller(getContext(), environmentBuilder.getEnvironment().getSettings());
        // Runs last, so the static getter never returns a half-built instance from this thread. An
        // earlier instance keeps working but is no longer returned.
        applicationContext = this;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Starts the kernel once (a second call while started does nothing): the package service
     * becomes available and the listeners hear onPMReady.
     */
    public synchronized void start() {
        // Repeated calls while started do nothing, so listeners hear onPMReady once per start.
        // After stop, start runs again.
        if (started) {
            return;
        }
        started = true;
        // The flag is set before the listeners are notified, so a listener that checks the
        // environment in onPMReady already sees the service as available.
        environmentBuilder.getEnvironment().setDpackServiceAvailable(true);
        for (IApplicationContextCallback listener : listeners) {
            listener.onPMReady();
        }
    }

    /**
     * Mirrors start: does nothing unless started, and clears the service flag before
     * onPMDisconnect, so listeners see the service as already gone.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        environmentBuilder.getEnvironment().setDpackServiceAvailable(false);
        for (IApplicationContextCallback listener : listeners) {
            listener.onPMDisconnect();
        }
    }

    /**
     * Null and already-registered listeners (compared with equals) are ignored, so each listener
     * hears every event once.
     */
    public void addApplicationContextListener(IApplicationContextCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeApplicationContextListener(IApplicationContextCallback listener) {
        // Removing a listener that is absent or null leaves the list unchanged.
        listeners.remove(listener);
    }

    /** The listeners the managers call back (a snapshot-safe list). */
    public List<IApplicationContextCallback> getApplicationContextListeners() {
        // Returns the live list itself, not a copy, so listeners registered later show up the next
        // time a manager walks it.
        return listeners;
    }

    public Context getContext() {
        // The Context is not cached; every call reads whatever ContextHolder holds at that moment.
        return ContextHolder.getContext();
    }

    public ApplicationEnvironmentBuilder getEnvironmentBuilder() {
        return environmentBuilder;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public DiagnosticPackageRunner getDiagnosticPackageRunner() {
        return diagnosticPackageRunner;
    }

    public DiagnosticPackageManager getDiagnosticPackageManager() {
        return diagnosticPackageManager;
    }

    public DiagnosticPackageUpdater getDiagnosticPackageUpdater() {
        return diagnosticPackageUpdater;
    }

    public DiagnosticPackageUpdaterManager getDiagnosticPackageUpdaterManager() {
        return diagnosticPackageUpdaterManager;
    }

    public LocalPackageCache getLocalPackageCache() {
        return localPackageCache;
    }

    public LocalPackageManager getLocalPackageManager() {
        return localPackageManager;
    }

    public DownloadService getDownloadService() {
        return downloadService;
    }

    public LegacyVCIDetector getLegacyVCIDetector() {
        return legacyVCIDetector;
    }

    public EcuDataManager getEcuDataManager() {
        return ecuDataManager;
    }

    public ReportDataUploader getReportDataUploader() {
        return reportDataUploader;
    }

    public EmbededUIManager getEmbededUIManager() {
        return embededUIManager;
    }

    public UIPackageInstaller getUiPackageInstaller() {
        return uiPackageInstaller;
    }

    public UIPackageUpdater getUiPackageUpdater() {
        return uiPackageUpdater;
    }

    public ApplicationUpdater getApplicationUpdater() {
        return applicationUpdater;
    }

    public AppDownloadAndInstaller getAppDownloadAndInstaller() {
        return appDownloadAndInstaller;
    }

    public ApplicationDevice getApplicationDevice() {
        return applicationDevice;
    }

    public VINDatabaseManager getVinDatabaseManager() {
        return vinDatabaseManager;
    }

    public VINDatabaseUpgrader getVinDatabaseUpgrader() {
        return vinDatabaseUpgrader;
    }

    public VehicleDatabaseManager getVehicleDatabaseManager() {
        return vehicleDatabaseManager;
    }

    public VehicleDatabaseUpgrader getVehicleDatabaseUpgrader() {
        return vehicleDatabaseUpgrader;
    }

    public VCIFirmwareUpgradeManager getVciFirmwareUpgradeManager() {
        return vciFirmwareUpgradeManager;
    }

    public ThirdServiceManager getThirdServiceManager() {
        return thirdServiceManager;
    }

    public AdasManager getAdasManager() {
        return adasManager;
    }

    public NetworkInterfaceManager getNetworkInterfaceManager() {
        return networkInterfaceManager;
    }

    public MaintainDocManager getMaintainDocManager() {
        return maintainDocManager;
    }

    public PositionReporter getLocationReporter() {
        // Not kept as a field like the managers; it is looked up through getInstance with the
        // current Context on each call.
        return PositionReporter.getInstance(getContext());
    }

    public IBMManager getIBMManager() {
        return ibmManager;
    }

    public BpicManager getBpicManager() {
        return bpicManager;
    }

    public BoschVdiManager getBoschVdiManager() {
        return boschVdiManager;
    }

    public AreaAllowInfoMgr getAreaAllowInfoMgr() {
        return areaAllowInfoMgr;
    }
}
