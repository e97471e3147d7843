/*
 * Request body for reporting download logs: callers set CultureInfo and Ticket, add entries with
 * addDownloadLog, and toString builds the JSON. The log list is serialized with fastjson, turned
 * into bytes and encoded to text, so it travels as one string under DownloadRecord rather than as
 * a JSON array.
 */
package com.draronex.dcloud.parameter;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fwcom.servicedriver.download.DownloadLog;

import java.util.ArrayList;
import java.util.List;

import m1.ByteCodec;

import org.json.JSONObject;

import s1.TextCodec;

public class ReportDownloadLogsParameter extends BaseParameter {
    public String CultureInfo;
    public String Ticket;
    private List<DownloadLog> DownloadLogs;

    public List<DownloadLog> getDownloadLogs() {
        return DownloadLogs;
    }

    /**
     * The list is created on the first add, so getDownloadLogs returns null until a log has been
     * added.
     */
    public void addDownloadLog(DownloadLog downloadLog) {
        if (DownloadLogs == null) {
            DownloadLogs = new ArrayList<>();
        }
        DownloadLogs.add(downloadLog);
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        // If a put or the encoding throws, the trace is printed and the keys already added are
        // still returned.
        try {
            object.put("CultureInfo", CultureInfo);
            object.put("Ticket", Ticket);
            object.put("DownloadRecord", TextCodec.encode(ByteCodec.toBytes(JSON.toJSONString(DownloadLogs))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
