package com.draronex.appcore.database;

/**
 * A row of the diag_report table (the master record of a diagnostic report); the fields carry
 * the column names, the key is reportId (report_id). time is in milliseconds, duration in seconds.
 */
public class DiagnosticReportModel {
    public int reportId;
    public String rep_guid;
    public String category;
    public String vehicle;
    public String packagename;
    public long time;
    public long duration;
    public boolean sawn;
    public boolean synced;
    public boolean thirdsynced;
    public String state;
    public byte[] content;
    public String trace_file;
    public String att_file1;
    public String att_file2;
    public String att_file3;
    public String remarks;
    public String pack_id;
    public String pack_ver;
    public String app_ver;
    public String ui_ver;
    public String model;
    public String bill_order;
    public String cust_name;
    public String cust_email;
    public String cust_tel;
    public String cust_addr;
    public long vehSysId;
    public String diag_path;
}
