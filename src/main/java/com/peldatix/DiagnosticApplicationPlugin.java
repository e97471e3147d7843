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
import com.draronex.dcloud.models.OperatingResult;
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

public class DiagnosticApplicationPlugin extends CordovaPlugin implements AdvancePermissionManager.IAdvancePermissionManagerRequester, AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {

    public static final  String TAG                          = "PluginCore";
    private static final int    OPEN_GALLERY_PIC_CODE        = 2987;
    public static final  int    REQUEST_BLUETOOTH            = 1002;
    public final static  int    REQUEST_CAMERA               = 1987;
    public static final  int    REQUEST_ALBUM                = 1988;
    public static final  int    REQUEST_BARCODE_SCAN         = 1989;
    public static final  int    REQUEST_INSTALL_PACKAGES     = 1990;
    public final static  int    REQUEST_EXTERNAL_CODE        = 1991;
    public               CordovaInterface myCordova;
    public static        ApplicationContext                applicationContext;
    private final        Map<String, Method>               executeMap                = new HashMap<>();
    private              DiagnosticApplication             myApplication;
    private              BluetoothScanner                  bluetoothScanner;
    private              WifiManager                       wifiManager;
    private              CameraManager                     cameraManager;
    private              WifiScanner                       scanner;
    private              PrintAdapter                      printAdapter;
    private              boolean                           isShowPrivacyPolicy;
    private              boolean                           isUndataServerTime;
    private              AtomicBoolean                     isPermissionRequesting;
    private              MainThreadHandler mainThreadHandler;
    private              AdvancePermissionManager           advancePermissionManager;
    private              CallbackContext                   currentCallback           = null;
    private              IApplicationContextCallbackImpl   iApplicationContextCallback;
    private              CallbackContext                   eventCallbackContext;
    private VINUploader vinUploader;
    private DataStreamPlayer dataStreamPlayer;
    public                  CallbackContext getEventCallbackContext() {
        return eventCallbackContext;
    }

    private DownloadTaskManager downloadTaskManager;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.e(TAG, ">>>>>>>>>>>>initialize");
        myCordova = cordova;
        MainActivity mainActivity = (MainActivity) cordova.getActivity();
        mainActivity.setApplicationPlugin(this);
        mainThreadHandler = mainActivity.getMainThreadHandler_2();
        myApplication = (DiagnosticApplication) cordova.getActivity().getApplication();
        advancePermissionManager = AdvancePermissionManager.builder();
        Boolean supportShowPrivacyPolicy = myApplication.getEnvironment().getSettings().getModelProfile().getSupportShowPrivacyPolicy();
        if (supportShowPrivacyPolicy != null && supportShowPrivacyPolicy) {
            isShowPrivacyPolicy = true;
            isPermissionRequesting = new AtomicBoolean(false);
            advancePermissionManager.setListener(this).setRequester(this);
        } else {
            isShowPrivacyPolicy = false;
            isPermissionRequesting = new AtomicBoolean(true);
            advancePermissionManager.setListener(this).setRequester(this).request(cordova.getActivity());
        }
        if (applicationContext == null) {
            applicationContext = new ApplicationContext(myApplication.getEnvironmentBuilder());
            iApplicationContextCallback = new IApplicationContextCallbackImpl(this, applicationContext, currentCallback, this.myCordova);
            iApplicationContextCallback.setBootMode(1);
            applicationContext.addApplicationContextListener(iApplicationContextCallback);
            applicationContext.start();
            applicationContext.getLocalPackageCache().addEventListener(iApplicationContextCallback);
            applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().setAutoDownloadAndInstallAvailableNewPackages(false);
        } else {
            iApplicationContextCallback = new IApplicationContextCallbackImpl(this, applicationContext, currentCallback, myCordova);
            applicationContext.addApplicationContextListener(iApplicationContextCallback);//设置APP生命周期监听
            iApplicationContextCallback.setBootMode(2);
            applicationContext.getLocalPackageCache().addEventListener(iApplicationContextCallback);//设置升级监听
            applicationContext.start();//启动APP内核
        }
        SystemWebViewEngine engine = (SystemWebViewEngine) webView.getEngine();
        printAdapter = new PrintAdapter((SystemWebView) engine.getView(), iApplicationContextCallback);
        mainThreadHandler.setPrintAdapter(printAdapter);

