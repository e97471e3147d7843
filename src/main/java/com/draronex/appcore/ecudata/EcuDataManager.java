package com.draronex.appcore.ecudata;

import android.text.TextUtils;

import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.IApplicationContextCallback;
import com.draronex.appcore.file.FileEntryBackupsHelper;
import com.draronex.dcloud.EcuDataService;
import com.draronex.dcloud.NetPadCloudAuthService;
import com.draronex.dcloud.models.ECUDataListResult;
import com.draronex.dcloud.models.ListFileParameter;
import com.draronex.dcloud.models.ListFileResult;
import com.draronex.dcloud.models.ListQCFileParameter;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.StateResult;
import com.draronex.dcloud.models.UploadFileParmeter;
import com.draronex.dcloud.models.UserScoreParameter;
import com.draronex.dcloud.models.UserScoreResult;
import com.draronex.diagnostic.download.HTTPDownloader;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ECU data files: the cloud's list, scores, downloads and uploads, the local backups, and the
 * repair-data account of the user centre.
 * <p>
 * The cloud requests run one at a time in the background and end with the kernel's listeners'
 * callbacks; a method that starts one returns false (nothing is reported) when the network is
 * unavailable or the request is missing. Error codes: 20002 the cloud did not answer.
 */
public class EcuDataManager {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "EcuData");
        thread.setDaemon(true);
        return thread;
    });

    private static ApplicationContext kernel() {
        return ApplicationContext.getApplicationContext();
    }

    private static List<IApplicationContextCallback> listeners() {
        return kernel().getApplicationContextListeners();
    }

    private static boolean online() {
        return kernel().getEnvironmentBuilder().getEnvironment().isNetworkAvailable();
    }

    public boolean listFile(ListFileParameter parameter) {
        if (parameter == null || !online()) {
            return false;
        }
        worker.execute(() -> {
            StateResult<ListFileResult> result = EcuDataService.listFile(parameter);
            if (result != null && result.data != null) {
                EcuDataUtils.checkLocalExists(result.data.objectSummaries);
            }
            for (IApplicationContextCallback listener : listeners()) {
                listener.onECUDataListFileCompleted(result);
            }
        });
        return true;
    }

    public boolean listFile(ListQCFileParameter parameter) {
        if (parameter == null || !online()) {
            return false;
        }
        worker.execute(() -> {
            OperatingResult<ECUDataListResult> result = new NetPadCloudAuthService(kernel().getEnvironmentBuilder()
                    .getEnvironment().getSettings().getModelProfile().getCloudPadServiceUri()).listQCFile(parameter);
            if (result != null && result.Result != null) {
                EcuDataUtils.checkLocalExists2(result.Result.getEcuFiles());
            }
            for (IApplicationContextCallback listener : listeners()) {
                listener.onECUQCDataListFileCompleted(result);
            }
        });
        return true;
    }

    public boolean scoreFile(UserScoreParameter parameter) {
        if (parameter == null || TextUtils.isEmpty(parameter.url) || !online()) {
            return false;
        }
        worker.execute(() -> {
            StateResult<UserScoreResult> result = EcuDataService.scoreFile(parameter);
            for (IApplicationContextCallback listener : listeners()) {
                listener.onECUDataScoreCompleted(result);
            }
        });
        return true;
    }

    /**
     * Downloads the file of the key (an object key, whose address the cloud gives, or the
     * object's address itself) into its folder under the user data folder (see
     * EcuDataUtils.createSavePath), reporting each download notification; false when the cloud
     * gives no address for the key.
     */
    public boolean downloadFile(DownloadOSSFileParameter parameter) {
        if (parameter == null || TextUtils.isEmpty(parameter.getKey()) || !online()) {
            return false;
        }
        String key = parameter.getKey();
        String url = key;
        if (!key.contains("://")) {
            StateResult<String> address = EcuDataService.getFileUrl(key);
            if (address == null || address.code != 0 || TextUtils.isEmpty(address.data)) {
                return false;
            }
            url = address.data;
            key = key.startsWith("/") ? key : "/" + key;
        }
        DownloadParameter download = new DownloadParameter();
        download.setUrls(new String[]{url});
        download.setServiceName("EcuData");
        download.setShowProgress(parameter.isShowProgress());
        download.setTargetDir(EcuDataUtils.createSavePath(key));
        worker.execute(() -> HTTPDownloader.newInstance(download, (downloader, notification) -> {
            for (IApplicationContextCallback listener : listeners()) {
                listener.onECUDataFileDownloadStateChanged(downloader, notification);
            }
        }).download());
        return true;
    }

    /** Lists the backups folder (type: the folder; empty: the backups root) for the page. */
    public void getEcuDataLocalBackups(String type, String keyword, boolean lowerLevel) {
        StateResult<EcuDataLocalModel> result = new StateResult<>();
        result.data = EcuDataUtils.listLocalBackups(type, keyword, lowerLevel);
        for (IApplicationContextCallback listener : listeners()) {
            listener.onECUDataLocalBackupsCompleted(result);
        }
    }

    public boolean delEcuDataLocalBackups(String path) {
        return !TextUtils.isEmpty(path) && EcuDataUtils.delLocalBackups(path);
    }

    /**
     * Uploads a local file to the cloud's object storage (by default into the device's backups
     * folder there) and reports the stored key as data; code 20002 when the upload failed, 1 when
     * the file does not exist.
     */
    public void UpdataEcuDataLocalFile(UploadFileParmeter.ReqUploadFileParmeter parameter) {
        worker.execute(() -> {
            StateResult<String> result = new StateResult<>();
            File file = new File(parameter.filePath == null ? "" : parameter.filePath);
            if (!file.isFile()) {
                result.code = 1;
                result.msg = "no such file";
            } else {
                String key = !TextUtils.isEmpty(parameter.key) ? parameter.key
                        : "ECUData/Backups/" + DeviceCompat.getSerialNo(kernel().getContext()) + "/" + file.getName();
                result.data = online() ? FileEntryBackupsHelper.backupFileEntry2OSS(key, file.getPath()) : null;
                result.code = TextUtils.isEmpty(result.data) ? 20002 : 0;
            }
            for (IApplicationContextCallback listener : listeners()) {
                listener.onECUDataUpdateNotificationCompleted(result);
            }
        });
    }

    /** The user centre's download list (the service's JSON text); "" when not reachable. */
    public String getUIControlInfo() {
        return EcuDataService.getUIControlInfo();
    }

    /** The vehicle table of the brand's model (the service's JSON text); "" when not reachable. */
    public String getPlanModel(String language, String designLeiXingid, String leiXingid) {
        return EcuDataService.getPlanModel(language, designLeiXingid, leiXingid);
    }

    /** Signs in to the repair-data account (the service's JSON text); "" when not reachable. */
    public String login(String accountNumber, String accountPassword, String serialNo) {
        return EcuDataService.login(accountNumber, accountPassword, serialNo);
    }
}
