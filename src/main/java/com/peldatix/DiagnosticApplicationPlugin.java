/*
 * Exposes the native diagnostic core to a Cordova web page. execute() maps each action name by
 * reflection onto a private method of this class with the same name and a (CallbackContext,
 * JSONArray) signature, and commonPost dispatches again on a "type" field. The static
 * applicationContext is built and started by the first plugin instance, and later instances attach
 * their own callback object to it. Permission state gates execute(): calls wait while a request is
 * outstanding, and outside privacy-policy mode a missing permission ends the process. Results from
 * camera, album, barcode, gallery, install and storage screens return through onActivityResult and
 * are turned into events for the page.
 */
package com.peldatix;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.database.AppFileHelper;
import com.draronex.appcore.datastreamplay.DataStreamPlayer;
import com.draronex.appcore.localvin.VINUploader;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.ActivateParameter;
import com.draronex.dcloud.models.EmailCheckParmeter;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.LingPaoCertificateResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.parameter.SessionParameter;
import com.draronex.dcloud.models.PhoneCheckCodeParameter;
import com.draronex.dcloud.models.ValidateContactWayParameter;
import com.draronex.diagnostic.download.standalone.DownloadTaskManager;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.bt.BluetoothScanner;
import com.draronex.diagnostic.fwcom.media.CameraManager;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.diagnostic.fwcom.wifi.WifiManager;
import com.draronex.diagnostic.fwcom.wifi.WifiScanner;
import com.draronex.settings.UIPackage;
import io.netty.util.internal.StringUtil;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import com.peldatix.opera.FlashUtil;
import com.draronex.dcloud.models.ThirdActivateAccountParameter;
import com.draronex.dcloud.models.ThirdActivateAccountServiceResult;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.bt.BluetoothManager;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.settings.AppConstant;
import com.draronex.settings.ApplicationProfile;
import com.draronex.settings.ApplicationProfileDefaultValueParser;
import com.draronex.settings.ModelProfile;
import com.draronex.settings.UserProfile;
import java.util.ArrayList;
import java.util.Locale;
import org.apache.cordova.PermissionHelper;
import android.os.Message;
import com.orhanobut.logger.Logger;
import com.draronex.appcore.ApkVirtualDiagnosisPackageManager;
import com.draronex.appcore.DiagnosticPackageUpdaterManager;
import com.draronex.appcore.recyclerview.activity.UrlFileDownloadDialog;
import com.draronex.diagnostic.fs.PdfFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.legacycore.BluetoothLegacyVCIChannel;
import java.io.File;
import java.util.List;
import android.content.Intent;
import com.draronex.appcore.database.DiagnosticReportModel;
import com.draronex.appcore.database.SearchResult;
import com.draronex.appcore.diagnosis.DiagnosticMessage.ReportMessage;
import com.draronex.appcore.report.ReportDetailRecord;
import com.draronex.appcore.report.ReportManager;
import com.draronex.appcore.thirdservice.ScanCodeActivity;
import com.draronex.diagnostic.fs.manager.FileSystem;
import com.draronex.diagnostic.fs.manager.UserMaintainFileStorage;
import com.draronex.diagnostic.fwcom.bt.ble.BlueClient;
import com.draronex.diagnostic.fwcom.bt.ble.ScanCallback;
import com.draronex.diagnostic.fwcom.io.ZipUtils;
import android.provider.MediaStore;
import com.draronex.appcore.localvin.VINDatabase;
import com.draronex.appcore.localvin.VINDatabaseInstaller;
import com.draronex.appcore.localvin.VINDatabaseManager;
import com.draronex.appcore.vsearch.VehicleModel;
import com.draronex.dcloud.models.FeedBackParameter;
import com.draronex.dcloud.models.FeedBackResult;
import com.draronex.dcloud.models.FeedbackBean;
import com.draronex.diagnostic.dpack.PackageCacheFactory;
import com.draronex.diagnostic.fs.DataStreamRecordFileManager;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.manager.iNode;
import com.draronex.diagnostic.fwcom.ACache;
import com.draronex.settings.ApplicationSettings;
import android.content.Context;
import android.os.Bundle;
import com.draronex.appcore.diagnosis.DiagnosticMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.EndMessage;
import com.draronex.appcore.session.MaintainDocManager;
import com.draronex.appcore.share.ShareUtils;
import com.draronex.dcloud.EmailCloudService;
import com.draronex.dcloud.RemoteServiceProxy;
import com.draronex.dcloud.models.ReportVINServiceParameter;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import java.io.IOException;
import com.draronex.appcore.common.GeoPosition;
import com.draronex.appcore.ecudata.DownloadOSSFileParameter;
import com.draronex.appcore.vci.VCIFirmwareUpgradeManager;
import com.draronex.appcore.vci.VCIInformation;
import com.draronex.dcloud.MiscService;
import com.draronex.dcloud.models.ActivateServiceResult;
import com.draronex.dcloud.models.AdasActivateParameter;
import com.draronex.dcloud.models.AdasActivateServiceResult;
import com.draronex.dcloud.models.AreaAllowInfoServiceResult;
import com.draronex.dcloud.models.ExpertLoginTypeParameter;
import com.draronex.dcloud.models.ExpertLoginTypeServiceResult;
import com.draronex.dcloud.models.ListFileParameter;
import com.draronex.dcloud.models.ListQCFileParameter;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UploadFileParmeter;
import com.draronex.dcloud.models.UserScoreParameter;
import com.draronex.diagnostic.fwcom.log.LogCollectionUtils;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadNotification;
import com.draronex.settings.AdasProfile;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.os.Process;
import android.provider.Settings;
import com.alibaba.fastjson.TypeReference;
import com.draronex.appcore.recyclerview.csv.CSVDataTraceActivity;
import com.draronex.appcore.recyclerview.csv.CsvFileUtil;
import com.draronex.dcloud.UICloudService;
import com.draronex.dcloud.models.AccountActivateParameter;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.diagnostic.dpack.v1.DiagnosticPackageParserV1;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageMenuNode;
import java.util.Date;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import com.peldatix.opera.UriUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.draronex.appcore.database.DiagBizDataDatabase;
import com.draronex.appcore.thirdservice.FaultCodeFinder;
import com.draronex.dcloud.models.AccountRegisterResult;
import com.draronex.dcloud.models.ActivateSubscriptionServiceParameter;
import com.draronex.dcloud.models.ActivateSubscriptionServiceResult;
import com.draronex.dcloud.models.RegisterParameter;
import com.draronex.dcloud.models.SendCheckCodeParameter;
import com.draronex.dcloud.models.SendCheckCodeResult;
import com.draronex.dcloud.oem.fca.FCAAutoAuthSvc;
import com.draronex.dcloud.oem.fca.model.FCALoginResult;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.settings.ClientConfigStorage;

/**
 * Cordova plugin that links the web UI to the stored application profile, package updates, the
 * diagnostic runner and third-party activation. Most actions run on the Cordova thread pool.
 * Results that arrive later go out as events on eventCallbackContext with keepCallback true, so
 * that channel stays open for further events.
 */
public class DiagnosticApplicationPlugin extends CordovaPlugin implements AdvancePermissionManager.IAdvancePermissionManagerRequester, AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {

    /**
     * Log tag. Several log lines below use the literal "PluginCore" directly rather than this
     * constant.
     */
    public static final  String TAG                          = "PluginCore";
    /**
     * Request code for the feedback image picker started by selectFeedBackImg. onActivityResult
     * turns the picked image into FEED_BACK_IMG_LIST, with an empty list when the user cancels.
     */
    private static final int    OPEN_GALLERY_PIC_CODE        = 2987;
    /**
     * Request code for the system "enable Bluetooth" dialog started by enableBluetooth.
     * onActivityResult reports "1" on RESULT_OK and "0" otherwise as ENABLE_BLUETOOTH_RESULT.
     */
    public static final  int    REQUEST_BLUETOOTH            = 1002;
    /**
     * Request code handed to cameraManager.capturePhoto. Its value, 1987, is the same number that
     * onRequestPermissionsResultCompleted tests as a literal, so changing either one changes only
     * that side.
     */
    public final static  int    REQUEST_CAMERA               = 1987;
    public static final  int    REQUEST_ALBUM                = 1988;
    /**
     * Request code for ScanCodeActivity. onActivityResult reads the "SCAN_RESULT" extra and posts
     * it as BARCODE_RESULT, or "" if reading it throws.
     */
    public static final  int    REQUEST_BARCODE_SCAN         = 1989;
    /**
     * Request code for the unknown-sources settings screen opened by installMasterApp. On return,
     * whether OK or cancelled, the pending install is retried with install(null, false) once
     * installs are allowed.
     */
    public static final  int    REQUEST_INSTALL_PACKAGES     = 1990;
    /**
     * Request code for the all-files-access settings screen. When that screen returns without
     * RESULT_OK and access is still missing, onActivityResult ends the process.
     */
    public final static  int    REQUEST_EXTERNAL_CODE        = 1991;
    /**
     * The my cordova.
     */
    public               CordovaInterface myCordova;
    /**
     * Static, so every plugin instance shares it. Every action here dereferences it without a
     * check, so it must be set before the first call.
     */
    public static        ApplicationContext                applicationContext;
    /**
     * Cache of reflected handler methods keyed by action name. It is filled lazily by execute and
     * emptied by endApplication. Only names that resolved are stored, so an unknown action is
     * looked up again, and fails again, on every call.
     */
    private final        Map<String, Method>               executeMap                = new HashMap<>();
    private              DiagnosticApplication             myApplication;
    /**
     * Created on first use by startScanBluetoothDevices. bindBluetoothDevice and
     * stopScanBluetoothDevices use it without a null check, so a scan has to be started before
     * either of them is called.
     */
    private              BluetoothScanner                  bluetoothScanner;
    /**
     * Replaced by a new instance on every openWifiSystem and connectWifi call. setWifiState acts
     * on whichever instance was created last and does nothing before either call.
     */
    private              WifiManager                       wifiManager;

    // 摄像头开关初始化管理类
    private              CameraManager                     cameraManager;
    /**
     * Set only by openWifiSystem. closeWifiSystem stops it and is a no-op while it is null.
     */
    private              WifiScanner                       scanner;
    /**
     * Built in initialize around this plugin's web view and handed to the main thread handler.
     */
    private              PrintAdapter                      printAdapter;
    /**
     * When true, initialize does not request permissions until the page calls agreesPrivacy, and
     * execute skips its exit-on-missing-permission check.
     */
    private              boolean                           isShowPrivacyPolicy;
    /**
     * Set when the Wi-Fi settings are opened for the "WIFI-15" request.
     */
    private              boolean                           isUndataServerTime;
    /**
     * True while a permission request is outstanding. execute spins on it, and
     * onRequestPermissionsResultCompleted clears it. agreesPrivacy replaces the object with a new
     * one set to true instead of setting the existing one.
     */
    private              AtomicBoolean                     isPermissionRequesting;
    /**
     * The main thread handler.
     */
    private              MainThreadHandler mainThreadHandler;

    //权限
    private              AdvancePermissionManager           advancePermissionManager;
    /**
     * Overwritten by every commonPost call. Tasks read the copy captured for their own post, not
     * this field.
     */
    private              CallbackContext                   currentCallback           = null;
    /**
     * The application context callback.
     */
    private              IApplicationContextCallbackImpl   iApplicationContextCallback;
    /**
     * Event channel to the page, registered by initJavascriptContext. While it is null, retResult
     * drops events and the few methods that test it skip their work or take another path.
     */
    private              CallbackContext                   eventCallbackContext;
    /**
     * The vin uploader.
     */
    private VINUploader vinUploader;
    /**
     * At most one player is kept. startDataStreamPlay silently stops the previous one before
     * creating a new one, and the frame, pause, resume and stop actions all act on this instance.
     */
    private DataStreamPlayer dataStreamPlayer;
    /**
     * Lets other classes send on the same channel. The value may be null until the page has called
     * initJavascriptContext.
     */
    public                  CallbackContext getEventCallbackContext() {
        return eventCallbackContext;
    }
    /**
     * The download task manager.
     */
    private DownloadTaskManager downloadTaskManager;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The base class stores cordova in the inherited cordova field, which several handlers
        // read next to myCordova. Both refer to the same interface.
        super.initialize(cordova, webView);
        Log.e(TAG, ">>>>>>>>>>>>initialize");
        myCordova = cordova;
        // The host activity must be MainActivity. It keeps a reference to this plugin and supplies
        // the handler that later receives delayed messages such as FINISH_APP and PRINT_PDF.
        MainActivity mainActivity = (MainActivity) cordova.getActivity();
        mainActivity.setApplicationPlugin(this);
        mainThreadHandler = mainActivity.getMainThreadHandler();
        myApplication = (DiagnosticApplication) cordova.getActivity().getApplication();
        // The permission execute() checks; request() reports to the listener only what was added.
        advancePermissionManager = AdvancePermissionManager.builder().add(Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.BLUETOOTH);
        // The flag is a Boolean object, and a null value counts as false, so the permissions are
        // requested at once.
        Boolean supportShowPrivacyPolicy = myApplication.getEnvironment().getSettings().getModelProfile().getSupportShowPrivacyPolicy();
        // In policy mode the flag starts false so execute runs immediately. The manager gets its
        // listener and requester, but no request is made until agreesPrivacy.
        if (supportShowPrivacyPolicy != null && supportShowPrivacyPolicy) {
            isShowPrivacyPolicy = true;
            isPermissionRequesting = new AtomicBoolean(false);
            advancePermissionManager.setListener(this).setRequester(this);
        } else {
            isShowPrivacyPolicy = false;
            // Outside policy mode the flag starts true before request() is called. Every execute
            // call then waits until onRequestPermissionsResultCompleted clears it.
            isPermissionRequesting = new AtomicBoolean(true);
            advancePermissionManager.setListener(this).setRequester(this).request(cordova.getActivity());
        }
        // Only the first plugin instance in the process builds and starts the core, with boot mode
        // 1. A later instance reuses the static context with boot mode 2, so listeners from both
        // callback objects stay registered unless onDestroy removed the old one.
        if (applicationContext == null) {
            applicationContext = new ApplicationContext(myApplication.getEnvironmentBuilder());
            // eventCallbackContext is still null at this point because only initJavascriptContext
            // sets it. The callback object receives the real channel later through
            // setEventCallbackContext.
            iApplicationContextCallback = new IApplicationContextCallbackImpl(this, applicationContext, eventCallbackContext, this.myCordova);
            iApplicationContextCallback.setBootMode(1);
            applicationContext.addApplicationContextListener(iApplicationContextCallback);
            // In this branch the cache listener is added after start(). In the reuse branch it is
            // added before start().
            applicationContext.start();
            applicationContext.getLocalPackageCache().addEventListener(iApplicationContextCallback);
            // Automatic download and install of new packages is turned off after the core starts,
            // so packages are only updated through the download actions the page calls.
            applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().setAutoDownloadAndInstallAvailableNewPackages(false);
        } else {
            iApplicationContextCallback = new IApplicationContextCallbackImpl(this, applicationContext, eventCallbackContext, myCordova);
            applicationContext.addApplicationContextListener(iApplicationContextCallback);//设置APP生命周期监听
            iApplicationContextCallback.setBootMode(2);
            applicationContext.getLocalPackageCache().addEventListener(iApplicationContextCallback);//设置升级监听
            applicationContext.start();//启动APP内核
        }
        // Assumes the system web view engine. The printing adapter needs the underlying
        // SystemWebView.
        SystemWebViewEngine engine = (SystemWebViewEngine) webView.getEngine();
        printAdapter = new PrintAdapter((SystemWebView) engine.getView(), iApplicationContextCallback);
        mainThreadHandler.setPrintAdapter(printAdapter);

