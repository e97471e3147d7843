package com.draronex.dcloud.models;

/**
 * A VIN report from the page; the session fields are filled in before upload.
 */
public class ReportVINServiceParameter extends PadCloudWebServiceParameter {
}
