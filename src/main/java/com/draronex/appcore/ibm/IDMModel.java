package com.draronex.appcore.ibm;

/** The IDM link sent to the page as EVENT_IBM_BIND. */
public class IDMModel {

    public boolean isDisplayIcon;
    public String sid;
    public String headUrl;
    public String idm;
    public String packid;
    public String url;

    public String toUrl() {
        throw new UnsupportedOperationException();
    }

    public boolean toIconIsDisplay() {
        throw new UnsupportedOperationException();
    }
}
