package com.draronex.appcore.report;

import com.draronex.appcore.database.DiagnosticReportModel;

/**
 * Gathers what the running diagnosis reports about the vehicle and saves it as a report.
 */
public class ReportDataCollector {

    public void collectVehicleSystemId(long vehicleSystemId) {
        throw new UnsupportedOperationException();
    }

    public void collectDiagnosisPath(String diagnosisPath) {
        throw new UnsupportedOperationException();
    }

    public String saveAutoScanReport(DiagnosticReportModel model) {
        throw new UnsupportedOperationException();
    }
}
