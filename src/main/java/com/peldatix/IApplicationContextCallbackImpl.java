/*
 * Turns callbacks from the diagnostic application core into JavascriptEvent objects and sends them
 * to the Cordova web page. Each event gets a code, a source and data, is serialized, and goes
 * through retResult to the stored eventCallbackContext with keepCallback true, so one JavaScript
 * callback receives a stream of events; with no context set, the event is dropped. Some callbacks
 * also act: diagnostic start and end post messages to the main thread handler, operating records
 * are uploaded and merged into a local JSON list, and UI checks may release the embedded UI or
 * download a new one on the Cordova thread pool. That download thread blocks on the static
 * downloadUIPackageSyncObject until onServiceResult signals it with the download's error code.
 * checkUICompleted reads bootMode, and saveRecord reads the package name and version, so their
 * setters should run before these callbacks arrive.
 */
package com.peldatix;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.orhanobut.logger.Logger;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.DiagnosticPackageUpdaterManager;
import com.draronex.appcore.app.AppDownloadAndInstallState;
import com.draronex.appcore.database.IDMMappingModel;
import com.draronex.appcore.datastreamplay.DataStreamPlayerNotification;
import com.draronex.appcore.diagnosis.DiagnosticMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.VinDetailMessage;
import com.draronex.appcore.ecudata.EcuDataLocalModel;
import com.draronex.appcore.ibm.IDMModel;
import com.draronex.appcore.localpack.LocalPackageManager;
import com.draronex.appcore.localvin.VINUploader;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.appcore.session.MaintainDocManager;
import com.draronex.appcore.ui.UIPackageInstaller;
import com.draronex.appcore.vdi.BindResult;
import com.draronex.dcloud.models.CheckAppVersionServiceResult;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.dcloud.models.ECUDataListResult;
import com.draronex.dcloud.models.ListFileResult;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UIVersionModel;
import com.draronex.dcloud.models.UpdateSoftWithSecurity;
import com.draronex.dcloud.models.UserScoreResult;
import com.draronex.diagnostic.davm.NativeMessage;
import com.draronex.diagnostic.download.DownloaderBase;
import com.draronex.diagnostic.download.standalone.IDownloadTaskListener;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.ServiceInvokeNotification;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.SyncObject;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.servicedriver.ClientBaseImpl;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInstallerEventArguments;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageMenuNode;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageServiceNotification;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyClientBaseImpl;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;
import com.draronex.diagnostic.fwcom.wifi.WifiInformation;
import com.draronex.legacycore.SharedMessage;
import com.draronex.legacycore.UsbDeviceManager;
import com.draronex.settings.UIPackage;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;

/**
 * One instance serves as the listener for many core services and owns the single callback context
 * that every event below is sent through; most handlers only build a payload and call retResult.
 */
public class IApplicationContextCallbackImpl implements IDiagnosticApplicationPlugin, IDownloadTaskListener {

    /**
     * Passed to Cordova in startActivityForResult, so activity results come back to this plugin,
     * and registered with MainActivity in the constructor.
     */
    private DiagnosticApplicationPlugin plugin;
    private final CordovaInterface myCordova;
    private final MainThreadHandler mainThreadHandler;
    private final ApplicationContext applicationContext;
    /**
     * May be null; retResult then drops every event, and several handlers return early on null
     * before building anything.
     */
    private CallbackContext eventCallbackContext;
    /**
     * The value 1 forces checkUICompleted to download and install the remote UI even when a newer
     * one is recorded; any other value leaves the decision to the version comparison.
     */
    private int bootMode = 0;
    /**
     * Copied into every operating record that saveRecord stores; remains null until
     * setDiagnosePackageVersion is called.
     */
    private String diagnosePackageVersion;
    /**
     * Copied into every operating record that saveRecord stores; remains null until
     * setDiagnosePackageName is called.
     */
    private String diagnosePackageName;

    // 这个实例只负责下载UI
    private static final SyncObject downloadUIPackageSyncObject = new SyncObject();

    /**
     * The Cordova activity must be a MainActivity, because the constructor casts it twice: once to
     * register the plugin and once to obtain the handler that later receives the screen messages.
     */
    public IApplicationContextCallbackImpl(DiagnosticApplicationPlugin plugin,final ApplicationContext applicationContext, CallbackContext eventCallbackContext,CordovaInterface myCordova) {
        this.plugin = plugin;
        this.applicationContext = applicationContext;
        this.eventCallbackContext = eventCallbackContext;
        ((MainActivity)myCordova.getActivity()).setApplicationPlugin(plugin);
        this.myCordova = myCordova;
        this.mainThreadHandler = ((MainActivity)myCordova.getActivity()).getMainThreadHandler();
    }

    /**
     * Replaces the target of all later events; passing null silences every event without
     * unregistering any listener.
     */
    public void setEventCallbackContext(CallbackContext eventCallbackContext)
    {
        this.eventCallbackContext = eventCallbackContext;
    }
    public void setBootMode(int bootMode){
        this.bootMode = bootMode;
    }

    public void setDiagnosePackageVersion(String version){
        this.diagnosePackageVersion = version;
    }

    public void setDiagnosePackageName(String name){
        this.diagnosePackageName = name;
    }

    /**
     * The raw state integer is forwarded unchanged; this event is serialized with toString, while
     * the updater events below use toStringJson.
     */
    @Override
    public void onBluetoothStateChanged(int state){
        JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setFrom("BluetoothWatcher");
        event.setData(state);
        event.setCode("BLUETOOTH_STATE");
        retResult(event.toString(), true);
    }

    /****************l包更新事件方法************* begin **************/

    // 某个远程诊断包的状态改变
    @Override
    public void updaterStateChange(DiagnosticPackageUpdaterManager.RemotePackageState state){
        // With no callback context there is nowhere to deliver the event, so the handler skips the
        // serialization work.
        if (eventCallbackContext == null) return;

        // A null state is still reported, with null data, rather than being skipped.
        String stateString = state == null ? null : state.toJsonString();
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("UPGRADE_STATE_CHANGE");
        event.setData(stateString);
        event.setFrom("DiagnosticPackageUpdaterManager");
        retResult(event.toStringJson(), true);
    }

    // 多个远程诊断包的状态改变
    @Override
    public void updaterBatchStateChange(List<DiagnosticPackageUpdaterManager.RemotePackageState> list){
        if (eventCallbackContext == null) return;

        // The whole list is serialized to one JSON array string, which travels as the string data
        // of a single event.
        String stateString = DiagnosticPackageUpdaterManager.RemotePackageState.toArrayString(list);
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("UPGRADE_STATES_CHANGE");
        event.setData(stateString);
        event.setFrom("DiagnosticPackageUpdaterManager");
        retResult(event.toStringJson(), true);
    }

    // 远程诊断包列表准备完毕
    @Override
    public void updaterStateListPrepared(List<DiagnosticPackageUpdaterManager.RemotePackageState> list){
        if (eventCallbackContext == null) return;

        // Same payload shape as the batch change above; only the event code tells the page that
        // the list is complete.
        String stateString = DiagnosticPackageUpdaterManager.RemotePackageState.toArrayString(list);
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("UPGRADE_LIST_PREPARED");
        event.setData(stateString);
        event.setFrom("DiagnosticPackageUpdaterManager");
        retResult(event.toStringJson(), true);
    }
    /**
     * 安卓应用状态更新 升级事件实现方法
     */
    @Override
    public void onDownloadAndInstallAppStateChanged(AppDownloadAndInstallState state){

        // Only the DOWNLOADED state is forwarded, so start and progress states of the app download
        // never reach the page; the state object and its state string must be non-null.
        if(state.getState().equals("DOWNLOADED")){
            // For one application model the new-version event is suppressed entirely, even when a
            // download has finished.
            if(DeviceCompat.getApplicationModel(applicationContext.getContext()).equals("XTOOLANYSCAN")) return;//XTOOLANYSCAN不展示升级信息
            JavascriptEvent<AppDownloadAndInstallState> event = new JavascriptEvent<>();
            event.setFrom("AppDownloadAndInstaller");
            event.setData(state);
            event.setCode("NEW_APP_PREPARED");
            retResult(event.toString(), true);
        }
    }

