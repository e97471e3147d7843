package com.peldatix;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.orhanobut.logger.Logger;
import com.draronex.appcore.ApkVirtualDiagnosisPackageManager;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.DiagnosticPackageUpdaterManager;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.appcore.recyclerview.activity.UrlFileDownloadDialog;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.download.standalone.DownloadTaskManager;
import com.draronex.diagnostic.fs.PdfFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.legacycore.BluetoothLegacyVCIChannel;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge between the JS UI and the diagnostic application. Most actions reply with
 * NO_RESULT at once and do their work on the Cordova thread pool. Their outcomes reach JS later as
 * JavascriptEvent messages through retResult.
 */
public class DiagnosticApplicationPlugin extends CordovaPlugin
        implements AdvancePermissionManager.IAdvancePermissionManagerRequester,
        AdvancePermissionManager.IAdvancePermissionManagerListener,
        INetworkStateWatcherCallback {

    private DiagnosticApplication myApplication;
    private CallbackContext eventCallbackContext;
    private DownloadTaskManager downloadTaskManager;
    private IApplicationContextCallbackImpl iApplicationContextCallback;
    private MainThreadHandler mainThreadHandler;

    /**
     * Static, so every plugin instance and every background task works against the same
     * application context.
     */
    public static ApplicationContext applicationContext;
    public CordovaInterface myCordova;

    private void  forceStop(CallbackContext callbackContext, JSONArray args)throws JSONException{
            // Replies before the stop is issued, so JS does not wait for the runner.
            this.returnNoResult(callbackContext);
            myCordova.getThreadPool().submit(() -> applicationContext.getDiagnosticPackageRunner().forceStop());
    }

    private void diagnosticSelect(CallbackContext callbackContext, final JSONArray args) {
         this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {

                JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
                int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
                int[] params = ParseUtils.getInstance().safeJSONObject2ArrInt(json, "params");
                applicationContext.getDiagnosticPackageRunner().select(key, params);
            }
        });

    }

    private void diagnosticSelectEx(CallbackContext callbackContext, final JSONArray args) throws JSONException {
            this.returnNoResult(callbackContext);
            myCordova.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {

                JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
                int pt = ParseUtils.getInstance().safeJSONObject2Int(json, "pt");
                int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
                int[] params = ParseUtils.getInstance().safeJSONObject2ArrInt(json,"params");
                applicationContext.getDiagnosticPackageRunner().selectEx(pt, key, params);
            }
        });

    }

    private void diagnosticInput(CallbackContext callbackContext, JSONArray args) throws JSONException {
        this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
            String[] params = ParseUtils.getInstance().safeJSONObject2ArrString(json, "params");
            // An empty params array is dropped without reaching the runner. diagnosticInputEx has
            // no such check and passes an empty array on.
            if (params.length == 0) {
                return;
            }

            int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
            applicationContext.getDiagnosticPackageRunner().input(key, params);
        });

    }

    private void diagnosticInputEx(CallbackContext callbackContext, final JSONArray args) throws JSONException {
        this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {

            JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
            int pt = ParseUtils.getInstance().safeJSONObject2Int(json, "pt");
            int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
            String[] params = ParseUtils.getInstance().safeJSONObject2ArrString(json, "params");

            Log.i("diagnosticInputEx", "ptType = " + pt + "key = " + key);
            applicationContext.getDiagnosticPackageRunner().inputEx(pt, key, params);
        });

    }

    private void diagnosticSelectList(CallbackContext callbackContext, JSONArray args) throws JSONException {
         this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
            int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
            int selectedCount = ParseUtils.getInstance().safeJSONObject2Int(json, "selectedCount");
            int[] items = ParseUtils.getInstance().safeJSONObject2ArrInt(json, "items");
            applicationContext.getDiagnosticPackageRunner().selectList(key, selectedCount, items);
        });

    }

    private void diagnosticSelectListEx(CallbackContext callbackContext, final JSONArray args) throws JSONException {
         this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
            int pt = ParseUtils.getInstance().safeJSONObject2Int(json, "pt");
            int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
            int selectedCount = ParseUtils.getInstance().safeJSONObject2Int(json, "selectedCount");
            int[] items = ParseUtils.getInstance().safeJSONObject2ArrInt(json, "items");
            applicationContext.getDiagnosticPackageRunner().selectListEx(pt, key, selectedCount, items);
        });

    }


    /**
     * 准备本地UI包
     */
    private void prepareLocalUIPackage(CallbackContext callbackContext, final JSONArray args) {
        // 不需要返回任何数据
        this.returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            applicationContext.getUiPackageInstaller().prepareUIPackage();
            // 尚未注册事件回调时直接进入主页
            if (eventCallbackContext == null) {
                enterMainApplication(callbackContext, args);
                return;
            }
            JavascriptEvent<Boolean> e = new JavascriptEvent<>();
            e.setCode("PREPARE_LOCAL_UI_PACKAGE_COMPLETED");
            e.setData(true);
            e.setFrom("UiPackageInstaller");
            retResult(e.toString(), true);
        });
    }

    private void checkUpdateVersionInfo(CallbackContext callbackContext, JSONArray args) {
        String model = DeviceCompat.getApplicationModel(applicationContext.getContext());
        // These two models skip the version check entirely, and no plugin result is sent for the
        // call.
        if (model.equals("XTOOLANYSCAN") || model.equals("SMARTBT")) {
            return;
        }
        this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {

                if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable() == false) {

                    updateReturn("updateVersionAction", "VERSION_CHECK_RESULT", 20001, "ERR_CLOUD_CONNECTION_LOST");
                } else {
                    OperatingResult<LoginServiceResult> session = applicationContext.getSessionManager().getCurrentSession();
                    // A missing user or session, or expired authorization, reports 20003 and only
                    // refreshes the config. The full version check needs a valid session.
                    if (myApplication.getEnvironment().getUser() == null || session == null || applicationContext.getSessionManager().isAuthorizationExpires()) {
                        updateReturn("updateVersionAction", "VERSION_CHECK_RESULT", 20003, "DO NOT NEED UPDATE");
                        applicationContext.getApplicationUpdater().checkNewConfig();

                    } else {
                        applicationContext.getApplicationUpdater().checkNewVersion(false);
                    }
                }
            }
        });

    }

    private void startUrlDownload(CallbackContext callbackContext, JSONArray args) {

        UrlFileDownloadDialog urlFileDownloadDialog = new UrlFileDownloadDialog(myCordova.getActivity());
        // Runs once the user confirms a URL in the dialog. The START event is sent before the task
        // is queued.
        urlFileDownloadDialog.setInputResult(userEdit -> myCordova.getThreadPool().submit(() -> {
                    JavascriptEvent.UserDownloadState state = new JavascriptEvent.UserDownloadState();
                    state.state = "START";
                    state.url = userEdit;
                    JavascriptEvent<JavascriptEvent.UserDownloadState> javascriptEvent = new JavascriptEvent<>();
                    javascriptEvent.setFrom("UserUrlDownload");
                    javascriptEvent.setData(state);
                    javascriptEvent.setCode("URL_DOWNLOAD_START");
                    retResult(javascriptEvent.toString(), true);

                    String url[] = new String[1];
                    url[0] = userEdit;
                    // Created on first use and then kept for later URL downloads.
                    if (null == downloadTaskManager) {
                        downloadTaskManager = new DownloadTaskManager(iApplicationContextCallback);
                    }
                    String sdcardPath = Environment.getExternalStorageDirectory().getPath();

                    DownloadParameter downloadParameter = new DownloadParameter();
                    downloadParameter.setServiceName("UserDefined");
                    downloadParameter.setShowProgress(true);
                    String containerDir = null;
                    // Devices of this series download into the app's external files directory
                    // instead of the external storage root. Both cases use a Diagnosis subfolder.
                    if (DeviceCompat.DeviceSerials.WildSerials == DeviceCompat.getDeviceSerials(ContextHolder.getContext())) {
                        sdcardPath = ContextHolder.getContext().getExternalFilesDir(null).getAbsolutePath();
                    }
                    containerDir = sdcardPath;
                    containerDir += File.separator + "Diagnosis";
                    File f = new File(containerDir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    downloadParameter.setTargetDir(containerDir);
                    downloadParameter.setUrls(url);
                    // A rejected task is only logged. JS has already received START and gets no
                    // failure event from here.
                    if (downloadTaskManager.addTask(downloadParameter) != true) {
                        Log.e("downloadTaskManager", "add download task failed.");
                    }
                }));
        urlFileDownloadDialog.show();

    }


    /**
     * 向JS层发送带错误码和消息的结果事件
     */
    private void updateReturn(String action, String event, int errorCode, String message) {
        // Wraps the error code and message in an OperatingResult so JS reads both from the event
        // data.
        JavascriptEvent<OperatingResult> je = new JavascriptEvent<>();
        je.setFrom(action);
        je.setCode(event);
        OperatingResult result = new OperatingResult<>();
        result.ErrorCode = errorCode;
        result.Message = message;
        je.setData(result);
        retResult(je.toString(), true);
    }

    private void getLocalPackages(CallbackContext callbackContext, JSONArray args) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        callbackContext.sendPluginResult(pluginResult);

        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String json = applicationContext.getLocalPackageCache().getCacheJson();
                // An empty cache sends no list event, but the channel state is still refreshed.
                if (!TextUtils.isEmpty(json))
                    postLocalPackageCacheUpdated(json);
                refreshChanneState();

            }
        });

    }

    private void postLocalPackageCacheUpdated(String json) {
        // Without an event callback nothing is sent, including the TP model info that normally
        // follows the list.
        if (null == eventCallbackContext) {
            return;
        }
        Logger.d("更新本地缓存信息");
        JavascriptEvent<Integer> e = new JavascriptEvent<>();
        e.setCode("LOCAL_PACKAGE_LIST");
        JavascriptEvent.PackageInstallResult result = new JavascriptEvent.PackageInstallResult();
        // The number is only a placeholder: after serialising, it is swapped for the raw cache
        // JSON text, so the list arrives in the event as a JSON structure rather than as an
        // escaped string.
        e.setData(1234);
        e.setFrom("PackageManager");
        String replaceReg = "1234";
        String result_string = e.toString();
        retResult(result_string.replace(replaceReg, json), true);

        //发送适配车型配置信息给前端
        postLocalTPPackageModelInfo();

    }


    private void postLocalTPPackageModelInfo() {
        String tpModelInfo = applicationContext.getLocalPackageCache().getTpmsPackageInfoJson();
        if (!TextUtils.isEmpty(tpModelInfo)) {
            if (null == eventCallbackContext) {
                return;
            }
            JavascriptEvent<Integer> e = new JavascriptEvent<>();
            e.setCode("LOCAL_TP_MODEL_INFO");
            // Same placeholder swap as the local package list, so the model info is embedded as
            // raw JSON.
            e.setData(1234);
            e.setFrom("PackageManager");
            String replaceReg = "1234";
            String result_string = e.toString();
            retResult(result_string.replace(replaceReg, tpModelInfo), true);
        }
    }

    public void onChannelOpened(VCIChannelImpl channel) {
        // Channel types not listed below leave protocol at 0, which the codes at the end of this
        // method call "not connected".
        int protocol = 0;
        switch (channel.getChannelType()) {
            case 2:
            case 4:
                protocol = 1;
                break;
            case 1:
                protocol = 2;
                break;
            case 8:
                protocol = 2;
                break;
            case 32:
                protocol = 3;
                break;
        }

        JavascriptEvent<Integer> e = new JavascriptEvent<>();
        e.setFrom("EVENT_CHANNEL_PROTOCOL");
        e.setData(protocol);
        e.setCode("EVENT_CHANNEL_PROTOCOL");
        String ret = e.toString();
        Logger.i("OnChannel: " + ret);
        retResult(ret, true);
        // Only a VCI that is not integrated also reports the protocol to the data stream screen.
        // The JS event is sent in both cases.
        if (!DeviceCompat.isVCIIntegrated(ContextHolder.getContext())) {
            DataStreamActivityRpc.sendConnectionStatus(protocol);
        }
        /*
      类型 0:VCI未连接
            1:VCI蓝牙协议
            2:VCI MVCI协议
            3：IT APP协议
          **/
    }

    private void refreshChanneState() {
        List<VCIChannelImpl> lst = applicationContext.getLegacyVCIDetector().getAvailableChannels();
        if (lst == null || lst.size() == 0) {
           return;
        } else {
            // With several channels, every non-null channel that is not Bluetooth is reported, so
            // JS may get more than one protocol event. A single channel is reported even when it
            // is Bluetooth.
            if (lst.size() > 1) {
                // 多个通道时跳过蓝牙通道
                for (VCIChannelImpl ch : lst) {
                    if(ch!=null) {
                        if (!(ch instanceof BluetoothLegacyVCIChannel)) {
                            onChannelOpened(ch);
                        }

                    }
                }
            } else {
                onChannelOpened(lst.get(0));
            }

        }

    }

    /**
     * 加载主程序页并在后台执行初始化任务
     */
    private void enterMainApplication(CallbackContext callbackContext, JSONArray args) {

        String indexPage = UIPackageFileManager.getNewestUIDir(myCordova.getContext()) + "/index.html";
        MainActivity mainActivity = (MainActivity)myCordova.getActivity();
        mainActivity.loadUrl("file://" + indexPage);
        mainActivity.setInMainPage(true);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                ApkVirtualDiagnosisPackageManager.killExclusiveApps(applicationContext.getContext());
                applicationContext.getVehicleDatabaseManager().copyAssetDatabaseFileToReadableDirectory();
                // Database upgrades need the network and are skipped when offline. The asset
                // database copy above still runs, so a readable database exists either way.
                if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                    Log.d("PluginCore", "start to check new version of vin database remote.");
                    applicationContext.getVinDatabaseUpgrader().upgradeIfNecessary();

                    Log.d("PluginCore", "start to check new version of vehicle database remote.");
                    applicationContext.getVehicleDatabaseUpgrader().upgradeIfNecessary();
                }
                PdfFileManager.clearPdfDir(myCordova.getActivity());
                // 如果当前存在已经识别完成的设备，则不再执行识别流程
                if (null != applicationContext.getLegacyVCIDetector().detectBt()) {
                    return;
                }
                applicationContext.getLegacyVCIDetector().startDetect();
            }
        });

        // Posted on the calling thread right after the page load starts. It does not wait for the
        // background task above to finish.
        Message m = mainThreadHandler.obtainMessage(7);
        mainThreadHandler.sendMessageDelayed(m, 3000);
    }


    private void installLocalPackage(CallbackContext callbackContext, JSONArray args) {
        // 不需要返回任何数据
        this.returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                LocalPackageInstaller installer = new LocalPackageInstaller();
                // The count event is sent before installation starts, and install runs only when
                // at least one package was found.
                int num = installer.checkout();
                if (null != eventCallbackContext) {
                    JavascriptEvent<Integer> e = new JavascriptEvent<>();
                    e.setCode("LOCAL_PACKAGE_NUM");
                    e.setData(num);
                    e.setFrom("LocalPackageInstaller");
                    retResult(e.toString(), true);

                }
                if (num > 0) {
                    installer.install(
                            applicationContext);
                }
            }
        });
    }

    private void coolMethod(CallbackContext callbackContext, JSONArray args) throws JSONException {
        // Throws JSONException when no first argument is given.
        String message = args.getString(0);
        if (message != null && message.length() > 0) {
            // 这里表示函数已结束(相当于JS端调用结果的then()方法)
            callbackContext.success(message);
            PluginResult pr = new PluginResult(PluginResult.Status.OK, "{\"msg\":\"wowowo\"}");
            eventCallbackContext.sendPluginResult(pr);
        } else {
            callbackContext.error("Expected one non-empty string argument."); // 这里表示函数失败(相当于JS端调用结果的catch()方法)
        }
    }

    private void installPackages(CallbackContext callbackContext, JSONArray args) throws JSONException {
        // FIXME: 完成真正的安装事宜操作和进度提示事件通知
        int count = args.length();
        String[] packages = new String[count];
        for (int i = 0; i < count; i++) {
            packages[i] = args.getString(i);
        }
    }

    /**
     * 卸载单个软件包
     */
    private void uninstallPackage(CallbackContext callbackContext, JSONArray args) throws JSONException  {
        String packageName = args.getString(0);
        applicationContext.getDiagnosticPackageManager().uninstall(packageName);
        // Queueing the package for upgrade and flagging a refresh makes the next
        // checkDiagnosticPackage call fetch new states instead of reusing the cached list.
        applicationContext.getDiagnosticPackageUpdaterManager().addPackageToUpgradeCache(packageName);
        applicationContext.getDiagnosticPackageUpdaterManager().setNeedRefresh(true);
    }

    private void checkActivated(CallbackContext callbackContext, JSONArray args) {
        // JS receives the string "1" or "0", not a boolean.
        callbackContext.success(DeviceCompat.isActivated(ContextHolder.getContext()) ? "1" : "0");
    }

    private void login(CallbackContext callbackContext, JSONArray args) {
        // success is sent as soon as login() returns. The delayed message follows five seconds
        // later.
        applicationContext.getSessionManager().login();
        callbackContext.success("");
        Message m = mainThreadHandler.obtainMessage(2);
        mainThreadHandler.sendMessageDelayed(m, 5000);

        // 监听网络状态变化
        applicationContext.getEnvironmentBuilder().addNetworkStateListener(this);

        // The upload and version check depend on the network state at the moment of login. A
        // network state change is delivered through the listener registered above.
        if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
            applicationContext.getReportDataUploader().uploadUnmappedTraceLogs();
            applicationContext.getApplicationUpdater().checkNewVersion(false);

        }
    }

    /**
     * 检查诊断软件包的最新版本
     */
    private void checkDiagnosticPackage(CallbackContext callbackContext, JSONArray args) {
        // 不需要返回任何数据
        this.returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {

                boolean network = applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable();

                DiagnosticPackageUpdaterManager diagnosticPackageUpdaterManager = applicationContext.getDiagnosticPackageUpdaterManager();
                // The cached remote package states are reused only when the updater is working, no
                // refresh has been requested (uninstall sets one) and the network is up. Otherwise
                // a fresh check runs below.
                if (diagnosticPackageUpdaterManager.isWorking() && !diagnosticPackageUpdaterManager.isNeedRefresh() && network) {

                    // 获取到包含诊断软件包的网络状态的包信息
                    String packages = DiagnosticPackageUpdaterManager.RemotePackageState.toArrayString(diagnosticPackageUpdaterManager.getRemotePackageStates());

                    // 通知UI升级列表已准备好
                    JavascriptEvent<String> event = new JavascriptEvent<>();
                    event.setCode("UPGRADE_LIST_PREPARED");
                    event.setData(packages);
                    event.setFrom("DiagnosticPackageUpdaterManager");
                    retResult(event.toStringJson(), true);
                } else {

                    if (network == false) {
                        updateReturn("checkDiagnosticPackage", "LOAD_DIAGNOSIS_PACKAGE_RESULT", 20001, "ERR_CLOUD_CONNECTION_LOST");
                        return;
                    }

                    OperatingResult<LoginServiceResult> session = applicationContext.getSessionManager().getCurrentSession();
                    // With no session, no login result or a positive error code, a login is
                    // started instead of the check, and no event is sent for this call.
                    if (session == null || session.Result == null || session.ErrorCode > 0) {
                        applicationContext.getSessionManager().login();
                        return;
                    }
                    // 先检查新版本，更新缓存的软件包信息
                    applicationContext.getDiagnosticPackageUpdater().checkNewVersion();
                    // Cleared only after a successful check, so later calls can take the cached
                    // branch above.
                    applicationContext.getDiagnosticPackageUpdaterManager().setNeedRefresh(false);
                }
            }
        });

    }


}
