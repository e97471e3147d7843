package com.draronex.appcore.app;

import android.app.Activity;
import android.view.WindowManager;

import com.draronex.diagnostic.fwcom.ActivityManager;

/** The device as the app sees it (keeping the screen awake). */
public class ApplicationDevice {

    /**
     * Keeps the screen of the current activity on (so the device does not sleep) or lets it go.
     */
    public void isStayUp(boolean stayUp) {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (stayUp) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