        Log.e(TAG, ">>>>>>>>>>>>initialize finish");
    }


    private void commonPost(CallbackContext callbackContext, JSONArray args) throws JSONException {
        // The first argument is an object with "type" and "data". data is read as a string and may
        // itself hold JSON text, as for activateAccount and getDiagnosePackageInfo.
        final JSONObject postData = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
        final String type = ParseUtils.getInstance().safeJSONObject2String(postData, "type");
        final String data = ParseUtils.getInstance().safeJSONObject2String(postData, "data");
        // Only these four types reply on the caller's own callback. Every other type is closed at
        // once with NO_RESULT and reports, if at all, through the event channel.
        final String[] callerReplyTypes = {"openGuide",
                "checkApp", "clearActive",
                "getHost"};
        currentCallback = this.eventCallbackContext;
        if (Arrays.asList(callerReplyTypes).contains(type)) {
            currentCallback = callbackContext;
        } else {
            returnNoResult(callbackContext);
        }
        // The task answers the callback of this post, whatever later posts set.
        final CallbackContext postCallback = currentCallback;
        Log.i(TAG, "execute action:>>>>>> commonPost()." + type);
        // Each type runs on the thread pool, and an unknown type does nothing. The JavascriptEvent
        // is created for every post but only the three contact-check types fill and send it.
        myCordova.getThreadPool().submit(() -> {
            JavascriptEvent<Object> javascriptEvent = new JavascriptEvent<>();
            if (type.equals("openGuide")) {
                openGuide(postCallback);
            } else if (type.equals("checkApp")) {
                AppUpdateHelper.checkApp(postCallback, myCordova.getActivity());
            } else if (type.equals("clearActive")) {
                clearActive(postCallback);
            } else if (type.equals("getHost")) {
                getHost(postCallback);
            } else if (type.equals("SendPhoneCheckCode")) {
                SendPhoneCheckCode(type, data, javascriptEvent);
            } else if (type.equals("SendEmailCheckCode")) {
                SendEmailCheckCode(type, data, javascriptEvent);
            } else if (type.equals("ValidateContactWay")) {
                ValidateContactWay(type, data, javascriptEvent);
            } else if (type.equals("activateAccount")) {
                // data must be JSON for an ActivateParameter. The service call and the
                // ACCOUNT_ACTIVATE_RESULT event happen on this pool thread.
                activateAccount(JSON.parseObject(data, ActivateParameter.class));
            } else if (type.equals("getLocation")) {
                getLocation();
            } else if (type.equals("getSessionInfo")) {
                getSessionInfo();
            } else if (type.equals("startBatteryMonitor")) {
                startBatteryMonitor();
            }else if (type.equals("downloadingVolume")){
                // "downloadingVolume" is passed to futureSystemDormancy: a positive integer in
                // data keeps the device awake, and anything else lets it sleep.
                futureSystemDormancy(data);
            }else if (type.equals("isNetworkAvailable")){
              // "isNetworkAvailable" does not answer a boolean directly. It sends
              // EVENT_GATSERVER_TIMESTAMP, which carries both the network flag and the stored
              // timestamp.
              sendServerTime();
            }else if (type.equals("getOperatingRecord")){
                getOperatingRecord();
            }else if (type.equals("delAllOperatingRecord")){
                delOperatingRecord();
            }else if (type.equals("getDiagnosePackageInfo")){
                getDiagnosePackageInfo(data);
            }else if (type.equals("activateInformation")){
                activateInformation(data);
            }else if (type.equals("prevFrameData")){
                if (dataStreamPlayer != null)
                dataStreamPlayer.prev();
            }else if (type.equals("nextFrameData")){
                if (dataStreamPlayer != null)
                dataStreamPlayer.next();
            }else if (type.equals("someFrameData")){
                // data must be a decimal frame index. For example, "12" moves the player to frame
                // 12, while a non-number is printed and ignored.
                try {
                    if (dataStreamPlayer != null)
                    dataStreamPlayer.readSomeFrame(Integer.parseInt(data));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }else if (type.equals("isSupportedFunctionOrNot")){
                // Replies with a fixed feature map as IS_SUPPORTED_FUNCTION_OR_NOT.
                isSupportedFunctionOrNot();
            }
        });
    }
    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Wait until any pending permission request has completed
        while (isPermissionRequesting.get()) ;
        // The BLUETOOTH grant is read on every version but only decides the gate from Android 12
        // (S) on. Below that, WRITE_EXTERNAL_STORAGE decides, which matches the permission
        // initialize added for each version.
        boolean hasBlueToothPermission = advancePermissionManager.isGranted("android.permission.BLUETOOTH");
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? advancePermissionManager.isGranted("android.permission.WRITE_EXTERNAL_STORAGE") : hasBlueToothPermission;
        // In privacy-policy mode this gate is skipped, so actions run even before any permission
        // is granted. Otherwise a missing permission shows a toast, finishes the activity and ends
        // the process.
        if (!isShowPrivacyPolicy && !hasPermission) {
            Toast.makeText(myCordova.getActivity(), "no WRITE permission", Toast.LENGTH_SHORT).show();
            myCordova.getActivity().finish();
            System.exit(0);
            return false;
        }

        // An empty action returns true without answering the callback.
        if (TextUtils.isEmpty(action)) {
            return true;
        }
        Log.i(TAG, "execute action:>>>>>> " + action);
        try {
            // Actions are dispatched by reflection to methods (CallbackContext, JSONArray) of the same name
            Method targetMethod = null;
            // Example: the first "getVoltage" call reflects getVoltage(CallbackContext, JSONArray)
            // and stores it, and later calls take it from the map.
            if (executeMap.containsKey(action)) {
                targetMethod = executeMap.get(action);
            } else {
                // getDeclaredMethod finds only methods declared in this class with exactly
                // (CallbackContext, JSONArray). Helpers with other signatures, such as
                // setApplicationProfile(CallbackContext, String), cannot be reached by name. A
                // name with no match throws NoSuchMethodException, which is printed, and the JS
                // callback is left unanswered.
                targetMethod = this.getClass().getDeclaredMethod(action, CallbackContext.class, JSONArray.class);
                // Needed because almost all handlers are private.
                targetMethod.setAccessible(true);
                executeMap.put(action, targetMethod);
            }
            if (targetMethod != null) {
                // The handler runs on the calling thread. Exceptions it throws, including
                // JSONException, arrive wrapped in InvocationTargetException and are only printed.
                targetMethod.invoke(this, callbackContext, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every non-empty action reports true, so Cordova never treats an action as unknown, even
        // when dispatch failed.
        return true;

    }

    @Override
    public void onRequestPermissionsResultCompleted(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first so any execute call spinning in its wait loop can proceed.
        isPermissionRequesting.set(false);
        // 1: granted on request; 1987: already granted.
        if (requestCode == 1 || requestCode == 1987) {
            // Legacy VCI detection starts only for these two request codes. Other codes just send
            // the event.
            applicationContext.getLegacyVCIDetector().startDetectImmediately();
        }
        JavascriptEvent<Object> event = new JavascriptEvent<>();
        event.setData(requestCode);
        event.setCode("REQUEST_PERMISSIONS_RESULT_COMPLETED");
        // The event carries the request code as data. If the page has not called
        // initJavascriptContext yet, the event is dropped.
        retResult(event.toString(), true);
    }

    @Override
    public void doRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Requests go through Cordova so the results return to onRequestPermissionResult on this
        // plugin, which hands them back to the manager. The activity argument is not used.
        myCordova.requestPermissions(this, requestCode, permissions);
    }
    //获取诊断包信息
    private void getDiagnosePackageInfo(String data){
        // Empty data leaves the previous name and version on the callback object. Otherwise "name"
        // and "version" are read from the JSON text and replace both values.
        if (!StringUtil.isNullOrEmpty(data)){
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            iApplicationContextCallback.setDiagnosePackageName(jsonObject.getString("name"));
            iApplicationContextCallback.setDiagnosePackageVersion(jsonObject.getString("version"));
        }
    }

    private void startBatteryMonitor() {
        // Only posts a message. The battery readings themselves come from the handler, not from
        // this class.
        if (mainThreadHandler != null) {
            mainThreadHandler.sendEmptyMessage(MainThreadHandler.GET_BATTERY_STATUS);
        }
    }
    private void SendPhoneCheckCode(String action, String phone, JavascriptEvent<Object> javascriptEvent) {
        // A new service client is built for the configured cloud URI on every call. The session ID
        // and culture are read at send time.
        String serverUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(serverUrl);
        PhoneCheckCodeParameter phoneCheckCodeParameter = new PhoneCheckCodeParameter();
        phoneCheckCodeParameter.SessionID = applicationContext.getSessionManager().getSessionID();
        phoneCheckCodeParameter.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        phoneCheckCodeParameter.Phone = phone;
        // Only the Result member of the service reply is sent, whereas SendEmailCheckCode sends
        // the whole reply. The event's from field carries the commonPost type, here
        // "SendPhoneCheckCode".
        javascriptEvent.setData(netPadCloudAuthService.SendPhoneCheckCode(phoneCheckCodeParameter).Result);
        javascriptEvent.setCode("COMMON_POST");
        javascriptEvent.setFrom(action);
        retResult(javascriptEvent.toString(), true);
    }

    private void SendEmailCheckCode(String action, String email, JavascriptEvent<Object> javascriptEvent) {
        String serverUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(serverUrl);
        EmailCheckParmeter emailCheckParmeter = new EmailCheckParmeter();
        emailCheckParmeter.SessionID = applicationContext.getSessionManager().getSessionID();
        emailCheckParmeter.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        emailCheckParmeter.Email = email;
        // The whole service reply, including its error code and message, becomes the event data.
        javascriptEvent.setData(netPadCloudAuthService.SendEmailCheckCode(emailCheckParmeter));
        javascriptEvent.setCode("COMMON_POST");
        javascriptEvent.setFrom(action);
        retResult(javascriptEvent.toString(), true);
    }

    private void ValidateContactWay(String action, String data, JavascriptEvent<Object> javascriptEvent) {
        String serverUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(serverUrl);
        ValidateContactWayParameter validateContactWayParameter = new ValidateContactWayParameter();
        validateContactWayParameter.SessionID = applicationContext.getSessionManager().getSessionID();
        validateContactWayParameter.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        // data is JSON text, and the Email and Phone fields are taken from it. The client ID sent
        // with them is the stored device ID.
        validateContactWayParameter.Email = ParseUtils.getInstance().safeString2JSONObject(data, "Email");
        validateContactWayParameter.Phone = ParseUtils.getInstance().safeString2JSONObject(data, "Phone");
        validateContactWayParameter.ClientID = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getDeviceID();
        OperatingResult operatingResult = netPadCloudAuthService.ValidateContactWay(validateContactWayParameter);
        // A zero error code forces a new login before the page is told, so the session reflects
        // the validated contact when the event arrives.
        if (operatingResult.ErrorCode == 0) {
            applicationContext.getSessionManager().forceLogin();
        }
        javascriptEvent.setData(operatingResult);
        javascriptEvent.setCode("COMMON_POST");
        javascriptEvent.setFrom(action);
        retResult(javascriptEvent.toString(), true);
    }

    private void sendData(final CallbackContext callbackContext, final JSONArray args) {
        // Accepts any arguments and only closes the callback.
        returnNoResult(callbackContext);
    }

    public void addMenuPath(final CallbackContext callbackContext, final JSONArray args) {
        myCordova.getThreadPool().submit(() -> {
            // Reads "path" from the first argument. The callback is never answered for this
            // action.
            JSONObject postData = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            String path = ParseUtils.getInstance().safeJSONObject2String(postData, "path");
            DataStreamActivityRpc.addMenuPath(path);
        });
    }

    public void finishApp(final CallbackContext callbackContext, final JSONArray args) {
        // The caller is answered before exitApp runs, so the reply goes out before the app starts
        // closing.
        returnNoResult(callbackContext);
        MainActivity mainActivity = (MainActivity) cordova.getActivity();
        mainActivity.exitApp();
    }

    private void agreesPrivacy(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        // A new flag object is set to true before the request starts, so execute calls made after
        // this point wait until the listener reports completion. The request covers whatever
        // permissions have been added to the manager so far.
        isPermissionRequesting = new AtomicBoolean(true);
        advancePermissionManager.request(myCordova.getActivity());
    }

    private void feedback(final CallbackContext callbackContext, final JSONArray args) {
        if (callbackContext == null) {
            return;
        }
        // Reports only network availability: OK with no payload when online, ERROR when offline.
        // The callback is closed in both cases.
        PluginResult.Status status = PluginResult.Status.OK;
        if (!myApplication.getEnvironment().isNetworkAvailable()) {
            status = PluginResult.Status.ERROR;
        }
        PluginResult result = new PluginResult(status);
        result.setKeepCallback(false);
        callbackContext.sendPluginResult(result);
    }

    private void flowMonitoring(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        // An empty argument array leaves monitoring unchanged. Otherwise isAutoTransfUnit and
        // isStartMonitoring are read from the first object, and a missing or null value counts as
        // false.
        if (Objects.requireNonNull(args).length() > 0) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                applicationContext.getNetworkInterfaceManager()
                        .isAutoTransfUnit(!jsonObject.isNull("isAutoTransfUnit") && jsonObject.getBoolean("isAutoTransfUnit"))
                        .setRecycleTime(2000L)
                        .setNetworkSpeedListener(networkSpeed -> {
                            retResult(new JavascriptEvent()
                                    .setCodeAndFrom("EVENT_FLOW_MONITORING")
                                    .setData(networkSpeed)
                                    .toString(), true);
                        })
                        .isStartMonitoring(!jsonObject.isNull("isStartMonitoring") && jsonObject.getBoolean("isStartMonitoring"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initJavascriptContext(CallbackContext callbackContext, JSONArray args) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        // NO_RESULT with keepCallback true answers the call but keeps the JS callback alive, so
        // every later event can be delivered through it.
        pluginResult.setKeepCallback(true);
        // A second call replaces the channel. From then on, events go only to the newest callback.
        this.eventCallbackContext = callbackContext;
        this.eventCallbackContext.sendPluginResult(pluginResult);
        if (iApplicationContextCallback != null) {
            iApplicationContextCallback.setEventCallbackContext(callbackContext);
        }
        // Also stored statically on the application, so code outside this plugin can reach the
        // same channel.
        DiagnosticApplication.callbackContext = callbackContext;
    }

    private void checkUIPackage(CallbackContext callbackContext, JSONArray args) {
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The value is the newest installed UI directory path, or "" when none is found or
                // the lookup throws.
                String uiVersion = getLocalNewestUI();
                if (!TextUtils.isEmpty(uiVersion)) {
                    // When an installed UI exists and the network is up, the reply is "".
                    if (myApplication.getEnvironment().isNetworkAvailable()) {
                        uiVersion = "";
                    } else {
                        UIPackage uiPackage = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUIPackage();
                        // Offline, the embedded UI is reinstalled when no UI package record
                        // exists, when the record has no version name, or when comparing the
                        // embedded UI version against the recorded one gives a positive result.
                        if (uiPackage == null || TextUtils.isEmpty(uiPackage.getVersionName())
                                || MiscUtils.numericVersionCompare(applicationContext.getEmbededUIManager().getUIVserion(), uiPackage.getVersionName()) > 0) {
                            uiVersion = installEmbededUI();
                        }
                    }
                } else {
                    // With no installed UI at all, the embedded UI is released and installed. The
                    // reply is the new directory, or "" if installation failed.
                    uiVersion = installEmbededUI();
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, TextUtils.isEmpty(uiVersion) ? "" : uiVersion);
                callbackContext.sendPluginResult(pluginResult);
            }
        });

    }

    private void goLauncher3(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        AppUtils.goLauncher3(myCordova.getActivity());
    }

    private void getApplicationProfile(CallbackContext callbackContext, JSONArray args) {
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationProfile profile = DiagnosticApplicationPlugin.this.getApplicationProfile();
                    // WriteMapNullValue keeps null fields as explicit null keys, so the page sees
                    // every profile field even when it is unset.
                    String data = JSON.toJSONString(profile, SerializerFeature.WriteMapNullValue);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, TextUtils.isEmpty(data) ? "" : data);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (Exception e) {
                    // On failure the error text is written through AppFileHelper.saveProfileFile
                    // and no reply is sent.
                    AppFileHelper.saveProfileFile("getApplicationProfile error>>>>" + e);
                }
            }
        });
    }

    /**
     * Unpacks the first argument on the pool and delegates. The string overload submits again, so
     * the work is queued twice.
     */
    private void setApplicationProfile(final CallbackContext callbackContext, final JSONArray args) {
        myCordova.getThreadPool().submit(() -> {
            // The first argument is taken as the whole profile JSON string.
            String params = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            setApplicationProfile(callbackContext, params);
        });
    }

    /**
     * Replies "0" when params is empty or matches the stored profile, and "1" after persisting.
     * callbackContext may be null for internal callers, and sendPluginResult then sends nothing.
     */
    private void setApplicationProfile(final CallbackContext callbackContext, final String params) {
        myCordova.getThreadPool().submit(() -> {
            if (TextUtils.isEmpty(params)) {
                sendPluginResult(callbackContext, "0");
                return;
            }
            try {
                // Malformed JSON throws here and ends in the catch at the bottom, which only
                // prints, so the caller gets no reply.
                ApplicationProfile appProfile = JSON.parseObject(params, ApplicationProfile.class);
                UserProfile userProfile = appProfile == null ? null : appProfile.getUserProfile();

                if (appProfile == null || userProfile == null) {
                    sendPluginResult(callbackContext, "0");
                    return;
                }
                // The stored previous culture replaces whatever the page sent. The change check
                // below compares the raw params string, so this override does not affect that
                // check.
                String cacheCulture = myApplication.getEnvironment().getSettings().getUserProfile().getPreCulture();
                userProfile.setPreCulture(cacheCulture);
                // Captured before the new user profile is installed, so the checks below compare
                // old values against new ones.
                UserProfile cacheUserProfile = myApplication.getEnvironment().getSettings().getApplicationProfile(false).getUserProfile();


                boolean isApplicationProfileChange = true;
                // This is a plain string comparison of the serialized stored profile against the
                // raw input. Any difference in field order, spacing or number formatting counts as
                // a change and leads to a persist.
                String oldApplicationSetting = JSON.toJSONString(myApplication.getEnvironment().
                        getSettings().getApplicationProfile(false));
                if (TextUtils.equals(oldApplicationSetting, params)) {
                    isApplicationProfileChange = false;
                }

                if (!isApplicationProfileChange) {
                    sendPluginResult(callbackContext, "0");
                    return;
                }

                //判断使用哪个用户的logo
                if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()
                        && TextUtils.equals(AppUtils.getPackageName(ContextHolder.getContext()),
                        "com.ralmezo.NITRO")) {
                    // A logo that does not contain "oss" is treated as not yet uploaded and is
                    // uploaded now. If the upload returns nothing, or a value without "oss", the
                    // logo is cleared to "". This runs only with network available and only for
                    // one specific package name.
                    if (!TextUtils.isEmpty(userProfile.getLogo1()) && !userProfile.getLogo1().contains("oss")) {
                        // The serial number and the local logo path are handed to the uploader.
                        // The return value replaces the path only when it looks like an uploaded
                        // location.
                        String logo1 = applicationContext.getReportDataUploader().uploading(DeviceCompat.getSerialNo(ContextHolder.getContext()),
                                userProfile.getLogo1(), 3);

                        if (!TextUtils.isEmpty(logo1) && logo1.contains("oss")) {
                            userProfile.setLogo1(logo1);
                        } else {
                            userProfile.setLogo1("");
                        }
                    }
                    if (!TextUtils.isEmpty(userProfile.getLogo2()) && !userProfile.getLogo2().contains("oss")) {
                        String logo2 = applicationContext.getReportDataUploader().uploading(DeviceCompat.getSerialNo(ContextHolder.getContext()),
                                userProfile.getLogo2(), 3);
                        if (!TextUtils.isEmpty(logo2) && logo2.contains("oss")) {
                            userProfile.setLogo2(logo2);
                        } else {
                            userProfile.setLogo2("");
                        }
                    }
                }


                // The incoming user profile replaces the stored one before the Bluetooth and
                // culture steps, which read from it.
                myApplication.getEnvironment().getSettings().getApplicationProfile(false).setUserProfile(userProfile);
                UserProfile.FavouriteBluetoothDevice device = userProfile.getLastBluetoothDevice();
                if (device != null && !TextUtils.isEmpty(device.getMac())) {
                    // The last-device entry on the stored profile is reset by MAC from the
                    // incoming device, so a name sent by the page is not kept as is.
                    myApplication.getEnvironment().getSettings().getApplicationProfile(false).getUserProfile().setLastBluetoothDeviceByMac(device.getMac());
                    if (cacheUserProfile != null) {
                        UserProfile.FavouriteBluetoothDevice cacheDevice = cacheUserProfile.getLastBluetoothDevice();
                        // Legacy VCI detection restarts only when a previous last device existed
                        // and its MAC differs from the new one. There is no restart on first
                        // selection.
                        if (cacheDevice != null && !TextUtils.equals(cacheDevice.getMac(), device.getMac())) {
                            applicationContext.getLegacyVCIDetector().startDetectImmediately(1500L);
                        }
                    }
                }

                // Keeps the previously known VCI serial when the page sends none.
                if (TextUtils.isEmpty(userProfile.getVciSerialNo()) && !TextUtils.isEmpty(cacheUserProfile.getVciSerialNo())) {
                    userProfile.setVciSerialNo(cacheUserProfile.getVciSerialNo());
                }


                // Without a cached profile to compare against, the culture never counts as
                // changed.
                boolean cultureChange = false;
                if (cacheUserProfile != null) {
                    // Exact, case-sensitive comparison: "en-US" against "en-us" counts as a
                    // change.
                    cultureChange = !userProfile.getCulture().equals(cacheUserProfile.getCulture());
                }

                if (cultureChange) {
                    // Switches the model profile to the culture-specific set, except on ECUFLASH
                    // devices.
                    if (!DeviceUtil.isECUFLASH()) {
                        ModelProfile modelProfile = AppConstant.getCultureModelProfileUrl(myApplication.getEnvironment().getSettings().getModelProfile(), userProfile.getCulture());
                        myApplication.getEnvironment().getSettings().getApplicationProfile(false).setModelProfile(modelProfile);
                    }
                    // changeLanguage moves the package manager and cache to the new culture and
                    // forces a login, all before the settings are persisted below.
                    changeLanguage(userProfile.getCulture());

                    // On D9HD, a culture without "cn" (compared in lower case) turns PDF support
                    // on. Switching back to a "cn" culture does not turn it off here.
                    if (DeviceUtil.isD9HD() && !userProfile.getCulture().toLowerCase(Locale.ENGLISH).contains("cn")) {
                        myApplication.getEnvironment().getSettings().getModelProfile().setSupportPDFFile(true);
                    }
                }

                // Everything changed above, including the user profile, a replaced model profile
                // and the PDF flag, is written in this single persist.
                myApplication.getEnvironment().getSettings().persist();
                if (cultureChange) {
                    // The updater is reset only after the new culture has been persisted, and only
                    // when the culture changed.
                    applicationContext.getDiagnosticPackageUpdaterManager().reset(true);
                }
                // "1" is sent after persist returns. Its boolean return value is not checked.
                sendPluginResult(callbackContext, "1");
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Order matters: the package manager and local cache learn the culture first. getCacheObject
     * is called for its side effect of loading the cache, and its result is dropped. The forced
     * login comes last.
     */
    private void changeLanguage(String newCulture) {
        applicationContext.getDiagnosticPackageManager().setCulture(newCulture);
        applicationContext.getLocalPackageCache().cultureChanged(newCulture);
        applicationContext.getLocalPackageCache().getCacheObject();
        applicationContext.getSessionManager().forceLogin();
    }

    /**
     * Does nothing when culture is empty or equals the current one. The event is sent before the
     * profile is saved through setApplicationProfile with no callback.
     */
    public void setApplicationProfileCulture(String culture) {
        myCordova.getThreadPool().submit(() -> {
            // The profile is rebuilt through getApplicationProfile, which also refreshes the
            // Bluetooth data and stamps version, model and channel.
            ApplicationProfile appProfile = getApplicationProfile();
            if (appProfile == null) return;
            UserProfile userProfile = appProfile.getUserProfile();
            if (userProfile == null) return;
            if (TextUtils.isEmpty(culture)) return;
            if (userProfile.getCulture().equals(culture)) return;
            // The language switch runs before the profile fields change, so the cache is already
            // on the new culture when the event goes out.
            changeLanguage(culture);
            // The old culture is recorded as preCulture before the new one is set.
            userProfile.setPreCulture(userProfile.getCulture());
            userProfile.setCulture(culture);
            JavascriptEvent je = new JavascriptEvent();
            je.setCode("EVENT_X_SETTINGS_CHANGE");
            je.setData(appProfile.toString());
            retResult(je.toString(), true);
            // Saved through the string overload with no callback, so the outcome of that save is
            // never reported.
            setApplicationProfile(null, appProfile.toString());
        });
    }

    /**
     * Same pattern as the culture setter: empty or unchanged units are ignored.
     */
    public void setApplicationProfileUnit(String unit) {
        myCordova.getThreadPool().submit(() -> {
            ApplicationProfile appProfile = getApplicationProfile();
            if (appProfile == null) return;
            UserProfile userProfile = appProfile.getUserProfile();
            if (userProfile == null) return;
            if (TextUtils.isEmpty(unit)) return;
            if (userProfile.getUnit().equals(unit)) return;
            // Unlike the culture setter, no language switch or login follows a unit change.
            userProfile.setUnit(unit);
            JavascriptEvent je = new JavascriptEvent();
            je.setCode("EVENT_X_SETTINGS_CHANGE");
            je.setData(appProfile.toString());
            retResult(je.toString(), true);
            setApplicationProfile(null, appProfile.toString());
        });
    }

    /**
     * Rebuilds the profile, which refreshes the bonded Bluetooth devices, then publishes and saves
     * it.
     */
    public void setApplicationProfileBluetooth() {
        myCordova.getThreadPool().submit(() -> {
            // No field is compared here, so every call publishes and saves the profile.
            ApplicationProfile appProfile = getApplicationProfile();
            if (appProfile == null) return;
            JavascriptEvent je = new JavascriptEvent();
            je.setCode("EVENT_X_SETTINGS_CHANGE");
            je.setData(appProfile.toString());
            retResult(je.toString(), true);
            setApplicationProfile(null, appProfile.toString());
        });
    }

    /**
     * Returns the stored profile after filling in derived fields. vciIntegrated is resolved only
     * once, the first time it is null. The Bluetooth refresh runs only when BLUETOOTH permission
     * is granted, the VCI is not integrated and the adapter is enabled.
     */
    private ApplicationProfile getApplicationProfile() {
        ApplicationProfile appProfile = myApplication.getEnvironment().getSettings().getApplicationProfile(false);
        if (appProfile.getModelProfile().getVciIntegrated() == null) {
            // The integration flag is computed once and then kept in the model profile, which
            // later calls read without recomputing it.
            appProfile.getModelProfile().setVciIntegrated(DeviceCompat.isVCIIntegrated(applicationContext.getContext()));
        }
        if (advancePermissionManager.isGranted(android.Manifest.permission.BLUETOOTH) && !appProfile.getModelProfile().getVciIntegrated() && BluetoothManager.isBluetoothAdapterEnabled()) {
            // The bonded-device scan runs only when this reports the adapter as usable. Otherwise
            // favourites keep only entries added earlier.
            if (BluetoothManager.enableBluetoothAdapterIfNecessary()) {
                // Every bonded device is added as a favourite. How duplicates from earlier calls
                // are handled is left to addFavouriteBluetoothDevice.
                ArrayList<BluetoothDevice> devices = BluetoothManager.findAllBoundDevices();

                if (null != devices && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        BluetoothDevice device = devices.get(i);
                        UserProfile.FavouriteBluetoothDevice favouriteBluetoothDevice = new UserProfile.FavouriteBluetoothDevice();
                        favouriteBluetoothDevice.setMac(device.getAddress());
                        favouriteBluetoothDevice.setName(device.getName());
                        // A device without a name is listed under its MAC.
                        if (TextUtils.isEmpty(favouriteBluetoothDevice.getName())) {
                            favouriteBluetoothDevice.setName(favouriteBluetoothDevice.getMac());
                        }
                        appProfile.getUserProfile().addFavouriteBluetoothDevice(favouriteBluetoothDevice);
                    }
                    // First selection: prefer the bonded device whose name equals the device
                    // serial number, otherwise use the first bonded device.
                    if (appProfile.getUserProfile().getLastBluetoothDevice() == null) {//第一次
                        BluetoothDevice device = BluetoothManager.findBoundDeviceByName(DeviceCompat.getSerialNo(myCordova.getActivity()));
                        String mac = devices.get(0).getAddress();
                        if (device != null) {
                            mac = device.getAddress();
                        }
                        // Example: with bonded devices "P-1" and "SN123", and a serial number of
                        // "SN123", the second one becomes the last device. If no bonded name
                        // equals the serial number, "P-1" is chosen.
                        appProfile.getUserProfile().setLastBluetoothDeviceByMac(mac);

                    }
                    // Persists only when at least one bonded device was found.
                    myApplication.getEnvironment().getSettings().persist();
                }
                devices.clear();
            }

            // Read after the refresh above, so it includes any bonded devices just added.
            UserProfile.FavouriteBluetoothDevice[] favouriteBluetoothDevices = appProfile.getUserProfile().getFavouriteBluetoothDevices();
            UserProfile.FavouriteBluetoothDevice lastBluetoothDevice = new UserProfile.FavouriteBluetoothDevice();
            if (appProfile.getUserProfile().getLastBluetoothDevice() != null) {
                String name = appProfile.getUserProfile().getLastBluetoothDevice().getName();
                String mac = appProfile.getUserProfile().getLastBluetoothDevice().getMac();

                // Only when checkBluetooth is empty: among favourites with a "-" in the name, the
                // prefix before the first "-" is matched against the listed prefixes. The last
                // matching device wins and is saved in checkBluetooth, so the scan does not
                // repeat. Before any match, the latest non-matching dashed name is the candidate.
                // Example: "OBD-1", "A30-7", "X-2" gives "A30-7". If nothing matches, the last
                // dashed name is used and the scan runs again next time.
                if (ApplicationProfileDefaultValueParser.getDefaultModelProfile(applicationContext.getContext()).getSupportArm64()) {
                    if (TextUtils.isEmpty(appProfile.getUserProfile().getCheckBluetooth())) {
                        Map<String, String> bluetoothInfo = new HashMap<String, String>();
                        for (int i = 0; i < favouriteBluetoothDevices.length; i++) {
                            // Only names containing a dash take part. A name without a dash is
                            // never chosen by this loop, even as the fallback.
                            if (favouriteBluetoothDevices[i].getName().contains("-")) {
                                String str = favouriteBluetoothDevices[i].getName().substring(0, favouriteBluetoothDevices[i].getName().indexOf("-"));
                                if (str.equals("ZJD") || str.equals("A30") || str.equals("A30D") || str.equals("A30M") || str.equals("ZB")) {
                                    String macAddress = favouriteBluetoothDevices[i].getMac();

                                    bluetoothInfo.put("name", favouriteBluetoothDevices[i].getName());
                                    bluetoothInfo.put("mac", macAddress);
                                    name = bluetoothInfo.get("name");
                                    mac = bluetoothInfo.get("mac");
                                    appProfile.getUserProfile().setCheckBluetooth(name);
                                } else {
                                    if (bluetoothInfo.size() == 0) {
                                        name = favouriteBluetoothDevices[i].getName();
                                        mac = favouriteBluetoothDevices[i].getMac();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A BLE VCI is looked up directly by MAC, while a classic one must be bonded.
                    // If the lookup fails, the first favourite replaces the remembered device.
                    BluetoothDevice lstDevice = null;
                    if (appProfile.getModelProfile().getBleVCI()) {
                        lstDevice = BluetoothManager.getRemoteDevice(mac);
                    } else {
                        lstDevice = BluetoothManager.findBoundDeviceByMac(mac);
                    }
                    if (lstDevice == null && null != favouriteBluetoothDevices && favouriteBluetoothDevices.length > 0) {//认为上一次连接的蓝牙Mac已失效
                        name = favouriteBluetoothDevices[0].getName();
                        mac = favouriteBluetoothDevices[0].getMac();
                    }
                }

                // A fresh object always replaces the last device, so a stale name is never kept
                // with a new MAC.
                lastBluetoothDevice.setName(name);
                lastBluetoothDevice.setMac(mac);
                appProfile.getUserProfile().setLastBluetoothDevice(lastBluetoothDevice);
            } else {//第一次
                BluetoothDevice device = BluetoothManager.findBoundDeviceByName(DeviceCompat.getSerialNo(myCordova.getActivity()));
                if (null != favouriteBluetoothDevices && favouriteBluetoothDevices.length > 0) {
                    String name = favouriteBluetoothDevices[0].getName();
                    String mac = favouriteBluetoothDevices[0].getMac();
                    if (device != null) {
                        name = device.getName();
                        mac = device.getAddress();
                    }
                    lastBluetoothDevice.setName(name);
                    lastBluetoothDevice.setMac(mac);
                    appProfile.getUserProfile().setLastBluetoothDevice(lastBluetoothDevice);
                } else {
                    appProfile.getUserProfile().setLastBluetoothDevice(null);
                }
            }
        }
        // Version, model and channel are stamped on every call. The channel is "" when
        // unavailable.
        appProfile.setAppVersionCode(AppUtils.getVersionCode(applicationContext.getContext()));
        appProfile.setAppVersionName(AppUtils.getVerName(applicationContext.getContext()));
        if (AppUtils.isANYSCAN()) {
            appProfile.setAppModel("ANYSCAN");
        } else {
            appProfile.setAppModel(DeviceCompat.getApplicationModel(applicationContext.getContext()));
        }
        if (DeviceCompat.getChannelInfo() != null && !TextUtils.isEmpty(DeviceCompat.getChannelInfo().name)) {
            appProfile.setChannelName(DeviceCompat.getChannelInfo().name);
        } else {
            appProfile.setChannelName("");
        }
        return appProfile;
    }

    /**
     * Answers once with "SUCCESS" or "FAILURE" and closes the callback.
     */
    private void deleteAllDiagnoseReports(final CallbackContext callbackContext, final JSONArray args) {
        myCordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool through execute() rather than submit(). The callback stays open
                // until the result is sent, and the call is then closed.
                boolean deleted = applicationContext.getDiagnosticPackageRunner().getReportManager().deleteAllReports();
                Log.e("deleteAllReport", "deleteAllDiagnoseReports() result: " + deleted);
                retResult(callbackContext, deleted ? "SUCCESS" : "FAILURE", false);
            }
        });
    }

    private void openFlashLight(final CallbackContext callbackContext, final JSONArray args) {
        // Ask for the camera permission first; the flashlight is not opened on this call
        if (!PermissionHelper.hasPermission(this, "android.permission.CAMERA")) {
            // Request code 0 goes through Cordova's permission path, which ends at
            // onRequestPermissionResult. This JS call gets no reply, so the page has to call again
            // once the permission is granted.
            PermissionHelper.requestPermissions(this, 0, new String[]{"android.permission.CAMERA"});
            return;
        }
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The outcome is sent on the caller's callback, which is then closed, rather than
                // on the event channel.
                boolean opened = FlashUtil.getInstance().openFlashlight();
                retResult(callbackContext, opened ? "SUCCESS" : "FAILURE", false);
            }
        });
    }

    /**
     * Does nothing for a null context, which lets internal callers pass null.
     */
    private void sendPluginResult(CallbackContext context, String msg) {
        if (context == null) {
            return;
        }
        // A new result is not kept, so each reply closes the caller's callback.
        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, msg);
        context.sendPluginResult(mPlugin);
    }

    /**
     * Goes to the event channel, not to the caller's callback.
     */
    private void retResult(String msg, boolean keepCallback) {
        retResult(eventCallbackContext, msg, keepCallback);
    }

    /**
     * Silently skips a null callback.
     */
    private void retResult(CallbackContext cb, String msg, boolean keepCallback) {
        if (cb != null) {
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, msg);
            mPlugin.setKeepCallback(keepCallback);
            cb.sendPluginResult(mPlugin);
        }
    }

    /**
     * The call is answered before the check is queued, so the reply says nothing about the
     * outcome.
     */
    private void downloadAndInstallUI(final CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            // Progress and results of the UI update come from the updater's own listeners, not
            // from this method.
            applicationContext.getUiPackageUpdater().checkNewVersion();
        });
    }

    private void downloadAndInstallAllPackages(final CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Only starts the batch. Per-package progress reaches the page through the updater
                // manager's listeners.
                applicationContext.getDiagnosticPackageUpdaterManager().downloadAndInstallAll();
            }
        });
    }

    private void downloadAndInstallPackage(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            // The first argument is the package name. A missing argument is passed on as whatever
            // the safe reader returns.
            String packageName = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            applicationContext.getDiagnosticPackageUpdaterManager().downloadAndInstall(packageName);
        });
    }

    /**
     * The cancel outcome goes to the event channel as PREPARE_LOCAL_UI_PACKAGE_COMPLETED, not to
     * callbackContext.
     */
    private void downloadCancel(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            String packageName = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            // The boolean returned by the updater manager is the event data, so the page learns
            // whether a cancel took effect.
            boolean downloadCancelSuccess = applicationContext.getDiagnosticPackageUpdaterManager().downloadCancel(packageName);
            JavascriptEvent je = new JavascriptEvent();
            je.setCode("PREPARE_LOCAL_UI_PACKAGE_COMPLETED");
            je.setData(downloadCancelSuccess);
            je.setFrom("downloadCancel");
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, je.toString());
            mPlugin.setKeepCallback(true);
            if (eventCallbackContext != null) {
                eventCallbackContext.sendPluginResult(mPlugin);
            }
        });
    }

    private void runDiagnosticPackage(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The first argument is the package identifier string. Diagnostic output reaches
                // the page through the diagnostic messages on the callback object.
                applicationContext.getDiagnosticPackageRunner().run(
                        ParseUtils.getInstance().safeJSONArray2String(args, 0));
            }
        });

    }

    /**
     * A null service result becomes ErrorCode 10001, so the page always receives an event. The
     * config is saved only when ErrorCode is 0 and the result reports IsOK.
     */
    private void activateThird(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                ThirdActivateAccountParameter parameter = new ThirdActivateAccountParameter();
                // All six fields come from the first argument object. They are copied as strings
                // and sent unchanged to the third-party service.
                JSONObject paramObj = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
                parameter.AType = ParseUtils.getInstance().safeJSONObject2String(paramObj, "AType");
                parameter.SerialNo = ParseUtils.getInstance().safeJSONObject2String(paramObj, "SerialNo");
                parameter.ThirdCode = ParseUtils.getInstance().safeJSONObject2String(paramObj, "ThirdCode");
                parameter.Station = ParseUtils.getInstance().safeJSONObject2String(paramObj, "Station");
                parameter.StationName = ParseUtils.getInstance().safeJSONObject2String(paramObj, "StationName");
                parameter.CultureInfo = ParseUtils.getInstance().safeJSONObject2String(paramObj, "CultureInfo");

                OperatingResult result = applicationContext.getThirdServiceManager().activateThird(parameter);
                JavascriptEvent je = new JavascriptEvent();
                je.setCode("EVENT_THIRD_ACTIVATE");
                je.setFrom("activateThird");
                if (result == null) {
                    result = new OperatingResult();
                    result.ErrorCode = 10001;
                } else if (result.ErrorCode == 0 && result.Result != null &&
                        ((ThirdActivateAccountServiceResult) result.Result).IsOK) {
                    applicationContext.getThirdServiceManager().saveThirdActivateCfg(parameter);
                }
                je.setData(result);
                retResult(je.toString(), true);
            }
        });

    }

    /**
     * Runs on the calling thread and answers synchronously.
     */
    private void isActivateThird(final CallbackContext callbackContext, final JSONArray args) {
        boolean isActivateThird = applicationContext.getThirdServiceManager().isActivateThird();
        JavascriptEvent je = new JavascriptEvent();
        je.setCode("EVENT_GET_THIRD_ACTIVATE_STATUS");
        // The boolean is boxed before it is put in the event, and the event closes the caller's
        // callback.
        je.setData(new Boolean(isActivateThird));
        je.setFrom("isActivateThird");
        retResult(callbackContext, je.toString(), false);
    }

    /**
     * Reports true below Android 11, where the all-files access check does not exist.
     */
    private void isExternalStorageManager(final CallbackContext callbackContext, final JSONArray args) {
        boolean isExternalStorageManager = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            isExternalStorageManager = Environment.isExternalStorageManager();
        }
        JavascriptEvent je = new JavascriptEvent();
        je.setCode("EVENT_GET_EXTERNAL_STATUS");
        je.setData(new Boolean(isExternalStorageManager));
        je.setFrom("isExternalStorageManager");
        retResult(callbackContext, je.toString(), false);
    }


    private void requestStoragePermission(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The settings intent is scoped to this package with a "package:" URI. The user's
            // choice is read back in onActivityResult under REQUEST_EXTERNAL_CODE.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + myCordova.getActivity().getPackageName()));
            myCordova.startActivityForResult(this, intent, REQUEST_EXTERNAL_CODE);
        }
    }

    private void diagnosticBack(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            // The page is answered before the runner steps back, so no outcome is reported here.
            applicationContext.getDiagnosticPackageRunner().back();
        });
    }

    /**
     * The first argument is the back count. If it is missing or not an int, the error is printed
     * and nothing is done.
     */
    private void diagnosticBackEx(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            try {
                int count = args.getInt(0);
                applicationContext.getDiagnosticPackageRunner().backEx(count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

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

                // key and params are read from the argument object, and params is an int array
                // passed to the runner unchanged.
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
                // pt goes to the runner in addition to key and params, and is the only difference
                // from diagnosticSelect.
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

            // key is read only after the empty-params check, so an empty input never reaches the
            // runner.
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

            // This is the only input handler that logs pt and key before calling the runner.
            Log.i("diagnosticInputEx", "ptType = " + pt + "key = " + key);
            applicationContext.getDiagnosticPackageRunner().inputEx(pt, key, params);
        });

    }

    private void diagnosticSelectList(CallbackContext callbackContext, JSONArray args) throws JSONException {
         this.returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            JSONObject json = ParseUtils.getInstance().safeJSONArray2JSONObject(args);
            int key = ParseUtils.getInstance().safeJSONObject2Int(json, "key");
            // selectedCount is taken from the page as is and is not derived from the items array,
            // so the two can disagree.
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
            // Same as diagnosticSelectList with the extra pt value in front.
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
            // Runs before either branch below, so the UI is prepared even when the main page is
            // loaded directly.
            applicationContext.getUiPackageInstaller().prepareUIPackage();
            // 尚未注册事件回调时直接进入主页
            if (eventCallbackContext == null) {
                // The callback has already been answered, and enterMainApplication does not use
                // it.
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

                    // Offline reports 20001 as VERSION_CHECK_RESULT and skips both the config and
                    // the version check.
                    updateReturn("updateVersionAction", "VERSION_CHECK_RESULT", 20001, "ERR_CLOUD_CONNECTION_LOST");
                } else {
                    OperatingResult<LoginServiceResult> session = applicationContext.getSessionManager().getCurrentSession();
                    // A missing user or session, or expired authorization, reports 20003 and only
                    // refreshes the config. The full version check needs a valid session.
                    if (myApplication.getEnvironment().getUser() == null || session == null || applicationContext.getSessionManager().isAuthorizationExpires()) {
                        updateReturn("updateVersionAction", "VERSION_CHECK_RESULT", 20003, "DO NOT NEED UPDATE");
                        applicationContext.getApplicationUpdater().checkNewConfig();

                    } else {
                        // With a valid session the updater reports through its own listeners, and
                        // no event is sent from here.
                        applicationContext.getApplicationUpdater().checkNewVersion(false);
                    }
                }
            }
        });

    }

    private void startUrlDownload(CallbackContext callbackContext, JSONArray args) {

        // The page's callback is never answered by this action. Its only feedback is the
        // URL_DOWNLOAD_START event and the download progress.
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
                    // The external storage root is the default target base, and the external files
                    // directory replaces it below for one device series.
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
                    // Example: a root of "/storage/emulated/0" gives the target
                    // "/storage/emulated/0/Diagnosis".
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
        // The error code and message share the shape of a service reply, so the page can read them
        // like any OperatingResult.
        OperatingResult result = new OperatingResult<>();
        result.ErrorCode = errorCode;
        result.Message = message;
        je.setData(result);
        retResult(je.toString(), true);
    }

    private void getLocalPackages(CallbackContext callbackContext, JSONArray args) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        // NO_RESULT without keepCallback closes the caller's callback. The list itself arrives
        // later on the event channel.
        callbackContext.sendPluginResult(pluginResult);

        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String json = applicationContext.getLocalPackageCache().getCacheJson();
                // An empty cache sends no list event, but the channel state is still refreshed.
                if (!TextUtils.isEmpty(json))
                    postLocalPackageCacheUpdated(json);
                // Runs even when the cache was empty, so connected channels are always reported
                // again.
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
        // The number is only a placeholder: after serialising, it is swapped for the raw cache
        // JSON text, so the list arrives in the event as a JSON structure rather than as an
        // escaped string.
        e.setData(1234);
        e.setFrom("PackageManager");
        // String.replace swaps every occurrence of "1234" in the serialized text. The fixed code
        // and from values contain no such digits, so only the data value is replaced. Example: a
        // cache JSON of "[{...}]" ends up as the data array itself.
        String replaceReg = "1234";
        String result_string = e.toString();
        retResult(result_string.replace(replaceReg, json), true);

        //发送适配车型配置信息给前端
        postLocalTPPackageModelInfo();

    }


    private void postLocalTPPackageModelInfo() {
        // Nothing is sent when the info is empty, even if the channel is open.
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
        // Mapping: channel types 2 and 4 give protocol 1, types 1 and 8 give 2, and type 32 gives
        // 3. Example: a type-8 channel sends EVENT_CHANNEL_PROTOCOL with data 2.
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
        // No channels means no event, so the page keeps whatever protocol it last saw.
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

        // The newest installed UI directory is assumed to contain index.html, and that page is
        // loaded from the file system.
        String indexPage = UIPackageFileManager.getNewestUIDir(myCordova.getContext()) + "/index.html";
        MainActivity mainActivity = (MainActivity)myCordova.getActivity();
        mainActivity.loadUrl("file://" + indexPage);
        // Marks the activity as showing the main page before the background work starts.
        mainActivity.setInMainPage(true);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool: the exclusive apps are killed first, then the bundled database
                // file is copied to a readable location.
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
                // Temporary PDFs from the previous run are cleared on every entry to the main
                // page.
                PdfFileManager.clearPdfDir(myCordova.getActivity());
                // 如果当前存在已经识别完成的设备，则不再执行识别流程
                if (null != applicationContext.getLegacyVCIDetector().detectBt()) {
                    return;
                }
                // Detection starts only when no Bluetooth device has already been detected.
                applicationContext.getLegacyVCIDetector().startDetect();
            }
        });

        // Posted on the calling thread right after the page load starts. It does not wait for the
        // background task above to finish.
        Message m = mainThreadHandler.obtainMessage(MainThreadHandler.PAUSE_BACKGROUND_ANIMATION);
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
            // A fixed test payload is also sent on the event channel and kept open. It goes out
            // only after the caller's own success.
            PluginResult pr = new PluginResult(PluginResult.Status.OK, "{\"msg\":\"wowowo\"}");
            pr.setKeepCallback(true);
            if (eventCallbackContext != null) {
                eventCallbackContext.sendPluginResult(pr);
            }
        } else {
            callbackContext.error("Expected one non-empty string argument."); // 这里表示函数失败(相当于JS端调用结果的catch()方法)
        }
    }

    /**
     * Installs each package zip given; the progress arrives as BATCH_INSTALL_STATE events.
     */
    private void installPackages(CallbackContext callbackContext, JSONArray args) throws JSONException {
        // Every argument must be a string path. A non-string throws here before the caller is
        // answered.
        int count = args.length();
        String[] packages = new String[count];
        for (int i = 0; i < count; i++) {
            packages[i] = args.getString(i);
        }
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> applicationContext.getDiagnosticPackageManager().installPackages(packages));
    }

    /**
     * 卸载单个软件包
     */
    private void uninstallPackage(CallbackContext callbackContext, JSONArray args) throws JSONException  {
        // Runs on the calling thread, and the callback is never answered. A missing first argument
        // throws JSONException, which execute only prints.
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
        // success("") is sent without waiting for the login started on the line above.
        callbackContext.success("");
        Message m = mainThreadHandler.obtainMessage(MainThreadHandler.RESET_BACKGROUND);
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
                    // Sent with toStringJson rather than toString, as the package list is already
                    // a string.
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


    // 1.获取绑定蓝牙
    private void getBoundBluetooth(CallbackContext callbackContext, JSONArray data) throws JSONException {
        // The first argument must be an object with "name", and a missing key throws before the
        // caller is answered.
        JSONObject jsonObject = data.getJSONObject(0);
        String name = jsonObject.getString("name");

        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            BlueClient bleClient = BlueClient.getInstance();

            JavascriptEvent<List<UserProfile.FavouriteBluetoothDevice>> event = new JavascriptEvent<>();
            event.setCode("BLUETOOTH_LIST");

            UserProfile userProfile = applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings()
                    .getUserProfile();
            List<UserProfile.FavouriteBluetoothDevice> datas = new ArrayList<UserProfile.FavouriteBluetoothDevice>();

            BluetoothDevice bluetoothDevice = bleClient.getBluetoothDevice();
            // The connected device matches when its name contains the requested text, whereas the
            // scan below needs an exact match. Example: requesting "A30" matches a connected
            // "A30-7", but a scanned "A30-7" would not match.
            if (bluetoothDevice != null && bluetoothDevice.getName().contains(name) && bleClient.isConnected()) {
                UserProfile.FavouriteBluetoothDevice favouriteBluetoothDevice = new UserProfile.FavouriteBluetoothDevice();
                favouriteBluetoothDevice.setMac(bluetoothDevice.getAddress());// 设备地址
                favouriteBluetoothDevice.setName(bluetoothDevice.getName());
                datas.add(favouriteBluetoothDevice);

                event.setData(datas);

                event.setFrom("BluetoothManager");

                retResult(event.toString(), true);

                // 更新上次连接蓝牙设备到本地
                if (userProfile.getLastBluetoothDevice() == null ||
                        !userProfile.getLastBluetoothDevice().getMac().equals(bluetoothDevice.getAddress())) {
                    applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().getUserProfile()
                            .setLastBluetoothDevice(favouriteBluetoothDevice);
                    applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().getUserProfile()
                            .setChanged(true);
                    applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().persist();
                }
            } else {
                // Scans for 15000 ms. The first device whose name equals the request is saved,
                // reported and ends the scan. If nothing matches, no event is sent.
                bleClient.scan(15000, new ScanCallback() {
                    @Override
                    public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        List<UserProfile.FavouriteBluetoothDevice> datas = new ArrayList<>();

                        if (device != null && !TextUtils.isEmpty(device.getName())
                                && device.getName().equals(name)) {
                            UserProfile.FavouriteBluetoothDevice favouriteBluetoothDevice = new UserProfile.FavouriteBluetoothDevice();
                            favouriteBluetoothDevice.setMac(device.getAddress());
                            favouriteBluetoothDevice.setName(device.getName());
                            datas.add(favouriteBluetoothDevice);

                            applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().getUserProfile()
                                    .setLastBluetoothDevice(favouriteBluetoothDevice);
                            applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().getUserProfile()
                                    .setChanged(true);
                            applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().persist();

                            // The single event object created above is reused for this report.
                            event.setData(datas);

                            event.setFrom("BluetoothManager");
                            retResult(event.toString(), true);

                            BlueClient.getInstance().stopLeScan();
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        });
    }

    // 2.获取绑定蓝牙
    private void getBoundBluetoothAsyn(final CallbackContext callbackContext, final JSONArray data)
            throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            List<BluetoothDevice> bluetoothDeviceSet = BluetoothManager.findAllBoundDevices();
            List<UserProfile.FavouriteBluetoothDevice> datas = new ArrayList<>();

            // Every bonded device is listed, and a device without a name keeps a null name here,
            // unlike getApplicationProfile, which substitutes the MAC.
            for (int i = 0; i < bluetoothDeviceSet.size(); i++) {
                UserProfile.FavouriteBluetoothDevice bound = new UserProfile.FavouriteBluetoothDevice();
                bound.setName(bluetoothDeviceSet.get(i).getName());
                bound.setMac(bluetoothDeviceSet.get(i).getAddress());

                datas.add(bound);
            }

            JavascriptEvent<List<UserProfile.FavouriteBluetoothDevice>> event = new JavascriptEvent<>();
            event.setCode("BLUETOOTH_LIST");

            event.setData(datas);

            event.setFrom("BluetoothManager");
            retResult(event.toString(), true);

            // The lists are cleared after the event text has been built, so the sent data is not
            // affected.
            bluetoothDeviceSet.clear();
            datas.clear();
        });
    }

    // 获取诊断记录的摘要列表
    private void getDiagReports(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            try {
                // Arguments are keyword, page index and page size, in that order. A missing or
                // mistyped one prints the exception and sends no event.
                String keyword = data.getString(0);
                int pageIndex = data.getInt(1);
                int pageSize = data.getInt(2);

                SearchResult<DiagnosticReportModel> result = applicationContext.getDiagnosticPackageRunner().getReportManager()
                        .getReportsSummary(keyword, pageIndex, pageSize, true);
                JavascriptEvent<SearchResult<DiagnosticReportModel>> event = new JavascriptEvent<>();

                event.setCode("DIAGNOSTIC_REPORT_SET");
                event.setData(result);
                event.setFrom("ReportManager");
                retResult(event.toString(), true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    // 获取诊断记录的详细信息
    private void getDiagReportDetail(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        // The report ID is read before the task is queued, so a bad argument throws on the calling
        // thread after NO_RESULT has already gone out.
        int reportId = data.getInt(0);

        myCordova.getThreadPool().submit(() -> {
            ReportDetailRecord result = applicationContext.getDiagnosticPackageRunner().getReportManager()
                    .getReportDetail(reportId, false);
            JavascriptEvent<ReportDetailRecord> event = new JavascriptEvent<>();
            event.setCode("DIAGNOSTIC_REPORT_DETAIL");
            event.setData(result);

            event.setFrom("ReportManager");
            retResult(event.toString(), true);
        });
    }


    public void saveAutoScanReport(final CallbackContext callbackContext, final JSONArray data) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            String json = ParseUtils.getInstance().safeJSONArray2String(data, 0);
            ReportMessage message = com.alibaba.fastjson.JSONObject.parseObject(json, ReportMessage.class);
            ReportManager reportManager = applicationContext.getDiagnosticPackageRunner().getReportManager();
            // The report being saved is the runner's temporary auto-scan record, and the page only
            // supplies the vehicle and report fields to overlay on it.
            ReportDetailRecord record = reportManager.getAutoScanTempData();
            DiagnosticReportModel masterModel = record.master;
            if (record.detail != null) {
                record.detail.setVehicleName(message.vehicleName);
                record.detail.setVehicleNumber(message.vehicleNumber);
                record.detail.setVehicleYear(message.vehicleYear);
                record.detail.setVin(message.vin);
                record.detail.setReportName(message.reportName);
                if (!TextUtils.isEmpty(message.mileage)) {
                    try {
                        // Mileage is parsed as a float and the unit as an int. Text that does not
                        // parse leaves the stored value unchanged.
                        record.detail.setMileage(Float.parseFloat(message.mileage));
                    } catch (Exception e) {
                    }
                }
                if (!TextUtils.isEmpty(message.unit)) {
                    try {
                        record.detail.setUnit(Integer.parseInt(message.unit));
                    } catch (Exception e) {
                    }
                }

                String jsonContent = JSON.toJSONString(record.detail);
                // The detail is serialized again and gzip-compressed into the master's content, so
                // the stored blob matches the overlaid fields. Without a detail the content is
                // left as it was.
                masterModel.content = ZipUtils.compressForGzip(jsonContent);
                masterModel.cust_name = message.reportName;
            }
            int reportId = reportManager.getReportIdByGuid(record.master.rep_guid);
            String guid = record.master.rep_guid;
            // -1 means no stored report has this GUID, so a new report is saved and its returned
            // GUID is reported. Otherwise the existing report is updated and keeps its GUID.
            if (reportId == -1) {
                guid = reportManager.getReportDataCollector().saveAutoScanReport(masterModel);
            } else {
                //更新数据
                byte[] bytes = masterModel.content;
                reportManager.addAdditionInformation(reportId, record.master.remarks, bytes);
            }
            reportManager.setAutoScanReportSaved(true);

            JavascriptEvent<String> event = new JavascriptEvent<>();
            event.setCode("DIAGNOSTIC_SAVE_AUTOSCAN_REPORT_DETAIL");
            event.setData(guid);

            event.setFrom("ReportManager");
            retResult(event.toString(), true);
            if (!TextUtils.isEmpty(guid)) {
                // The temporary data is saved again only when a GUID exists, after the page has
                // already been told.
                reportManager.saveReportTempData(masterModel);
            }
        });
    }

    // 删除诊断记录
    private void removeDiagReport(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        int reportId = data.getInt(0);

        // Runs on the calling thread and replies "1" or "0", closing the callback.
        boolean state = applicationContext.getDiagnosticPackageRunner().getReportManager().removeReportDeep(reportId);
        PluginResult pr = new PluginResult(PluginResult.Status.OK, state ? "1" : "0");

        pr.setKeepCallback(false);
        callbackContext.sendPluginResult(pr);
    }

    private void updateDiagReport(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            DiagnosticReportModel model = JSON.parseObject(ParseUtils.getInstance().safeJSONArray2String(data, 0),
                    DiagnosticReportModel.class);
            boolean result = false;

            // Unparsable input leaves model null and reports false. Otherwise the nine customer
            // and attachment fields are written onto reportId.
            if (model != null) {
                result = applicationContext.getDiagnosticPackageRunner().getReportManager().addAdditionInformation(
                        model.reportId, model.bill_order, model.cust_name, model.cust_email, model.cust_tel,
                        model.cust_addr, model.att_file1, model.att_file2, model.att_file3, model.remarks);
            }

            JavascriptEvent<Boolean> event = new JavascriptEvent<>();
            event.setCode("DIAGNOSTIC_REPORT_UPDATE_RESULT");
            event.setData(result);

            event.setFrom("ReportManager");
            retResult(event.toString(), true);
        });
    }

    private void updateDiagReportEx(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            ReportDetailRecord record = null;

            String raw = ParseUtils.getInstance().safeJSONArray2String(data, 0);
            try {
                record = JSON.parseObject(raw, ReportDetailRecord.class);
            } catch (Exception e) {
                Log.d("PluginCore", "updateDiagReportEx error:" + e.getMessage());
            }

            boolean result = false;
            if (record != null) {
                ReportManager reportManager = applicationContext.getDiagnosticPackageRunner().getReportManager();
                // The page's detail object is re-serialized and gzipped, then stored with the
                // master's remarks on its reportId.
                byte[] bytes = ZipUtils.compressForGzip(JSON.toJSONString(record.detail));
                result = reportManager.addAdditionInformation(record.master.reportId, record.master.remarks, bytes);
            }

            JavascriptEvent<Boolean> event = new JavascriptEvent<>();
            event.setCode("DIAGNOSTIC_REPORT_UPDATE_RESULT");
            event.setData(result);

            event.setFrom("ReportManager");
            retResult(event.toString(), true);
        });
    }

    // 获取诊断报告所在目录
    private void getDiagPath(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            // The returned path is not used here, so this action only triggers the runner's own
            // handling.
            applicationContext.getDiagnosticPackageRunner().getDiagnosticPath();
        });
    }

    /**
     * 开启WIFI设备
     */
    private void openWifiSystem(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            // A new manager and scanner replace earlier ones on every call. Scan results go to the
            // callback object.
            wifiManager = new WifiManager(applicationContext.getContext());
            scanner = wifiManager.getScanner();
            scanner.setNotification(iApplicationContextCallback);
            scanner.startScan();

            JavascriptEvent<Integer> event = new JavascriptEvent<>();
            event.setCode("WIFI_STATE");
            // WIFI_STATE carries 3 when Wi-Fi is enabled and 1 otherwise.
            if (wifiManager.isWifiEnabled()) {
                event.setData(3);
            } else {
                event.setData(1);
            }
            event.setFrom("WifiManager");
            retResult(event.toString(), true);
        });
    }

    /**
     * 连接设备
     */
    private void connectWifi(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            // Arguments are the SSID and the password, in that order.
            String SSID = ParseUtils.getInstance().safeJSONArray2String(data, 0);
            String Psd = ParseUtils.getInstance().safeJSONArray2String(data, 1);

            wifiManager = new WifiManager(applicationContext.getContext());
            wifiManager.setOnConnectState(new WifiManager.IWifiConnectState() {
                @Override
                public void Callback(WifiManager.WifiConnectState state) {
                    JavascriptEvent<Integer> event = new JavascriptEvent<>();
                    event.setCode("WIFI_CONNECT_STATE");
                    // Data is 0 for connected, 1 for connect failure and 2 for a wrong password.
                    // Any other state sends the event without data.
                    if (state == WifiManager.WifiConnectState.CONNECTED) {
                        event.setData(0);
                    } else if (state == WifiManager.WifiConnectState.CONNECTFAIL) {
                        event.setData(1);
                    } else if (state == WifiManager.WifiConnectState.PASSERROR) {
                        event.setData(2);
                    }
                    event.setFrom("WifiManager");
                    retResult(event.toString(), true);

                    // The listener removes itself after the first state, so each connect call
                    // produces at most one event.
                    wifiManager.setOnConnectState(null);
                }
            });

            wifiManager.WifiConnect(SSID, Psd);
        });
    }

    private void closeWifiSystem(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            if (scanner == null) {
                return;
            }

            scanner.stopScan();
        });
    }

    /**
     * 让WiFi开启关闭
     */
    private void setWifiState(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {

            String state = ParseUtils.getInstance().safeJSONArray2String(data, 0);
            // Only the text "1" enables Wi-Fi. Any other value, including a missing one, disables
            // it.
            boolean Enabled = TextUtils.equals(state, "1") ? true : false;

            if (wifiManager == null) {
                return;
            }

            wifiManager.enableWifi(Enabled);
        });
    }

    private void openMediaSystem(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        myCordova.getThreadPool().submit(() -> {
            // Unlike the other handlers, the caller is answered from inside the pool task.
            returnNoResult(callbackContext);

            if (cameraManager == null) {
                // The camera manager is created once and kept until closeMediaSystem drops it.
                cameraManager = new CameraManager(myCordova.getActivity(), iApplicationContextCallback);
            }

            JavascriptEvent<Integer> event = new JavascriptEvent<>();
            event.setCode("MEDIA_STATE");
            event.setData(1);

            event.setFrom("MediaManager");
            retResult(event.toString(), true);
        });
    }

    private void closeMediaSystem(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        if (cameraManager != null) {
            // After this, capturePhoto and openAlbum return silently until openMediaSystem is
            // called again.
            cameraManager = null;
        }

        JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setCode("MEDIA_STATE");
        event.setData(0);

        event.setFrom("MediaManager");
        retResult(event.toString(), true);
    }

    private void capturePhoto(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        if (cameraManager == null) {
            return;
        }

        // The photo's location comes back through onActivityResult under REQUEST_CAMERA.
        cameraManager.capturePhoto(REQUEST_CAMERA);
    }

    private void openAlbum(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        if (cameraManager == null) {
            return;
        }

        cameraManager.openAlbum(REQUEST_ALBUM);
    }

    private void notifyMediaPath(String path) {
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("MEDIA_RESULT");
        event.setData(path);

        event.setFrom("MediaManager");
        retResult(event.toString(), true);
    }

    private void startScanVin(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // An event is sent only when the scan starts. A false result sends nothing, so the
                // page hears nothing on failure.
                boolean state = applicationContext.getDiagnosticPackageRunner().runVinScan();
                int result = state ? 1 : 0;
                if (result != 0) {
                    JavascriptEvent<Integer> event = new JavascriptEvent<>();
                    event.setCode("VIN_SCAN_BEGIN_STATE");
                    event.setData(result);
                    event.setFrom("DAVMService");
                    retResult(event.toString(), true);
                }

            }
        });
    }

    private void stopScanVin(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        // Runs the same forceStop as the forceStop action, but on the calling thread, and answers
        // "1" or "0" directly.
        boolean result = applicationContext.getDiagnosticPackageRunner().forceStop();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result ? "1" : "0"));
    }

    private void scanBarcode(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        // The callback is never answered. The scanned text arrives later as a BARCODE_RESULT
        // event.
        startBarcodeScan();
    }

    /**
     * 扫码
     */
    public void startBarcodeScan() {
        if (myCordova == null) {
            return;
        }
        Intent intent = new Intent(cordova.getActivity(), ScanCodeActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an already open scanner activity instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myCordova.startActivityForResult(this, intent, REQUEST_BARCODE_SCAN);

    }

    private void postScanBarcodeResult(String data) {
        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("BARCODE_RESULT");
        event.setData(data);

        event.setFrom("BarcodeScanner");
        retResult(event.toString(), true);
    }

    private void launchMainActivity(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        String startActivityAction = ParseUtils.getInstance().safeJSONArray2String(data, 0);

        // The first argument is the intent action to launch. The reply is "1" when AppUtils
        // reports a launch, else "0".
        boolean r = AppUtils.launchMainActivity(startActivityAction, myCordova.getActivity());
        PluginResult pr = new PluginResult(PluginResult.Status.OK, r ? "1" : "0");

        pr.setKeepCallback(false);
        callbackContext.sendPluginResult(pr);

        if (!TextUtils.isEmpty(startActivityAction)) {
            startActivityAction.equals("com.teamviewer.quicksupport.market");
        }
    }

    private void getUserMaintainStorages(final CallbackContext callbackContext, final JSONArray data)
            throws JSONException {
        int count = data.length();
        String[] repositories = new String[count];

        for (int i = 0; i < count; i++) {
            repositories[i] = ParseUtils.getInstance().safeJSONArray2String(data, i);
        }

        myCordova.getThreadPool().submit(new Runnable() {

            @Override
            public void run() {
                String[] result = UserMaintainFileStorage.getUserMaintainStorages(repositories,
                        myCordova.getActivity(), myApplication.getEnvironment().isDebug());
                // An empty or null result becomes the text "[]", so the page always receives a
                // JSON array.
                String jsonArray = (result == null || result.length <= 0) ? "[]" : JSON.toJSONString(result);

                PluginResult pr = new PluginResult(PluginResult.Status.OK, jsonArray);
                pr.setKeepCallback(false);
                callbackContext.sendPluginResult(pr);
            }
        });
    }

    private void addStorageNode(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        final String path = data.getString(0);
        // The arguments are the new node's path and whether it is a file rather than a directory.
        final boolean file = data.getBoolean(1);

        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(new Runnable() {

            @Override
            public void run() {
                JavascriptEvent.StorageOperationResult operation = new JavascriptEvent.StorageOperationResult();
                operation.optCode = "ADD_NODE";
                operation.fromPath = path;
                boolean ret = false;
                try {
                    File host = new File(path);
                    // The file system object is rooted at the parent of the new path.
                    FileSystem fs = new FileSystem(host.getParent());
                    ret = fs.createNode(path, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                operation.state = ret;
                JavascriptEvent<JavascriptEvent.StorageOperationResult> event = new JavascriptEvent<>();
                event.setFrom("FileSystem");
                event.setData(operation);
                event.setCode("STORAGE_OPERATION_RESULT");
                retResult(event.toString(), true);
            }
        });

    }

    //移除文件节点
    private void removeStorageNode(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            final String filePath = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            boolean succ = false;

            JavascriptEvent.StorageOperationResult sor = new JavascriptEvent.StorageOperationResult();
            sor.optCode = "DEL_NODE";
            sor.fromPath = filePath;

            try {
                File fileObj = new File(filePath);

                if (TextUtils.isEmpty(filePath) == false && fileObj.exists()) {
                    String installedPackageDir = DiagnosticPackageFileManager.getInstalledPackageInternalRoot(applicationContext.getContext());

                    final FileSystem fi = new FileSystem(fileObj.getParent());
                    // Package IDs are collected before removal because the files are gone
                    // afterwards. They are only marked uninstalled if the removal succeeded.
                    List<String> packIds = fi.formFileDirFindPackageID(installedPackageDir, filePath);
                    succ = fi.removeNode(filePath);

                    if (succ) {
                        for (int i = 0; i < packIds.size(); i++) {
                            Log.i("PluginCore", "remove storage pack size : " + packIds.size() + "," + i);
                            applicationContext.getLocalPackageCache().packageUninstalled(packIds.get(i));
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            sor.state = succ;
            JavascriptEvent<JavascriptEvent.StorageOperationResult> evt = new JavascriptEvent<JavascriptEvent.StorageOperationResult>();
            evt.setFrom("FileSystem");
            evt.setData(sor);
            evt.setCode("STORAGE_OPERATION_RESULT");

            // The cache is refreshed even when nothing was removed, before the result event is
            // sent.
            applicationContext.getLocalPackageCache().refresh();

            retResult(evt.toString(), true);
        });
    }

    //复制文件节点
    private void copyStorageNode(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            final String srcPath = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            final String destPath = ParseUtils.getInstance().safeJSONArray2String(args, 1);
            boolean succ = false;

            JavascriptEvent.StorageOperationResult sor = new JavascriptEvent.StorageOperationResult();
            sor.optCode = "COPY_NODE";
            sor.fromPath = srcPath;
            sor.toPath = destPath;

            try {

                String installedPackageDir = DiagnosticPackageFileManager.getInstalledPackageInternalRoot(applicationContext.getContext());
                final FileSystem fi = new FileSystem(new File(srcPath).getParent());

                succ = fi.copyNode(srcPath, destPath);

                if (succ) {

                    // Package IDs are searched at the destination after a successful copy, and
                    // each is marked installed in the local cache.
                    List<String> packIds = fi.formFileDirFindPackageID(installedPackageDir, destPath);
                    for (int i = 0; i < packIds.size(); i++) {
                        Log.i("PluginCore", "copy storage pack size : " + packIds.size() + "," + i);
                        applicationContext.getLocalPackageCache().packageInstalled(packIds.get(i));
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            sor.state = succ;

            JavascriptEvent<JavascriptEvent.StorageOperationResult> evt = new JavascriptEvent<JavascriptEvent.StorageOperationResult>();
            evt.setFrom("FileSystem");
            evt.setData(sor);
            evt.setCode("STORAGE_OPERATION_RESULT");
            retResult(evt.toString(), true);
        });
    }
    // 选择图片文件
    private void selectFeedBackImg(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // Before KitKat a generic image GET_CONTENT is used. From KitKat on, an
                // ACTION_PICK on the media store's images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                     intent = new Intent(
                            Intent.ACTION_GET_CONTENT
                    );
                    intent.setType("image/*");
                } else {

                     intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );

                }
                // Started through the callback object. The chosen image comes back in
                // onActivityResult under OPEN_GALLERY_PIC_CODE.
                iApplicationContextCallback.startActivityForResult(intent, OPEN_GALLERY_PIC_CODE);
            }
        });
    }
    // 提交意见反馈
    private void commitFeedBackInfo(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            boolean allUploaded = false;
            JavascriptEvent<Object> evt = new JavascriptEvent<Object>();
            if (!applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                // The offline result goes out as FEED_BACK_COMMIT with error 20001, but with
                // "updateVersionAction" as its from value.
                updateReturn("updateVersionAction", "FEED_BACK_COMMIT", 20001, "ERR_CLOUD_CONNECTION_LOST");
                return;
            }
            FeedbackBean fb = JSON.parseObject(ParseUtils.getInstance().safeJSONArray2String(args, 0), FeedbackBean.class);
            if (fb!=null&&fb.getFileList() != null && fb.getFileList().size() > 0) {
                allUploaded = true;
                for (FeedbackBean.FileList f : fb.getFileList()) {
                    // A listed file that no longer exists is skipped and does not clear
                    // allUploaded. Its OSS path stays as the page sent it.
                    if (new File(f.getPath()).exists()) {
                        String ossPath = applicationContext.getReportDataUploader().uploading(DeviceCompat.getSerialNo(ContextHolder.getContext()),
                                f.getPath(), 3);
                        f.setOssPath(TextUtils.isEmpty(ossPath) ? "" : ossPath);
                        f.setStatus(TextUtils.isEmpty(ossPath) ? false : true);
                        if (TextUtils.isEmpty(ossPath)) {
                            allUploaded = false;
                        }
                    }
                }
            } else {
                allUploaded = true;
            }
            // If any upload failed, the per-file status list goes back as
            // FEED_BACK_IMG_LIST_MIDDLE, and the feedback is not submitted.
            if (!allUploaded) {
                Log.d("succALl-->",""+allUploaded);
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("pictureList", fb.getFileList());
                JavascriptEvent<String> evt1 = new JavascriptEvent<String>();
                evt1.setCode("FEED_BACK_IMG_LIST_MIDDLE");
                evt1.setData(JSON.toJSONString(json));
                evt1.setFrom("FeedBackImage");
                retResult(evt1.toString(),true);
                return;
            }
            // a feedback without attached pictures may carry no file list
            int fileCount = fb.getFileList() == null ? 0 : fb.getFileList().size();
            String[] ImgPath = new String[fileCount];
            for (int i = 0; i < fileCount; i++) {
                // Only uploaded locations are submitted, never local paths.
                ImgPath[i] = fb.getFileList().get(i).getOssPath();
            }
            ApplicationSettings set = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings();
            NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(set.getModelProfile().getCloudPadServiceUri());
            FeedBackParameter fs = new FeedBackParameter();
            fs.BackType = fb.getQuestionType();
            fs.SNo = DeviceCompat.getSerialNo(ContextHolder.getContext());
            fs.Content = fb.getFeedbackContent();
            fs.Imgs = ImgPath;
            fs.Contact = fb.getContactNum();
            fs.SessionID = applicationContext.getSessionManager().getSessionID();
            try {
                fs.Model = DeviceCompat.getModel(ContextHolder.getContext());
                fs.AppVer = AppUtils.getVerName(ContextHolder.getContext());
                fs.UiVer = set.getUIPackage().getVersionName();
                fs.Path = fb.getPath();
            } catch (Exception e) {

            }
            OperatingResult<FeedBackResult> result = netPadCloudAuthService.feedbackCommit(fs);
            evt.setFrom("FeedBackForm");
            evt.setCode("FEED_BACK_COMMIT");
            OperatingResult<Object> od = new OperatingResult<Object>();
            if (result != null) {
                // Zero is reported only when the service returned a result with IsOK. A reply
                // without a result, or a null reply, becomes 20003.
                od.ErrorCode = result.Result == null || result.Result.IsOK == false?20003:0;
                od.Message = result.Message;
            } else {
                od.ErrorCode = 20003;
            }
            evt.setData(od);
            retResult(evt.toString(), true);
        });

    }

    private void listStorageNodes(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        final String filePath = args.getString(0);
        final boolean includeSenseless = args.getBoolean(1);

        myCordova.getThreadPool().submit(() -> {
            // A listing of a directory ending in "DRARONEX" first copies the database into place,
            // so it appears in the list.
            if (filePath.endsWith(File.separator + "DRARONEX")) {
                AppFileHelper.copyDataBase();
            }

            JavascriptEvent.StorageOperationResult sor = new JavascriptEvent.StorageOperationResult();
            sor.optCode = "LIST_NODE";
            sor.fromPath = filePath;
            boolean succ = false;
            try {
                final FileSystem fi = new FileSystem(sor.fromPath);
                iNode[] list = fi.listNodes(includeSenseless);
                if (list != null) {
                    // sort list
                    sor.list = FileSystem.iNodeSorter.sort(list);
                } else {
                    sor.list = new iNode[]{};
                }
                succ = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            sor.state = succ;

            JavascriptEvent<JavascriptEvent.StorageOperationResult> evt = new JavascriptEvent<JavascriptEvent.StorageOperationResult>();
            evt.setFrom("FileSystem");
            evt.setData(sor);
            evt.setCode("STORAGE_OPERATION_RESULT");
            retResult(evt.toString(), true);
        });

    }

    private void startDataStreamRecord(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            // The START event carries whether the runner actually began recording.
            boolean succ = applicationContext.getDiagnosticPackageRunner().startDataStreamRecord();

            JavascriptEvent.DataStreamRecorderState dsrw = new JavascriptEvent.DataStreamRecorderState();
            dsrw.optCode = "START";
            dsrw.state = succ;

            JavascriptEvent<JavascriptEvent.DataStreamRecorderState> evt = new JavascriptEvent<JavascriptEvent.DataStreamRecorderState>();
            evt.setFrom("DataStreamRecorder");
            evt.setData(dsrw);
            evt.setCode("DATA_STREAM_RECORDER_STATE");
            retResult(evt.toString(), true);
        });
    }

    private void stopDataStreamRecord(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            applicationContext.getDiagnosticPackageRunner().stopDataStreamRecord();

            JavascriptEvent.DataStreamRecorderState dsrw = new JavascriptEvent.DataStreamRecorderState();
            dsrw.optCode = "STOP";
            // STOP always reports true, since stopDataStreamRecord returns nothing to check.
            dsrw.state = true;

            JavascriptEvent<JavascriptEvent.DataStreamRecorderState> evt = new JavascriptEvent<JavascriptEvent.DataStreamRecorderState>();
            evt.setFrom("DataStreamRecorder");
            evt.setData(dsrw);
            evt.setCode("DATA_STREAM_RECORDER_STATE");
            retResult(evt.toString(), true);
        });
    }

    private void startDataStreamExport(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        // The frame selection string is passed to the runner unchanged. The event also carries the
        // export directory.
        final String frames = args.getString(0);

        myCordova.getThreadPool().submit(() -> {
            boolean succ = applicationContext.getDiagnosticPackageRunner().startDataStreamExport(frames);

            JavascriptEvent.DataStreamExporterState dsew = new JavascriptEvent.DataStreamExporterState();
            dsew.optCode = "START";
            dsew.state = succ;
            dsew.exportPath = DataStreamRecordFileManager.getExternalStorageDataStreamExportDir(ContextHolder.getContext());

            JavascriptEvent<JavascriptEvent.DataStreamExporterState> evt = new JavascriptEvent<JavascriptEvent.DataStreamExporterState>();
            evt.setFrom("DataStreamExporter");
            evt.setData(dsew);
            evt.setCode("DATA_STREAM_EXPORTER_STATE");
            retResult(evt.toString(), true);
        });
    }

    private void stopDataStreamExport(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            String filesPath = applicationContext.getDiagnosticPackageRunner().stopDataStreamExport();

            JavascriptEvent.DataStreamExporterState dsew = new JavascriptEvent.DataStreamExporterState();
            dsew.optCode = "STOP";
            dsew.state = true;
            // The exported file path is added only on H6D phones and only when the runner returned
            // one.
            if (TextUtils.isEmpty(filesPath) == false && DeviceUtil.isH6DPhone()) {
                dsew.exportFilePath = filesPath;
            }
            JavascriptEvent<JavascriptEvent.DataStreamExporterState> evt = new JavascriptEvent<JavascriptEvent.DataStreamExporterState>();
            evt.setFrom("DataStreamExporter");
            evt.setData(dsew);
            evt.setCode("DATA_STREAM_EXPORTER_STATE");
            retResult(evt.toString(), true);
        });
    }

    private void startDataStreamPlay(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        final String filePath = ParseUtils.getInstance().safeJSONArray2String(args, 0);

        if (dataStreamPlayer != null) {
            // The previous player is stopped without a notice, so the page gets no STOP event for
            // it.
            dataStreamPlayer.stopWithoutNotice();
            dataStreamPlayer = null;
        }

        // The player is created on the calling thread and started on the pool. Its own events go
        // through the callback object.
        dataStreamPlayer = new DataStreamPlayer(filePath, iApplicationContextCallback);

        myCordova.getThreadPool().submit(() -> {
            dataStreamPlayer.start();
        });
    }

    private void stopDataStreamPlay(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {

            // With no player, STOP is reported as false here. With a player, the stop is left to
            // the player.
            if (dataStreamPlayer == null) {
                JavascriptEvent.DataStreamPlayerState eventData = new JavascriptEvent.DataStreamPlayerState();
                eventData.optCode = "STOP";
                eventData.state = false;

                JavascriptEvent<JavascriptEvent.DataStreamPlayerState> evt = new JavascriptEvent<JavascriptEvent.DataStreamPlayerState>();
                evt.setFrom("DataStreamPlayer");
                evt.setData(eventData);
                evt.setCode("DATA_STREAM_PLAYER_STATE");
                retResult(evt.toString(), true);
            } else {
                dataStreamPlayer.stop();
            }
        });
    }

    private void pauseDataStreamPlay(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {

            JavascriptEvent.DataStreamPlayerState eventData = new JavascriptEvent.DataStreamPlayerState();
            eventData.optCode = "PAUSE";

            if (dataStreamPlayer == null) {
                eventData.state = false;
            } else {
                // PAUSE reports true whenever a player exists, whatever pause() actually did.
                dataStreamPlayer.pause();
                eventData.state = true;
            }


            JavascriptEvent<JavascriptEvent.DataStreamPlayerState> evt = new JavascriptEvent<JavascriptEvent.DataStreamPlayerState>();
            evt.setFrom("DataStreamPlayer");
            evt.setData(eventData);
            evt.setCode("DATA_STREAM_PLAYER_STATE");
            retResult(evt.toString(), true);

        });
    }

    private void resumeDataStreamPlay(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {

            JavascriptEvent.DataStreamPlayerState eventData = new JavascriptEvent.DataStreamPlayerState();
            eventData.optCode = "RESUME";

            if (dataStreamPlayer == null) {
                eventData.state = false;
            } else {
                // consume() resumes playback, and RESUME reports true whenever a player exists.
                dataStreamPlayer.consume();
                eventData.state = true;
            }

            JavascriptEvent<JavascriptEvent.DataStreamPlayerState> evt = new JavascriptEvent<JavascriptEvent.DataStreamPlayerState>();
            evt.setFrom("DataStreamPlayer");
            evt.setData(eventData);
            evt.setCode("DATA_STREAM_PLAYER_STATE");
            retResult(evt.toString(), true);
        });
    }

    private void installEmbededVinDatabase(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            JavascriptEvent.VINDatabaseState eventData = new JavascriptEvent.VINDatabaseState();
            VINDatabaseManager mgr = applicationContext.getVinDatabaseManager();
            // An empty path means nothing needs installing, so END with success is sent straight
            // away.
            String dbPath = mgr.installDatabaseIfNecessary(myApplication.getApplicationContext());
            eventData.optCode = "INSTALL";
            JavascriptEvent<JavascriptEvent.VINDatabaseState> evt = new JavascriptEvent<JavascriptEvent.VINDatabaseState>();
            evt.setFrom("VINDatabase");
            evt.setData(eventData);
            evt.setCode("VIN_DATABASE_STATE");
            if (TextUtils.isEmpty(dbPath)) {
                eventData.optStat = "END";
                eventData.state = true;
            } else {
                VINDatabaseInstaller installer = mgr.getInstaller();
                if (installer.getListener() == null) {
                    // The callback object is attached as listener only once, and later calls keep
                    // the first listener.
                    installer.setListener(iApplicationContextCallback);
                }
                installer.start();
                // BEGIN goes out before the install is queued: the installer's END can follow at
                // once. An install that cannot be queued then ends as a failed one does.
                eventData.optStat = "BEGIN";
                eventData.state = true;
                retResult(evt.toString(), true);
                if (installer.install(dbPath, "5.4.8")) {
                    return;
                }
                eventData.optStat = "END";
                eventData.state = false;
            }
            retResult(evt.toString(), true);
        });
    }

    private void findVehicleByVin(CallbackContext callbackContext, JSONArray args) {
        // Runs on the calling thread. The VIN database returns a comma-separated list of vehicles,
        // which the vehicle database turns into package codes.
        final String vin = ParseUtils.getInstance().safeJSONArray2String(args, 0);
        ApplicationSettings appSets = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings();
        UserProfile userProfile = appSets.getUserProfile();
        VINDatabaseManager vinmgr = applicationContext.getVinDatabaseManager();
        VINDatabase db = vinmgr.getNewestDatabase();
        String vehicles = db.getSeacher().findVehicle(vin);
        JavascriptEvent.VinVehicleInfo vi = new JavascriptEvent.VinVehicleInfo();
        vi.vin = vin;
        vi.items = null;
        if (TextUtils.isEmpty(vehicles) == false) {
            String[] list = vehicles.split(",");
            List<VehicleModel> arr = applicationContext.getVehicleDatabaseManager().getSearcher().queryCodeNosByVehicles(list);
            if (arr != null && arr.size() > 0) {

                vi.items = new ArrayList<JavascriptEvent.VinVehicleInfo.VinVehicleInfoItem>();

                // The remote package codes are cached as one comma-separated string. A code counts
                // as remote when code plus "," occurs in it, e.g. "DG_X" in "DG_A,DG_X,".
                String rcsc = ACache.get(ContextHolder.getContext()).getAsString("RemotePackageCodeCache");
                for (VehicleModel vh : arr) {

                    JavascriptEvent.VinVehicleInfo.VinVehicleInfoItem item = new JavascriptEvent.VinVehicleInfo.VinVehicleInfoItem();

                    if (DeviceUtil.isMobilePhoneProducts()) {
                        if (vh.codeNo.startsWith("PS_")) {
                            // On phone products every "PS_" in the code is rewritten to "DG_".
                            // Example: "PS_ABC" becomes "DG_ABC".
                            item.packageCode = vh.codeNo.replaceAll("PS_", "DG_");
                        } else {
                            item.packageCode = vh.codeNo;
                        }
                    } else {
                        item.packageCode = vh.codeNo;
                    }
                    boolean inRemoteSvr = (TextUtils.isEmpty(rcsc) == false && rcsc.indexOf(item.packageCode + ",") != -1);
                    // 0 marks a package that is available, either on the server or installed
                    // locally for the culture, and 1 marks one that is not. The local check uses
                    // the original code rather than the rewritten one.
                    item.isNegation = inRemoteSvr ? 0 : 1;
                    if (inRemoteSvr == false && PackageCacheFactory.buildFilePackageCacheEx(userProfile.getCulture(), myCordova.getActivity())
                            .filterByCulture(userProfile.getCulture(), vh.codeNo) != null) {
                        item.isNegation = 0;
                    }
                    item.category = vh.categoryName;
                    item.vehicleName = vh.getVehicleName(userProfile.getCulture());

                    vi.items.add(item);
                }
            }
        }

        // The page gets its answer first. The unknown-VIN registration below runs only after the
        // reply.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, vi.toString()));

        if (vi.items == null || vi.items.size() == 0) {
            if (TextUtils.isEmpty(vin)) {
                return; // invalid vin
            }
            if (TextUtils.isEmpty(db.getVersion())) {
                return; // embeded vin databse was not installed yet
            }
            applicationContext.getReportDataUploader().registerUnknownVin(vin);
        }
        return;
    }

    private void runDiagnosticPackageEx(CallbackContext callbackContext, JSONArray args) {
        try {
            String packId = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            // The second argument must be an integer. It is passed on as the device type. A
            // non-number is printed and the call is not answered.
            int showTipsType = Integer.parseInt(ParseUtils.getInstance().safeJSONArray2String(args, 1));

            List<String> list = new ArrayList<String>();
            // Every argument from index 2 on is collected as a path.
            for (int idx = 2; idx < args.length(); idx++) {
                list.add(args.getString(idx));
            }
            String[] pathList = new String[list.size()];

            list.toArray(pathList);
            list.clear();
            runDiagnosticPackageExImpl(callbackContext, packId, null, showTipsType, pathList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void runDiagnosticPackageTP(CallbackContext callbackContext, JSONArray args) {
        try {
            String appId = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            String funcId = ParseUtils.getInstance().safeJSONArray2String(args, 1);
            // the device type is only validated here
            Integer.parseInt(ParseUtils.getInstance().safeJSONArray2String(args, 2));
            String mode = ParseUtils.getInstance().safeJSONArray2String(args, 3);
            String threadId = ParseUtils.getInstance().safeJSONArray2String(args, 4);

            // The list is never filled, so runTP always receives an empty app-data array. The
            // whole argument array goes to the runner as JSON text instead.
            List<String> appDataList = new ArrayList<>();

            String[] appData = new String[appDataList.size()];
            appDataList.toArray(appData);
            appDataList.clear();
            applicationContext.getDiagnosticPackageRunner().runTP(appId, funcId, mode, args.toString(), threadId, appData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run diagnostic link package.
     *
     * @param callbackContext the callback context
     * @param args            the args
     */
    private void runDiagnosticLinkPackageEX(CallbackContext callbackContext, JSONArray args) {
        try {
            String appId = args.getString(0);
            String linkMenuPackageId = args.getString(1);
            String deviceTypeStr = args.getString(2);
            // A non-numeric device type throws NumberFormatException, which this catch does not
            // handle, so it reaches execute and is only printed there.
            int deviceType = Integer.valueOf(deviceTypeStr);

            List<String> appDataList = new ArrayList<>();
            // Every argument from index 3 on is passed as app data.
            for (int i = 3; i < args.length(); i++) {
                appDataList.add(args.getString(i));
            }

            String[] appData = new String[appDataList.size()];
            appDataList.toArray(appData);
            appDataList.clear();

            runDiagnosticPackageExImpl(callbackContext, appId, linkMenuPackageId, deviceType, appData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Run diagnostic package ex impl.
     *
     * @param callbackContext  the callback context
     * @param appId            the app id
     * @param linkMenuPackageId the link menu package id
     * @param deviceType       the device type
     * @param appData          the app data
     */
    private void runDiagnosticPackageExImpl(CallbackContext callbackContext, String appId, String linkMenuPackageId, int deviceType, String[] appData) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ApkVirtualDiagnosisPackageManager.isApkVirtualDiagnosisPackage(appId)) {
                        // For a virtual package, an end message with code 14 is delivered first,
                        // so the page leaves the diagnosis screen before the external app runs.
                        EndMessage endMessage = new EndMessage();
                        endMessage.errorCode = 0;
                        endMessage.errorText = "R.text.DIAGNOSEEND";
                        endMessage.reportId = -1;
                        DiagnosticMessage di = new DiagnosticMessage();
                        di.setAppId(appId);
                        di.setBody(JSON.toJSONString(endMessage));
                        di.setCode(14);
                        iApplicationContextCallback.onDiagnosticMessageArrived(di);

                        // When the virtual app cannot be run, EXT_APP_MISSED carries its package
                        // name and download URL, so the page can offer it. This event is
                        // serialized with JSON.toJSONString rather than toString.
                        if (!ApkVirtualDiagnosisPackageManager.runVirtualPackage(applicationContext, appId)) {
                            JavascriptEvent.ExternalApp vp = new JavascriptEvent.ExternalApp();
                            vp.appId = appId;
                            vp.packageName = ApkVirtualDiagnosisPackageManager.getVirtualPackageName(appId);
                            vp.url = ApkVirtualDiagnosisPackageManager.getVirtualPackageDownloadUrl(applicationContext, appId);
                            JavascriptEvent<JavascriptEvent.ExternalApp> event = new JavascriptEvent<>();
                            event.setCode("EXT_APP_MISSED");
                            event.setData(vp);
                            event.setFrom("runEx");
                            retResult(JSON.toJSONString(event), true);
                        } else {
                            if (appId.equals("LXH_VIR_OBDPREVIEW")) {
                                // After the OBD preview app starts, this app is closed 500 ms
                                // later.
                                Message msg = mainThreadHandler.obtainMessage(MainThreadHandler.FINISH_APP);
                                mainThreadHandler.sendMessageDelayed(msg, 500);
                            } else if (appId.equals("LXH_VIR_PDF_FILE")) {
                                // The product manual path is opened through openUrl with an empty
                                // package name.
                                String pdfUrl = ApkVirtualDiagnosisPackageManager.getProductManualLocalFilePath(applicationContext, appId);
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(pdfUrl);
                                jsonArray.put("");
                                openUrl(callbackContext, jsonArray);
                            }
                        }
                    } else {
                        // An empty link menu ID selects runEx, otherwise runLinkEx.
                        if (TextUtils.isEmpty(linkMenuPackageId)) {
                            applicationContext.getDiagnosticPackageRunner().runEx(appId, deviceType, appData);
                        } else {
                            applicationContext.getDiagnosticPackageRunner().runLinkEx(appId, linkMenuPackageId, deviceType, appData);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prints the pdf.
     *
     * @param callbackContext the callback context
     * @param args            the args
     * @throws JSONException the JSON exception
     */
    private void printPdf(CallbackContext callbackContext, JSONArray args) throws JSONException {
        boolean printImg = true;
        // The optional third argument turns image printing off. When it is absent, images are
        // printed.
        if (args.length() >= 3) {
            printImg = args.getBoolean(2);
        }
        String fileName = args.getString(0);
        int maxPageNumber = args.getInt(1);
        returnNoResult(callbackContext);
        // Printing runs on the main thread handler. The bundle carries the file path, the image
        // flag and the page limit under the keys that handler reads.
        Message msg = mainThreadHandler.obtainMessage(MainThreadHandler.PRINT_PDF);
        Bundle bundle = new Bundle();
        bundle.putString("path", fileName);
        bundle.putBoolean("printImg", printImg);
        bundle.putInt("pages", maxPageNumber);
        msg.setData(bundle);
        mainThreadHandler.sendMessage(msg);
    }

    /**
     * Send email.
     *
     * @param callbackContext the callback context
     * @param args            the args
     * @throws JSONException the JSON exception
     */
    private void sendEmail(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                JavascriptEvent.SendMailResult result = new JavascriptEvent.SendMailResult();
                try {
                    String[] paths = null;
                    // Attachments are taken from index 3 onward only when argument 3 is non-empty.
                    // Each path is normalized by PrintAdapter.
                    if (!TextUtils.isEmpty(ParseUtils.getInstance().safeJSONArray2String(args, 3)) && args.length() >= 4) {
                        paths = new String[args.length() - 3];
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = PrintAdapter.getCorrectFormatFilePath(args.getString(i + 3));
                        }
                    }
                    String title = ParseUtils.getInstance().safeJSONArray2String(args, 0);
                    String emailTo = ParseUtils.getInstance().safeJSONArray2String(args, 1);
                    String content = ParseUtils.getInstance().safeJSONArray2String(args, 2);
                    if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                        String url = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getEmailSendUri();
                        EmailCloudService emailCloudService = new EmailCloudService(url);
                        Map<String, String> dataMap = new HashMap<>();
                        Context context = applicationContext.getContext();
                        String applicationModel = DeviceCompat.getApplicationModel(context);
                        String serialNo = DeviceCompat.getSerialNo(context);
                        String timeStamp = "" + System.currentTimeMillis();
                        // The signature is the MD5 of "send@", the model twice, the serial number
                        // and the millisecond timestamp, upper-cased. Example: model M, serial S
                        // and time 1000 hash "send@MMS1000".
                        String rawSource = "send@" + applicationModel + applicationModel + serialNo + timeStamp;
                        String md5 = FileUtils.getMD5FromString(rawSource);
                        dataMap.put("productId", applicationModel);
                        dataMap.put("sno", serialNo);
                        dataMap.put("model", applicationModel);
                        dataMap.put("timestamp", timeStamp);
                        dataMap.put("sign", md5.toUpperCase());
                        dataMap.put("subject", title);
                        dataMap.put("content", content);
                        dataMap.put("emails", emailTo);
                        Map<String, String> fileMap = null;
                        if (paths != null && paths.length > 0) {
                            fileMap = new HashMap<>();
                            for (String path : paths) {
                                // Keys are numbered by the current map size, so two paths give
                                // "attachments0" and "attachments1".
                                fileMap.put("attachments" + fileMap.size(), path);
                            }
                        }
                        boolean success = emailCloudService.sendEmail(dataMap, fileMap);
                        result.state = success;
                        // The service's false becomes 10101, and offline is reported separately as
                        // 20001.
                        if (!result.state) {
                            result.errorCode = 10101;
                        } else {
                            result.errorCode = 0;
                        }
                    } else {
                        result.state = false;
                        result.errorCode = 20001;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.state = false;
                    result.errorCode = 10101;
                    result.errorText = e.getMessage();
                }
                JavascriptEvent event = new JavascriptEvent();
                event.setFrom("MailSender");
                event.setData(result);
                event.setCode("SEND_MAIL_RESULT");
                retResult(event.toString(), true);
            }
        });


    }

    /**
     * Download.
     *
     * @param callbackContext the callback context
     * @param args            the args
     */
    private void download(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            int errorCode = 0;
            try {
                List<String> strings = new ArrayList<>();
                for (int i = 0; i < args.length(); i++) {
                    String url = args.getString(i);
                    strings.add(url);
                }

                // No URLs gives 30101, a rejected task gives 30102, and any other failure gives
                // 30103. Only failures send an event from here, and progress comes from the task
                // manager's listener.
                if (strings.size() == 0) {
                    errorCode = 30101;
                    throw new Exception("no urls.");
                }
                String[] urls = new String[strings.size()];
                strings.toArray(urls);
                strings.clear();
                if (downloadTaskManager == null) {
                    downloadTaskManager = new DownloadTaskManager(iApplicationContextCallback);
                }
                DownloadParameter parameter = new DownloadParameter();
                parameter.setServiceName("UserDefined");
                parameter.setShowProgress(true);
                // Files are saved in the app's external Downloads directory.
                parameter.setTargetDir(applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                parameter.setUrls(urls);
                if (!downloadTaskManager.addTask(parameter)) {
                    errorCode = 30102;
                    throw new Exception("add download task failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (errorCode == 0) {
                    errorCode = 30103;
                }
                JavascriptEvent.UserDownloadState userDownloadState = new JavascriptEvent.UserDownloadState();
                userDownloadState.canceled = false;
                userDownloadState.canceledNum = 0;
                userDownloadState.currentSize = 0;
                userDownloadState.errorCode = errorCode;
                userDownloadState.errorText = e.getMessage();
                userDownloadState.failedNum = 0;
                userDownloadState.hasError = true;
                userDownloadState.state = "TASK_END";
                userDownloadState.successNum = 0;
                userDownloadState.totalSize = 0;
                userDownloadState.url = null;
                JavascriptEvent event = new JavascriptEvent();
                event.setFrom("UserDefinedDownload");
                event.setData(userDownloadState);
                event.setCode("USER_DOWNLOAD_STATE");
                retResult(event.toString(), true);
            }
        });
    }

    /**
     * Upload vin.
     *
     * @param callbackContext the callback context
     * @param args            the args
     */
    private void uploadVin(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            JavascriptEvent.UploadVinResult result = new JavascriptEvent.UploadVinResult();
            try {
                if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                    String jsonText = ParseUtils.getInstance().safeJSONArray2String(args, 0);
                    if (TextUtils.isEmpty(jsonText)) {
                        result.errorCode = 20107;
                        result.errorText = "";
                        result.state = false;
                    } else {
                        ReportVINServiceParameter vin = JSON.parseObject(jsonText, ReportVINServiceParameter.class);
                        if (vin == null) {
                            result.errorCode = 20107;
                            result.errorText = "";
                            result.state = false;
                        } else {
                            OperatingResult operatingResult = applicationContext.getSessionManager().getCurrentSession();
                            // A session without a session ID is reported as 20004, and nothing is
                            // uploaded.
                            if (operatingResult == null || operatingResult.Result == null || TextUtils.isEmpty(((LoginServiceResult) operatingResult.Result).SessionID)) {
                                result.errorCode = 20004;
                                result.errorText = "";
                                result.state = false;
                            } else {
                                if (vinUploader == null) {
                                    // The uploader is created once with the session ID current at
                                    // that time. Each upload still sets the current session ID on
                                    // the request.
                                    vinUploader = new VINUploader(applicationContext.getEnvironmentBuilder(), ((LoginServiceResult) operatingResult.Result).SessionID, iApplicationContextCallback);
                                }
                                vin.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
                                vin.SessionID = ((LoginServiceResult) operatingResult.Result).SessionID;
                                boolean success = vinUploader.upload(vin);
                                result.state = success;
                                if (!result.state) {
                                    result.errorCode = 10102;
                                }
                            }
                        }
                    }
                } else {
                    result.errorCode = 10001;
                    result.state = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.errorCode = 20107;
                result.errorText = e.getMessage();
                result.state = false;
            }
            // An event is sent only on failure. A successful upload reports nothing from here.
            if (!result.state) {
                JavascriptEvent event = new JavascriptEvent();
                event.setFrom("VINUploader");
                event.setData(result);
                event.setCode("UPLOAD_VIN_RESULT");
                retResult(event.toString(), true);
            }

        });
    }

    /**
     * Open url.
     *
     * @param callbackContext the callback context
     * @param args            the args
     * @throws JSONException the JSON exception
     */
    private void openUrl(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        String url = ParseUtils.getInstance().safeJSONArray2String(args, 0);
        String packageName = ParseUtils.getInstance().safeJSONArray2String(args, 1);
        boolean success = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                if (url.startsWith("file://")) {
                    url = url.replace("file://", "");
                }
                //复制文件到扩展目录
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                String targetFile = PdfFileManager.newPdfTempFileFullPath(cordova.getActivity(), fileName);
                if (!TextUtils.isEmpty(targetFile)) {
                    FileUtils.copyFile(url, targetFile);
                    // The copy is used only when it exists afterwards. Otherwise the original path
                    // is opened.
                    if (new File(targetFile).exists()) {
                        url = targetFile;
                    }
                }
            }

            success = AppUtils.openUri(url, packageName, cordova.getActivity());
        }
        // Runs on the calling thread and replies "1" or "0", closing the callback.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success ? "1" : "0");
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Gets the maintain doc.
     *
     * @param callbackContext the callback context
     * @param args            the args
     * @throws JSONException the JSON exception
     */
    private void getMaintainDoc(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            if (applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                // Without a session, only a login is started and no event is sent, so the page has
                // to ask again.
                if (applicationContext.getSessionManager().getCurrentSession() == null) {
                    applicationContext.getSessionManager().login();
                } else {
                    applicationContext.getMaintainDocManager().getMaintainDoc();
                }
            } else {
                JavascriptEvent event = new JavascriptEvent();
                MaintainDocManager.MaintainDocEventArguments args1 = new MaintainDocManager.MaintainDocEventArguments();
                args1.setErrorCode(20001);
                event.setFrom("MaintainDocManager");
                event.setData(args1);
                event.setCode("MAINTAIN_DOC_DETAIL");
                retResult(event.toString(), true);
            }
        });
    }

    /**
     * Rest api.
     *
     * @param callbackContext the callback context
     * @param args            the args
     * @throws JSONException the JSON exception
     */
    private void restAPI(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        // Only the first argument is used, as the URI. The second and third are read and not kept.
        String apiUri = ParseUtils.getInstance().safeJSONArray2String(args, 0);
        ParseUtils.getInstance().safeJSONArray2String(args, 1);
        ParseUtils.getInstance().safeJSONArray2String(args, 2);
        // The network check runs on the calling thread. Offline sends 10001 at once without
        // queuing work.
        if (!applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
            JavascriptEvent.RestApiResult result = new JavascriptEvent.RestApiResult();
            result.data = null;
            result.errorCode = 10001;
            result.url = apiUri;
            result.errorText = "R.text.NETWORKLOST";
            JavascriptEvent event = new JavascriptEvent();
            event.setFrom("RestSystem");
            event.setData(result);
            event.setCode("REST_API_RESULT");
            retResult(event.toString(), true);
        } else {
            myCordova.getThreadPool().submit(() -> {
                JavascriptEvent.RestApiResult result = new JavascriptEvent.RestApiResult();
                result.data = null;
                result.errorCode = 0;
                result.url = apiUri;
                result.errorText = "";
                try {
                    // The URI is posted with no body. A transport error becomes 20002 with the
                    // exception message.
                    result.data = RemoteServiceProxy.postWebService(apiUri, null, 0, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    result.errorCode = 20002;
                    result.errorText = e.getMessage();
                }
                JavascriptEvent event = new JavascriptEvent();
                event.setFrom("RestSystem");
                event.setData(result);
                event.setCode("REST_API_RESULT");
                retResult(event.toString(), true);
            });
        }

    }

    /**
     * Open the system settings.
     *
     * @param callbackContext the callback context
     * @param args            the args
     * @throws JSONException the JSON exception
     */
    private void openSystemSettings(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        String id = ParseUtils.getInstance().safeJSONArray2String(args, 0);
        boolean success = false;
        if (!TextUtils.isEmpty(id)) {
            // Any ID starting with "WIFI" opens the Wi-Fi settings. "WIFI-15" also sets
            // isUndataServerTime, so each later onNetworkAvailable sends the server timestamp.
            if (id.startsWith("WIFI")) {
                if (id.equals("WIFI-15")) {
                    isUndataServerTime = true;
                }
                success = AppUtils.openWifiSetting(myCordova.getActivity());
            } else if (id.equals("BLUETOOTH")) {
                success = AppUtils.openBluetoothSetting(myCordova.getActivity());
            }
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success ? "1" : "0");
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    public void shareFileToWechat(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(()->{
            JavascriptEvent event = new JavascriptEvent();
            JavascriptEvent.RestApiResult result = new JavascriptEvent.RestApiResult();
            event.setCode("WECHAT_SHARE_RESULT");
            event.setFrom("WechatShare");
            // Without the messaging app installed, 20002 is reported. A missing file gives 40001,
            // and a successful share sends no event.
            if (!ShareUtils.isInstallApp(cordova.getContext(), "com.tencent.mm")){
                result.errorCode = 20002;
                event.setData(result);
                retResult(event.toString(), true);
                return;
            }

            String path = ParseUtils.getInstance().safeJSONArray2String(args, 0);

            File file = new File(path);
            if (file.exists()) {
                Log.e("SHARE_FILE_PATH", file.getAbsolutePath());
                ShareUtils.shareWechatFriend(cordova.getActivity(), file);
            }else{
                result.errorCode = 40001;
                event.setData(result);
                retResult(event.toString(), true);
            }
        });
    }

    private void openGuide(CallbackContext callbackContext){
        DeviceCompat.DeviceType deviceType = DeviceCompat.getDeviceType(myCordova.getActivity());
        boolean success = false;
        boolean flag = true;
        // Only a Normal device opens the guide and then closes the app 500 ms later. Other devices
        // reply "0" and stay open.
        if (deviceType == DeviceCompat.DeviceType.Normal) {
            success = AppUtils.openGuide(myCordova.getActivity());
            flag = false;
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success ? "1" : "0");
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
        if (!flag) {
            Message msg = mainThreadHandler.obtainMessage(MainThreadHandler.FINISH_APP);
            mainThreadHandler.sendMessageDelayed(msg, 500);
        }
    }

    private void installMasterApp(CallbackContext callbackContext, JSONArray args){
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            try {
                String fileURL = args.getString(0);
                boolean silent = args.getBoolean(1);

                // On Android 8 and later, a non-silent install without install permission calls
                // install with true and then opens the unknown-sources screen, except for the two
                // listed models. onActivityResult then retries.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  && !silent && !myCordova.getActivity().getPackageManager().canRequestPackageInstalls())
                {
                    applicationContext.getAppDownloadAndInstaller().install(fileURL, true);
                    if(!DeviceCompat.getApplicationModel(applicationContext.getContext()).equals("XTOOLANYSCAN") && !DeviceCompat.getApplicationModel(applicationContext.getContext()).equals("SMARTBT")){
                        Intent intent = new Intent ("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                        iApplicationContextCallback.startActivityForResult(intent,REQUEST_INSTALL_PACKAGES);
                    }
                }else
                    applicationContext.getAppDownloadAndInstaller().install(fileURL, silent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Answers the caller at once, then runs the self test on the Cordova thread pool. The outcome
     * comes later as a SELF_TEST_STATE event with keepCallback set.
     */
    private void startSelfTest(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // The DAVM service's boolean goes out as the event data.
            boolean state = applicationContext.getDiagnosticPackageRunner().runSelfTest();
            JavascriptEvent<Boolean> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("SELF_TEST_STATE");
            javascriptEvent.setData(state);
            javascriptEvent.setFrom("DAVMService");
            retResult(javascriptEvent.toString(), true);
        });
    }
	
	 private void stopSelfTest(CallbackContext context, JSONArray args) {
		returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
			// Sends no event. The caller is only closed.
			applicationContext.getDiagnosticPackageRunner().stopSelfTest();
		});
    }

    /**
     * Reports -1 when the device is activated. Otherwise it reports the configured maximum minus
     * the tryouts already used, e.g. max 5 and used 2 gives 3, and never less than zero.
     */
    private void getTryoutTimes(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // -1 is the value for an activated device.
            int times = -1;
            if (!DeviceCompat.isActivated(applicationContext.getContext())) {
                int max = applicationContext.getEnvironmentBuilder()
                        .getEnvironment()
                        .getSettings()
                        .getModelProfile()
                        .getTryoutTimes();
                times = Math.max(0, max - applicationContext.getDiagnosticPackageRunner()
                        .getTryoutManager()
                        .getTryoutTimes("ANY_DIAGNOSIS_PACKAGE"));
            }

            JavascriptEvent<Integer> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("RESERVED_TRYOUT_TIMES");
            javascriptEvent.setData(times);
            javascriptEvent.setFrom("TryoutManager");
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * The DeviceCompat copies are cleared only when persist succeeds. The in-memory profile fields
     * are blanked either way. The caller receives the text "true" or "false".
     */
    private void clearActive(CallbackContext context) {
        // The settings are edited in memory and then persisted.
        ApplicationSettings settings = applicationContext.getEnvironmentBuilder()
                .getEnvironment().getSettings();
        settings.getUserProfile().setSerialNo("");
        settings.getUserProfile().setDeviceID("");
        settings.getUserProfile().setTel("");
        boolean ret = settings.persist();
        if (ret) {
            DeviceCompat.setSerialNo(applicationContext.getContext(), "");
            DeviceCompat.setDeviceID(applicationContext.getContext(), "");
            // Channel info is reset only when the channel is not marked activated, so an activated
            // channel keeps its info.
            if (!DeviceCompat.isChannelActivated()) {
                DeviceCompat.resetChannelInfo();
                DeviceCompat.updateChannelInfo(DeviceCompat.getChannelInfo());
            }
        }

        retResult(context, "" + ret, false);
    }

    /**
     * Answers the host of the device's channel (set on this machine), whatever the culture.
     */
    private void getHost(CallbackContext context) {
        String culture = applicationContext.getEnvironmentBuilder().getEnvironment()
                .getSettings()
                .getUserProfile()
                .getCulture();

        if (!TextUtils.isEmpty(culture)) {
            // The result of this check is not used, so the culture has no effect on the reply.
            culture.toLowerCase(Locale.ENGLISH).contains("cn");
        }

        retResult(context, DeviceCompat.getChannelInfo().host, false);
    }

    /**
     * Runs on the calling thread and calls the cloud service directly. A null result maps to
     * 10001. Server codes 2, 16, 19, 8 and 9 are remapped, and any other positive code passes
     * through unchanged. A code of zero or below counts as success.
     */
    private void activateAccount(ActivateParameter parameter) {
        String serviceUri = applicationContext.getEnvironmentBuilder().getEnvironment()
                .getSettings()
                .getModelProfile()
                .getCloudPadServiceUri();
        NetPadCloudAuthService service = new NetPadCloudAuthService(serviceUri);
        // In debug environments the service is put into its test mode.
        service.setTest(applicationContext.getEnvironmentBuilder().getEnvironment().isDebug());
        OperatingResult<ActivateServiceResult> result = service.activateAccount(parameter);
        int errorCode = 0;
        if (result == null) {
            errorCode = 10001;
        } else if (result.ErrorCode > 0) {
            errorCode = result.ErrorCode;
            switch (errorCode) {
                case 2:
                    errorCode = 20101;
                    break;
                case 16:
                    errorCode = 20102;
                    break;
                case 19:
                    errorCode = 20113;
                    break;
                case 8:
                    errorCode = 20122;
                    break;
                case 9:
                    errorCode = 20109;
                    break;
                default:
                    break;
            }
        } else {
            // Success path: the channel is flagged activated before the serial number and device
            // ID are stored. The device ID is taken from the ClientID returned by the server.
            DeviceCompat.updateChannelInfo(DeviceCompat.getChannelInfo());
            DeviceCompat.saveChannelActivatedFlag();

            ApplicationSettings settings = applicationContext.getEnvironmentBuilder().getEnvironment()
                    .getSettings();
            settings.getUserProfile().setSerialNo(parameter.SerialNo);
            settings.getUserProfile().setDeviceID(result.Result.ClientID);
            // An empty phone leaves the previously stored telephone untouched.
            if (!TextUtils.isEmpty(parameter.Phone)) {
                settings.getUserProfile().setTel(parameter.Phone);
            }

            DeviceCompat.setSerialNo(applicationContext.getContext(), parameter.SerialNo);
            DeviceCompat.setDeviceID(applicationContext.getContext(), result.Result.ClientID);

            // The settings are persisted before login is started.
            settings.persist();
            applicationContext.getSessionManager().login();
        }

        // No network overrides every earlier code, including a successful activation, so JS then
        // sees 20001.
        if (!applicationContext.getEnvironmentBuilder().getEnvironment()
                .isNetworkAvailable()) {
            errorCode = 20001;
        }

        JavascriptEvent.ActivateResult activateResult = new JavascriptEvent.ActivateResult();
        activateResult.errorCode = errorCode;
        // A null result sends an empty error text rather than null.
        activateResult.errorText = result == null ? "" : result.Message;

        JavascriptEvent<JavascriptEvent.ActivateResult> javascriptEvent = new JavascriptEvent<>();
        javascriptEvent.setCode("ACCOUNT_ACTIVATE_RESULT");
        javascriptEvent.setData(activateResult);
        javascriptEvent.setFrom("activateAccount");
        retResult(JSON.toJSONString(javascriptEvent), true);
    }

    /**
     * An empty or unparsable location still sends LOCATION_RESULT, with null data.
     */
    private void getLocation() {
        // The last known location is reported first, so the position data read next can include
        // it.
        applicationContext.getLocationReporter().reportLastKnownLocation();
        String locationText = applicationContext.getLocationReporter().getLastPositionData();
        GeoPosition geoPosition = null;

        if (!TextUtils.isEmpty(locationText)) {
            try {
                geoPosition = JSON.parseObject(locationText, GeoPosition.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JavascriptEvent<GeoPosition> javascriptEvent = new JavascriptEvent<>();
        javascriptEvent.setCode("LOCATION_RESULT");
        javascriptEvent.setData(geoPosition);
        javascriptEvent.setFrom("getLocation");
        retResult(JSON.toJSONString(javascriptEvent), true);
    }
	
	/**
	 * Pushes the current session through the same loginCompleted callback that a fresh login uses.
	 */
	private void getSessionInfo() {
		// The session may be null. The callback object receives it as is.
		iApplicationContextCallback.loginCompleted(applicationContext.getSessionManager().getCurrentSession());
    }

    /**
     * Pauses the detector while the upgrade list is shown. exitUpgradeListView undoes both steps,
     * so the calls must come in pairs. Neither method answers the callback context.
     */
    private void enterUpgradeListView(CallbackContext context, JSONArray args) {
        // The detector is paused before the updater starts tracking upgrade state.
        applicationContext.getLegacyVCIDetector().pause();
        applicationContext.getDiagnosticPackageUpdaterManager().careUpgradeState();
    }

    private void exitUpgradeListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().resume();
        applicationContext.getDiagnosticPackageUpdaterManager().donotCareUpgradeState();
    }

    /**
     * Paired with exitEcuFileListView, which resumes the detector. No callback result is sent.
     */
    private void enterEcuFileListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().pause();
    }

    private void exitEcuFileListView(CallbackContext context, JSONArray args) {
        applicationContext.getLegacyVCIDetector().resume();
    }

    private void getVoltage(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            JavascriptEvent<Float> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("VEHICLE_VOLTAGE");
            // The voltage is read on the pool and sent as a float in VEHICLE_VOLTAGE.
            javascriptEvent.setData(applicationContext.getDiagnosticPackageRunner().getVoltage());
            javascriptEvent.setFrom("Voltage");
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * The callback is added as a listener on every call, before the upgrade starts. Nothing in
     * this class removes it.
     */
    private void vciFwUpgrade(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            VCIFirmwareUpgradeManager firmwareUpgradeManager = applicationContext.getVciFirmwareUpgradeManager();
            firmwareUpgradeManager.addEventListener(iApplicationContextCallback);
            firmwareUpgradeManager.firmwareUpgrade();
        });
    }

    private void getVCIInfo(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // The VCI information is read through the firmware upgrade manager and sent as
            // VCI_INFO.
            VCIInformation vciInformation = applicationContext.getVciFirmwareUpgradeManager().getVCIInfo();
            JavascriptEvent<VCIInformation> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("VCI_INFO");
            javascriptEvent.setData(vciInformation);
            javascriptEvent.setFrom("VCIInformation");
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * Runs on the calling thread and answers the context directly, without keeping the callback.
     */
    private void getAreaAllowInfo(CallbackContext context, JSONArray args) throws JSONException {
		// The info object goes out as event data, which is null if the manager has none.
		AreaAllowInfoServiceResult.AllowInfo areaAllowInfo = applicationContext.getAreaAllowInfoMgr().getAreaAllowInfo();
		JavascriptEvent<AreaAllowInfoServiceResult.AllowInfo> javascriptEvent = new JavascriptEvent<>();
        javascriptEvent.setCode("EVENT_GET_AREA_ALLOWINFO");
        javascriptEvent.setData(areaAllowInfo);
        javascriptEvent.setFrom("getAreaAllowInfo");
        retResult(context, javascriptEvent.toString(), false);
    }

    /**
     * When the model profile does not support ADAS, no event is sent at all.
     */
    private void getAdasActivationStatus(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            if (applicationContext.getEnvironmentBuilder()
                    .getEnvironment()
                    .getSettings()
                    .getModelProfile()
                    .getSupportAdas()) {
                // The stored activation profile is sent as is.
                AdasProfile adasProfile = applicationContext.getAdasManager().getAdasActivationStatus();
                JavascriptEvent<AdasProfile> javascriptEvent = new JavascriptEvent<>();
                javascriptEvent.setCode("EVENT_GET_ADAS_STATUS");
                javascriptEvent.setData(adasProfile);
                javascriptEvent.setFrom("getAdasActivationStatus");
                retResult(javascriptEvent.toString(), true);
            }
        });
    }

    /**
     * Reads adasSerialNo and activateCode from the first argument. It pairs them with the stored
     * culture and the stored serial number.
     */
    private void activateAdas(CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            JSONObject jsonObject = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            AdasActivateParameter adasActivateParameter = new AdasActivateParameter();

            UserProfile userProfile = applicationContext.getEnvironmentBuilder()
                    .getEnvironment()
                    .getSettings()
                    .getUserProfile();

            OperatingResult<LoginServiceResult> loginResult = applicationContext.getSessionManager().getCurrentSession();
            // Without a usable session, the request goes out with an empty SessionID rather than
            // null.
            if (loginResult != null && loginResult.Result != null && !TextUtils.isEmpty(loginResult.Result.SessionID)) {
                adasActivateParameter.SessionID = loginResult.Result.SessionID;
            } else {
                adasActivateParameter.SessionID = "";
            }

            adasActivateParameter.CultureInfo = userProfile.getCulture();
            adasActivateParameter.PartSerialNo = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "adasSerialNo");
            adasActivateParameter.ActivateCode = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "activateCode");
            adasActivateParameter.PadSerialNo = userProfile.getSerialNo();

            OperatingResult<AdasActivateServiceResult> operatingResult = applicationContext.getAdasManager().activateAdas(adasActivateParameter);

            JavascriptEvent<OperatingResult<AdasActivateServiceResult>> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("EVENT_ADAS_ACTIVATE");
            javascriptEvent.setFrom("activateAdas");

            // A null result is replaced by one carrying 10001, so JS always gets an
            // EVENT_ADAS_ACTIVATE.
            if (operatingResult == null) {
                operatingResult = new OperatingResult<>();
                operatingResult.ErrorCode = 10001;
            } else if (operatingResult.ErrorCode == 0) {
                AdasProfile adasProfile = new AdasProfile();
                adasProfile.setActivate(true);
                adasProfile.setActivateCode(adasActivateParameter.ActivateCode);
                adasProfile.setSerialNo(adasActivateParameter.PartSerialNo);
                adasProfile.setDeviceSerialNo(adasActivateParameter.PadSerialNo);
                // The bind time is set only when the server returned a result body.
                if (operatingResult.Result != null) {
                    adasProfile.setDatetime(operatingResult.Result.BindDateTime);
                }

                applicationContext.getAdasManager().saveAdasCfg(adasProfile);
            }

            javascriptEvent.setData(operatingResult);
            retResult(javascriptEvent.toString(), true);
        });
    }

    /**
     * The type is taken from msg only when data is exactly "true" (case-sensitive) and msg parses
     * as an int. In every other case it is 0. The value goes into the static temporary slot on
     * UserProfile.
     */
    private void setExpertLoginType (ExpertLoginTypeServiceResult expertLoginTypeResult) {
        int iType = 0;
        // Example: data "true" with msg "2" stores 2, while data "TRUE" or msg "x" stores 0.
        if ("true".equals(expertLoginTypeResult.data)) {
            try {
                iType = Integer.parseInt(expertLoginTypeResult.msg);
            } catch (Exception e) {
                iType = 0;
            }

        }
        UserProfile.setExpertTypeTemp(iType);
    }

    private void getExpertLoginType (CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            ExpertLoginTypeParameter parameter = new ExpertLoginTypeParameter();

            JSONObject jsonObject = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            // The four fields pno, loginno, pwd and diag_sno come from the first argument object
            // and are sent unchanged.
            parameter.pno = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "pno");
            parameter.loginno = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "loginno");
            parameter.pwd = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "pwd");
            parameter.diag_sno = ParseUtils.getInstance().safeJSONObject2String(jsonObject, "diag_sno");

            ExpertLoginTypeServiceResult expertLoginTypeResult = MiscService.doPermissionLogin(parameter);

            JavascriptEvent<ExpertLoginTypeServiceResult> javascriptEvent = new JavascriptEvent<>();
            javascriptEvent.setCode("EVENT_EXPERT_LOGIN_TYPE");
            javascriptEvent.setFrom("getExpertLoginType");
            // The type is stored before the event is sent, so it is already set when JS receives
            // EVENT_EXPERT_LOGIN_TYPE.
            setExpertLoginType(expertLoginTypeResult);
            javascriptEvent.setData(expertLoginTypeResult);
            retResult(javascriptEvent.toString(), true);
        });
    }

    private void listEcuDataFile(CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // The source of the query depends on the package name. This package builds a fixed
            // query: first page, 1000 entries, and no file-name filter, using the current session
            // ID.
            if (TextUtils.equals(AppUtils.getPackageName(ContextHolder.getContext()), "com.ralmezo.QC01")){

                ListQCFileParameter parameter = new ListQCFileParameter();

                parameter.SerialNo = DeviceCompat.getSerialNo(ContextHolder.getContext());
                parameter.PageSize = 1000;
                parameter.PageIndex = 1;
                parameter.FileName = "";
                parameter.SessionID = applicationContext.getSessionManager().getSessionID();

                boolean ret = applicationContext.getEcuDataManager().listFile(parameter);

                Log.d("==========", "what are you fucking doing???" + ret);
                // A false return is reported through the score callback with code 20002, the same
                // path scoreEcuDataFile uses.
                if (!ret) {
                    StateResult stateResult = new StateResult();
                    stateResult.code = 20002;
                    iApplicationContextCallback.onECUDataScoreCompleted(stateResult);
                }

            }else {
                // Other packages parse the query from the first argument. A JSONException leaves
                // it null, and the null is still passed to listFile.
                ListFileParameter parameter = null;

                try {
                    parameter = JSON.parseObject(args.getJSONObject(0).toString(), ListFileParameter.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean ret = applicationContext.getEcuDataManager().listFile(parameter);

                Log.d("==========", "what are you fucking doing???" + ret);
                if (!ret) {
                    StateResult stateResult = new StateResult();
                    stateResult.code = 20002;
                    iApplicationContextCallback.onECUDataScoreCompleted(stateResult);
                }
            }

        });
    }

    private void scoreEcuDataFile(CallbackContext context, JSONArray args) throws JSONException {

        // Parsing runs before the caller is answered, so a JSONException leaves this method before
        // returnNoResult. The scoring itself runs on the calling thread.
        UserScoreParameter parameter = JSON.parseObject(args.getJSONObject(0).toString(), UserScoreParameter.class);

        returnNoResult(context);

        boolean ret = applicationContext.getEcuDataManager().scoreFile(parameter);
        if (!ret) {
            StateResult stateResult = new StateResult();
            stateResult.code = 20002;
            iApplicationContextCallback.onECUDataScoreCompleted(stateResult);
        }
    }

    private void downloadEcuDataFile(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            DownloadOSSFileParameter parameter= new DownloadOSSFileParameter();
            // Unreadable arguments end the task without any notification to JS. This package reads
            // only the url field as the key. Others parse the whole first argument.
            try {
  if (TextUtils.equals(AppUtils.getPackageName(ContextHolder.getContext()), "com.ralmezo.QC01")){
                    // Here the "url" value is used as the download key.
                    parameter.setKey(args.getJSONObject(0).getString("url"));

                }else{
                     parameter = JSON.parseObject(args.getJSONObject(0).toString(), DownloadOSSFileParameter.class);

                 }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Progress is shown for both argument sources.
            parameter.setShowProgress(true);

            StringBuilder stringBuilder = new StringBuilder();
            OperatingResult<LoginServiceResult> loginResult = applicationContext.getSessionManager().getCurrentSession();
            int errorCode = 0;


            // With a missing or failed session, a login is started but not awaited. This request
            // is answered at once with a finished error notification carrying 20001, and no
            // download is attempted.
            if (loginResult == null || loginResult.Result == null || loginResult.ErrorCode > 0) {
                applicationContext.getSessionManager().login();
                // Only the error code is logged; the session itself carries the session id.
                stringBuilder.append(">>>>>>>>>>>downloadEcuDataFile error:" + (loginResult == null ? "null" : String.valueOf(loginResult.ErrorCode))).append("\n");
                LogCollectionUtils.getInstance().addLog(stringBuilder.toString() );
                DownloadNotification notification = DownloadNotification.newInstance();
                notification.setHasError(true);
                notification.setProgress(0);
                notification.setTargetPath("");
                notification.setCurrentSize(0L);
                notification.setInstall(false);
                notification.setIsfinish(true);
                notification.setState("END");
                notification.setTotalSize(0L);
                notification.setUrl(parameter.getKey());
                notification.setCanceled(false);
                notification.setErrorCode(20001);
                iApplicationContextCallback.onECUDataFileDownloadStateChanged(null, notification);
                // The notification is recycled right after the callback returns.
                notification.recycle();
                return;
            }
            try {
                boolean ret = applicationContext.getEcuDataManager().downloadFile(parameter);
                if (!ret) {
                    stringBuilder.append(">>>>>>>>>>>downloadFile==false error").append("\n");
                    // The code is set before the throw so the catch keeps 20002. Any other
                    // exception from downloadFile ends as 30103.
                    errorCode = 20002;
                    throw new Exception("operation of ECUDataManager.downloadFile failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (errorCode == 0) {
                    errorCode = 30103;
                }

                LogCollectionUtils.getInstance().addLog(stringBuilder.toString() );
                DownloadNotification notification = DownloadNotification.newInstance();
                notification.setHasError(true);
                notification.setProgress(0);
                notification.setTargetPath("");
                notification.setCurrentSize(0L);
                notification.setInstall(false);
                notification.setIsfinish(true);
                notification.setState("END");
                notification.setTotalSize(0L);
                notification.setUrl(parameter.getKey());
                notification.setCanceled(false);
                notification.setErrorCode(errorCode);
                iApplicationContextCallback.onECUDataFileDownloadStateChanged(null, notification);
                notification.recycle();

            }
        });

    }

    private void getEcuDataLocalBackups(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // The "path" argument is passed on as the backup type.
            JSONObject paramObj = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            // The "path" value is passed on as the backup type, and "keyword" filters the results.
            String type = ParseUtils.getInstance().safeJSONObject2String(paramObj, "path");
            String keyword = ParseUtils.getInstance().safeJSONObject2String(paramObj, "keyword");
            boolean lowerLevel = false;
            // A missing or non-boolean searchSubDir leaves subdirectory search off.
            try {
                lowerLevel = paramObj.getBoolean("searchSubDir");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            applicationContext.getEcuDataManager().getEcuDataLocalBackups(type, keyword, lowerLevel);
        });
    }

    private void UpdataEcuDataLocalFile(CallbackContext context, JSONArray args) throws JSONException {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            String arg = null;
            try {
                arg = args.getJSONObject(0).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Nothing is uploaded when the first argument cannot be read.
            if (TextUtils.isEmpty(arg)) return;
            // The first argument's JSON is bound to the upload request type and passed on.
            UploadFileParmeter.ReqUploadFileParmeter parmeter = JSON.parseObject(arg, UploadFileParmeter.ReqUploadFileParmeter.class);
            applicationContext.getEcuDataManager().UpdataEcuDataLocalFile(parmeter);
        });
    }

    private void appendBPICUrl(CallbackContext context, JSONArray args) {
        returnNoResult(context);
        myCordova.getThreadPool().submit(() -> {
            // appId and valueId are read from the first argument's JSON text.
            String str = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            String appId = ParseUtils.getInstance().safeString2JSONObject(str, "appId");
            String valueId = ParseUtils.getInstance().safeString2JSONObject(str, "valueId");
            // The BPIC manager builds the URL from appId and valueId.
            String url = applicationContext.getBpicManager().appendBPICUrl(appId, valueId);
            JavascriptEvent<String> jsevent = new JavascriptEvent<>();
            jsevent.setCode("EVENT_BPIC_FINISH");
            jsevent.setData(url);
            // The event carries no source name.
            retResult(jsevent.toString(), true);
        });
    }

    private void getCSVDataList(CallbackContext callbackContext, JSONArray args) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        // Runs on the calling thread. The callback is not used, and the list goes out on the event
        // channel as a JSON string.
        jsonObject.put("csvDataList", CsvFileUtil.getCsvFiles());

        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("CSV_FILE_LIST");
        event.setData(jsonObject.toString());
        event.setFrom("csvDataList");
        retResult(event.toString(), true);
    }


    public void deleteCsvFilePaths(CallbackContext callbackContext, JSONArray args) {
        cordova.getThreadPool().submit(() -> {
            try {
                // The first argument must be an array of paths. Missing files are skipped, and
                // delete results are not checked.
                JSONArray pathsArray = args.getJSONArray(0);
                for (int i = 0; i < pathsArray.length(); i++) {
                    String path = pathsArray.getString(i);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // After the deletions, the refreshed list is sent on the event channel. The
                // caller's callback itself is never answered.
                getCSVDataList(callbackContext, args);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }


    /**
     * 进入csv数据回溯界面
     */
    private void enterCsvPage(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        String csvFilePath = ParseUtils.getInstance().safeJSONArray2String(args, 0);

        Intent intent = new Intent(myCordova.getContext(), CSVDataTraceActivity.class);
        // The CSV path goes to the trace screen as the "csvFilePath" extra.
        intent.putExtra("csvFilePath", csvFilePath);
        myCordova.getContext().startActivity(intent);
    }

    /**
     * 用户中心、下载版本列表
     * @param callbackContext
     * @param args
     */
    private void RepairList(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        cordova.getThreadPool().submit(() -> {
            // The control info string is sent as is as USER_DOWNLOAD_REPAIR_LIST.
            String data = applicationContext.getEcuDataManager().getUIControlInfo();

            JavascriptEvent<String> event = new JavascriptEvent<>();
            event.setCode("USER_DOWNLOAD_REPAIR_LIST");
            event.setData(data);

            retResult(event.toString(), true);
        });
    }

    /**
     * 用户中心、获取车型子表
     * @param callbackContext
     * @param args
     */
    private void RepairChildTable(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        cordova.getThreadPool().submit(() -> {
            String jsonObject = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            String lang = ParseUtils.getInstance().safeString2JSONObject(jsonObject, "lang");
            String language;
            // Only "en-US" is shortened, to "en". Other tags, such as "zh-CN", are passed on
            // unchanged.
            if (lang.equals("en-US")) {
                language = "en";
            } else {
                language = lang;
            }
            String designLeiXingid = ParseUtils.getInstance().safeString2JSONObject(jsonObject, "brandid");
            String leiXingid = ParseUtils.getInstance().safeString2JSONObject(jsonObject, "modelid");

            String data = applicationContext.getEcuDataManager().getPlanModel(language, designLeiXingid, leiXingid);

            JavascriptEvent<String> event = new JavascriptEvent<>();
            event.setCode("USER_DOWNLOAD_REPAIR_CHILDTABLE");
            event.setData(data);

            retResult(event.toString(), true);
        });
    }

    /**
     * 用户中心、pdf下载
     * @param callbackContext
     * @param args
     */
    private void RepairDownload(CallbackContext callbackContext, JSONArray args) {
        // ".pdf" is appended to the first argument. Example: ".../docs/manual" gives the file name
        // "manual.pdf".
        String pdfUrl = ParseUtils.getInstance().safeJSONArray2String(args, 0) + ".pdf";

        // 从文件名路径中获取文件名称
        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        // 遍历下载文件夹的文件名称
        String[] fileNames = new File(applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).list();
        // 遍历该文件名称，查看文件名称是否存在
        boolean isExistFile = false;
        // The name is matched exactly against the files already in the app's external Downloads
        // directory.
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i].equals(fileName)) {
                isExistFile = true;
                break;
            }
        }
        if (isExistFile) {
            // 已存在，跳转至 pdf 查看
            boolean result = AppUtils.openUri(applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName, "2", ContextHolder.getContext());
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result ? "1" : "0");
            pluginResult.setKeepCallback(false);
            callbackContext.sendPluginResult(pluginResult);

            JavascriptEvent<String> event = new JavascriptEvent<>();
            event.setCode("EVENT_VERSION_PDF_RESULT");
            event.setData("正在打开文件");

            retResult(event.toString(), true);
        } else {
            // 不存在，下载至文件夹
            myCordova.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    int errorCode = 0;
                    try {
                        // String 数组的值获取
                        JSONArray urlArray = new JSONArray();
                        urlArray.put(pdfUrl);
                        List<String> urlList = new ArrayList<>();
                        for (int index = 0; index < urlArray.length(); index++) {
                            urlList.add(urlArray.getString(index));
                        }
                        if (urlList.size() == 0) {
                            errorCode = 30101;
                            throw new Exception("no urls.");
                        }

                        String[] urls = new String[urlList.size()];
                        urlList.toArray(urls);
                        urlList.clear();

                        if (downloadTaskManager == null) {
                            downloadTaskManager = new DownloadTaskManager(iApplicationContextCallback);
                        }

                        DownloadParameter parameter = new DownloadParameter();
                        parameter.setServiceName("UserDefined");
                        parameter.setShowProgress(true);

                        parameter.setTargetDir(applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                        parameter.setUrls(urls);

                        if (!downloadTaskManager.addTask(parameter)) {
                            errorCode = 30102;
                            throw new Exception("add download task failed.");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (errorCode == 0) {
                            errorCode = 30103;
                        }

                        JavascriptEvent.UserDownloadState downloadState = new JavascriptEvent.UserDownloadState();
                        downloadState.canceled = false;
                        downloadState.canceledNum = 0;
                        downloadState.currentSize = 0L;
                        downloadState.errorCode = errorCode;
                        downloadState.errorText = ex.getMessage();
                        downloadState.failedNum = 0;
                        downloadState.hasError = true;
                        downloadState.state = "TASK_END";
                        downloadState.successNum = 0;
                        downloadState.totalSize = 0L;
                        downloadState.url = null;

                        JavascriptEvent<JavascriptEvent.UserDownloadState> event = new JavascriptEvent<>();
                        event.setFrom("UserDefinedDownload");
                        event.setData(downloadState);
                        event.setCode("USER_DOWNLOAD_REPAIRDOWNLOAD");

                        retResult(event.toString(), true);
                    }
                }
            });
        }
    }

    private void loginDownload(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        cordova.getThreadPool().submit(() -> {
            String jsonObject = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            // The account and password come from the first argument's JSON text. The device serial
            // number is sent with them.
            String accountNumber = ParseUtils.getInstance().safeString2JSONObject(jsonObject, "accountNumber");
            String accountPassword = ParseUtils.getInstance().safeString2JSONObject(jsonObject, "accountPassword");
            String serialNo = DeviceCompat.getSerialNo(applicationContext.getContext());

            String data = applicationContext.getEcuDataManager().login(accountNumber, accountPassword, serialNo);

            JavascriptEvent<String> event = new JavascriptEvent<>();
            event.setCode("EVENT_USER_ADVANCED_LOGIN");
            event.setData(data);

            retResult(event.toString(), true);
        });
    }

    private void bindSerialNo(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);

        String serialNo = ParseUtils.getInstance().safeJSONArray2String(args, 0);
        // Runs on the calling thread after the caller has been answered.
        applicationContext.getBoschVdiManager().bindSerialNo(serialNo);
    }

    private void quitApp(CallbackContext callbackContext, JSONArray args) {
        // 延迟发送退出消息
        Message message = mainThreadHandler.obtainMessage(MainThreadHandler.FINISH_APP);
        // The app closes 200 ms later. The caller is never answered.
        mainThreadHandler.sendMessageDelayed(message, 200);
    }

    private void returnNoResult(CallbackContext callbackContext) {
        if (callbackContext == null) {
            return;
        }
        // NO_RESULT with keepCallback false closes the JS callback without calling its success or
        // error handler. A null context is ignored.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    private DiagnosticPackageMenuNode getVehiclesNode(DiagnosticPackageMenuNode node) {
        // Depth-first search: a node is returned if its text is "Vehicles", otherwise its children
        // are searched in order. The first match wins, and null means no match.
        if (node == null) {
            return null;
        }
        if (node.getText().equals("Vehicles")) {
            return node;
        }

        DiagnosticPackageMenuNode found = null;
        if (node.getChildren() != null && node.getChildren().size() != 0) {
            for (DiagnosticPackageMenuNode menuNode : node.getChildren()) {
                found = menuNode;
                if (found.getText().equals("Vehicles")) {
                    return found;
                }
                // The recursive result replaces found, so after the loop found is null unless a
                // deeper match broke out early.
                found = getVehiclesNode(found);
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    private void fixFunctionPdfFileForVersionLowerThan_V4_0_3(DiagnosticPackageMenuNode rootNode) {
        if (rootNode == null) {
            return;
        }

        AppUtils.getVersionCode(applicationContext.getContext());

        // The whole tree is walked by fixFunctionPdfFile.
        fixFunctionPdfFile(rootNode);
    }

    private void fixFunctionPdfFile(DiagnosticPackageMenuNode rootNode) {
        if (rootNode == null) {
            return;
        }

        // 0: 目录节点, 1: 诊断包节点
        if (rootNode.getType() == 0) {
            if (rootNode.getChildren() == null || rootNode.getChildren().size() == 0) {
                return;
            }
            for (DiagnosticPackageMenuNode childNode : rootNode.getChildren()) {
                fixFunctionPdfFile(childNode);
            }
        } else if (rootNode.getType() == 1) {
            if (rootNode.getPackageInfo() == null) {
                return;
            }
            if (!rootNode.getPackageInfo().getSchema().equals("SchemaV1")) {
                return;
            }
            if (!TextUtils.isEmpty(rootNode.getPackageInfo().getFuncPdfPath())) {
                return;
            }

            // The PDF is searched in the install path for the reversed selected culture and the
            // model's product macro. The path is stored only when a file is found.
            File function = DiagnosticPackageParserV1.findOutFunctionPdfFile(new File(rootNode.getPackageInfo().getInstallPath()), MiscUtils.reverseCulture(rootNode.getPackageInfo().getSelectedCulture()), applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getProdMacro());
            if (function != null) {
                rootNode.getPackageInfo().setFuncPdfPath(function.getAbsolutePath());
            }
        }
    }

    private void showSystemUpgrade(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        AppConstant.showSystemUpgrade();
    }

    private void delEcuDataLocalBackups(CallbackContext callbackContext, JSONArray args) throws JSONException {
        JSONObject obj = args.getJSONObject(0);
        String path = obj.getString("path");
        // Runs on the calling thread and replies "1" or "0".
        boolean result = applicationContext.getEcuDataManager().delEcuDataLocalBackups(path);

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result ? "1" : "0");
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * 激活账号
     *
     * @param argo
     */
    private void activateInformation(String argo) {
        String hwid = DeviceCompat.getHwidParameter();
        // The "isAccount" field is used as the account and "isEmail" as the password.
        String accountNumber = ParseUtils.getInstance().safeString2JSONObject(argo, "isAccount");
        String pwd = ParseUtils.getInstance().safeString2JSONObject(argo, "isEmail");
        String serialNo = Settings.System.getString(applicationContext.getContext().getContentResolver(), "draronex_serialno");
        // Without a stored serial in system settings, a placeholder made from the prefix and the
        // current milliseconds is used.
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = "draronex_" + System.currentTimeMillis();
        }

        AccountActivateParameter parameter = new AccountActivateParameter(hwid, pwd, serialNo, accountNumber);
        String url = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudCheckUIUri();

        UICloudService cloudService = new UICloudService(url);
        StateResult result = cloudService.activateAccount(parameter);

        boolean success = false;
        // Success needs a non-empty device ID in the reply and a completed settings write. The
        // page hears 1 or 0 before anything is persisted.
        if (result != null && !TextUtils.isEmpty((CharSequence) result.data)) {
            success = doSomethingAfterAccountActivate((String) result.data);
        }

        JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setData(success ? 1 : 0);
        Log.i("PluginCore", "account activate result. " + event.getData());
        event.setCode("EVENT_ACTIVATECALL_BACK");
        event.setFrom("activateInformation");
        retResult(event.toString(), true);

        if (success) {
            ApplicationSettings settings = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings();
            // The returned device ID is stored and persisted, then a login is forced.
            settings.getUserProfile().setDeviceID((String) result.data);
            settings.persist();

            applicationContext.getSessionManager().forceLogin();
            int pid = -1;
            ActivityManager am = (ActivityManager) myApplication.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals("com.d.padinitwizard")) {
                    pid = process.pid;
                    Process.killProcess(process.pid);
                    break;
                }
            }

            // -1 (no wizard process found) would signal every process the app may kill.
            if (pid != -1) {
                Process.killProcess(pid);
            }
            am = (ActivityManager) myApplication.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage("com.d.padinitwizard");
        }
    }

    private void isSupportedFunctionOrNot() {
        // 各功能是否支持
        Map<String, Boolean> data = new HashMap<>();
        // VIN码车辆的年份显示
        data.put("VinVehicleYearShow", false);
        data.put("ShowSystemUpgrade", true);
        data.put("OpenSystemSetting", true);
        data.put("CNReportShowStream", AppConstant.isSupportCNDataStreamReport());
        data.put("DisableCheckAPPNewVersion", AppConstant.isSupportDisableCheckAPPNewVersion());
        data.put("ScanBluetoothDevices", true);

        JavascriptEvent<Map<String, Boolean>> event = new JavascriptEvent<>();
        event.setCode("IS_SUPPORTED_FUNCTION_OR_NOT");
        event.setData(data);
        event.setFrom("isSupportedFunctionOrNot");
        retResult(JSON.toJSONString(event), true);
    }

    private boolean doSomethingAfterAccountActivate(String deviceId) {
        if (applicationContext == null) {
            return false;
        }
        boolean success = false;
        ContentResolver contentResolver = applicationContext.getContext().getContentResolver();
        String sysDeviceId;
        // The write is repeated until the value reads back non-empty. With a non-empty deviceId
        // this ends once the setting is stored.
        do {
            Settings.System.putString(contentResolver, "draronex_deviceid", deviceId);
            sysDeviceId = Settings.System.getString(contentResolver, "draronex_deviceid");
        } while (TextUtils.isEmpty(sysDeviceId));

        // The activation time and the last sync time both get the current time, and the activated
        // flag is set to 1.
        Settings.System.putLong(contentResolver, "draronex_activetime", new Date().getTime());
        Settings.System.putInt(contentResolver, "draronex_isactivated", 1);
        Settings.System.putLong(contentResolver, "draronex_lastsynctime", new Date().getTime());
        success = true;

        return success;
    }

    @Override
    public void onNetworkAvailable() {
        // The flag is set only by openSystemSettings("WIFI-15") and never cleared here, so every
        // later network recovery sends the timestamp.
        if (isUndataServerTime) {
            sendServerTime();
        }
    }

    public <T> void notifyEventToFrontEndpoint(JavascriptEvent<T> event) {
        // Entry point for other classes to send an event on this plugin's channel.
        retResult(event.toString(), true);
    }

    /**
     * 将文件保存到本地
     */
    private void saveTempData(List<DiagnosisLog> diagnosisLogs, String path) {
        if (diagnosisLogs != null) {
            // The list is stored twice: as file.json under the given path and under the
            // "OperatingRecord" preference key.
            String jsonStr = JSON.toJSONString(diagnosisLogs);
            DiagnosticPackageFileManager.saveFile(jsonStr, path + "/file.json");
            SharedPreferencesHelper.getInstance().put("OperatingRecord", jsonStr);
        }
    }

    /**
     * 提供操作记录
     */
    private void getOperatingRecord() {
        String operationRecordPath = DiagnosticPackageFileManager.getOperatingRecordPath(ContextHolder.getContext());
        String jsonStr = SharedPreferencesHelper.getInstance().get("OperatingRecord", "");
        ArrayList<DiagnosisLog> diagnosisLogList = new ArrayList<>();
        JavascriptEvent<List<DiagnosisLog>> event = new JavascriptEvent<>();
        // The preference copy is preferred. file.json is read only when the preference is empty.
        if (StringUtil.isNullOrEmpty(jsonStr)) {
            String jsonFileStr = DiagnosticPackageFileManager.readLocalJson(operationRecordPath + "/file.json");
            if (!StringUtil.isNullOrEmpty(jsonFileStr)) {
                ArrayList<DiagnosisLog> list = JSON.parseObject(jsonFileStr, new TypeReference<ArrayList<DiagnosisLog>>() {
                });
                if (list != null) {
                    diagnosisLogList.clear();
                    for (DiagnosisLog item : list) {
                        if (item != null) {
                            // Records flagged deleted are hidden. An event is sent only when at
                            // least one record remains.
                            if (!item.isDel()) {
                                diagnosisLogList.add(item);
                            }
                        }
                    }
                }
            }
        } else {
            ArrayList<DiagnosisLog> list = JSON.parseObject(jsonStr, new TypeReference<ArrayList<DiagnosisLog>>() {
            });
            if (list != null) {
                diagnosisLogList.clear();
                for (DiagnosisLog item : list) {
                    if (item != null) {
                        if (!item.isDel()) {
                            diagnosisLogList.add(item);
                        }
                    }
                }
            }
        }
        if (diagnosisLogList.size() > 0) {
            event.setData(diagnosisLogList);
            event.setCode("EVENT_OPERATING_RECORD");
            event.setFrom("OperatingRecord");
            retResult(event.toString(), true);
        }
    }

    /**
     * 删除操作记录
     */
    private void delOperatingRecord() {
        String operationRecordPath = DiagnosticPackageFileManager.getOperatingRecordPath(ContextHolder.getContext());
        // The preference copy is cleared outright, while the file keeps records until they have
        // been uploaded.
        SharedPreferencesHelper.getInstance().put("OperatingRecord", "");
        String jsonStr = DiagnosticPackageFileManager.readLocalJson(operationRecordPath + "/file.json");
        if (!StringUtil.isNullOrEmpty(jsonStr)) {
            ArrayList<DiagnosisLog> list = JSON.parseObject(jsonStr, new TypeReference<ArrayList<DiagnosisLog>>() {
            });
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        if (!list.get(i).isDel()) {
                            list.get(i).setDel(true);
                            // Uploaded records are removed and i is stepped back so the next one
                            // is not skipped. Example: [A uploaded, B not] leaves only B, flagged
                            // deleted.
                            if (list.get(i).isUpload()) {
                                list.remove(list.get(i));
                                i--;
                            }
                        }
                    }
                }
                DiagnosticPackageFileManager.saveFile(JSON.toJSONString(list), operationRecordPath + "/file.json");
            }
        }
    }

    /**
     * 从图片选择返回路径
     */
    private void setImagePickResult(String imagePath) {
        com.alibaba.fastjson.JSONObject event = new com.alibaba.fastjson.JSONObject();
        List<FeedbackBean.FileList> data = new ArrayList<>();
        // An empty path sends an empty picture list. Otherwise one entry uses the path as both
        // path and ID, with no OSS location yet.
        if (!TextUtils.isEmpty(imagePath)) {
            FeedbackBean.FileList bean = new FeedbackBean.FileList();
            bean.setPath(imagePath);
            bean.setStatus(true);
            bean.setId(imagePath);
            bean.setOssPath("");
            data.add(bean);
        }
        event.put("pictureList", data);
        JavascriptEvent<String> result = new JavascriptEvent<>();
        result.setCode("FEED_BACK_IMG_LIST");
        result.setData(event.toString());
        result.setFrom("FeedBackImage");
        retResult(result.toString(), true);
    }

    /**
     * 给页面返回服务器时间戳和是否有网络
     */
    private void sendServerTime() {
        boolean isAvailable = applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable();
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        JavascriptEvent<com.alibaba.fastjson.JSONObject> event = new JavascriptEvent<>();
        String operationRecordPath = DiagnosticPackageFileManager.getOperatingRecordPath(ContextHolder.getContext()) + "/Timestamp.json";
        // The contents of Timestamp.json are sent as the timestamp text. -1 is used when the file
        // is empty or missing.
        String jsonStr = DiagnosticPackageFileManager.readLocalJson(operationRecordPath);
        if (isAvailable) {
            data.put("isNet", true);
        } else {
            data.put("isNet", false);
        }

        Log.d("PluginCore", "send service time ." + jsonStr + "." + data.get("isNet"));
        if (!StringUtil.isNullOrEmpty(jsonStr)) {
            data.put("timeStamp", jsonStr);
        } else {
            data.put("timeStamp", -1);
        }
        event.setData(data);
        event.setCode("EVENT_GATSERVER_TIMESTAMP");
        event.setFrom("getTimestamp");
        retResult(event.toString(), true);
    }



    private void futureSystemDormancy(String value) {
        int timeout = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Example: "30" keeps the device awake, while "0", a negative number or "abc" lets
                // it sleep.
                timeout = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applicationContext.getApplicationDevice().isStayUp(timeout > 0);
    }


    private String installEmbededUI() {
        // The embedded UI is released synchronously before install. A failed install gives "".
        String localEmbededUIDir = applicationContext.getEmbededUIManager().releaseEmbededUISync();
        if (applicationContext.getUiPackageInstaller().install(localEmbededUIDir)) {
            return getLocalNewestUI();
        } else {
            return "";
        }
    }

    private String getLocalNewestUI() {
        String newestUIRelativePath = "";
        try {
            // Any failure to find the newest UI directory is logged and treated as "".
            newestUIRelativePath = UIPackageFileManager.getNewestUIDir(this.myCordova.getContext());
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.d("PluginCore", "check local ui failed:" + e.getMessage());
        }
        return newestUIRelativePath;
    }

    protected void openApp(CallbackContext cc, JSONArray ja) {
        returnNoResult(cc);
        this.myCordova.getThreadPool().submit(() -> {
            String appName = ParseUtils.getInstance().safeJSONArray2String(ja, 0);
            // The first argument names the app to open. No outcome is reported.
            AppUtils.openApp(appName, this.myCordova.getContext());
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Results for requests made through the manager, and for the camera request in
        // openFlashLight, are handed to the manager.
        advancePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if(applicationContext != null) {
            // Only this instance's callback object is removed. The static context keeps running,
            // and endApplication is what stops it.
            applicationContext.removeApplicationContextListener(iApplicationContextCallback);
        }

        FlashUtil.getInstance().releaseResource();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_BLUETOOTH) {
                // 打开蓝牙返回结果
                sendBluetoothEnableResult(true);
                return;
            }

            if (requestCode == OPEN_GALLERY_PIC_CODE) {
                String image_path = "";
                // 判断手机系统版本号
                if (intent.getData() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 4.4及以上系统使用这个方法处理图片
                        image_path = UriUtil.handleImageOnKitKat(intent, myCordova.getContext());
                    } else {
                        // 4.4以下系统使用这个方法处理图片
                        image_path = UriUtil.handleImageBeforeKitKat(intent, myCordova.getContext());
                    }
                }

                setImagePickResult(image_path);
                return;
            }

            switch (requestCode) {
                case REQUEST_CAMERA: {
                    try {
                        // A null camera manager throws here. The catch then reports an empty media
                        // path.
                        Uri captureImageUri = cameraManager.getFileUriAfterCapture(true);
                        String captureMediaFileUri = captureImageUri.toString();
                        Log.d("PluginCore", "Capture image to:" + captureMediaFileUri);

                        notifyMediaPath(captureMediaFileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyMediaPath("");
                    }
                    return;
                }
                case REQUEST_ALBUM: {
                    try {
                        String imageFileUri = cameraManager.getFileUriFromAlbum(intent);
                        Log.d("PluginCore", "Pick image from: " + imageFileUri);
                        notifyMediaPath("file://" + imageFileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyMediaPath("");
                    }
                    return;
                }
                case REQUEST_BARCODE_SCAN: {
                    try {
                        String scanResult = intent.getStringExtra("SCAN_RESULT");
                        Log.d("PluginCore", "Scanned barcode: " + scanResult);
                        postScanBarcodeResult(scanResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        postScanBarcodeResult("");
                    }
                    return;
                }
                case REQUEST_INSTALL_PACKAGES: {
                    // 更新
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (myCordova.getActivity().getPackageManager().canRequestPackageInstalls()) {
                            // The install is retried only when the permission is now granted.
                            // Otherwise nothing happens.
                            applicationContext.getAppDownloadAndInstaller().install(null, false);
                        }
                    }
                    return;
                }
                case REQUEST_EXTERNAL_CODE: {
                    return;
                }
                default:

                    break;
            }
        } else {
            // Cancel branch: the gallery sends an empty list, and the install retry runs just as
            // for OK, since the settings screen can return without RESULT_OK.
            if (requestCode == OPEN_GALLERY_PIC_CODE){
                //选取图片
                setImagePickResult("");
                return;
            }else if (requestCode == REQUEST_INSTALL_PACKAGES){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (myCordova.getActivity().getPackageManager().canRequestPackageInstalls()) {
                        applicationContext.getAppDownloadAndInstaller().install(null, false);
                    }
                }
                return;
            }else if (REQUEST_EXTERNAL_CODE == requestCode){
                if (requestCode == REQUEST_EXTERNAL_CODE){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Without all-files access the process ends. With it, local package
                        // management starts and legacy installs are scanned.
                        if (!Environment.isExternalStorageManager()) {
                            System.exit(0);
                        } else {
                            applicationContext.getLocalPackageManager().start();
                            applicationContext.getLocalPackageManager().scanLegacyAppInstalledPackagesIfNecessary();
                        }
                    }
                }
            }else if (REQUEST_BARCODE_SCAN == requestCode){

            }else if (REQUEST_BLUETOOTH == requestCode) {
                // A declined Bluetooth request is reported as "0".
                sendBluetoothEnableResult(false);
            }
        }

        // Reached only by paths that did not return earlier.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void endApplication() {
        // Handlers will be reflected again on the next call.
        executeMap.clear();

        if (applicationContext != null){
            // The context is stopped but the static field is kept, so a later initialize takes the
            // reuse branch and calls start() on it again.
            applicationContext.stop();
        }
    }

    private void topologyFaultCode(CallbackContext callbackContext, JSONArray jsonArray) throws JSONException {
        returnNoResult(callbackContext);
        this.myCordova.getThreadPool().submit(() -> {
            JavascriptEvent<String> event = new JavascriptEvent();
            event.setCode("EVENT_TOPOLOGY_FIG_FAULT_CODE");
            try {
                JSONObject jsonObject = ParseUtils.getInstance().safeJSONArray2JSONObject(jsonArray);
                // The "reqDtc" array goes to the fault code finder. Any failure sends the fixed
                // error JSON with 20001 instead.
                JSONArray dtcArrayJson = jsonObject.getJSONArray("reqDtc");
                String topologyFigFaultCodeErrorPromptsIfnecessary =
                        FaultCodeFinder.getInstance().query(applicationContext, dtcArrayJson);
                event.setData(topologyFigFaultCodeErrorPromptsIfnecessary);
                Log.i("PluginCore", "runlink: " + event.toString());
            } catch (Exception e) {
                e.printStackTrace();
                event.setData("{\"ErrorCode\":20001}");
            }

            retResult(event.toString(), true);
        });
    }

    /**
     * 清除领跑认证文件
     */
    private void clearLingPaoCertificate(CallbackContext cc, JSONArray jsonArray) {
        this.myCordova.getThreadPool().submit(() -> {
            String certificateFileLocation = DiagnosticPackageFileManager.getInstalledPackageRoot(ContextHolder.getContext()) + "/.Cert";
            // The whole .Cert location under the installed package root is deleted. The reply is
            // "0" whatever the delete did.
            FileUtils.delete(certificateFileLocation);
            retResult(cc, "0", false);
        });
    }

    /**
     * Fetches the certificate for the current session and stores it, encrypted, where
     * clearLingPaoCertificate deletes it and the TDS810 service reads it; the page hears the
     * outcome (10001 when the cloud gives no answer).
     */
    private void requestLingPaoCertificate(CallbackContext cc, JSONArray jsonArray) {
        returnNoResult(cc);
        this.myCordova.getThreadPool().submit(() -> {
            SessionParameter param = new SessionParameter();
            param.SessionID = this.applicationContext.getSessionManager().getSessionID();
            param.CultureInfo = myApplication.getEnvironment().getSettings().getUserProfile().getCulture();
            NetPadCloudAuthService authService = new NetPadCloudAuthService(myApplication.getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri());
            OperatingResult<LingPaoCertificateResult> result = authService.getLingPaoCertificate(param);
            if (result == null) {
                result = new OperatingResult<>(10001);
            } else if (result.isSuccess() && result.Result != null && result.Result.isCertificateValid()) {
                String certificateFile = DiagnosticPackageFileManager.getInstalledPackageRoot(ContextHolder.getContext()) + "/.Cert/TDS810Cert";
                // The result object is serialized, passed through RemoteServiceProxy.desEncrypt
                // and written as UTF-8, replacing the file. A failed write is reported as 1002.
                if (!FileUtils.writeFile(certificateFile, RemoteServiceProxy.desEncrypt(JSON.toJSONString(result.Result)), false, "UTF-8")) {
                    result.ErrorCode = 1002;
                }
            }
            JavascriptEvent<Integer> event = new JavascriptEvent<>();
            event.setCode("LINGPAO_CERTIFICATE_RESULT");
            event.setFrom("requestLingPaoCertificate");
            event.setData(result.ErrorCode);
            retResult(event.toString(), true);
        });
    }

    /**
     * 激活订阅码
     */
    private void activateSubscriptionService(CallbackContext cc, JSONArray jsonArray) {

        // The caller is not closed with NO_RESULT first. It later receives the whole service
        // reply, or 20001 when offline or when the service gave no reply.
        this.myCordova.getThreadPool().submit(() -> {

            if (this.applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                ActivateSubscriptionServiceParameter param = new ActivateSubscriptionServiceParameter();

                param.SessionID = this.applicationContext.getSessionManager().getSessionID();
                param.CardPassword = ParseUtils.getInstance().safeJSONArray2String(jsonArray, 0);

                NetPadCloudAuthService authService = new NetPadCloudAuthService(myApplication.getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri());
                OperatingResult<ActivateSubscriptionServiceResult> result = authService.activateSubscriptionService(param);
                if (result != null) {
                    // Error code 4 forces a login just as an IsOK success does.
                    if (result.ErrorCode == 4 || (result.isSuccess()
                            && result.Result != null
                            && result.Result.IsOK))
                    {
                        // 订阅状态有效
                        this.applicationContext.getSessionManager().forceLogin();

                    }

                    if (result.isSuccess() && result.Result != null && result.Result.needRefreshClientConfig()) {
                        // 同步客户端配置
                        ClientConfigStorage.syncClientConfig(applicationContext.getEnvironmentBuilder().getEnvironment(), () -> {
                            applicationContext.getLocalPackageCache().invalidate();
                            applicationContext.getLocalPackageCache().getCacheObject();
                        });
                    }

                    retResult(cc, JSON.toJSONString(result), false);
                    return;
                }

            }

            OperatingResult<ActivateSubscriptionServiceResult> result = new OperatingResult<>();
            result.ErrorCode = 20001;

            retResult(cc, JSON.toJSONString(result), false);

        });
    }

    /**
     * 刷新订阅码
     */
    private void refreshSubscriptionService(CallbackContext cc, JSONArray jsonArray) {
        returnNoResult(cc);
        this.myCordova.getThreadPool().submit(() -> {
            this.applicationContext.getSessionManager().forceLogin();
        });

    }

    private void openWechatMiniProgram(CallbackContext cc, JSONArray jsonArray) {
        returnNoResult(cc);
        this.myCordova.getThreadPool().submit(() -> {
            PackageManager pm = this.applicationContext.getContext().getPackageManager();
            Intent mainIntent = pm.getLaunchIntentForPackage("com.tencent.mm");
            int error = 0;
            // 404 means the messaging app is missing, 1 means its SDK API level is below the
            // required one, 2 means sendReq failed and 0 means the request was sent.
            if (mainIntent == null || mainIntent.resolveActivity(pm) == null) {
                error = 404;
            }
            else {
                IWXAPI api = WXAPIFactory.createWXAPI(this.applicationContext.getContext(), "YOUR_WECHAT_APP_ID");
                if(api.getWXAppSupportAPI() < 0x21020001) {
                    error = 1;
                }
                else {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

                    if(!api.sendReq(req)) {
                        error = 2;
                    }
                }
            }

            com.alibaba.fastjson.JSONObject r = new com.alibaba.fastjson.JSONObject();
            r.put("errorCode", error);

            JavascriptEvent<com.alibaba.fastjson.JSONObject> err = new JavascriptEvent();
            err.setData(r);
            err.setCode("OPEN_WECHAT_STATE_RESULT");

            retResult(err.toString(), true);
        });
    }
    /**
     * 获得手机号的验证码
     */
    private void sendPhoneVerifyCode(CallbackContext cc, JSONArray jsonArray) throws JSONException {
        returnNoResult(cc);
        // Phone and SerialNo are read on the calling thread, and a missing key throws before the
        // task is queued.
        String phone = jsonArray.getJSONObject(0).getString("Phone");
        String serialNo = jsonArray.getJSONObject(0).getString("SerialNo");
        this.myCordova.getThreadPool().submit(() -> {
            String cloudServiceUri = this.applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
            NetPadCloudAuthService s = new NetPadCloudAuthService(cloudServiceUri);

            SendCheckCodeParameter param = new SendCheckCodeParameter();
            param.Phone = phone;
            param.SerialNo = serialNo;
            param.Hwid = "";
            // Hwid is sent empty, and the fixed type string selects the kind of code to send.
            param.Type = "AnyscanPhoneActivate";
            OperatingResult<SendCheckCodeResult> r = s.sendCheckCode(param);

            JavascriptEvent<OperatingResult<SendCheckCodeResult>> v = new JavascriptEvent();
            v.setData(r);
            v.setCode("SEND_PHONE_VERIFY_CODE");
            retResult(v.toString(), true);
        });
    }

    /**
     * 手机国内设备激活
     */
    private void domesticVerifyActivation(CallbackContext cc, JSONArray jsonArray) throws JSONException {
        returnNoResult(cc);
        // All four fields must be present in the first argument, or JSONException is thrown before
        // the task is queued.
        String phone = jsonArray.getJSONObject(0).getString("Phone");
        String serialNo = jsonArray.getJSONObject(0).getString("SerialNo");
        String activate = jsonArray.getJSONObject(0).getString("ActivateCode");
        String checkCode = jsonArray.getJSONObject(0).getString("CaptchaCode");
        this.myCordova.getThreadPool().submit(() -> {
            String cloudServiceUri = this.applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
            NetPadCloudAuthService s = new NetPadCloudAuthService(cloudServiceUri);

            RegisterParameter param = new RegisterParameter();
            param.Phone = phone;
            param.CheckCode = checkCode;
            param.SerialNo = serialNo;
            param.ActivateCode = activate;
            OperatingResult<AccountRegisterResult> register = s.registerAccount(param);
            // A missing reply becomes 20001 so the page always receives
            // DOMESTIC_VERIFY_ACTIVATION.
            if (register == null) {
                register = new OperatingResult<>();
                register.ErrorCode = 20001;
            }

            // On success the serial number, the returned client ID and a non-empty phone are
            // stored. Settings are persisted before login starts.
            if (register.ErrorCode == 0) {
                ApplicationSettings settings = this.applicationContext.getEnvironmentBuilder().getEnvironment().getSettings();
                settings.getUserProfile().setSerialNo(serialNo);
                settings.getUserProfile().setDeviceID(register.Result.getClientID());
                if (!TextUtils.isEmpty(phone)) {
                    settings.getUserProfile().setTel(phone);
                }
                DeviceCompat.setSerialNo(this.applicationContext.getContext(), serialNo);
                DeviceCompat.setDeviceID(this.applicationContext.getContext(), register.Result.getClientID());
                settings.persist();
                this.applicationContext.getSessionManager().login();
            }
            JavascriptEvent<OperatingResult<AccountRegisterResult>> v = new JavascriptEvent();
            v.setData(register);
            v.setCode("DOMESTIC_VERIFY_ACTIVATION");
            retResult(v.toString(), true);
        });
    }

    /**
     * 权限声明 Android 6.0以上操作权限
     */
    private void permissionStatement(CallbackContext callbackContext, JSONArray jsonArray) {
        returnNoResult(callbackContext);

        this.myCordova.getThreadPool().submit(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                // The permissions are added to the same manager created in initialize, so the
                // request also covers the permission added there. Below Android 6 nothing is
                // requested.
                advancePermissionManager
                        .add(Manifest.permission.BLUETOOTH)
                        .add(Manifest.permission.BLUETOOTH_SCAN)
                        .add(Manifest.permission.BLUETOOTH_CONNECT)
                        .setListener(this)
                        .setRequester(this)
                        .request(cordova.getActivity());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                advancePermissionManager
                        .add(Manifest.permission.ACCESS_FINE_LOCATION)
                        .add(Manifest.permission.BLUETOOTH)
                        .add(Manifest.permission.BLUETOOTH_ADMIN)
                        .setListener(this)
                        .setRequester(this)
                        .request(cordova.getActivity());
            }
        });

    }

    /**
     * 获取安卓权限设置
     */
    private void getPermissionsSet(CallbackContext callbackContext, JSONArray jsonArray) {
        returnNoResult(callbackContext);
        this.myCordova.getThreadPool().submit(() -> {
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", this.applicationContext.getContext().getPackageName(), null));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.applicationContext.getContext().startActivity(localIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * 检测蓝牙相关权限是否开启
     */
    private void getIsBluePermission(CallbackContext callbackContext, JSONArray jsonArray) {
        // Replies "1" or "0" on the calling thread. Below Android 6 the answer is always "1".
        boolean allow = false;
        // Android 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            allow = this.getPermissions(Manifest.permission.BLUETOOTH)
                    && this.getPermissions(Manifest.permission.BLUETOOTH_SCAN)
                    && this.getPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.S){

            allow = this.getPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    && this.getPermissions(Manifest.permission.BLUETOOTH);
        }
        else {
            allow = true;
        }
        retResult(callbackContext, allow ? "1" : "0", false);
    }

    /**
     * 检查 Android 6.0 以上权限
     * strPermissions 要检查的权限
     */
    public boolean getPermissions(String strPermissions) {
        // Below Android 6 this helper returns false, which is why getIsBluePermission does not
        // call it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(applicationContext.getContext(), strPermissions) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    protected void checkFCAAutoAuthAccount(CallbackContext callbackContext, JSONArray jsonArray) {
        this.myCordova.getThreadPool().submit(() -> {
            // Offline replies 20001 through success(). Online, the login code is returned, and on
            // code 0 the username, password and remember flag are stored in the "AutoAuth"
            // preferences.
            if (this.applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                ParseUtils p = ParseUtils.getInstance();
                JSONObject obj = p.safeJSONArray2JSONObject(jsonArray, 0);
                String username = p.safeJSONObject2String(obj, "Username");
                String password = p.safeJSONObject2String(obj, "Password");
                String rememberMe = p.safeJSONObject2String(obj, "RememberMe");

                FCALoginResult loginResult = FCAAutoAuthSvc.checkAccount(username, password);
                // 保存账号
                if(loginResult.code == 0){
                    SPUtils.getInstance("AutoAuth").put("Username",username);
                    SPUtils.getInstance("AutoAuth").put("Password",password);
                    SPUtils.getInstance("AutoAuth").put("RememberMe",rememberMe);
                }
                callbackContext.success(loginResult.code);
                return;
            } else {
                callbackContext.success(20001);
            }
        });
    }
    protected void getThirdPartyAccounts(CallbackContext callbackContext, JSONArray jsonArray) {
        this.myCordova.getThreadPool().submit(() -> {
            // The account list is serialized with JSON.toJSONString and closes the callback.
            retResult(callbackContext, JSON.toJSONString(DiagBizDataDatabase.getInstance().getThirdPartyAccounts()), false);
        });
    }

    protected void removeThirdPartyAccount(CallbackContext callbackContext, JSONArray jsonArray){
        this.myCordova.getThreadPool().submit(() -> {
            String account = ParseUtils.getInstance().safeJSONArray2String(jsonArray,0);
            // Replies "1" when the database removed the account, else "0".
            boolean suc = DiagBizDataDatabase.getInstance().removeThirdPartyAccount(account);
            retResult(callbackContext, suc ? "1" : "0", false);
        });
    }
    /**
     * 打开蓝牙
     */
    private void enableBluetooth(CallbackContext callbackContext, JSONArray jsonArray) {
        returnNoResult(callbackContext);
        if (myCordova == null) {
            return;
        }
        this.myCordova.getThreadPool().submit(() -> {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's choice comes back in onActivityResult under REQUEST_BLUETOOTH.
            myCordova.startActivityForResult(this, intent, REQUEST_BLUETOOTH);
        });
    }
    private void sendBluetoothEnableResult(boolean useResult){
        JavascriptEvent<String> e = new JavascriptEvent<>();
        // The result is sent as the text "1" or "0" rather than as a boolean.
        String r = useResult ? "1" : "0";
        e.setData(r);
        e.setCode("ENABLE_BLUETOOTH_RESULT");
        retResult(e.toString(), true);
    }

    /**
     * 扫描蓝牙
     */
    private void startScanBluetoothDevices(CallbackContext callbackContext, JSONArray jsonArray) {
        returnNoResult(callbackContext);
        this.myCordova.getThreadPool().submit(() -> {
            if (bluetoothScanner == null) {
                // The scanner is created once with the callback object as its notification target,
                // and later scans reuse it.
                bluetoothScanner = new BluetoothScanner(applicationContext.getContext());
                bluetoothScanner.setNotification(iApplicationContextCallback);
            }
            JSONArray arr = null;
            try {
                // The first argument must be a JSON array of name prefixes. An empty array starts
                // no scan. Any exception is rethrown as RuntimeException on the pool thread.
                arr = (JSONArray) jsonArray.get(0);
                if (arr != null && arr.length() > 0) {
                    String[] prefix = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        prefix[i] = arr.getString(i);
                    }

                    bluetoothScanner.scanDeviceByNamePrefix(prefix, true);
                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        });
    }

    /**
     * 蓝牙连接
     * address: 蓝牙地址
     */
    private void bindBluetoothDevice(CallbackContext callbackContext, JSONArray jsonArray) {
        returnNoResult(callbackContext);
        this.myCordova.getThreadPool().submit(() -> {
            String address = ParseUtils.getInstance().safeJSONArray2String(jsonArray, 0);
            // Only failures are reported from here, as onDeviceBind(false). A successful bind is
            // left to the scanner.
            BluetoothDevice d = BluetoothManager.getRemoteDevice(address);
            if (d != null) {
                if (!bluetoothScanner.bindDevice(d)) {
                    iApplicationContextCallback.onDeviceBind(false);
                }
            } else {
                Log.w("PluginCore", "device " + address + " not found! ");
                iApplicationContextCallback.onDeviceBind(false);
            }
        });
    }

    /**
     * 停止扫描蓝牙
     */
    private void stopScanBluetoothDevices(CallbackContext callbackContext, JSONArray jsonArray) {
        returnNoResult(callbackContext);
        this.myCordova.getThreadPool().submit(() -> {
            // Stops the scanner created by the last startScanBluetoothDevices call.
            bluetoothScanner.stopScan();
        });
    }
    
    /**
     * Required by the network watcher interface. A lost network needs no handling here.
     */
    @Override
    public void onNetworkUnavailable() {
    }
}
