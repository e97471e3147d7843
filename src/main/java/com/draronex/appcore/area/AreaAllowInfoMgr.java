package com.draronex.appcore.area;

import com.draronex.dcloud.models.AreaAllowInfoServiceResult;

/** What the user's area is allowed to use, and how often. */
public class AreaAllowInfoMgr {

    public AreaAllowInfoServiceResult.AllowInfo getAreaAllowInfo() {
        throw new UnsupportedOperationException();
    }

    public void increamAllowInfoTimesIfNessecary() {
        throw new UnsupportedOperationException();
    }
}
