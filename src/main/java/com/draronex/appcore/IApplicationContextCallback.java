/*
 * Declares the events a listener registered with the application context receives, one method per
 * event. The callers in this document take the context's getApplicationContextListeners() and call
 * the matching method on each listener in turn. Those calls come from their own daemon worker
 * threads, so an implementation cannot assume it runs on the UI thread. Any method added here has
 * to be provided by every implementer.
 */
package com.draronex.appcore;

import com.draronex.appcore.app.AppDownloadAndInstallState;
import com.draronex.appcore.database.IDMMappingModel;
import com.draronex.appcore.diagnosis.DiagnosticMessage;
import com.draronex.appcore.ecudata.EcuDataLocalModel;
import com.draronex.appcore.localpack.LocalPackageManager;
import com.draronex.appcore.session.MaintainDocManager;
import com.draronex.appcore.vdi.BindResult;
import com.draronex.dcloud.models.CheckAppVersionServiceResult;
import com.draronex.dcloud.models.ECUDataListResult;
import com.draronex.dcloud.models.ListFileResult;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UIVersionModel;
import com.draronex.dcloud.models.UpdateSoftWithSecurity;
import com.draronex.dcloud.models.UserScoreResult;
import com.draronex.diagnostic.download.DownloaderBase;
import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;
import com.draronex.diagnostic.fwcom.servicedriver.ClientBaseImpl;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInstallerEventArguments;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageMenuNode;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageServiceNotification;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyClientBaseImpl;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;

import java.util.List;

/**
 * What the kernel calls back on its listeners: updater, session, diagnosis, ECU data, package
 * service, VCI channel and device events.
 */
public interface IApplicationContextCallback {

    void onBluetoothStateChanged(int state);

    void updaterStateChange(DiagnosticPackageUpdaterManager.RemotePackageState state);

    void updaterBatchStateChange(List<DiagnosticPackageUpdaterManager.RemotePackageState> list);

    void updaterStateListPrepared(List<DiagnosticPackageUpdaterManager.RemotePackageState> list);

    /**
     * AppDownloadAndInstaller calls this on its single worker thread, in order: DOWNLOADING, then
     * FAILED with 20002 or DOWNLOADED, then, when not silent, INSTALLING or FAILED with 20004.
     * Each call gets a new state object, and all listeners share that object.
     */
    void onDownloadAndInstallAppStateChanged(AppDownloadAndInstallState state);

    void onDiagnosticMessageArrived(DiagnosticMessage msg);

    void onDiagnosticUserMessageArrived(int sourceId, int messageType, byte[] buffer);

    void onECUDataListFileCompleted(StateResult<ListFileResult> result);

    void onECUDataLocalBackupsCompleted(StateResult<EcuDataLocalModel> result);

    void onECUDataUpdateNotificationCompleted(StateResult<String> result);

    void onECUDataScoreCompleted(StateResult<UserScoreResult> result);

    void onECUDataFileDownloadStateChanged(DownloaderBase downloaderBase, DownloadNotification downloadNotification);

    void onECUQCDataListFileCompleted(OperatingResult<ECUDataListResult> result);

    void onECUDataDownloadNotificationCompleted(StateResult<String> result);

    void onCallback(IDMMappingModel model);

    void onLocalPackageCopyInstallStateChanged(LocalPackageManager.LocalPackageManageEvent event);

    /**
     * ApplicationUpdater passes a null result when the network is unavailable and may pass the
     * cloud's null answer. On a successful result with a Result, NeedUpgrade has already been set
     * by comparing NewVersion numerically with the running version. isSilent is the flag given to
     * checkNewVersion.
     */
    void checkApplicationCompleted(OperatingResult<CheckAppVersionServiceResult> result, boolean isSilent);

    void checkDiagnosticCompleted(OperatingResult<List<UpdateSoftWithSecurity>> result);

    void onReportLocationCompleted(boolean state);

    void onMaintainDocPrepared(MaintainDocManager.MaintainDocEventArguments arg);

    void syncCompleted(boolean succ);

    void loginCompleted(OperatingResult<LoginServiceResult> result);

    void checkUICompleted(StateResult<UIVersionModel> uiPackage);

    void onBindVdiResult(BindResult bindResult);

    void onScreenState(int state);

    void onServiceConnected(ClientBaseImpl<?, ?> service);

    /**
     * DownloadService calls this once per listener for each notification of each download, from
     * its download worker threads. It passes its DownloadServiceClient as service and the
     * DownloadNotification as the notification. The call is skipped when there is no application
     * context.
     */
    void onServiceResult(ClientBaseImpl<?, ?> service, ServiceInvokeNotification serviceInvokeNotification);

    void onServiceDisconnected(ClientBaseImpl<?, ?> service);

    void onPMReady();

    void onPMDisconnect();

    void onPMGetPackageInfo(DiagnosticPackageInfo pkg, DiagnosticPackageServiceNotification notification);

    void onPMGetPackageTree(DiagnosticPackageMenuNode menuNode, DiagnosticPackageServiceNotification notification);

    void onPMInstallCompleted(String src, String dest, boolean overwrite, boolean ret, int ec, String r);

    void onPMUninstallCompleted(String path, boolean ret, int ec, String r);

    void onPMBatchInstallPreparing(DiagnosticPackageInstallerEventArguments event);

    void onPMBatchInstallProgress(DiagnosticPackageInstallerEventArguments event);

    void onPMBatchInstallCompleted(DiagnosticPackageInstallerEventArguments event);

    void onChannelChanged(VCIChannelImpl prev, VCIChannelImpl current);

    void onChannelOpened(VCIChannelImpl channel);

    void onChannelClosed(VCIChannelImpl channel, VCIDevice.ChannelCloseReason reason);

    void onDummyServiceConnected(DummyClientBaseImpl service);

    void onDummyServiceDisconnected(DummyClientBaseImpl service);

    void onDummyServiceResult(DummyClientBaseImpl service, ServiceInvokeNotification serviceInvokeNotification);

    void onDataStreamPageFinished();
}
