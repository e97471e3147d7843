/*
 * Request body for reporting a switch of CDN source from one value to another.
 */
package com.draronex.dcloud.parameter;

import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceInfo;

public class ReportSwitchCDNActionParameter extends BaseParameter {
    public String From;
    /**
     * Field initializers run for each new instance, so the serial number and Time reflect the
     * moment the object is built, and Func starts at 0.
     */
    public String ProductSN = DeviceInfo.getSerialNumber(ContextHolder.getContext());
    public String Remark;
    public long Time = System.currentTimeMillis();
    public String To;
    public int Func = 0;

    public ReportSwitchCDNActionParameter() {
    }


}