    /**
     * Davm状态信息
     */
    @Override
    public void onDiagnosticMessageArrived(DiagnosticMessage msg) {
        // Assigned only after the switch, because the operating-record case returns before any
        // event is built.
        JavascriptEvent<DiagnosticMessage> event;
        // msg must be non-null. PT_START and PT_END post SCREEN_ON and SCREEN_OFF to the main
        // thread, and PT_IDM selects an IBM URI. All three are still forwarded below.
        switch (msg.getCode()) {
            case SharedMessage.PT_START:
                Logger.i(">>      -诊断-流程-开始-     <<");
                Message message = mainThreadHandler.obtainMessage(MainThreadHandler.SCREEN_ON);
                mainThreadHandler.sendMessage(message);
                break;
            case SharedMessage.PT_END:
                Logger.i(">>      -诊断-流程-结束-     <<");
                message = mainThreadHandler.obtainMessage(MainThreadHandler.SCREEN_OFF);
                mainThreadHandler.sendMessage(message);
                break;
            case SharedMessage.PT_IDM:
                // The message body itself is handed to the IBM manager as the URI to select.
                applicationContext.getIBMManager().selectIBMURI(msg.getBody());
                break;
            case SharedMessage.PT_OPERATING_RECORD:
                // An operating record is stored and, unlike the other codes, is not forwarded to
                // JavaScript.
                saveRecord(msg);
                return;
            default:
                break;
        }

        event = new JavascriptEvent<>();
        event.setCode("DIAGNOSTIC_DATA");
        event.setData(msg);
        event.setFrom("Davm");
        // Serialized with valueFilter instead of toString, so string fields carrying doubled
        // escape sequences are collapsed before the message reaches JavaScript.
        retResult (JSON.toJSONString(event, valueFilter), true);
    }

