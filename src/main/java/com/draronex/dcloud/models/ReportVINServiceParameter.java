package com.draronex.dcloud.models;

/**
 * A VIN report from the page (the VIN the user entered or scanned); the session fields are filled
 * in before upload.
 */
public class ReportVINServiceParameter extends PadCloudWebServiceParameter {
    public String VIN;
}
