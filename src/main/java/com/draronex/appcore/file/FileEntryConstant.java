package com.draronex.appcore.file;

/**
 * 文件资源常量
 */
public class FileEntryConstant {
    /** 文件类别：反馈 */
    public static final String FILE_CATEGORY_4_FEEDBACK = "Feedback";
    /** 文件类别：诊断(诊断日志) */
    public static final String FILE_CATEGORY_4_DIAG_LOG = "DIAGNOSE";
    /** 文件类别：CAN数据采集日志 */
    public static final String FILE_CATEGORY_4_CAN_DATA_COLL_LOG = "CANKA";
    /** 文件类别：钥匙采集 */
    public static final String FILE_CATEGORY_4_IMMO_DIAG_LOG = "ImmoKey";
    /** 文件类别：VIN扫描 */
    public static final String FILE_CATEGORY_4_VIN_SCAN_LOG = "VINSCAN";
    /** 文件类别：运行日志 */
    public static final String FILE_CATEGORY_4_APP_LOG = "AppLog";
}
