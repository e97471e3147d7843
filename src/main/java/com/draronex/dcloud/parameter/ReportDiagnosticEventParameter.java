/*
 * Request body for reporting one diagnostic event; fastjson writes each annotated public field
 * under the name given in its JSONField annotation.
 */
package com.draronex.dcloud.parameter;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.dcloud.models.BaseParameter;

public class ReportDiagnosticEventParameter extends BaseParameter {
    @JSONField(name = "rep_guid")
    public String Guid;
    /**
     * This field has no annotation, so it is written under its own name, Version.
     */
    public int Version;
    @JSONField(name = "sno")
    public String SerialNo;
    @JSONField(name = "model")
    public String DeviceModel;
    @JSONField(name = "trace_file")
    public String EventPath;
    @JSONField(name = "timestamp")
    public long Timestamp;

    public ReportDiagnosticEventParameter() {
    }
}
