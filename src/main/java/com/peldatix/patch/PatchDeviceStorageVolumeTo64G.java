/*
 * Writes two system settings at the WhenCreating moment on H6-series devices whose serial lies in
 * a fixed range. Serial H6-007744 gets the 32G values, and every other serial in the range gets
 * the 64G values. Devices outside the range, or with an empty or N/A serial, are left unchanged.
 */
package com.peldatix.patch;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.DeviceCompat;

public class PatchDeviceStorageVolumeTo64G implements IPatch {
    @Override
    public PatchOpportunities getOpportunity() {
        return PatchOpportunities.WhenCreating;
    }

    @Override
    public void doPatch(Context context, ApplicationContext applicationContext) {
        if (DeviceCompat.getDeviceSerials(context) != DeviceCompat.DeviceSerials.H6Serials) {
            return;
        }

        String serialNo = DeviceCompat.getSerialNo(context);
        if (TextUtils.isEmpty(serialNo) || "N/A".equals(serialNo)) {
            return;
        }

        // The comparison is lexicographic: H6-007700 lies inside the range, while H6-010000 lies
        // above it because its fifth character '1' sorts after '0'.
        if (serialNo.compareTo("H6-007670") >= 0 && serialNo.compareTo("H6-008295") <= 0) {
            if (serialNo.equals("H6-007744")) {
                Settings.System.putString(context.getContentResolver(), "draronex_characters", "S+,6C,E1");
                Settings.System.putString(context.getContentResolver(), "draronex_romsize", "32G");
                return;
            }

            Settings.System.putString(context.getContentResolver(), "draronex_characters", "S+,6C,E2");
            Settings.System.putString(context.getContentResolver(), "draronex_romsize", "64G");
        }
    }
}