        Log.e(TAG, ">>>>>>>>>>>>initialize finish");
    }


    private void commonPost(CallbackContext callbackContext, JSONArray args) throws JSONException {
        final JSONObject postData = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
        final String type = ParseUtils.getInstance().safeJSONObject2String(postData, "type");
        final String data = ParseUtils.getInstance().safeJSONObject2String(postData, "data");
        final String[] myArr = {"openGuide",
                "checkApp", "clearActive",
                "getHost"};
        currentCallback = this.eventCallbackContext;
        if (Arrays.asList(myArr).contains(type)) {
            currentCallback = callbackContext;
        } else {
            returnNoResult(callbackContext);
        }
        Log.i(TAG, "execute action:>>>>>> commonPost()." + type);
        myCordova.getThreadPool().submit(() -> {
            JavascriptEvent<Object> javascriptEvent = new JavascriptEvent<>();
            if (type.equals("openGuide")) {
                openGuide(currentCallback);
            } else if (type.equals("checkApp")) {
                AppUpdateHelper.checkApp(currentCallback, myCordova.getActivity());
            } else if (type.equals("clearActive")) {
                clearActive(currentCallback);
            } else if (type.equals("getHost")) {
                getHost(currentCallback);
            } else if (type.equals("SendPhoneCheckCode")) {
                SendPhoneCheckCode(type, data, javascriptEvent);
            } else if (type.equals("SendEmailCheckCode")) {
                SendEmailCheckCode(type, data, javascriptEvent);
            } else if (type.equals("ValidateContactWay")) {
                ValidateContactWay(type, data, javascriptEvent);
            } else if (type.equals("activateAccount")) {
                activateAccount(JSON.parseObject(data, ActivateParameter.class));
            } else if (type.equals("getLocation")) {
                getLocation();
            } else if (type.equals("getSessionInfo")) {
                getSessionInfo();
            } else if (type.equals("startBatteryMonitor")) {
                startBatteryMonitor();
            }else if (type.equals("downloadingVolume")){
                futureSystemDormancy(data);
            }else if (type.equals("isNetworkAvailable")){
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
                try {
                    if (dataStreamPlayer != null)
                    dataStreamPlayer.readSomeFrame(Integer.parseInt(data));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }else if (type.equals("isSupportedFunctionOrNot")){
                isSupportedFunctionOrNot();
            }
        });
    }
    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Wait until any pending permission request has completed
        while (isPermissionRequesting.get()) ;
        boolean hasBlueToothPermission = advancePermissionManager.isGranted("android.permission.BLUETOOTH");
        boolean hasPermission = Build.VERSION.SDK_INT < 31 ? advancePermissionManager.isGranted("android.permission.WRITE_EXTERNAL_STORAGE") : hasBlueToothPermission;
        if (!isShowPrivacyPolicy && !hasPermission) {
            Toast.makeText(myCordova.getActivity(), "no WRITE permission", Toast.LENGTH_SHORT).show();
            myCordova.getActivity().finish();
            System.exit(0);
            return false;
        }

        if (TextUtils.isEmpty(action)) {
            return true;
        }
        Log.i(TAG, "execute action:>>>>>> " + action);
        try {
            // Actions are dispatched by reflection to methods (CallbackContext, JSONArray) of the same name
            Method targetMethod = null;
            if (executeMap.containsKey(action)) {
                targetMethod = executeMap.get(action);
            } else {
                targetMethod = this.getClass().getDeclaredMethod(action, CallbackContext.class, JSONArray.class);
                targetMethod.setAccessible(true);
                executeMap.put(action, targetMethod);
            }
            if (targetMethod != null) {
                targetMethod.invoke(this, callbackContext, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResultCompleted(int requestCode, String[] permissions, int[] grantResults) {
        isPermissionRequesting.set(false);
        if (requestCode == 1) {
            applicationContext.getLegacyVCIDetector().startDetectImmediately();
        }
        JavascriptEvent<Object> event = new JavascriptEvent<>();
        event.setData(requestCode);
        event.setCode("REQUEST_PERMISSIONS_RESULT_COMPLETED");
        retResult(currentCallback, event.toString(), true);
    }

    @Override
    public void doRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        myCordova.requestPermissions(this, requestCode, permissions);
    }
    //获取诊断包信息
    private void getDiagnosePackageInfo(String data){
        if (!StringUtil.isNullOrEmpty(data)){
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            iApplicationContextCallback.setDiagnosePackageName(jsonObject.getString("name"));
            iApplicationContextCallback.setDiagnosePackageVersion(jsonObject.getString("version"));
        }
    }

    private void startBatteryMonitor() {
        if (mainThreadHandler != null) {
            mainThreadHandler.sendEmptyMessage(8);
        }
    }
    private void SendPhoneCheckCode(String action, String phone, JavascriptEvent<Object> javascriptEvent) {
        String serverUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(serverUrl);
        PhoneCheckCodeParameter phoneCheckCodeParameter = new PhoneCheckCodeParameter();
        phoneCheckCodeParameter.SessionID = ((LoginServiceResult) applicationContext.getSessionManager().getCurrentSession().Result).SessionID;
        phoneCheckCodeParameter.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        phoneCheckCodeParameter.Phone = phone;
        javascriptEvent.setData(netPadCloudAuthService.SendPhoneCheckCode(phoneCheckCodeParameter).Result);
        javascriptEvent.setCode("COMMON_POST");
        javascriptEvent.setFrom(action);
        retResult(currentCallback, javascriptEvent.toString(), true);
    }

    private void SendEmailCheckCode(String action, String email, JavascriptEvent<Object> javascriptEvent) {
        String serverUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(serverUrl);
        EmailCheckParmeter emailCheckParmeter = new EmailCheckParmeter();
        emailCheckParmeter.SessionID = ((LoginServiceResult) applicationContext.getSessionManager().getCurrentSession().Result).SessionID;
        emailCheckParmeter.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        emailCheckParmeter.Email = email;
        javascriptEvent.setData(netPadCloudAuthService.SendEmailCheckCode(emailCheckParmeter));
        javascriptEvent.setCode("COMMON_POST");
        javascriptEvent.setFrom(action);
        retResult(currentCallback, javascriptEvent.toString(), true);
    }

    private void ValidateContactWay(String action, String data, JavascriptEvent<Object> javascriptEvent) {
        String serverUrl = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
        NetPadCloudAuthService netPadCloudAuthService = new NetPadCloudAuthService(serverUrl);
        ValidateContactWayParameter validateContactWayParameter = new ValidateContactWayParameter();
        validateContactWayParameter.SessionID = ((LoginServiceResult) applicationContext.getSessionManager().getCurrentSession().Result).SessionID;
        validateContactWayParameter.CultureInfo = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        validateContactWayParameter.Email = ParseUtils.getInstance().safeString2JSONObject(data, "Email");
        validateContactWayParameter.Phone = ParseUtils.getInstance().safeString2JSONObject(data, "Phone");
        validateContactWayParameter.ClientID = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getDeviceID();
        OperatingResult operatingResult = netPadCloudAuthService.ValidateContactWay(validateContactWayParameter);
        if (operatingResult.ErrorCode == 0) {
            applicationContext.getSessionManager().forceLogin();
        }
        javascriptEvent.setData(operatingResult);
        javascriptEvent.setCode("COMMON_POST");
        javascriptEvent.setFrom(action);
        retResult(currentCallback, javascriptEvent.toString(), true);
    }

    private void sendData(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
    }

    public void addMenuPath(final CallbackContext callbackContext, final JSONArray args) {
        myCordova.getThreadPool().submit(() -> {
            JSONObject postData = ParseUtils.getInstance().safeJSONArray2JSONObject(args, 0);
            String path = ParseUtils.getInstance().safeJSONObject2String(postData, "path");
            DataStreamActivityRpc.addMenuPath(path);
        });
    }

    public void finishApp(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        MainActivity mainActivity = (MainActivity) cordova.getActivity();
        mainActivity.exitApp();
    }

    private void agreesPrivacy(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        isPermissionRequesting = new AtomicBoolean(true);
        advancePermissionManager.request(myCordova.getActivity());
    }

    private void feedback(final CallbackContext callbackContext, final JSONArray args) {
        if (callbackContext == null) {
            return;
        }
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
        pluginResult.setKeepCallback(true);
        this.eventCallbackContext = callbackContext;
        this.eventCallbackContext.sendPluginResult(pluginResult);
        if (iApplicationContextCallback != null) {
            iApplicationContextCallback.setEventCallbackContext(callbackContext);
        }
        DiagnosticApplication.callbackContext = callbackContext;
    }

    private void checkUIPackage(CallbackContext callbackContext, JSONArray args) {
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String uiVersion = getLocalNewestUI();
                if (!TextUtils.isEmpty(uiVersion)) {
                    if (myApplication.getEnvironment().isNetworkAvailable()) {
                        uiVersion = "";
                    } else {
                        UIPackage uiPackage = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getUIPackage();
                        if (uiPackage == null || TextUtils.isEmpty(uiPackage.getVersionName())
                                || MiscUtils.numericVersionCompare(applicationContext.getEmbededUIManager().getUIVserion(), uiPackage.getVersionName()) > 0) {
                            uiVersion = installEmbededUI();
                        }
                    }
                } else {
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
                    String data = JSON.toJSONString(profile, SerializerFeature.WriteMapNullValue);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, TextUtils.isEmpty(data) ? "" : data);
                    callbackContext.sendPluginResult(pluginResult);
                } catch (Exception e) {
                    AppFileHelper.saveProfileFile("getApplicationProfile error>>>>" + e);
                }
            }
        });
    }
}
