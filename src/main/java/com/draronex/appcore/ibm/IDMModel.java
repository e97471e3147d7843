package com.draronex.appcore.ibm;

import android.net.Uri;
import android.text.TextUtils;

/** The IDM link sent to the page as EVENT_IBM_BIND. */
public class IDMModel {
    public boolean isDisplayIcon;
    public String sid;
    public String headUrl;
    public String idm;
    public String packid;
    public String url;

    /** The IBM page of this IDM: the head URL with the session, IDM and package as query. */
    public String toUrl() {
        if (TextUtils.isEmpty(headUrl)) {
            return null;
        }
        return Uri.parse(headUrl).buildUpon()
                .appendQueryParameter("sid", sid == null ? "" : sid)
                .appendQueryParameter("idm", idm == null ? "" : idm)
                .appendQueryParameter("packid", packid == null ? "" : packid)
                .build().toString();
    }

    /** The icon shows only when the page can be opened: a head URL, a session and an IDM. */
    public boolean toIconIsDisplay() {
        return !TextUtils.isEmpty(headUrl) && !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(idm);
    }
}
