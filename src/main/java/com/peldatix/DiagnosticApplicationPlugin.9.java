package com.peldatix;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.peldatix.opera.FlashUtil;
import com.peldatix.opera.UriUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.database.DiagBizDataDatabase;
import com.draronex.appcore.thirdservice.FaultCodeFinder;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.AccountRegisterResult;
import com.draronex.dcloud.models.ActivateSubscriptionServiceParameter;
import com.draronex.dcloud.models.ActivateSubscriptionServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.RegisterParameter;
import com.draronex.dcloud.models.SendCheckCodeParameter;
import com.draronex.dcloud.models.SendCheckCodeResult;
import com.draronex.dcloud.oem.fca.FCAAutoAuthSvc;
import com.draronex.dcloud.oem.fca.model.FCALoginResult;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.UIPackageFileManager;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.SPUtils;
import com.draronex.diagnostic.fwcom.bt.BluetoothManager;
import com.draronex.diagnostic.fwcom.bt.BluetoothScanner;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.media.CameraManager;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.settings.ApplicationSettings;
import com.draronex.settings.ClientConfigStorage;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticApplicationPlugin extends CordovaPlugin implements AdvancePermissionManager.IAdvancePermissionManagerRequester, AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {
    public static ApplicationContext applicationContext;
    public CordovaInterface myCordova;
    private DiagnosticApplication myApplication;

    private IApplicationContextCallbackImpl iApplicationContextCallback;
    private final Map<String, Method> executeMap = new HashMap<String, Method>();


    private BluetoothScanner bluetoothScanner;

    // 摄像头开关初始化管理类
    private CameraManager cameraManager;

    private CallbackContext currentCallback = null;

    //权限
    private AdvancePermissionManager advancePermissionManager;



    private void futureSystemDormancy(String value) {
        int timeout = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                timeout = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applicationContext.getApplicationDevice().isStayUp(timeout > 0);
    }


    private String installEmbededUI() {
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
            AppUtils.openApp(appName, this.myCordova.getContext());
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        advancePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if(applicationContext != null) {
            applicationContext.removeApplicationContextListener(iApplicationContextCallback);
        }

        FlashUtil.getInstance().releaseResource();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1002) {
                // 打开蓝牙返回结果
                sendBluetoothEnableResult(true);
                return;
            }

            if (requestCode == 2987) {
                String image_path = "";
                // 判断手机系统版本号
                if (intent.getData() != null) {
                    if (Build.VERSION.SDK_INT >= 19) {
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
                case 1987: {
                    try {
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
                case 1988: {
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
                case 1989: {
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
                case 1990: {
                    // 更新
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (myCordova.getActivity().getPackageManager().canRequestPackageInstalls()) {
                            applicationContext.getAppDownloadAndInstaller().install(null, false);
                        }
                    }
                    return;
                }
                case 1991: {
                    return;
                }
                default:

                    break;
            }
        } else {
            if (requestCode == 2987){
                //选取图片
                setImagePickResult("");
                return;
            }else if (requestCode == 1990){
                if (Build.VERSION.SDK_INT >= 26) {
                    if (myCordova.getActivity().getPackageManager().canRequestPackageInstalls()) {
                        applicationContext.getAppDownloadAndInstaller().install(null, false);
                    }
                }
                return;
            }else if (1991 == requestCode){
                if (requestCode == 1991){
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (!Environment.isExternalStorageManager()) {
                            System.exit(0);
                        } else {
                            applicationContext.getLocalPackageManager().start();
                            applicationContext.getLocalPackageManager().scanLegacyAppInstalledPackagesIfNecessary();
                        }
                    }
                }
            }else if (1989 == requestCode){

            }else if (1002 == requestCode) {
                sendBluetoothEnableResult(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void endApplication() {
        executeMap.clear();

        if (applicationContext != null){
            applicationContext.stop();
        }
    }

    private void topologyFaultCode(CallbackContext callbackContext, JSONArray jsonArray) throws JSONException {
        returnNoResult(callbackContext);
        this.myCordova.getThreadPool().submit(() -> {
            JavascriptEvent<String> runInk = new JavascriptEvent();
            runInk.setCode("EVENT_TOPOLOGY_FIG_FAULT_CODE");
            try {
                JSONObject jsonObject = ParseUtils.getInstance().safeJSONArray2JSONObject(jsonArray);
                JSONArray dtcArrayJson = jsonObject.getJSONArray("reqDtc");
                String topologyFigFaultCodeErrorPromptsIfnecessary =
                        FaultCodeFinder.getInstance().query(applicationContext, dtcArrayJson);
                runInk.setData(topologyFigFaultCodeErrorPromptsIfnecessary);
                Log.i("PluginCore", "runlink: " + runInk.toString());
            } catch (Exception e) {
                e.printStackTrace();
                runInk.setData("{\"ErrorCode\":20001}");
            }

            retResult(currentCallback, runInk.toString(), true);
        });
    }

    /**
     * 清除领跑认证文件
     */
    private void clearLingPaoCertificate(CallbackContext cc, JSONArray jsonArray) {
        this.myCordova.getThreadPool().submit(() -> {
            String certificateFileLocation = DiagnosticPackageFileManager.getInstalledPackageRoot(ContextHolder.getContext()) + "/.Cert";
            FileUtils.delete(certificateFileLocation);
            retResult(cc, "0", false);
        });
    }

    private void requestLingPaoCertificate(CallbackContext cc, JSONArray jsonArray) {
    }

    /**
     * 激活订阅码
     */
    private void activateSubscriptionService(CallbackContext cc, JSONArray jsonArray) {

        this.myCordova.getThreadPool().submit(() -> {

            if (this.applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                ActivateSubscriptionServiceParameter param = new ActivateSubscriptionServiceParameter();

                param.SessionID = this.applicationContext.getSessionManager().getSessionID();
                param.CardPassword = ParseUtils.getInstance().safeJSONArray2String(jsonArray, 0);

                NetPadCloudAuthService authService = new NetPadCloudAuthService(myApplication.getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri());
                OperatingResult<ActivateSubscriptionServiceResult> result = authService.activateSubscriptionService(param);
                if (result != null) {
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
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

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

            retResult(currentCallback, err.toString(), true);
        });
    }
    /**
     * 获得手机号的验证码
     */
    private void sendPhoneVerifyCode(CallbackContext cc, JSONArray jsonArray) throws JSONException {
        returnNoResult(cc);
        String phone = jsonArray.getJSONObject(0).getString("Phone");
        String serialNo = jsonArray.getJSONObject(0).getString("SerialNo");
        this.myCordova.getThreadPool().submit(() -> {
            String cloudServiceUri = this.applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri();
            NetPadCloudAuthService s = new NetPadCloudAuthService(cloudServiceUri);

            SendCheckCodeParameter param = new SendCheckCodeParameter();
            param.Phone = phone;
            param.SerialNo = serialNo;
            param.Hwid = "";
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
            if (register == null) {
                register = new OperatingResult<>();
                register.ErrorCode = 20001;
            }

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
            retResult(callbackContext, JSON.toJSONString(DiagBizDataDatabase.getInstance().getThirdPartyAccounts()), false);
        });
    }

    protected void removeThirdPartyAccount(CallbackContext callbackContext, JSONArray jsonArray){
        this.myCordova.getThreadPool().submit(() -> {
            String account = ParseUtils.getInstance().safeJSONArray2String(jsonArray,0);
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
            myCordova.startActivityForResult(this, intent, 1002);
        });
    }
    private void sendBluetoothEnableResult(boolean useResult){
        JavascriptEvent<String> e = new JavascriptEvent<>();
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
                bluetoothScanner = new BluetoothScanner(applicationContext.getContext());
                bluetoothScanner.setNotification(iApplicationContextCallback);
            }
            JSONArray arr = null;
            try {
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
            bluetoothScanner.stopScan();
        });
    }
    
    @Override
    public void onNetworkUnavailable() {
    }
}
