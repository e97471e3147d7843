package com.draronex.dcloud.models;

import java.io.Serializable;

public class UploadFileParmeter implements Serializable {
    /**
     * An ECU data file upload request, as the page sends it: the local file and the key to store
     * it under (empty: the device's backups folder).
     */
    public static class ReqUploadFileParmeter implements Serializable {
        public String filePath;
        public String key;
    }
}
