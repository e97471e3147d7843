/*
 * Server reply telling whether the device should move to another channel, and which one.
 */
package com.draronex.dcloud.result;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.draronex.dcloud.models.PadCloudWebServiceResult;

public class CheckUsedChannelResult extends PadCloudWebServiceResult {
    /**
     * A change counts only when the flag is set and a target name is present, so NeedChange true
     * with a null target gives false.
     */
    public boolean isNeedChange() {
        return NeedChange && !TextUtils.isEmpty(getTargetChannelName());
    }

    public String getTargetChannelName() {
        return TextUtils.isEmpty(TargetChannelName) ? "" : TargetChannelName;
    }

    public boolean NeedChange;
    /**
     * Filled from the JSON name ToCountryCode; read it through getTargetChannelName, which turns
     * null into an empty string.
     */
    @JSONField(name = "ToCountryCode")
    public String TargetChannelName;
}
