/*
 * Dispatches numbered UI requests to the activity, the Cordova plugin's activity and the PDF
 * printer, running each on the Looper thread the handler is bound to. Callers post a Message whose
 * what is one of the constants below. Printing and opening a link also need a data Bundle with the
 * keys read in handleMessage. The setters must inject the collaborators first, since most cases
 * skip silently while mainActivity or printAdapter is null; keepLive still follows the screen
 * requests whether or not an activity is attached.
 */
package com.peldatix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draronex.diagnostic.fwcom.AppUtils;

public class MainThreadHandler extends Handler {

    /**
     * Message codes run consecutively from PRINT_PDF = 0 up to GET_BATTERY_STATUS = 8, each one
     * more than the previous, so inserting a code shifts every later value; a what outside 0..8
     * reaches the default branch.
     */
    public static final int PRINT_PDF = 0x0;
    public static final int OPEN_URL = PRINT_PDF + 1;
    public static final int RESET_BACKGROUND = OPEN_URL + 1;
    public static final int FINISH_APP = RESET_BACKGROUND + 1;
    public static final int OPEN_ACTIVITY_GUIDE = FINISH_APP + 1;
    public static final int SCREEN_ON = OPEN_ACTIVITY_GUIDE + 1;
    public static final int SCREEN_OFF = SCREEN_ON + 1;
    public static final int PAUSE_BACKGROUND_ANIMATION = SCREEN_OFF + 1;
    public static final int GET_BATTERY_STATUS = PAUSE_BACKGROUND_ANIMATION + 1;

    private DiagnosticApplicationPlugin applicationPlugin;
    private MainActivity mainActivity;
    private PrintAdapter printAdapter;
    /**
     * Mirrors the last screen request: true after SCREEN_ON, false after SCREEN_OFF.
     */
    private boolean keepLive;

    public boolean isKeepLive() {
        return keepLive;
    }

    public void setKeepLive(boolean keepLive) {
        this.keepLive = keepLive;
    }

    public PrintAdapter getPrintAdapter() {
        return printAdapter;
    }

    public void setPrintAdapter(PrintAdapter printAdapter) {
        this.printAdapter = printAdapter;
    }

    public DiagnosticApplicationPlugin getApplicationPlugin() {
        return applicationPlugin;
    }

    public void setApplicationPlugin(DiagnosticApplicationPlugin applicationPlugin) {
        this.applicationPlugin = applicationPlugin;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PRINT_PDF:
                // Bundle keys are path, pages and printImg; a missing pages reads as 0 and a
                // missing printImg as false, which selects the WebView PDF route in PrintAdapter.
                if (printAdapter != null) {
                    Bundle bundle = msg.getData();
                    printAdapter.print(bundle.getString("path"), bundle.getInt("pages"), bundle.getBoolean("printImg"));
                }
                break;
            case OPEN_URL:
                Bundle bundle = msg.getData();
                // Needs the url and mimeType keys; the activity comes from the plugin's Cordova
                // interface rather than from mainActivity.
                AppUtils.openUri(bundle.getString("url"), bundle.getString("mimeType"), applicationPlugin.cordova.getActivity());
                break;
            case OPEN_ACTIVITY_GUIDE:
                AppUtils.openGuide(mainActivity);
                break;
            case RESET_BACKGROUND:
                if (mainActivity != null) {
                    mainActivity.resetBackground();
                }
                break;
            case FINISH_APP:
                if (mainActivity != null) {
                    mainActivity.forceFinish();
                }
                break;
            case SCREEN_ON:
                if (mainActivity != null) {
                    mainActivity.getWindow().getDecorView().setKeepScreenOn(true);
                }
                // Set even when no activity is attached, so isKeepLive reports the requested state
                // independently of the window flag.
                setKeepLive(true);
                break;
            case SCREEN_OFF:
                if (mainActivity != null) {
                    mainActivity.getWindow().getDecorView().setKeepScreenOn(false);
                }
                setKeepLive(false);
                break;
            case PAUSE_BACKGROUND_ANIMATION:
                if (mainActivity != null) {
                    mainActivity.pauseBackgroundAnimation();
                }
                break;
            case GET_BATTERY_STATUS:
                if (mainActivity != null) {
                    mainActivity.notifyBatteryStatusChanged();
                }
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
