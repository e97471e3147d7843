package com.draronex.appcore.report;

import com.draronex.appcore.database.DiagnosticReportModel;
import com.draronex.appcore.database.SearchResult;

/**
 * The diagnostic reports kept in the diag_report table of main.db, and the auto-scan report of
 * the running diagnosis.
 */
public class ReportManager {

    public SearchResult<DiagnosticReportModel> getReportsSummary(String keyword, int pageIndex, int pageSize,
                                                                 boolean withContent) {
        throw new UnsupportedOperationException();
    }

    public ReportDetailRecord getReportDetail(int reportId, boolean withContent) {
        throw new UnsupportedOperationException();
    }

    public ReportDetailRecord getAutoScanTempData() {
        throw new UnsupportedOperationException();
    }

    public void saveReportTempData(DiagnosticReportModel model) {
        throw new UnsupportedOperationException();
    }

    public int getReportIdByGuid(String guid) {
        throw new UnsupportedOperationException();
    }

    public ReportDataCollector getReportDataCollector() {
        throw new UnsupportedOperationException();
    }

    public boolean addAdditionInformation(int reportId, String remarks, byte[] content) {
        throw new UnsupportedOperationException();
    }

    public boolean addAdditionInformation(int reportId, String billOrder, String custName, String custEmail,
                                          String custTel, String custAddr, String attFile1, String attFile2,
                                          String attFile3, String remarks) {
        throw new UnsupportedOperationException();
    }

    /** Whether the running diagnosis's auto-scan report has been saved. */
    private volatile boolean autoScanReportSaved;

    public void setAutoScanReportSaved(boolean saved) {
        autoScanReportSaved = saved;
    }

    public boolean removeReportDeep(int reportId) {
        throw new UnsupportedOperationException();
    }

    public boolean deleteAllReports() {
        throw new UnsupportedOperationException();
    }
}
