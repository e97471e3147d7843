package com.draronex.appcore.app;

/** The device as the app sees it (keeping the screen awake). */
public class ApplicationDevice {

    public void isStayUp(boolean stayUp) {
        throw new UnsupportedOperationException();
    }
}
