package com.peldatix;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.database.DiagnosticReportModel;
import com.draronex.appcore.database.SearchResult;
import com.draronex.appcore.diagnosis.message.ReportMessage;
import com.draronex.appcore.report.ReportDetailRecord;
import com.draronex.appcore.report.ReportManager;
import com.draronex.appcore.thirdservice.ScanCodeActivity;
import com.draronex.diagnostic.fs.manager.FileSystem;
import com.draronex.diagnostic.fs.manager.UserMaintainFileStorage;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.bt.BluetoothManager;
import com.draronex.diagnostic.fwcom.bt.ble.BlueClient;
import com.draronex.diagnostic.fwcom.bt.ble.ScanCallback;
import com.draronex.diagnostic.fwcom.io.ZipUtils;
import com.draronex.diagnostic.fwcom.media.CameraManager;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.diagnostic.fwcom.wifi.WifiManager;
import com.draronex.diagnostic.fwcom.wifi.WifiScanner;
import com.draronex.settings.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticApplicationPlugin extends CordovaPlugin
        implements AdvancePermissionManager.IAdvancePermissionManagerRequester,
        AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {
    public CordovaInterface myCordova;

    public static ApplicationContext applicationContext;
    private DiagnosticApplication myApplication;

    private IApplicationContextCallbackImpl iApplicationContextCallback;

    private WifiManager wifiManager;
    private WifiScanner scanner;

    private CameraManager cameraManager;


    // 1.获取绑定蓝牙
    private void getBoundBluetooth(CallbackContext callbackContext, JSONArray data) throws JSONException {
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
            if (bluetoothDevice != null && bluetoothDevice.getName().contains(name) && bleClient.isConnected()) {
                UserProfile.FavouriteBluetoothDevice favouriteBluetoothDevice = new UserProfile.FavouriteBluetoothDevice();
                favouriteBluetoothDevice.setMac(bluetoothDevice.getAddress());// 设备地址
                favouriteBluetoothDevice.setName(bluetoothDevice.getName());
                datas.add(favouriteBluetoothDevice);

                event.setData(datas);

                event.setFrom("BluetoothManager");

                retResult(event.toString(), true);

                // 更新上次连接蓝牙设备到本地
                if (userProfile.getLastBluetoothDevice() != null &&
                        !userProfile.getLastBluetoothDevice().getMac().equals(bluetoothDevice.getAddress())) {
                    applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().getUserProfile()
                            .setLastBluetoothDevice(favouriteBluetoothDevice);
                    applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().getUserProfile()
                            .setChanged(true);
                    applicationContext.getEnvironmentBuilder().buildEnvironment().getSettings().persist();
                }
            } else {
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

            bluetoothDeviceSet.clear();
            datas.clear();
        });
    }

    // 获取诊断记录的摘要列表
    private void getDiagReports(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {
            try {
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
                masterModel.content = ZipUtils.compressForGzip(jsonContent);
                masterModel.cust_name = message.reportName;
            }
            int reportId = reportManager.getReportIdByGuid(record.master.rep_guid);
            String guid = record.master.rep_guid;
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
                reportManager.saveReportTempData(masterModel);
            }
        });
    }

    // 删除诊断记录
    private void removeDiagReport(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        int reportId = data.getInt(0);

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
            applicationContext.getDiagnosticPackageRunner().getDiagnosticPath();
        });
    }

    /**
     * 开启WIFI设备
     */
    private void openWifiSystem(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            wifiManager = new WifiManager(applicationContext.getContext());
            scanner = wifiManager.getScanner();
            scanner.setNotification(iApplicationContextCallback);
            scanner.startScan();

            JavascriptEvent<Integer> event = new JavascriptEvent<>();
            event.setCode("WIFI_STATE");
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
            String SSID = ParseUtils.getInstance().safeJSONArray2String(data, 0);
            String Psd = ParseUtils.getInstance().safeJSONArray2String(data, 1);

            wifiManager = new WifiManager(applicationContext.getContext());
            wifiManager.setOnConnectState(new WifiManager.IWifiConnectState() {
                @Override
                public void Callback(WifiManager.WifiConnectState state) {
                    JavascriptEvent<Integer> event = new JavascriptEvent<>();
                    event.setCode("WIFI_CONNECT_STATE");
                    if (state == WifiManager.WifiConnectState.CONNECTED) {
                        event.setData(0);
                    } else if (state == WifiManager.WifiConnectState.CONNECTFAIL) {
                        event.setData(1);
                    } else if (state == WifiManager.WifiConnectState.PASSERROR) {
                        event.setData(2);
                    }
                    event.setFrom("WifiManager");
                    retResult(event.toString(), true);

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
            boolean Enabled = TextUtils.equals(state, "1") ? true : false;

            if (wifiManager == null) {
                return;
            }

            wifiManager.enableWifi(Enabled);
        });
    }

    private void openMediaSystem(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        myCordova.getThreadPool().submit(() -> {
            returnNoResult(callbackContext);

            if (cameraManager == null) {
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

        cameraManager.capturePhoto(1987);
    }

    private void openAlbum(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        returnNoResult(callbackContext);

        if (cameraManager == null) {
            return;
        }

        cameraManager.openAlbum(1988);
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
        boolean result = applicationContext.getDiagnosticPackageRunner().forceStop();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result ? "1" : "0"));
    }

    private void scanBarcode(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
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
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myCordova.startActivityForResult(this, intent, 1989);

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
                String jsonArray = (result == null || result.length <= 0) ? "[]" : JSON.toJSONString(result);

                PluginResult pr = new PluginResult(PluginResult.Status.OK, jsonArray);
                pr.setKeepCallback(false);
                callbackContext.sendPluginResult(pr);
            }
        });
    }

    private void addStorageNode(final CallbackContext callbackContext, final JSONArray data) throws JSONException {
        final String path = data.getString(0);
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

}
