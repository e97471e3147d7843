/*
 * Record of one resource download, kept as a log entry for reporting. The constructor fills in
 * device and app details and the start time, other fields are set as the download runs, and copy
 * duplicates a record. JSONField annotations rename several fields in fastjson output, such as
 * ResType to Func and DownloadBegin to BeginTime.
 */
package com.draronex.diagnostic.fwcom.servicedriver.download;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.diagnostic.fwcom.AppInfo;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceInfo;
import com.draronex.diagnostic.fwcom.SystemProperties;

public class DownloadLog {
    public DownloadState downloadState;
    @JSONField(name = "Func")
    public int ResType;
    @JSONField(name = "CodeNo")
    public String ResCode;
    @JSONField(name = "ProductSN")
    public String SerialNo;
    @JSONField(name = "OS")
    public String OSType;
    public String OSVersion;
    public String AppVersion;

    public String FilePath;
    public long FileSize;

    public int ResultCode;
    @JSONField(name = "RrrMsg")
    public String ResultMsg;

    public String LastDownloadUrl;
    public String DownloadUrl;
    public long DownloadSize;
    public long DownloadIndex;
    @JSONField(name = "BeginTime")
    public long DownloadBegin;
    @JSONField(name = "EndTime")
    public long DownloadEnd;
    @JSONField(name = "AvgSpeed")
    public long DownloadSpeed;

    public String Guid;
    /**
     * Stays -1 until a result is assigned.
     */
    public int Result = -1;
    public int SyncState = 0;
    public boolean isPost = true;

    /**
     * Reads the device serial and app version through ContextHolder, so its context must be
     * available before any log is built.
     */
    public DownloadLog() {
        this.downloadState = DownloadState.DOWN_STATE_CREATE;
        this.OSVersion = SystemProperties.get("ro.product.version");
        this.OSType = "Android";
        this.SerialNo = DeviceInfo.getSerialNumber(ContextHolder.getContext());
        this.AppVersion = AppInfo.getVersionName(ContextHolder.getContext());
        this.downloadState = DownloadState.DOWN_STATE_CREATE;
        this.DownloadBegin = System.currentTimeMillis();
        // Joins the serial and the start time in milliseconds; for example, serial AB12 and time
        // 1000 give AB12-1000. Two logs built in the same millisecond on one device get the same
        // Guid.
        this.Guid = SerialNo + "-" + DownloadBegin;
    }

    /**
     * Starts from a new instance, so the constructor queries device info and the clock again
     * before those fields are overwritten with this record's values. isPost is not assigned here,
     * so the copy holds its default of true.
     */
    public DownloadLog copy() {
        DownloadLog downloadLog = new DownloadLog();
        downloadLog.Guid = Guid;
        downloadLog.ResType = ResType;
        downloadLog.ResCode = ResCode;
        downloadLog.SerialNo = SerialNo;
        downloadLog.OSType = OSType;
        downloadLog.OSVersion = OSVersion;
        downloadLog.AppVersion = AppVersion;
        downloadLog.FileSize = FileSize;
        downloadLog.FilePath = FilePath;
        downloadLog.Result = Result;
        downloadLog.ResultCode = ResultCode;
        downloadLog.ResultMsg = ResultMsg;
        downloadLog.DownloadUrl = DownloadUrl;
        downloadLog.DownloadSize = DownloadSize;
        downloadLog.DownloadIndex = DownloadIndex;
        downloadLog.DownloadBegin = DownloadBegin;
        downloadLog.DownloadEnd = DownloadEnd;
        downloadLog.DownloadSpeed = DownloadSpeed;
        downloadLog.SyncState = SyncState;
        downloadLog.downloadState = downloadState;
        downloadLog.LastDownloadUrl = LastDownloadUrl;
        return downloadLog;
    }

}
