package com.peldatix;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.recyclerview.csv.CSVDataTraceActivity;
import com.draronex.appcore.recyclerview.csv.CsvFileUtil;
import com.draronex.dcloud.UICloudService;
import com.draronex.dcloud.models.AccountActivateParameter;
import com.draronex.dcloud.models.DiagnosisLog;
import com.draronex.dcloud.models.FeedbackBean;
import com.draronex.dcloud.models.StateResult;
import com.draronex.diagnostic.download.standalone.DownloadTaskManager;
import com.draronex.diagnostic.dpack.v1.DiagnosticPackageParserV1;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.MiscUtils;
import com.draronex.diagnostic.fwcom.SharedPreferencesHelper;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageMenuNode;
import com.draronex.settings.AppConstant;
import com.draronex.settings.ApplicationSettings;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosticApplicationPlugin extends CordovaPlugin
        implements AdvancePermissionManager.IAdvancePermissionManagerRequester,
        AdvancePermissionManager.IAdvancePermissionManagerListener,
        INetworkStateWatcherCallback {
    public  CordovaInterface                       myCordova;
    public static ApplicationContext               applicationContext;
    private        CallbackContext                 currentCallback         = null;
    private        IApplicationContextCallbackImpl iApplicationContextCallback;
    private        DownloadTaskManager             downloadTaskManager;
    private        DiagnosticApplication           myApplication;
    private        MainThreadHandler               mainThreadHandler;
    private boolean isUndataServerTime;

    private void getCSVDataList(CallbackContext callbackContext, JSONArray argo) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("csvDataList", CsvFileUtil.getCsvFiles());

        JavascriptEvent<String> event = new JavascriptEvent<>();
        event.setCode("CSV_FILE_LIST");
        event.setData(jsonObject.toString());
        event.setFrom("csvDataList");
        retResult(event.toString(), true);
    }


    public void deleteCsvFilePaths(CallbackContext callbackContext, JSONArray argo) {
        cordova.getThreadPool().submit(() -> {
            try {
                JSONArray pathsArray = argo.getJSONArray(0);
                for (int i = 0; i < pathsArray.length(); i++) {
                    String path = pathsArray.getString(i);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                getCSVDataList(callbackContext, argo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }


    /**
     * 进入csv数据回溯界面
     */
    private void enterCsvPage(CallbackContext callbackContext, JSONArray argo) {
        returnNoResult(callbackContext);

        String csvFilePath = ParseUtils.getInstance().safeJSONArray2String(argo, 0);

        Intent intent = new Intent(myCordova.getContext(), CSVDataTraceActivity.class);
        intent.putExtra("csvFilePath", csvFilePath);
        myCordova.getContext().startActivity(intent);
    }

    /**
     * 用户中心、下载版本列表
     * @param callbackContext
     * @param argo
     */
    private void RepairList(CallbackContext callbackContext, JSONArray argo) {
        returnNoResult(callbackContext);
        cordova.getThreadPool().submit(() -> {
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
     * @param argo
     */
    private void RepairChildTable(CallbackContext callbackContext, JSONArray argo) {
        returnNoResult(callbackContext);
        cordova.getThreadPool().submit(() -> {
            String jsonObject = ParseUtils.getInstance().safeJSONArray2String(argo, 0);
            String lang = ParseUtils.getInstance().safeString2JSONObject(jsonObject, "lang");
            String language;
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
     * @param argo
     */
    private void RepairDownload(CallbackContext callbackContext, JSONArray argo) {
        String pdfUrl = ParseUtils.getInstance().safeJSONArray2String(argo, 0) + ".pdf";

        // 从文件名路径中获取文件名称
        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        // 遍历下载文件夹的文件名称
        String[] fileNames = new File(applicationContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).list();
        // 遍历该文件名称，查看文件名称是否存在
        boolean isExistFile = false;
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

            retResult(currentCallback, event.toString(), true);
        } else {
            // 不存在，下载至文件夹
            myCordova.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    int errorCode = 0;
                    try {
                        // String 数组的值获取
                        JSONArray jsonObject = new JSONArray();
                        jsonObject.put(pdfUrl);
                        List<String> urlList = new ArrayList<>();
                        for (int index = 0; index < jsonObject.length(); index++) {
                            urlList.add(jsonObject.getString(index));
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

    private void loginDownload(CallbackContext callbackContext, JSONArray josnObject) {
        returnNoResult(callbackContext);
        cordova.getThreadPool().submit(() -> {
            String jsonObject = ParseUtils.getInstance().safeJSONArray2String(josnObject, 0);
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

    private void bindSerialNo(CallbackContext callbackContext, JSONArray josnObject) throws JSONException {
        returnNoResult(callbackContext);

        String serialNo = ParseUtils.getInstance().safeJSONArray2String(josnObject, 0);
        applicationContext.getBoschVdiManager().bindSerialNo(serialNo);
    }

    private void quitApp(CallbackContext callbackContext, JSONArray argo) {
        // 延迟发送退出消息
        Message message = mainThreadHandler.obtainMessage(3);
        mainThreadHandler.sendMessageDelayed(message, 200);
    }

    private void returnNoResult(CallbackContext callbackContext) {
        if (callbackContext == null) {
            return;
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    private DiagnosticPackageMenuNode getVehiclesNode(DiagnosticPackageMenuNode node) {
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

            File function = DiagnosticPackageParserV1.findOutFunctionPdfFile(new File(rootNode.getPackageInfo().getInstallPath()), MiscUtils.reverseCulture(rootNode.getPackageInfo().getSelectedCulture()), applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getProdMacro());
            if (function != null) {
                rootNode.getPackageInfo().setFuncPdfPath(function.getAbsolutePath());
            }
        }
    }

    private void showSystemUpgrade(CallbackContext callbackContext, JSONArray argo) {
        returnNoResult(callbackContext);

        AppConstant.showSystemUpgrade();
    }

    private void delEcuDataLocalBackups(CallbackContext callbackContext, JSONArray argo) throws JSONException {
        JSONObject obj = argo.getJSONObject(0);
        String path = obj.getString("path");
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
        String accountNumber = ParseUtils.getInstance().safeString2JSONObject(argo, "isAccount");
        String pwd = ParseUtils.getInstance().safeString2JSONObject(argo, "isEmail");
        String serialNo = Settings.System.getString(applicationContext.getContext().getContentResolver(), "draronex_serialno");
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = "draronex_" + System.currentTimeMillis();
        }

        AccountActivateParameter parameter = new AccountActivateParameter(hwid, pwd, serialNo, accountNumber);
        String url = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings().getModelProfile().getCloudCheckUIUri();

        UICloudService cloudService = new UICloudService(url);
        StateResult result = cloudService.activateAccount(parameter);

        boolean success = false;
        if (result != null && !TextUtils.isEmpty((CharSequence) result.data)) {
            success = doSomethingAfterAccountActivate((String) result.data);
        }

        JavascriptEvent<Integer> event = new JavascriptEvent<>();
        event.setData(success ? 1 : 0);
        Log.i("PluginCore", "account activate result. " + event.getData());
        event.setCode("EVENT_ACTIVATECALL_BACK");
        event.setFrom("activateInformation");
        retResult(currentCallback, event.toString(), true);

        if (success) {
            ApplicationSettings settings = applicationContext.getEnvironmentBuilder().getEnvironment().getSettings();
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

            Process.killProcess(pid);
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
        do {
            Settings.System.putString(contentResolver, "draronex_deviceid", deviceId);
            sysDeviceId = Settings.System.getString(contentResolver, "draronex_deviceid");
        } while (TextUtils.isEmpty(sysDeviceId));

        Settings.System.putLong(contentResolver, "draronex_activetime", new Date().getTime());
        Settings.System.putInt(contentResolver, "draronex_isactivated", 1);
        Settings.System.putLong(contentResolver, "draronex_lastsynctime", new Date().getTime());
        success = true;

        return success;
    }

    @Override
    public void onNetworkAvailable() {
        if (isUndataServerTime) {
            sendServerTime();
        }
    }

    public <T> void notifyEventToFrontEndpoint(JavascriptEvent<T> event) {
        retResult(event.toString(), true);
    }

    /**
     * 将文件保存到本地
     */
    private void saveTempData(List<DiagnosisLog> diagnosisLogs, String path) {
        if (diagnosisLogs != null) {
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
        if (StringUtil.isNullOrEmpty(jsonStr)) {
            String jsonFileStr = DiagnosticPackageFileManager.readLocalJson(operationRecordPath + "/file.json");
            if (!StringUtil.isNullOrEmpty(jsonFileStr)) {
                ArrayList<DiagnosisLog> list = JSON.parseObject(jsonFileStr, new TypeReference<ArrayList<DiagnosisLog>>() {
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
}
