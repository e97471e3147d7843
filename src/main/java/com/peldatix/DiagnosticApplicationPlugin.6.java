package com.peldatix;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApkVirtualDiagnosisPackageManager;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.diagnosis.message.DiagnosticMessage;
import com.draronex.appcore.diagnosis.message.EndMessage;
import com.draronex.appcore.localvin.VINUploader;
import com.draronex.appcore.session.MaintainDocManager;
import com.draronex.appcore.share.ShareUtils;
import com.draronex.dcloud.EmailCloudService;
import com.draronex.dcloud.RemoteServiceProxy;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.ReportVINServiceParameter;
import com.draronex.diagnostic.download.standalone.DownloadTaskManager;
import com.draronex.diagnostic.fs.PdfFileManager;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.io.FileUtils;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This plugin allows to execute diagnostic packages.
 */
public class DiagnosticApplicationPlugin extends CordovaPlugin implements AdvancePermissionManager.IAdvancePermissionManagerRequester, AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {
    /**
     * The application context.
     */
    public static ApplicationContext applicationContext;
    /**
     * The my cordova.
     */
    public CordovaInterface myCordova;
    /**
     * The main thread handler.
     */
    private MainThreadHandler mainThreadHandler;
    /**
     * Set when the Wi-Fi settings are opened for the "WIFI-15" request.
     */
    private boolean isUndataServerTime;
    /**
     * The application context callback.
     */
    private IApplicationContextCallbackImpl iApplicationContextCallback;
    /**
     * The download task manager.
     */
    private DownloadTaskManager downloadTaskManager;
    /**
     * The vin uploader.
     */
    private VINUploader vinUploader;

    private void runDiagnosticPackageTP(CallbackContext callbackContext, JSONArray args) {
        try {
            String appId = ParseUtils.getInstance().safeJSONArray2String(args, 0);
            String funcId = ParseUtils.getInstance().safeJSONArray2String(args, 1);
            // the device type is only validated here
            Integer.parseInt(ParseUtils.getInstance().safeJSONArray2String(args, 2));
            String mode = ParseUtils.getInstance().safeJSONArray2String(args, 3);
            String threadId = ParseUtils.getInstance().safeJSONArray2String(args, 4);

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
            int deviceType = Integer.valueOf(deviceTypeStr);

            List<String> appDataList = new ArrayList<>();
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
                        EndMessage endMessage = new EndMessage();
                        endMessage.errorCode = 0;
                        endMessage.errorText = "R.text.DIAGNOSEEND";
                        endMessage.reportId = -1;
                        DiagnosticMessage di = new DiagnosticMessage();
                        di.setAppId(appId);
                        di.setBody(JSON.toJSONString(endMessage));
                        di.setCode(14);
                        iApplicationContextCallback.onDiagnosticMessageArrived(di);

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
                                Message msg = mainThreadHandler.obtainMessage(3);
                                mainThreadHandler.sendMessageDelayed(msg, 500);
                            } else if (appId.equals("LXH_VIR_PDF_FILE")) {
                                String pdfUrl = ApkVirtualDiagnosisPackageManager.getProductManualLocalFilePath(applicationContext, appId);
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(pdfUrl);
                                jsonArray.put("");
                                openUrl(callbackContext, jsonArray);
                            }
                        }
                    } else {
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
        if (args.length() >= 3) {
            printImg = args.getBoolean(2);
        }
        String fileName = args.getString(0);
        int maxPageNumber = args.getInt(1);
        returnNoResult(callbackContext);
        Message msg = mainThreadHandler.obtainMessage(0);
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
                                fileMap.put("attachments", path);
                            }
                        }
                        boolean success = emailCloudService.sendEmail(dataMap, fileMap);
                        result.state = success;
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
                            if (operatingResult == null || operatingResult.Result == null || TextUtils.isEmpty(((LoginServiceResult) operatingResult.Result).SessionID)) {
                                result.errorCode = 20004;
                                result.errorText = "";
                                result.state = false;
                            } else {
                                if (vinUploader == null) {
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
                    if (new File(targetFile).exists()) {
                        url = targetFile;
                    }
                }
            }

            success = AppUtils.openUri(url, packageName, cordova.getActivity());
        }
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
        String apiUri = ParseUtils.getInstance().safeJSONArray2String(args, 0);
        ParseUtils.getInstance().safeJSONArray2String(args, 1);
        ParseUtils.getInstance().safeJSONArray2String(args, 2);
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
        if (deviceType == DeviceCompat.DeviceType.Normal) {
            success = AppUtils.openGuide(myCordova.getActivity());
            flag = false;
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, success ? "1" : "0");
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
        if (!flag) {
            Message msg = mainThreadHandler.obtainMessage(3);
            mainThreadHandler.sendMessageDelayed(msg, 500);
        }
    }

    private void installMasterApp(CallbackContext callbackContext, JSONArray args){
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            try {
                String fileURL = args.getString(0);
                boolean silent = args.getBoolean(1);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  && !silent && !myCordova.getActivity().getPackageManager().canRequestPackageInstalls())
                {
                    applicationContext.getAppDownloadAndInstaller().install(fileURL, true);
                    if(!DeviceCompat.getApplicationModel(applicationContext.getContext()).equals("XTOOLANYSCAN") && !DeviceCompat.getApplicationModel(applicationContext.getContext()).equals("SMARTBT")){
                        Intent intent = new Intent ("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                        iApplicationContextCallback.startActivityForResult(intent,1990);
                    }
                }else
                    applicationContext.getAppDownloadAndInstaller().install(fileURL, silent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
