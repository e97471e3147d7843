package com.draronex.appcore.report;

import com.draronex.dcloud.models.DiagnosisLog;

/**
 * Sends to the cloud what diagnosis leaves behind: files, trace logs, operating records and VINs
 * the local database does not know.
 */
public class ReportDataUploader {

    public String uploading(String serialNo, String filePath, int retries) {
        throw new UnsupportedOperationException();
    }

    public void uploadUnmappedTraceLogs() {
        throw new UnsupportedOperationException();
    }

    public void registerUnknownVin(String vin) {
        throw new UnsupportedOperationException();
    }

    public boolean upLoadOperatingRecord(DiagnosisLog diagnosisLog, int retries) {
        throw new UnsupportedOperationException();
    }
}
