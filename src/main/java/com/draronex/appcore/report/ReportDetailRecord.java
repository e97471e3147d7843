package com.draronex.appcore.report;

import com.draronex.appcore.database.DiagnosticReportModel;

/**
 * A report as the page sees it: the diag_report row (master) and its unpacked content (detail).
 */
public class ReportDetailRecord {
    public DiagnosticReportModel master;
    public DiagnosticReportDetail detail;
}
