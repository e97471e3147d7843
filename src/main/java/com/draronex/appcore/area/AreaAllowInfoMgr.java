package com.draronex.appcore.area;

import com.draronex.dcloud.models.AreaAllowInfoServiceResult;
import com.draronex.diagnostic.fwcom.SPUtils;

/** What the user's area is allowed to use, and how often. */
public class AreaAllowInfoMgr {

    public AreaAllowInfoServiceResult.AllowInfo getAreaAllowInfo() {
        throw new UnsupportedOperationException();
    }

    /** Counts one more diagnosis start against the area's allowance (kept in preferences). */
    public synchronized void increamAllowInfoTimesIfNessecary() {
        SPUtils preferences = SPUtils.getInstance("AreaAllowInfo");
        preferences.put("times", preferences.getInt("times", 0) + 1);
    }
}
