package com.draronex.appcore.database;

/**
 * A row of the diag_report table (the master record of a diagnostic report).
 */
public class DiagnosticReportModel {
    public int reportId;
    public String rep_guid;
    public byte[] content;
    public String att_file1;
    public String att_file2;
    public String att_file3;
    public String remarks;
    public String bill_order;
    public String cust_name;
    public String cust_email;
    public String cust_tel;
    public String cust_addr;
}
