/*
 * Request parameter that identifies this device and the channel to check. All fields are filled
 * when the object is built, using device data read through DeviceCompat with the application
 * context.
 */
package com.draronex.dcloud.parameter;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.dcloud.models.BaseParameter;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.DeviceCompat;

public class UsedChannelBizParameter extends BaseParameter {
    public UsedChannelBizParameter() {
        this("");
    }

    public UsedChannelBizParameter(String channelName) {
        // Wild devices send their device ID as HwId, and every other device type sends the hwid
        // parameter instead.
        if (DeviceCompat.getDeviceType(ContextHolder.getContext()) == DeviceCompat.DeviceType.Wild) {
            this.HwId = DeviceCompat.getDeviceID(ContextHolder.getContext());
        } else {
            this.HwId = DeviceCompat.getHwidParameter();
        }
        // A null or empty argument, as passed by the no-argument constructor, falls back to the
        // name of the device's current channel info.
        this.ChannelName = TextUtils.isEmpty(channelName) ? DeviceCompat.getChannelInfo().name : channelName;
    }

    public String HwId;
    public String SerialNo = DeviceCompat.getSerialNo(ContextHolder.getContext());
    /**
     * Written and read under the JSON name CountryCode, not the field name.
     */
    @JSONField(name = "CountryCode")
    public String ChannelName;
}
