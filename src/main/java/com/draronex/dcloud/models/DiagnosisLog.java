/*
 * Plain record of one operating log: public text fields for its details, plus two private flags
 * reached only through their accessors.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * One operating record (e.g. an ImmoKey operation) kept on the device and uploaded to the cloud.
 */
public class DiagnosisLog implements Serializable {
    public String rep_guid;
    public String category;
    public String time;
    public String vin;
    public String model;
    public String sno;
    public String state;
    public String remarks;
    public String diag_path;
    public String pack_id;
    public String pack_ver;
    public String packagename;
    public String app_ver;
    public String ui_ver;

    /**
     * False until setUpload is called, as Java defaults boolean fields.
     */
    private boolean upload;
    /**
     * Likewise false until setDel is called; nothing here ties it to upload.
     */
    private boolean del;

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
