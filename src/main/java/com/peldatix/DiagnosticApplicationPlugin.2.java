package com.peldatix;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.peldatix.opera.FlashUtil;
import com.draronex.appcore.ApplicationContext;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.ThirdActivateAccountParameter;
import com.draronex.dcloud.models.ThirdActivateAccountServiceResult;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.bt.BluetoothManager;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.settings.AppConstant;
import com.draronex.settings.ApplicationProfile;
import com.draronex.settings.ApplicationProfileDefaultValueParser;
import com.draronex.settings.ModelProfile;
import com.draronex.settings.UserProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that links the web UI to the stored application profile, package updates, the
 * diagnostic runner and third-party activation. Most actions run on the Cordova thread pool.
 * Results that arrive later go out as events on eventCallbackContext with keepCallback true, so
 * that channel stays open for further events.
 */
public class DiagnosticApplicationPlugin extends CordovaPlugin
        implements AdvancePermissionManager.IAdvancePermissionManagerRequester,
        AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {
    /**
     * Static, so every plugin instance shares it. Every action here dereferences it without a
     * check, so it must be set before the first call.
     */
    public static com.draronex.appcore.ApplicationContext applicationContext;
    private AdvancePermissionManager advancePermissionManager;
    private CallbackContext eventCallbackContext;
    private DiagnosticApplication myApplication;
    public CordovaInterface myCordova;

    /**
     * Unpacks the first argument on the pool and delegates. The string overload submits again, so
     * the work is queued twice.
     */
    private void setApplicationProfile(final CallbackContext callbackContext, final JSONArray args) {
        myCordova.getThreadPool().submit(() -> {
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
                ApplicationProfile appProfile = JSON.parseObject(params, ApplicationProfile.class);
                // The stored previous culture replaces whatever the page sent. The change check
                // below compares the raw params string, so this override does not affect that
                // check.
                String cacheCulture = myApplication.getEnvironment().getSettings().getUserProfile().getPreCulture();
                appProfile.getUserProfile().setPreCulture(cacheCulture);

                UserProfile userProfile = appProfile.getUserProfile();

                if (appProfile == null || userProfile == null) {
                    sendPluginResult(callbackContext, "0");
                    return;
                }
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
                    changeLanguage(userProfile.getCulture());

                    // On D9HD, a culture without "cn" (compared in lower case) turns PDF support
                    // on. Switching back to a "cn" culture does not turn it off here.
                    if (DeviceUtil.isD9HD() && !userProfile.getCulture().toLowerCase(Locale.ENGLISH).contains("cn")) {
                        myApplication.getEnvironment().getSettings().getModelProfile().setSupportPDFFile(true);
                    }
                }

                myApplication.getEnvironment().getSettings().persist();
                if (cultureChange) {
                    // The updater is reset only after the new culture has been persisted, and only
                    // when the culture changed.
                    applicationContext.getDiagnosticPackageUpdaterManager().reset(true);
                }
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
            ApplicationProfile appProfile = getApplicationProfile();
            if (appProfile == null) return;
            UserProfile userProfile = appProfile.getUserProfile();
            if (userProfile == null) return;
            if (TextUtils.isEmpty(culture)) return;
            if (userProfile.getCulture().equals(culture)) return;
            changeLanguage(culture);
            userProfile.setPreCulture(userProfile.getCulture());
            userProfile.setCulture(culture);
            JavascriptEvent je = new JavascriptEvent();
            je.setCode("EVENT_X_SETTINGS_CHANGE");
            je.setData(appProfile.toString());
            retResult(je.toString(), true);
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
            appProfile.getModelProfile().setVciIntegrated(DeviceCompat.isVCIIntegrated(applicationContext.getContext()));
        }
        if (advancePermissionManager.isGranted(android.Manifest.permission.BLUETOOTH) && !appProfile.getModelProfile().getVciIntegrated() && BluetoothManager.isBluetoothAdapterEnabled()) {
            if (BluetoothManager.enableBluetoothAdapterIfNecessary()) {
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
                        appProfile.getUserProfile().setLastBluetoothDeviceByMac(mac);

                    }
                    // Persists only when at least one bonded device was found.
                    myApplication.getEnvironment().getSettings().persist();
                }
                devices.clear();
            }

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
                boolean deleted = applicationContext.getDiagnosticPackageRunner().getReportManager().deleteAllReports();
                Log.e("deleteAllReport", "deleteAllDiagnoseReports() result: " + deleted);
                retResult(callbackContext, deleted ? "SUCCESS" : "FAILURE", false);
            }
        });
    }

    private void openFlashLight(final CallbackContext callbackContext, final JSONArray args) {
        // Ask for the camera permission first; the flashlight is not opened on this call
        if (!PermissionHelper.hasPermission(this, "android.permission.CAMERA")) {
            PermissionHelper.requestPermissions(this, 0, new String[]{"android.permission.CAMERA"});
            return;
        }
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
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
            applicationContext.getUiPackageUpdater().checkNewVersion();
        });
    }

    private void downloadAndInstallAllPackages(final CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                applicationContext.getDiagnosticPackageUpdaterManager().downloadAndInstallAll();
            }
        });
    }

    private void downloadAndInstallPackage(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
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
            boolean downloadCancelSuccess = applicationContext.getDiagnosticPackageUpdaterManager().downloadCancel(packageName);
            JavascriptEvent je = new JavascriptEvent();
            je.setCode("PREPARE_LOCAL_UI_PACKAGE_COMPLETED");
            je.setData(downloadCancelSuccess);
            je.setFrom("downloadCancel");
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, je.toString());
            eventCallbackContext.sendPluginResult(mPlugin);
        });
    }

    private void runDiagnosticPackage(final CallbackContext callbackContext, final JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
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
    }

    private void diagnosticBack(final CallbackContext callbackContext, final JSONArray args) {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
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

}