    /**
     * 诊断用户命令
     * @param sourceId
     * @param messageType
     * @param buffer
     */
    @Override
    public void onDiagnosticUserMessageArrived(int sourceId, int messageType, byte[] buffer) {

        // Shared by the three cases that decode text; each resets it to an empty string before
        // decoding.
        String strMessage;
        // The path, VIN end and VIN detail messages decode the buffer as UTF-8. A null buffer
        // throws inside the try and leaves an empty string. Unknown types are ignored.
        switch (messageType) {
            case NativeMessage.LEGACY_MESSAGE_CODE_USER_DIAGNOSTIC_PATH:
                strMessage = "";
                try {
                    strMessage = new String(buffer, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                processDiagnosticUserMessageForDiagnosticPath(strMessage);
                break;

            case NativeMessage.LEGACY_MESSAGE_CODE_USER_VIN_SCAN_BEGIN:
                processDiagnosticUserMessageForScanningVinBegin();
                break;

            case NativeMessage.LEGACY_MESSAGE_CODE_USER_VIN_SCAN_END:
                // The package runner is force-stopped before the scanned VIN is reported, so the
                // page gets the result after the run has ended.
                applicationContext.getDiagnosticPackageRunner().forceStop();

                strMessage = "";
                try {
                    strMessage = new String(buffer, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                processDiagnosticUserMessageForScanningVinEnd(strMessage);
                break;

            case NativeMessage.LEGACY_MESSAGE_CODE_USER_VIN_DETAIL:
                strMessage = "";
                try {
                    strMessage = new String(buffer, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                processDiagnosticUserMessageForVinDetail(strMessage);
                break;

            case NativeMessage.LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE:
                // Reads the item number from the first byte and the pass flag from the second byte
                // equal to 1, so the buffer must hold at least two bytes.
                processDiagnosticUserMessageForSelfTestResult(buffer[0], buffer[1] == 1);
                break;

            case NativeMessage.LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE_NEW:
                // Decoded with the platform default charset, unlike the UTF-8 decoding in the
                // cases above.
                processDiagnosticUserMessageForSelfTestResultNew(new String(buffer));
                break;
        }
    }

    @Override
    public void onECUDataListFileCompleted(StateResult<ListFileResult> result) {
        //ecu文件列表
        JavascriptEvent<JavascriptEvent.ECUDataListFileResult> event = new JavascriptEvent<>();
        // Error fields start as success and are then overwritten: a null result reports 20002,
        // otherwise the result code is copied and the listing fields are filled only when data is
        // present.
        JavascriptEvent.ECUDataListFileResult fileResult = new JavascriptEvent.ECUDataListFileResult();
        fileResult.errorCode = 0;
        fileResult.errorText = null;
        event.setFrom("listFile");
        event.setCode("ECU_DATA_LIST_FILE");
        event.setData(fileResult);
        if (result == null) {
            fileResult.errorCode = 20002;
        }
        else
        {
            fileResult.errorCode = result.code;
            if (result.data != null){
                fileResult.parent_abs_path = result.data.parent_abs_path;
                fileResult.commonPrefixes = result.data.commonPrefixes;
                fileResult.marker =result.data.marker;
                fileResult.maxKeys = result.data.maxKeys;
                fileResult.nextMarker =result.data.nextMarker;
                fileResult.objectSummaries =result.data.objectSummaries;
            }
        }
        // The event is serialized to a string before objectSummaries is cleared, so the page still
        // receives the full listing; clearing only drops the reference held by fileResult.
        retResult(event.toString(), true);
        if (fileResult.objectSummaries != null) {
            fileResult.objectSummaries = null;
        }
    }

    @Override
    public void onECUDataLocalBackupsCompleted(StateResult<EcuDataLocalModel> result) {
        //ecu本地列表结构
        JavascriptEvent<JavascriptEvent.EcuDataLocalResult> event = new JavascriptEvent<>();
        JavascriptEvent.EcuDataLocalResult ecuDataLocalModel = new JavascriptEvent.EcuDataLocalResult();
        event.setFrom("EcuBackups");
        event.setCode("ECU_DATA_BACKUPS");
        // Unlike the list-file handler, this one has no null checks: result and result.data must
        // both be non-null.
        ecuDataLocalModel.errorCode = result.code;
        ecuDataLocalModel.errorText = result.msg;
        ecuDataLocalModel.parentPath = result.data.parentPath;
        ecuDataLocalModel.dirs = result.data.dirs;
        ecuDataLocalModel.files = result.data.files;
        event.setData(ecuDataLocalModel);
        retResult(event.toString(), true);
    }

    @Override
    public void onECUDataUpdateNotificationCompleted(StateResult<String> result) {
        //ecu本地更新列表
        JavascriptEvent<JavascriptEvent.ECUDataUpdataResult> event = new JavascriptEvent<>();
        JavascriptEvent.ECUDataUpdataResult ecuDataUpdataResult = new JavascriptEvent.ECUDataUpdataResult();
        event.setFrom("ECUDataUpdata");
        event.setCode("ECU_DATA_UPDATA_BACKUPS");
        // Only the code and message reach the page; the string data of the result is not
        // forwarded.
        ecuDataUpdataResult.errorCode = result.code;
        ecuDataUpdataResult.errorText = result.msg;
        event.setData(ecuDataUpdataResult);
        retResult(event.toString(), true);
    }

    @Override
    public void onECUDataScoreCompleted(StateResult<UserScoreResult> result) {
        //ecu评分使用次数下载量
        JavascriptEvent<JavascriptEvent.ECUDataUserScoreResult> event = new JavascriptEvent<>();
        JavascriptEvent.ECUDataUserScoreResult ecuDataUserScoreResult = new JavascriptEvent.ECUDataUserScoreResult();
        // Same defaulting as the list-file handler: 20002 for a null result, otherwise the result
        // code plus the score fields when data is present.
        ecuDataUserScoreResult.errorCode = 0;
        ecuDataUserScoreResult.errorText = null;
        event.setFrom("userScore");
        event.setCode("ECU_DATA_USER_SCORE");
        event.setData(ecuDataUserScoreResult);
        if (result == null) {
            ecuDataUserScoreResult.errorCode = 20002;
        }
        else
        {
            ecuDataUserScoreResult.errorCode = result.code;
            if (result.data != null) {
                ecuDataUserScoreResult.download_count = result.data.download_count;
                ecuDataUserScoreResult.lastModified = result.data.lastModified;
                ecuDataUserScoreResult.md5 = result.data.md5;
                ecuDataUserScoreResult.url = result.data.url;
                ecuDataUserScoreResult.score = result.data.score;
                ecuDataUserScoreResult.size = result.data.size;
                ecuDataUserScoreResult.use_count = result.data.use_count;
            }
        }
        retResult(event.toString(), true);
    }

    @Override
    public void onECUDataFileDownloadStateChanged(DownloaderBase downloaderBase, DownloadNotification downloadNotification) {
        // Drops notifications without a state and, when a downloader is given, those whose
        // parameters turn off progress display; a null downloader skips that check.
        if (downloadNotification == null) return;
        if (TextUtils.isEmpty(downloadNotification.getState())) return;
        if (downloaderBase != null)
        {
            if (downloaderBase.getParameter().isShowProgress() == false) return;
        }
        // START, PROGRESS and END go to the three handlers below, with END reported as COMPLETED;
        // any other state is ignored.
        if (downloadNotification.getState().equals("START")) {
            this.onDownloadStart(downloaderBase, downloadNotification);
        } else {
            if (downloadNotification.getState().equals("PROGRESS")) {
                this.onDownloadProgressChanged(downloaderBase, downloadNotification);
            } else if (downloadNotification.getState().equals("END")) {
                this.onDownloadCompleted(downloaderBase, downloadNotification);
            }
        }
    }

    @Override
    public void onDownloadTaskCompleted(DownloaderBase downloaderBase) {
        //下载完成
        JavascriptEvent.UserDownloadState userDownloadState = new JavascriptEvent.UserDownloadState();
        // A summary of the whole task: cancel, failure and success counts come from the
        // downloader, while sizes and URL are zeroed because no single file is described.
        userDownloadState.canceled = downloaderBase.isCanceled();
        userDownloadState.canceledNum = downloaderBase.getCancelledNum();
        userDownloadState.currentSize = 0;
        userDownloadState.errorCode = 0;
        userDownloadState.failedNum = downloaderBase.getFailedNum();
        userDownloadState.hasError = false;
        userDownloadState.state = "TASK_END";
        userDownloadState.successNum = downloaderBase.getCompletedNum();
        userDownloadState.totalSize = 0;
        userDownloadState.url = null;
        JavascriptEvent<JavascriptEvent.UserDownloadState> event = new JavascriptEvent<>();
        event.setFrom("UserDefinedDownload");
        event.setData(userDownloadState);
        event.setCode("USER_DOWNLOAD_STATE");
        retResult(event.toString(), true);
    }

    @Override
    public void onDownloadStart(DownloaderBase downloaderBase, DownloadNotification downloadNotification) {
        //下载开始
        JavascriptEvent.UserDownloadState userDownloadState = new JavascriptEvent.UserDownloadState();
        // A start event carries only the cancel flag and the URL; every counter and size is zero.
        userDownloadState.canceled = downloadNotification.isCanceled();
        userDownloadState.canceledNum = 0;
        userDownloadState.currentSize = 0;
        userDownloadState.errorCode = 0;
        userDownloadState.failedNum = 0;
        userDownloadState.hasError = false;
        userDownloadState.state = "START";
        userDownloadState.successNum = 0;
        userDownloadState.totalSize = 0;
        userDownloadState.url = downloadNotification.getUrl();
        JavascriptEvent<JavascriptEvent.UserDownloadState> event = new JavascriptEvent<>();
        event.setFrom("UserDefinedDownload");
        event.setData(userDownloadState);
        event.setCode("USER_DOWNLOAD_STATE");
        retResult(event.toString(), true);
    }

    @Override
    public void onDownloadProgressChanged(DownloaderBase downloaderBase, DownloadNotification downloadNotification) {
        //下载中
        JavascriptEvent.UserDownloadState userDownloadState = new JavascriptEvent.UserDownloadState();
        // Progress forwards sizes, error details and the URL of the one file; the per-task
        // counters stay zero.
        userDownloadState.canceled = downloadNotification.isCanceled();
        userDownloadState.canceledNum = 0;
        userDownloadState.currentSize = downloadNotification.getCurrentSize();
        userDownloadState.errorCode = downloadNotification.getErrorCode();
        userDownloadState.errorText = downloadNotification.getErrorText();
        userDownloadState.failedNum = 0;
        userDownloadState.hasError = downloadNotification.isHasError();
        userDownloadState.state = "PROGRESS";
        userDownloadState.successNum = 0;
        userDownloadState.totalSize = downloadNotification.getTotalSize();
        userDownloadState.url = downloadNotification.getUrl();
        JavascriptEvent<JavascriptEvent.UserDownloadState> event = new JavascriptEvent<>();
        event.setFrom("UserDefinedDownload");
        event.setData(userDownloadState);
        event.setCode("USER_DOWNLOAD_STATE");
        retResult(event.toString(), true);
    }

    @Override
    public void onDownloadCompleted(DownloaderBase downloaderBase, DownloadNotification downloadNotification) {
        //下载
        JavascriptEvent.UserDownloadState userDownloadState = new JavascriptEvent.UserDownloadState();
        userDownloadState.canceled = downloadNotification.isCanceled();
        userDownloadState.canceledNum = 0;
        userDownloadState.currentSize = downloadNotification.getCurrentSize();
        userDownloadState.errorCode = downloadNotification.getErrorCode();
        userDownloadState.errorText = downloadNotification.getErrorText();
        userDownloadState.failedNum = 0;
        userDownloadState.hasError = downloadNotification.isHasError();
        userDownloadState.state = "COMPLETED";
        userDownloadState.successNum = 0;
        userDownloadState.totalSize = downloadNotification.getTotalSize();
        userDownloadState.url = downloadNotification.getUrl();
        // A target path is added only for a download that was neither canceled nor failed.
        if (!userDownloadState.canceled && !userDownloadState.hasError)
        {
            // Built from the app's external Download directory plus everything after the last
            // slash of the URL; for example a URL ending in files/pkg.zip gives <external files
            // dir>/Download/pkg.zip, and any query string after that slash is kept.
            userDownloadState.targetFile = applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + userDownloadState.url.substring(userDownloadState.url.lastIndexOf("/") + 1);
        }
        JavascriptEvent<JavascriptEvent.UserDownloadState> event = new JavascriptEvent<>();
        event.setFrom("UserDefinedDownload");
        event.setData(userDownloadState);
        event.setCode("USER_DOWNLOAD_STATE");
        retResult(event.toString(), true);
    }

    @Override
    public void onECUQCDataListFileCompleted(OperatingResult<ECUDataListResult> result) {
        // The event is built and sent on the Cordova thread pool rather than on the caller's
        // thread.
        myCordova.getThreadPool().submit(() -> {

            JavascriptEvent<JavascriptEvent.ECUQCDataListFileResult> event = new JavascriptEvent<>();
            JavascriptEvent.ECUQCDataListFileResult qcResult = new JavascriptEvent.ECUQCDataListFileResult();

            //文件列表
            if (result == null || result.Result == null) {
                qcResult.errorCode = 20002;
                qcResult.errorText = "ERR_CLOUD_CONNECTION_LOST";
            } else {
                qcResult.errorCode = 0;
                qcResult.errorText = null;
                qcResult.setEcuFiles(result.Result.getEcuFiles());
            }

            event.setFrom("listFile");
            event.setCode("ECU_QC_DATA_LIST_FILE");
            event.setData(qcResult);
            retResult(event.toString(), true);
        });
    }

    @Override
    public void onCallback(IDMMappingModel model) {
        // Starts from IDMModel defaults; with no mapping, only the icon flag is changed, so the
        // page is told to hide the icon.
        IDMModel idm = new IDMModel();

        if(model == null){
            //映射不到，不显示图标，其它为默认
            idm.isDisplayIcon = false;
        }else {

            // The session id is added only when a current session with a result exists; otherwise
            // sid keeps its default.
            OperatingResult<LoginServiceResult> loginResult = applicationContext.getSessionManager().getCurrentSession();
            if (loginResult != null && loginResult.Result != null)
                idm.sid = loginResult.Result.SessionID;

            idm.headUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getIdmUrlHead();
            idm.idm = model.idm;
            idm.packid = model.packid;

            // The URL and icon flag are computed only after sid, headUrl, idm and packid have been
            // filled in, so those assignments must stay above these calls.
            idm.url = idm.toUrl();

            idm.isDisplayIcon = idm.toIconIsDisplay();
        }

        JavascriptEvent<IDMModel> event = new JavascriptEvent<>();
        event.setCode("EVENT_IBM_BIND");
        event.setData(idm);
        event.setFrom("CallBackIBM");
        // Serialized directly with JSON.toJSONString and logged, unlike most events, which use
        // toString.
        String json = JSON.toJSONString(event);
        Logger.i("onCallback >>>"+json);
        retResult(json,true);
    }

    /**
     * 当数据包复制安装状态改变的时候触发
     */
    @Override
    public void onLocalPackageCopyInstallStateChanged(LocalPackageManager.LocalPackageManageEvent event){
        JavascriptEvent<LocalPackageManager.LocalPackageManageEvent> res = new JavascriptEvent<>();
        res.setFrom("LocalPackageCopy");
        res.setData(event);
        res.setCode("LOCAL_PACKAGE_COPY");

        Logger.d("复制安装事件 " + event.getEvent() + " for " + event.getCopySource());

        //中断复制安装时重置升级检查状态
        if(event.getEvent().equals("COPY_INSTALL_STOP")){
            applicationContext.getDiagnosticPackageUpdaterManager().reset(false);
        }

        // An error code of 0 also invalidates the local package cache; a stop event with error
        // code 0 therefore resets the updater twice.
        if(event.getErrorCode()==0){ // 安装完毕刷新缓存
            Logger.d("诊断包安装完成，重置诊断包缓存 reset package cache for copying installation completed.");
            // 重置缓存
            applicationContext.getDiagnosticPackageUpdaterManager().reset(false); // 重置升级检查状态
            applicationContext.getLocalPackageCache().invalidate(); // 重置本地诊断包缓存
        }

        retResult(res.toString(),true);
    }

    @Override
    public void checkApplicationCompleted(OperatingResult<CheckAppVersionServiceResult> result,boolean isSilent) {
        //安卓app版本，
        if(DeviceCompat.getApplicationModel(applicationContext.getContext()).equals("XTOOLANYSCAN")) return;//XTOOLANYSCAN不展示升级信息
        // A failed or missing check, a false or unset NeedUpgrade, or expired authorization all
        // count as no update. 20003 is sent only when the check is not silent.
        if (result == null || result.ErrorCode != 0|| result.Result == null || !Boolean.TRUE.equals(result.Result.NeedUpgrade)||applicationContext.getSessionManager().isAuthorizationExpires() )
        {
            if (!isSilent)
            {
                updateReturn("updateVersionAction", "VERSION_CHECK_RESULT", 20003, "DO NOT NEED UPDATE");
            }
        }
        else
        {
            if (result.Result.NeedUpgrade != null && result.Result.NeedUpgrade)
            {
                // Builds the same DOWNLOADED state that onDownloadAndInstallAppStateChanged
                // forwards, so the page gets one NEW_APP_PREPARED shape whether the app was
                // downloaded or only found to need an upgrade.
                AppDownloadAndInstallState state = AppDownloadAndInstallState.newInstance();
                state.setErrorCode(0);
                state.setErrorText("");
                state.setPackageName(state.getPackageName());
                state.setCurrentSize(0);
                state.setState("DOWNLOADED");
                state.setSuccess(false);
                state.setTotalSize(0);
                // Description, new version and URL come from the check result; sizes are zero and
                // success is false because nothing has been downloaded yet.
                state.setDescription(result.Result.Description);
                state.setVersion(result.Result.NewVersion);
                state.setUrl(result.Result.URL);
                JavascriptEvent<AppDownloadAndInstallState> event = new JavascriptEvent<>();
                event.setFrom("AppDownloadAndInstaller");
                event.setData(state);
                event.setCode("NEW_APP_PREPARED");
                retResult(event.toString(), true);
            }
        }
    }

    // 返回诊断包检查（安装和更新）的结果的事件处理
    @Override
    public void checkDiagnosticCompleted(OperatingResult<List<UpdateSoftWithSecurity>> result) {
        // Signal listening is switched off before the context check, so it stops even when no
        // event can be sent.
        applicationContext.getNetworkInterfaceManager().isStartSignalListion(false);
        if (eventCallbackContext == null)
            return;

        JavascriptEvent<OperatingResult<List<UpdateSoftWithSecurity>>> event = new JavascriptEvent<>();
        event.setFrom("updateDiagnosticPackages");
        event.setCode("LOAD_DIAGNOSIS_PACKAGE_RESULT");
        OperatingResult<List<UpdateSoftWithSecurity>> wrapResult = new OperatingResult<>();
        // Only an error code reaches the page; the package list in the result is not copied into
        // wrapResult.
        if(result == null)
        {
            wrapResult.ErrorCode = 20001;
            event.setData(wrapResult);
            retResult(event.toString(), true);
        }
        else {
            // These four codes pass through unchanged, code 4 forces a new login and sends no
            // event, and other positive codes are shifted: 20201 plus the code minus 5, so code 7
            // becomes 20203; zero and negative codes leave ErrorCode as the new wrapper holds it.
            if(result.ErrorCode == 20001 || result.ErrorCode == 20009 || result.ErrorCode == 20010 || result.ErrorCode == 20011){
                wrapResult.ErrorCode = result.ErrorCode; // 这些错误码原样返回
                event.setData(wrapResult);
                retResult(event.toString(), true);
            }else if(result.ErrorCode == 4)
            {
                applicationContext.getSessionManager().forceLogin();
                return;
            }
            else {
                if(result.ErrorCode > 0){
                    int wrapErrorCode = 20201;
                    wrapResult.ErrorCode = wrapErrorCode + (result.ErrorCode - 5);
                }
                event.setData(wrapResult);
                retResult(event.toString(), true);
            }
        }
    }

    /**
     * 地理位置上报结果回调
     */
    @Override
    public void onReportLocationCompleted(boolean state){
        Logger.d("report location " + state);
    }

    /**
     * 维修提示信息回调数据
     */
    @Override
    public void onMaintainDocPrepared(MaintainDocManager.MaintainDocEventArguments arg){
        JavascriptEvent<MaintainDocManager.MaintainDocEventArguments> event = new JavascriptEvent<>();
        event.setFrom("MaintainDocManager");
        event.setData(arg);
        event.setCode("MAINTAIN_DOC_DETAIL");
        retResult(event.toString(), true);
    }

    // 云端登陆后相关信息成功同步到本地车辆档案后触发的回调
    @Override
    public void syncCompleted(boolean succ) {
        Logger.d("syncCompleted " + succ);
    }

    //xtool云端登录账户的返回结果封装为JavascriptEvent
    @Override
    public void loginCompleted(OperatingResult<LoginServiceResult> result) {
        if(eventCallbackContext == null)
        {
            return ;
        }
        JavascriptEvent<OperatingResult<LoginServiceResult>> event = new JavascriptEvent<>();
        event.setFrom("login");
        event.setCode("LOGIN_RESULT");
        // A null result becomes 20001 with the connection-lost message; codes from 1 to 20100 gain
        // 20100, so 3 becomes 20103; zero and codes above 20100 are sent unchanged.
        if(result == null)
        {
            result = new OperatingResult<>();
            result.ErrorCode = 20001;
            result.Message = "ERR_CLOUD_CONNECTION_LOST";
        }
        else if (result.ErrorCode > 0 && result.ErrorCode < 20101){
            result.ErrorCode += 20100; // 将服务器登录返回的错误码转为引擎的错误码
        }
        event.setData(result);
        retResult(event.toString(), true);

    }

    @Override
    public void checkUICompleted(final StateResult<UIVersionModel> uiPackage) {

        // Failure path: no result, a positive code or no data. The embedded UI is released when
        // there is no result, no recorded UI or version, or the embedded version compares greater
        // than the recorded one.
        if (uiPackage == null || uiPackage.code > 0 || uiPackage.data == null) {
            String errorText = "download failed";

            //下载不成功，则释放内置的ui。
            UIPackage settingspackage = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUIPackage();
            if(uiPackage == null || settingspackage == null || TextUtils.isEmpty(settingspackage.getVersionName()) ||
                    MiscUtils.numericVersionCompare(applicationContext.getEmbededUIManager().getUIVserion(),settingspackage.getVersionName()) > 0)
            {
                installEmbededUI();
            }
            // Reported after the embedded UI is released, so the fallback in
            // processCheckUICompletedResult sees the UI just installed.
            processCheckUICompletedResult(20006,errorText,false,"");
            return;
        }

        // An empty download URL reports failure without releasing the embedded UI;
        // processCheckUICompletedResult still turns it into success if a local UI directory
        // exists.
        if (TextUtils.isEmpty(uiPackage.data.url)) {
            String errorText = "download failed";
            processCheckUICompletedResult(20006,errorText,false,"");
            return;
        }

        // The UI package recorded in settings; null means no UI has been recorded, which later
        // forces a download and install.
        UIPackage settingsUIpackage= applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUIPackage();

        // If the recorded UI is at least as new as the remote one, the embedded UI is released
        // only when it is newer still; if the recorded one is older but the embedded one is at
        // least as new as the remote, the embedded one is released. Either way the recorded path
        // is reported when a local UI directory exists.
        if(settingsUIpackage != null) {
            if (MiscUtils.numericVersionCompare(settingsUIpackage.getVersionName(), uiPackage.data.ver) >= 0) {
                if (MiscUtils.numericVersionCompare(applicationContext.getEmbededUIManager().getUIVserion(), settingsUIpackage.getVersionName()) > 0) {
                    installEmbededUI();
                }
                String localUIpackage = getLocalNewestUI();
                // When no local UI directory is found, or there is no callback context, control
                // falls through to the download logic below.
                if (eventCallbackContext != null && !TextUtils.isEmpty(localUIpackage)) {
                    processCheckUICompletedResult(0, "install ok",
                            true, settingsUIpackage.getPath());
                    return;
                }
            } else if (MiscUtils.numericVersionCompare(applicationContext.getEmbededUIManager().getUIVserion(), uiPackage.data.ver) >= 0) {
                installEmbededUI();
                String localUIpackage = getLocalNewestUI();
                if (eventCallbackContext != null && !TextUtils.isEmpty(localUIpackage)) {
                    processCheckUICompletedResult(0, "install ok",
                            true, settingsUIpackage.getPath());
                    return;
                }
            }
        }

        // bootMode 1, or no recorded UI package, forces a download and install. Otherwise a
        // download happens only when the recorded version is lower than the remote one, and the
        // downloaded UI is installed when the page next prepares its local UI package.
        boolean needInstall = bootMode == 1 || settingsUIpackage == null;
        // 1 means download, 0 means keep the recorded UI; it stays 1 whenever needInstall is true.
        int needUpdate = 1;
        if(!needInstall)
        {
            // For example, recorded 1.2.0 against remote 1.3.0 compares below zero and gives 1,
            // while equal versions give 0.
            needUpdate = MiscUtils.numericVersionCompare(settingsUIpackage.getVersionName(),uiPackage.data.ver) < 0 ? 1 : 0;
        }

        // Reached only with a recorded UI package, since needInstall is false here, so
        // settingsUIpackage.getPath() is not called on null.
        if(needUpdate == 0) {
            Log.e("app", "start ui error 33%!!!!!!!!!!!!!!!!");
            processCheckUICompletedResult(0, "install ok",
                    true, settingsUIpackage.getPath());
            return;
        }

        // Runs on the thread pool because it sleeps and then blocks for up to two minutes waiting
        // for the download to finish.
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String url = uiPackage.data.url;
                Logger.d(url);

                //需要下载
                DownloadParameter downloadParameter = new DownloadParameter();
                downloadParameter.setShowProgress(true);
                downloadParameter.setServiceName("downloadAndInstallUI");
                downloadParameter.setUrls(new String[] { url });
                // The UI directory is created before the download request so the downloader has a
                // target to write into.
                downloadParameter.setTargetDir(UIPackageFileManager.getUIDir(myCordova.getContext()));
                FileUtils.createDir(downloadParameter.getTargetDir());
                // A fixed 1.5 s pause comes before the download request, and the request is made
                // before the lock is taken.
                MiscUtils.sleep(1500);
                applicationContext.getDownloadService().download(downloadParameter);
                Logger.d(1);
                // 锁，等待下载完成
                int downloadCode = 1;
                try {
                    // If tryLock fails, the download just requested is canceled and error 10140 is
                    // reported instead of waiting.
                    if(!downloadUIPackageSyncObject.tryLock()) {
                        applicationContext.getDownloadService().cancel(url);
                        //下载被锁定，报错。
                        int errorCode = 10140;
                        String errorText = "lock failed";
                        if(eventCallbackContext != null)
                            processCheckUICompletedResult(errorCode,errorText,false,downloadParameter.getTargetDir());
                        Logger.d("return");
                        return;
                    }
                    // Waits up to 120000 ms, two minutes, for signAll from onServiceResult; after
                    // a timeout with no user state, downloadCode stays 1 and the download counts
                    // as failed.
                    downloadUIPackageSyncObject.wait(120000);
                    if(downloadUIPackageSyncObject != null)
                    {
                        if(downloadUIPackageSyncObject.getUserState() != null)
                        {
                            // The user state holds the code stored by onServiceResult: the
                            // notification's error code, 0 on a clean end, or 500 for a cancel or
                            // error that carried code 0.
                            downloadCode = (int)downloadUIPackageSyncObject.getUserState();
                        }
                        Logger.d("unlock");
                        downloadUIPackageSyncObject.unlock();
                    }
                }catch (Exception e) {
                    Logger.d(e.getLocalizedMessage());
                }

                // On success, installation happens only when needInstall is true; otherwise the
                // page is told that the recorded UI stays in place for now.
                if (downloadCode > 0) {
                    if(eventCallbackContext != null) {
                        // Reported as 20006, but processCheckUICompletedResult converts it to
                        // success whenever any local UI directory already exists.
                        processCheckUICompletedResult(20006, "download failed", false, downloadParameter.getTargetDir());
                        Logger.d("processCheckUICompletedResult");
                    }
                } else {

                    // 下载完成，进行安装。
                    if(needInstall) {
                        Logger.d("needInstall");
                        try {

                            UIPackageInstaller installer = new UIPackageInstaller(myCordova.getContext(), applicationContext.getEnvironmentBuilder().getEnvironment().getSettings());
                            // The downloaded file is expected in the target directory under the
                            // URL's file name; the loop checks up to three times, 500 ms apart, so
                            // it waits at most about 1.5 s for the file to appear.
                            String uiPackageFile = downloadParameter.getTargetDir() + "/" +  FileUtils.getFileName(url);
                            int retryCount = 3;
                            while(retryCount > 0 && !FileUtils.fileExists(uiPackageFile))
                            {
                                retryCount--;
                                try{
                                    Thread.sleep(500);
                                }catch (Exception e2){e2.printStackTrace();}
                            }
                            boolean installState = false;
                            // Installation is attempted only if the file exists; otherwise
                            // installState stays false and 10141 is reported.
                            if(FileUtils.fileExists(uiPackageFile)) {
                                installState = installer.install(uiPackageFile);
                                Logger.d("installState");
                            }
                            if(eventCallbackContext != null) {
                                Logger.d("eventCallbackContext != null");
                                if(!installState)
                                    processCheckUICompletedResult(10141, "install failed", false,downloadParameter.getTargetDir());
                                else
                                    processCheckUICompletedResult(0, "install ok", true,downloadParameter.getTargetDir());
                            }
                            else {
                                Logger.d("eventCallbackContext == null");
                            }
                        }catch (Exception e2){
                            Logger.d(e2.getLocalizedMessage());
                            if(eventCallbackContext != null) {
                                Logger.d(e2.getLocalizedMessage());
                                processCheckUICompletedResult(10141, "install failed", false,downloadParameter.getTargetDir());
                            }
                        }
                    } else if (eventCallbackContext != null) {
                        // Downloaded but not installed: the page gets success with the recorded
                        // UI's path, and the new file stays in the UI directory until installed
                        // later.
                        processCheckUICompletedResult(0, "download ok", true, settingsUIpackage.getPath());
                    }
                }
            }
        });
    }

    //  绑定VDI设备的返回结果封装为JavascriptEvent
    @Override
    public void onBindVdiResult(BindResult bindResult){
        // The bind result object is forwarded unchanged as the event data.
        JavascriptEvent<BindResult> event = new JavascriptEvent<>();
        event.setFrom("BoschVdiManager");
        event.setCode("EVENT_BOCSH_VDI_BIND");
        event.setData(bindResult);
        retResult(event.toString(), true);
    }

    /**
     * 引擎屏幕状态改变出发此事件
     */
    @Override
    public void onScreenState(int state){

    }

    //-------------------------文件下载接口--------------------------
    /**
     * Service is ready for communication.
     * @param service to be ready for communication.
     */
    @Override
    public void onServiceConnected(ClientBaseImpl<?,?> service) {

    }

    @Override
    public void onServiceResult(ClientBaseImpl<?,?> service, ServiceInvokeNotification serviceInvokeNotification) {
        //下载事件;
        switch (service.getName())
        {
            // Only the download service is handled, and its notification must be a
            // DownloadNotification for the cast; every such notification is first sent out as a
            // progress event.
            case "DownloadServiceClient":
                DownloadNotification downloadNotification = (DownloadNotification)serviceInvokeNotification;
                sendDownloadProgressChangedEvent(downloadNotification);

                // UI下载需要被锁定
                if (serviceInvokeNotification.getServiceName().equals("downloadAndInstallUI")){
                    Logger.d("downloadUIPackageSyncObject != null");
                    if (downloadUIPackageSyncObject != null) {
                        // The waiting UI thread is released on cancel, error, a nonzero code, or
                        // an END whose current size reached the total size. Cancel or error with
                        // code 0 stores 500, so the waiter always sees a positive value for a
                        // failure; otherwise the notification's own code is stored, which is 0 for
                        // a clean end.
                        if(downloadNotification.isCanceled() || downloadNotification.isHasError() || downloadNotification.getErrorCode() != 0
                                || (downloadNotification.getCurrentSize() >= downloadNotification.getTotalSize() && downloadNotification.getState().equals("END"))) {
                            try {
                                Logger.d("downloadUIPackageSyncObject != null");
                                // The return value of tryLock is ignored; the user state is set
                                // and signAll is called regardless, then unlock follows.
                                downloadUIPackageSyncObject.tryLock();
                                if((downloadNotification.isCanceled() || downloadNotification.isHasError()) && downloadNotification.getErrorCode() == 0) {
                                    downloadUIPackageSyncObject.setUserState(500); // 随便给个错误码，以便使得安装线程知
                                    Logger.d("/随便给个错误码，以便使得安装线程知");
                                }
                                else {
                                    downloadUIPackageSyncObject.setUserState(serviceInvokeNotification.getErrorCode());
                                    Logger.d("serviceInvokeNotification.getErrorCode()");
                                }
                                //下载终止
                                Logger.d("downloadUIPackageSyncObject.signAll()");
                                downloadUIPackageSyncObject.signAll();
                                if (downloadUIPackageSyncObject != null)
                                    downloadUIPackageSyncObject.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onServiceDisconnected(ClientBaseImpl<?,?> service) {

    }

    // ----------------------- 入口服务：诊断包管理 callback ----------------------

    @Override
    public void onPMReady() {
    }

    @Override
    public void onPMDisconnect() {
    }

    // 本地诊断包信息到来
    @Override
    public void onPMGetPackageInfo(DiagnosticPackageInfo pkg, DiagnosticPackageServiceNotification notification) {
        if(eventCallbackContext == null)
        {
            return ;
        }
        final JavascriptEvent<DiagnosticPackageInfo> event = new JavascriptEvent<>();
        event.setCode("LOCAL_PACKAGE_INFO");
        event.setData(pkg);
        event.setFrom("PackageManager");
        retResult(event.toString(), true);
    }

    // 诊断包树结构到来
    @Override
    public void onPMGetPackageTree(DiagnosticPackageMenuNode menuNode, DiagnosticPackageServiceNotification notification) {
        Logger.d("get package tree.");
    }

    // 安装诊断包完成
    @Override
    public void onPMInstallCompleted(String src, String dest, boolean overwrite, boolean ret, int ec, String r) {
        // The file at dest is deleted first, before the context check, so it is removed even when
        // no event can be sent; the event still reports dest as the path.
        FileUtils.deleteFile(dest);
    
        if(eventCallbackContext == null)
        {
            return ;
        }
        final JavascriptEvent<JavascriptEvent.PackageInstallResult> event = new JavascriptEvent<>();
        event.setCode("PACKAGE_INSTALL_RESULT");
        JavascriptEvent.PackageInstallResult result = new JavascriptEvent.PackageInstallResult();
        result.path = dest;
        result.success = ret;
        result.errorCode = ec;
        result.errorText = r;
        event.setData(result);
        event.setFrom("PackageManager");
        retResult(event.toString(), true);

    }

    // 卸载诊断包完成
    @Override
    public void onPMUninstallCompleted(String path, boolean ret, int ec, String r) {
        if(eventCallbackContext == null)
        {
            return ;
        }
        final JavascriptEvent<JavascriptEvent.PackageInstallResult> event = new JavascriptEvent<>();
        event.setCode("PACKAGE_UNINSTALL_RESULT");
        JavascriptEvent.PackageInstallResult result = new JavascriptEvent.PackageInstallResult();
        result.path = path;
        result.success = ret;
        result.errorCode = ec;
        result.errorText = r;
        event.setData(result);
        event.setFrom("PackageManager");
        retResult(event.toString(), true);
    }

    @Override
    public void onPMBatchInstallPreparing(DiagnosticPackageInstallerEventArguments event) {

        // Preparing and progress send the same code and source; only the event arguments in the
        // data tell the page which phase it is.
        JavascriptEvent<DiagnosticPackageInstallerEventArguments> res = new JavascriptEvent<>();
        res.setFrom("LocalPackageCopy");
        res.setData(event);
        res.setCode("BATCH_INSTALL_STATE");

        retResult(res.toString(),true);
    }

    @Override
    public void onPMBatchInstallProgress(DiagnosticPackageInstallerEventArguments event) {

        JavascriptEvent<DiagnosticPackageInstallerEventArguments> res = new JavascriptEvent<>();
        res.setFrom("LocalPackageCopy");
        res.setData(event);
        res.setCode("BATCH_INSTALL_STATE");

        retResult(res.toString(),true);
    }

    @Override
    public void onPMBatchInstallCompleted(DiagnosticPackageInstallerEventArguments event) {

    }

    // ----------------------- 入口服务：虚拟接口模块 callback ----------------------

    @Override
    public void onChannelChanged(VCIChannelImpl prev, VCIChannelImpl current) {
    }

    @Override
    public void onChannelOpened(VCIChannelImpl channel) {
        // On devices with an integrated VCI, channel open and close events do not recompute or
        // report the channel state.
        if(DeviceCompat.isVCIIntegrated(ContextHolder.getContext()))
        {
            return ;
        }
        checkAvailableChannels();
    }

    @Override
    public void onChannelClosed(VCIChannelImpl channel, VCIDevice.ChannelCloseReason reason) {

        if(DeviceCompat.isVCIIntegrated(ContextHolder.getContext()))
        {
            return ;
        }
        checkAvailableChannels();
    }

    @Override
    public void onDummyServiceConnected(DummyClientBaseImpl service) {

    }

    @Override
    public void onDummyServiceDisconnected(DummyClientBaseImpl service) {

    }

    @Override
    public void onDummyServiceResult(DummyClientBaseImpl service, ServiceInvokeNotification serviceInvokeNotification) {

    }

    @Override
    public void onECUDataDownloadNotificationCompleted(StateResult<String> result) {
    }

    /**
     * 数据流回放的状态改变通知
     * @param state
     */
    @Override
    public void onDataStreamPlayNotify(DataStreamPlayerNotification state) {
        JavascriptEvent.DataStreamPlayerState dataState = new JavascriptEvent.DataStreamPlayerState();
        // optCode is set only for STOP, FRAME and START; any other state leaves it at its default,
        // while state is set to true in every case.
        switch (state.getState())
        {
            case "STOP":
                dataState.optCode = "STOP";
                break;
            case "FRAME":
                dataState.optCode = "FRAME";
                break;
            case "START":
                dataState.optCode = "START";
                break;
        }
        dataState.state = true;
        dataState.notification = state;
        JavascriptEvent<JavascriptEvent.DataStreamPlayerState> event = new JavascriptEvent<>();
        event.setFrom("DataStreamPlayer");
        event.setData(dataState);
        event.setCode("DATA_STREAM_PLAYER_STATE");

        Logger.d("C/T: " + dataState.notification.getCurrentFrameIndex() + "/" + dataState.notification.getFrameCount()
                + ", ErrorCode: " + dataState.notification.getErrorCode()
                + ", OptCode: " + dataState.optCode
        );

        retResult(event.toString(), true);
    }

    @Override
    public void onLocalPackageCacheUpdated() {

        // An empty cache JSON produces no event, and therefore no TPMS event either.
        String json = applicationContext.getLocalPackageCache().getCacheJson();
        if(!TextUtils.isEmpty(json)) {
            postLocalPackageCacheUpdated(json);
        }
    }

    @Override
    public void onVINDatabaseInstalled(String filePath, String vinCode, Exception e, int errorCode) {

        // The installer is stopped and detached before the result is reported; the exception, if
        // any, is only logged, and state is true exactly when errorCode is 0.
        applicationContext.getVinDatabaseManager().getInstaller().stop();
        applicationContext.getVinDatabaseManager().getInstaller().setListener(null);

        JavascriptEvent.VINDatabaseState userState = new JavascriptEvent.VINDatabaseState();
        userState.optCode = "INSTALL";
        userState.optStat = "END";
        userState.state = errorCode == 0;

        if(e != null){
            Logger.e(e.getMessage());
        }

        JavascriptEvent<JavascriptEvent.VINDatabaseState> event = new JavascriptEvent<>();
        event.setFrom("VINDatabase");
        event.setData(userState);
        event.setCode("VIN_DATABASE_STATE");

        retResult(event.toString(), true);
    }

    @Override
    public void onVINDatabaseUninstalled(String filePath, Exception e, int errorCode) {

    }

    @Override
    public void onVINUploaderStateChanged(VINUploader.VINUploaderState vinUploaderState) {

        JavascriptEvent.UploadVinResult result = new JavascriptEvent.UploadVinResult();
        result.errorCode = vinUploaderState.errorCode;
        result.errorText = vinUploaderState.errorText;
        // state is true exactly when the uploader's error code is 0; the code and text are
        // forwarded alongside it.
        result.state = vinUploaderState.errorCode == 0;

        JavascriptEvent<JavascriptEvent.UploadVinResult> event = new JavascriptEvent<>();
        event.setFrom("VINUploader");
        event.setData(result);
        event.setCode("UPLOAD_VIN_RESULT");

        retResult(event.toString(), true);
    }

    @Override
    public void onFirmwareUpgradeResult(int code) {
        // This instance unregisters itself on the first result, so each registration produces one
        // upgrade event.
        applicationContext.getVciFirmwareUpgradeManager().removeEventListener(this);

        JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setCode("VCI_FW_UPGRADE");
        event.setData(code);
        event.setFrom("VCIInformation");
        retResult(event.toString(), true);
    }

    @Override
    public void onVCIFirmwareUpgradeProgressChanged(int progress) {

    }

    @Override
    public void onZooFirmwareUpgradeProgressChanged(int progress) {

    }

    @Override
    public void onEmbledUIReleased(String path) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Cordova starts the activity on behalf of the plugin, so the result is delivered to the
        // plugin's onActivityResult.
        myCordova.startActivityForResult(plugin, intent, requestCode);
    }

    @Override
    public void onPrintSuccess(String pdfPath) {
        JavascriptEvent.PrintPdfState state = new JavascriptEvent.PrintPdfState();
        state.state = true;
        state.filePath = pdfPath;

        JavascriptEvent<JavascriptEvent.PrintPdfState> event = new JavascriptEvent<>();
        event.setFrom("PdfPrinter");
        event.setData(state);
        event.setCode("PRINT_PDF_RESULT");
        retResult(event.toString(), true);
    }

    @Override
    public void onPrintFailed() {
        JavascriptEvent.PrintPdfState state = new JavascriptEvent.PrintPdfState();
        state.state = false;
        state.filePath = null;

        JavascriptEvent<JavascriptEvent.PrintPdfState> event = new JavascriptEvent<>();
        event.setFrom("PdfPrinter");
        event.setData(state);
        event.setCode("PRINT_PDF_RESULT");
        retResult(event.toString(), true);
    }
    @Override
    public void onWifiStateChanged(int state){
        final JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setCode("WIFI_STATE");
        event.setData(state);
        event.setFrom("WifiManager");
        retResult(event.toString(), true);
    }

    @Override
    public void onWifiScanResult(List<WifiInformation> list) {
        final JavascriptEvent<List<WifiInformation>> event = new JavascriptEvent<>();
        event.setCode("WIFI_SCAN_RESULT");
        event.setData(list);
        event.setFrom("WifiManager");
        retResult(event.toString(), true);
    }

    @Override
    public void onDataStreamPageFinished() {

        // Mobile phone products skip this; on other devices MainActivity is brought back to the
        // front when the data stream page finishes.
        if(DeviceUtil.isMobilePhoneProducts())return;

        Intent notificationIntent = new Intent(ContextHolder.getContext(),MainActivity.class);

        // Below Android 6 only NEW_TASK and CLEAR_TOP are set; later versions also set SINGLE_TOP
        // and REORDER_TO_FRONT.
        if(DeviceUtil.isAndroidBelow6()){
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        ContextHolder.getContext().startActivity(notificationIntent);
    }

    /**
     * 发送本地诊断包信息
     * 添加更具 TPMS指纹获取诊断包信息
     */
    private void postLocalPackageCacheUpdated(String json){
        if (eventCallbackContext == null)
            return;

        // 以占位数据序列化后再替换为实际的 JSON
        final JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setCode("LOCAL_PACKAGE_LIST");
        // String.replace swaps every occurrence of 1234 in the serialized text, so the cached JSON
        // is embedded as a value rather than as an escaped string; the code and source must not
        // contain 1234 themselves.
        event.setData(1234);
        event.setFrom("PackageManager");
        retResult( event.toString().replace("1234",json), true);

        // The TPMS package info follows the package list event, and only when its JSON is
        // non-empty and a callback context exists.
        postLocalTPPackageModelInfo();//根据TPMS获取诊断包的信息
    }
    /**
     * 根据TPMS指纹获取诊断包相关信息
     */
    private void postLocalTPPackageModelInfo(){
        String jsonArray = applicationContext.getLocalPackageCache().getTpmsPackageInfoJson();
        if (!TextUtils.isEmpty(jsonArray)){
            if (eventCallbackContext == null) return;
            final JavascriptEvent<Integer> eventTP = new JavascriptEvent<>();
            eventTP.setCode("LOCAL_TP_MODEL_INFO");
            eventTP.setData(1234);
            eventTP.setFrom("PackageManager");
            // Same placeholder substitution as the package list: the 1234 in the serialized event
            // is replaced by the raw JSON array.
            retResult( eventTP.toString().replace("1234",jsonArray), true);
        }
    }

    // region 消息处理

    private ValueFilter valueFilter = ((obj, name, value) -> {
        // A fastjson ValueFilter runs on every property during serialization; for strings, a
        // doubled backslash before n, r or t becomes a single one, so the text a\\nb is sent as
        // a\nb. Other values pass unchanged.
        if (value instanceof String) {
            String str = (String)value;
            if (str.contains("\\\\n"))
                str = str.replace("\\\\n", "\\n");
            if (str.contains("\\\\r"))
                str = str.replace("\\\\r", "\\r");
            if (str.contains("\\\\t"))
                str = str.replace("\\\\t", "\\t");
            return str;
            }
        return value;
    });

    private void saveRecord(DiagnosticMessage msg){
        // A null message or empty body stores nothing; otherwise the body is parsed as one
        // DiagnosisLog.
        if( msg != null){
            if(!StringUtil.isNullOrEmpty(msg.getBody())){
                DiagnosisLog diagnosisLog= JSON.parseObject(msg.getBody(),DiagnosisLog.class);
                if(diagnosisLog!=null) {


                    boolean uploadState = false;
                    // The upload is attempted only when the network is available, and the log is
                    // marked uploaded only if the upload reports success.
                    if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable())
                        uploadState= applicationContext.getReportDataUploader().upLoadOperatingRecord(diagnosisLog,3);
                    if (uploadState)
                        diagnosisLog.setUpload(uploadState);

                    // The package version and name come from the setters and may be null if they
                    // were never called.
                    diagnosisLog.pack_ver = this.diagnosePackageVersion;
                    diagnosisLog.packagename = this.diagnosePackageName;

                    String dirPath = DiagnosticPackageFileManager.getOperatingRecordPath(ContextHolder.getContext());
                    // The stored preference string takes priority over file.json, but only when
                    // file.json exists; without the file the preference is ignored and a one-entry
                    // list is saved.
                    String mOperationRecord = SharedPreferencesHelper.getInstance().get("OperatingRecord", "");
                    List<DiagnosisLog> diagnosisLogList = new ArrayList<>();
                    if (new File(dirPath+"/"+"file.json").exists()){
                        if(StringUtil.isNullOrEmpty(mOperationRecord)){
                            // file.json exists and the preference is empty: an empty file or
                            // unparsable list starts a new one-entry list.
                            String info= DiagnosticPackageFileManager.readLocalJson(dirPath+"/"+"file.json");
                            if (StringUtil.isNullOrEmpty(info)){
                                diagnosisLogList.add(diagnosisLog);
                                OperationRecordUtils.saveRecordTempData(diagnosisLogList,dirPath);
                            }else {
                                List<DiagnosisLog> newList = JSON.parseObject(info,new TypeReference<ArrayList<DiagnosisLog>>(){});
                                if (newList != null){
                                    // Each new record is inserted at index 0, so the saved list
                                    // runs newest first.
                                    newList.add(0, diagnosisLog);
                                    OperationRecordUtils.saveRecordTempData(newList,dirPath);
                                }
                                else
                                {
                                    diagnosisLogList.add(diagnosisLog);
                                    OperationRecordUtils.saveRecordTempData(diagnosisLogList,dirPath);
                                }
                            }
                        }else{
                            // The preference string is parsed as the existing list; if it yields
                            // nothing, the new record alone is saved.
                            List<DiagnosisLog> diagnosisLogSp = JSON.parseObject(mOperationRecord,new TypeReference<ArrayList<DiagnosisLog>>(){});
                            if(diagnosisLogSp!=null) {
                                diagnosisLogSp.add(0, diagnosisLog);
                                OperationRecordUtils.saveRecordTempData(diagnosisLogSp,dirPath);
                            }
                            else {
                                diagnosisLogList.add(diagnosisLog);
                                OperationRecordUtils.saveRecordTempData(diagnosisLogList,dirPath);
                            }
                        }
                    }else {
                        diagnosisLogList.add(diagnosisLog);
                        OperationRecordUtils.saveRecordTempData(diagnosisLogList,dirPath);
                    }
                }
            }
        }
    }

    // IPC消息处理

    private void processDiagnosticUserMessageForScanningVinBegin() { //开始扫VIN
        Logger.d("VIN 扫描开始消息");
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("VIN_SCAN_BEGIN");
        // The begin event carries an empty string as data.
        event.setData("");
        event.setFrom("DAVMService");

        final String res = event.toString();
        retResult(res, true);
    }

    private void processDiagnosticUserMessageForDiagnosticPath(String strMessage) { // 获取诊断路径
        Logger.d("诊断路径:" + strMessage);

        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("DIAGNOSTIC_PATH");
        event.setData(strMessage);
        event.setFrom("DAVMService");
        final String res = event.toString();
        retResult(res, true);
    }

    private void processDiagnosticUserMessageForScanningVinEnd(String vin) { //扫描vin
        Logger.d("扫描VIN结果:" + vin);

        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("VIN_SCAN_END");
        event.setData(vin);
        event.setFrom("DAVMService");
        final String res = event.toString();
        retResult(res, true);
    }

    private void processDiagnosticUserMessageForVinDetail(String strMessage) { //车辆描述
        Logger.d("VIN 详情:" + strMessage);

        // An empty message sends null data; otherwise it is parsed into a VinDetailMessage.
        VinDetailMessage vinMsg = !TextUtils.isEmpty(strMessage)
                ? JSON.parseObject(strMessage, VinDetailMessage.class)
                : null;

        JavascriptEvent<VinDetailMessage> event = new JavascriptEvent<>();
        event.setCode("VIN_DETAIL");
        event.setFrom("DiagnosticPackageRunner");
        event.setData(vinMsg);
        final String res = event.toString();

        retResult(res, true);
    }

    private void processDiagnosticUserMessageForSelfTestResultNew(String message) { //自检结果
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("EVENT_SELF_TEST_RESULT_NEW");
        event.setData(message);
        final String res = event.toString();
        // No source is set on this event, and it goes through the explicit-context overload with
        // the same stored context.
        retResult(eventCallbackContext, res, true);
    }

    private void processDiagnosticUserMessageForSelfTestResult(int item, boolean result) {
        // The item number and a PASS or FAIL verdict are logged before the event is sent.
        Logger.d("自检项目： " + item + ":" + (result ? "PASS" : "FAIL"));
        JavascriptEvent.SelfTestItemResult itemResult = new JavascriptEvent.SelfTestItemResult();
        itemResult.item = item;
        itemResult.state = result;

        JavascriptEvent<JavascriptEvent.SelfTestItemResult> event = new JavascriptEvent<>();
        event.setCode("SELF_TEST_RESULT");
        event.setFrom("DiagnosticPackageRunner");
        event.setData(itemResult);
        final String res = event.toString();
        retResult(res, true);
    }

    // endregion

    // region 辅助方法

    private void processCheckUICompletedResult(int code, String text, boolean state, String filePath) {

        // Any positive code turns into success when a local UI directory exists: code 20006 with
        // download failed becomes 0, ok, true and the newest UI path. Only with no local UI does
        // the error reach the page.
        if (code > 0) {
            String localUiPack = getLocalNewestUI();
            if (!TextUtils.isEmpty(localUiPack)) {
                code = 0;
                text = "ok";
                filePath = localUiPack;
                state = true;
            }
        }

        JavascriptEvent.PackageInstallResult installResult = new JavascriptEvent.PackageInstallResult();
        installResult.errorText = text;
        installResult.errorCode = code;
        installResult.success = state;
        installResult.path = filePath;
        JavascriptEvent<JavascriptEvent.PackageInstallResult> event = new JavascriptEvent<>();
        event.setFrom("downloadAndInstallUI");
        event.setData(installResult);
        event.setCode("UI_INSTALL_RESULT");
        retResult(event.toString(), true);
    }

    private String installEmbededUI(){
        String ret = "";
        // The embedded UI archive is released synchronously and then installed; on success the
        // newest UI directory is returned, otherwise an empty string.
        String zipPack = applicationContext.getEmbededUIManager().releaseEmbededUISync();
        if (applicationContext.getUiPackageInstaller().install(zipPack))
            ret = getLocalNewestUI();
        return ret;
    }


    private String getLocalNewestUI() {
        String filePath;
        try {
            // Any exception from the lookup yields an empty string, which callers treat as no
            // local UI.
            filePath = UIPackageFileManager.getNewestUIDir(myCordova.getContext());
        }catch (Exception e){
            filePath = "";
            Logger.e("本地IU检查失败:"+e.getMessage());
        }
        return filePath;
    }

    private void sendDownloadProgressChangedEvent(DownloadNotification notification) {
        if (eventCallbackContext == null)
            return;

        // Sent for every notification from the download service, not only UI downloads; the owner
        // field carries the service name so the page can tell the downloads apart.
        final JavascriptEvent.DownloadProgressResult result = new JavascriptEvent.DownloadProgressResult();
        result.currentSize = notification.getCurrentSize();
        result.owner = notification.getServiceName();
        result.totalSize = notification.getTotalSize();
        result.url = notification.getUrl();
        result.progress = notification.getProgress();

        final JavascriptEvent<JavascriptEvent.DownloadProgressResult> ev = new JavascriptEvent<>();
        ev.setCode("DOWNLOAD_PROGRESS_RESULT");
        ev.setData(result);
        ev.setFrom("downloader");
        final String res = ev.toString();
        retResult(res, true);
    }


    @Override
    public void onDeviceFound(BluetoothDevice device) {
        JavascriptEvent<JavascriptEvent.BluetoothDeviceScanResult> event = new JavascriptEvent<>();
        JavascriptEvent.BluetoothDeviceScanResult result = new JavascriptEvent.BluetoothDeviceScanResult();
        result.setName(device.getName());
        result.setMac(device.getAddress());
        // A found device reports errorCode 0; onBluetoothDisabled reuses the same event code with
        // errorCode 1 and empty name and MAC.
        result.errorCode = 0;
        event.setData(result);
        event.setCode("BLUETOOTH_DEVICE");
        event.setFrom("startScanBluetoothDevices");
        retResult(event.toString(), true);
    }

    @Override
    public void onDeviceBind(boolean success) {
        JavascriptEvent event = new JavascriptEvent();
        // Success is sent as the string 0 and failure as 1.
        event.setData(success?"0":"1");
        event.setCode("BLUETOOTH_DEVICE_BIND_RESULT");
        event.setFrom("bindBluetoothDevice");
        retResult(event.toString(), true);
    }

    @Override
    public void onBluetoothDisabled() {
        JavascriptEvent<JavascriptEvent.BluetoothDeviceScanResult> event = new JavascriptEvent<>();
        JavascriptEvent.BluetoothDeviceScanResult result = new JavascriptEvent.BluetoothDeviceScanResult();
        result.setName("");
        result.setMac("");
        result.errorCode = 1;
        event.setData(result);
        event.setCode("BLUETOOTH_DEVICE");
        event.setFrom("startScanBluetoothDevices");
        retResult(event.toString(), true);
    }

    /**
     * Sends OK without setting keepCallback, which PluginResult leaves false, so Cordova releases
     * the JavaScript callback after this one result.
     */
    private void sendPluginResult(CallbackContext cb, String result) {
        PluginResult resObj = new PluginResult(PluginResult.Status.OK, result);
        cb.sendPluginResult(resObj);
    }

    private void retResult(String res, boolean keepCallback) {
        // Every event in this class goes to whichever context is stored at the moment of sending.
        this.retResult(this.eventCallbackContext, res, keepCallback);
    }

    private void retResult(CallbackContext cb, String res, boolean keepCallback) {
        // A null context drops the result; the status is always OK, even for error events, whose
        // error travels inside the data, and keepCallback true keeps the JavaScript callback
        // registered for later events.
        if(cb == null)return;
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, res);
        pluginResult.setKeepCallback(keepCallback);
        cb.sendPluginResult(pluginResult);
    }

    private void updateReturn(final String from, final String code, final int errorCode, final String errorMsg) {
        final JavascriptEvent<OperatingResult<String>> event = new JavascriptEvent<>();
        event.setFrom(from);
        event.setCode(code);
        // Only the code and message are set; the result has no data.
        final OperatingResult<String> result = new OperatingResult<>();
        result.ErrorCode = errorCode;
        result.Message = errorMsg;
        event.setData(result);
        final String res = event.toString();
        retResult(res, true);
    }

    // region 填充设备通道

    private void checkAvailableChannels() {
        // Reports 0 with no usable channel, 1 when a channel of type 2 or 4 is present, and 2 when
        // type 8 is present with USB ready; a ready USB channel forces 2 afterwards in every case.
        // For example, types 2 and 8 with USB not ready give 1.
        int code = 0;
        List<VCIChannelImpl> list = applicationContext.getLegacyVCIDetector().getAvailableChannels();
        if (list != null && list.size() > 0) {
            boolean usbReady = UsbDeviceManager.getInstance().isUsbChannelReady();
            boolean hasChannel8 = false;
            boolean hasChannel2Or4 = false;
            for (VCIChannelImpl impl : list) {
                if (impl.getChannelType() == 8) {
                    hasChannel8 = true;
                }
                if (impl.getChannelType() == 4 || impl.getChannelType() == 2) {
                    hasChannel2Or4 = true;
                }
            }
            if (hasChannel8 && usbReady) {
                code = 2;
            } else {
                if (hasChannel2Or4) {
                    code = 1;
                }
            }
        }

        if (UsbDeviceManager.getInstance().isUsbChannelReady()) {
            code = 2;
        }

        final JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setFrom("EVENT_CHANNEL_PROTOCOL");
        event.setData(code);
        event.setCode("EVENT_CHANNEL_PROTOCOL");
        Logger.i("OnChannel: " + code);
        retResult(event.toString(), true);
        // The same code goes to the page first and then to the data stream activity.
        DataStreamActivityRpc.sendConnectionStatus(code);
    }

    // endregion
}
