package com.draronex.appcore.ecudata;

import com.draronex.dcloud.models.ListFileParameter;
import com.draronex.dcloud.models.ListQCFileParameter;
import com.draronex.dcloud.models.UploadFileParmeter;
import com.draronex.dcloud.models.UserScoreParameter;

/**
 * ECU data files: the cloud's list, scores, downloads and uploads, the local backups, and the
 * repair-data account of the user centre.
 */
public class EcuDataManager {

    public boolean listFile(ListFileParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public boolean listFile(ListQCFileParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public boolean scoreFile(UserScoreParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public boolean downloadFile(DownloadOSSFileParameter parameter) {
        throw new UnsupportedOperationException();
    }

    public void getEcuDataLocalBackups(String type, String keyword, boolean lowerLevel) {
        throw new UnsupportedOperationException();
    }

    public boolean delEcuDataLocalBackups(String path) {
        throw new UnsupportedOperationException();
    }

    public void UpdataEcuDataLocalFile(UploadFileParmeter.ReqUploadFileParmeter parameter) {
        throw new UnsupportedOperationException();
    }

    public String getUIControlInfo() {
        throw new UnsupportedOperationException();
    }

    public String getPlanModel(String language, String designLeiXingid, String leiXingid) {
        throw new UnsupportedOperationException();
    }

    public String login(String accountNumber, String accountPassword, String serialNo) {
        throw new UnsupportedOperationException();
    }
}
