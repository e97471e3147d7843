package com.draronex.dcloud.models;

import java.io.Serializable;

public class UploadFileParmeter implements Serializable {
    /**
     * An ECU data file upload request, as the page sends it.
     */
    public static class ReqUploadFileParmeter implements Serializable {
    }
}
