package com.draronex.appcore.vci;

/**
 * What the connected VCI says about itself, sent to the page as it is, with the version of the
 * firmware the app holds for it.
 */
public class VCIInformation {
    public boolean connected;
    public String serialNo;
    /** The VCI type as two hex digits, e.g. "0A". */
    public String type;
    public int version;
    public int bootVersion;
    public String model;
    /** The version of the firmware file the app holds for this type; 0 when it holds none. */
    public int firmwareVersion;
}
