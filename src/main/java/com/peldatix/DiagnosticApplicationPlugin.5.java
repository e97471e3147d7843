package com.peldatix;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.database.AppFileHelper;
import com.draronex.appcore.datastreamplay.DataStreamPlayer;
import com.draronex.appcore.localvin.VINDatabase;
import com.draronex.appcore.localvin.VINDatabaseInstaller;
import com.draronex.appcore.localvin.VINDatabaseManager;
import com.draronex.appcore.vsearch.VehicleModel;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.FeedBackParameter;
import com.draronex.dcloud.models.FeedBackResult;
import com.draronex.dcloud.models.FeedbackBean;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.diagnostic.dpack.PackageCacheFactory;
import com.draronex.diagnostic.fs.DataStreamRecordFileManager;
import com.draronex.diagnostic.fs.DiagnosticPackageFileManager;
import com.draronex.diagnostic.fs.manager.FileSystem;
import com.draronex.diagnostic.fs.manager.iNode;
import com.draronex.diagnostic.fwcom.ACache;
import com.draronex.diagnostic.fwcom.AdvancePermissionManager;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;
import com.draronex.diagnostic.fwcom.net.INetworkStateWatcherCallback;
import com.draronex.settings.ApplicationSettings;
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

public class DiagnosticApplicationPlugin extends CordovaPlugin implements AdvancePermissionManager.IAdvancePermissionManagerRequester, AdvancePermissionManager.IAdvancePermissionManagerListener, INetworkStateWatcherCallback {

    public static ApplicationContext applicationContext;
    private DataStreamPlayer dataStreamPlayer;
    private IApplicationContextCallbackImpl iApplicationContextCallback;
    private DiagnosticApplication myApplication;
    public CordovaInterface myCordova;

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

                    List<String> packIds = fi.formFileDirFindPackageID(installedPackageDir, srcPath);
                    for (int i = 0; i < packIds.size(); i++) {
                        Log.i("PluginCore", "remove storage pack size : " + packIds.size() + "," + i);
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
                iApplicationContextCallback.startActivityForResult(intent, 2987);
            }
        });
    }
    // 提交意见反馈
    private void commitFeedBackInfo(CallbackContext callbackContext, JSONArray args) throws JSONException {
        returnNoResult(callbackContext);
        myCordova.getThreadPool().submit(() -> {
            boolean collisionFiles = false;
            JavascriptEvent<Object> evt = new JavascriptEvent<Object>();
            if (!applicationContext.getEnvironmentBuilder().getEnvironment().isNetworkAvailable()) {
                updateReturn("updateVersionAction", "FEED_BACK_COMMIT", 20001, "ERR_CLOUD_CONNECTION_LOST");
                return;
            }
            FeedbackBean fb = JSON.parseObject(ParseUtils.getInstance().safeJSONArray2String(args, 0), FeedbackBean.class);
            if (fb!=null&&fb.getFileList() != null && fb.getFileList().size() > 0) {
                collisionFiles = true;
                for (FeedbackBean.FileList f : fb.getFileList()) {
                    if (new File(f.getPath()).exists()) {
                        String ossPath = applicationContext.getReportDataUploader().uploading(DeviceCompat.getSerialNo(ContextHolder.getContext()),
                                f.getPath(), 3);
                        f.setOssPath(TextUtils.isEmpty(ossPath) ? "" : ossPath);
                        f.setStatus(TextUtils.isEmpty(ossPath) ? false : true);
                        if (TextUtils.isEmpty(ossPath)) {
                            collisionFiles = false;
                        }
                    }
                }
            } else {
                collisionFiles = true;
            }
            if (!collisionFiles) {
                Log.d("succALl-->",""+collisionFiles);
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
            fs.SessionID = ((LoginServiceResult) applicationContext.getSessionManager().getCurrentSession().Result).SessionID;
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
                od.ErrorCode = result.Result.IsOK == false?20003:0;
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
            dataStreamPlayer.stopWithoutNotice();
            dataStreamPlayer = null;
        }

        dataStreamPlayer = new DataStreamPlayer(filePath, iApplicationContextCallback);

        myCordova.getThreadPool().submit(() -> {
            dataStreamPlayer.start();
        });
    }

    private void stopDataStreamPlay(CallbackContext callbackContext, JSONArray args) {
        returnNoResult(callbackContext);

        myCordova.getThreadPool().submit(() -> {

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
            String dbPath = mgr.installDatabaseIfNecessary(myApplication.getApplicationContext());
            eventData.optCode = "INSTALL";
            if (TextUtils.isEmpty(dbPath)) {
                eventData.optStat = "END";
                eventData.state = true;
            } else {
                VINDatabaseInstaller installer = mgr.getInstaller();
                if (installer.getListener() == null) {
                    installer.setListener(iApplicationContextCallback);
                }
                installer.start();
                boolean succ = installer.install(dbPath, "5.4.8");
                if (succ) {
                    eventData.optStat = "BEGIN";
                    eventData.state = true;
                } else {
                    eventData.optStat = "END";
                    eventData.state = false;
                }
            }

            JavascriptEvent<JavascriptEvent.VINDatabaseState> evt = new JavascriptEvent<JavascriptEvent.VINDatabaseState>();
            evt.setFrom("VINDatabase");
            evt.setData(eventData);
            evt.setCode("VIN_DATABASE_STATE");
            retResult(evt.toString(), true);
        });
    }

    private void findVehicleByVin(CallbackContext callbackContext, JSONArray args) {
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

                String rcsc = ACache.get(ContextHolder.getContext()).getAsString("RemotePackageCodeCache");
                for (VehicleModel vh : arr) {

                    JavascriptEvent.VinVehicleInfo.VinVehicleInfoItem item = new JavascriptEvent.VinVehicleInfo.VinVehicleInfoItem();

                    if (DeviceUtil.isMobilePhoneProducts()) {
                        if (vh.codeNo.startsWith("PS_")) {
                            item.packageCode = vh.codeNo.replaceAll("PS_", "DG_");
                        } else {
                            item.packageCode = vh.codeNo;
                        }
                    } else {
                        item.packageCode = vh.codeNo;
                    }
                    boolean inRemoteSvr = (TextUtils.isEmpty(rcsc) == false && rcsc.indexOf(item.packageCode + ",") != -1);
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
            int showTipsType = Integer.parseInt(ParseUtils.getInstance().safeJSONArray2String(args, 1));

            List<String> list = new ArrayList<String>();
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
}
