/*
 * Shows the action bar on each resume, but only on Normal-type devices that are not running
 * Android 10; every other case is left untouched.
 */
package com.peldatix.patch;

import android.content.Context;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.AppUtils;
import com.draronex.diagnostic.fwcom.DeviceCompat;
import com.draronex.diagnostic.fwcom.log.DeviceUtil;

public class PatchShowActionBar implements IPatch {
    @Override
    public PatchOpportunities getOpportunity() {
        return PatchOpportunities.WhenResume;
    }

    @Override
    public void doPatch(Context context, ApplicationContext applicationContext) {
        if (DeviceCompat.getDeviceType(context) == DeviceCompat.DeviceType.Normal) {
            if(!DeviceUtil.isAndroid10()) {
               AppUtils.showActionBar(context);
            }
        }
    }
}
