/*
 * Plain mutable bean that AdasProfileStorage writes to and reads back from a JSON file through
 * fastjson, so its getter and setter names are the JSON keys; renaming one leaves that value in an
 * already saved file unread.
 */
package com.draronex.settings;

/**
 * The ADAS calibration kit's activation, as the cloud confirmed it.
 */
public class AdasProfile {
    private boolean activate;
    private String activateCode;
    private String serialNo;
    private String deviceSerialNo;
    /**
     * Kept as text exactly as stored; nothing here parses or checks its format.
     */
    private String datetime;

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public String getActivateCode() {
        return activateCode;
    }

    public void setActivateCode(String activateCode) {
        this.activateCode = activateCode;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
