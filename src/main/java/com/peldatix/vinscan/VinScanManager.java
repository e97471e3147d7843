package com.peldatix.vinscan;

import android.content.Context;

/**
 * Scans the vehicle for its VIN and reports the begin and the result to its notify.
 */
public class VinScanManager {
    private final Context context;
    private final String culture;
    private final IVinScanNotify notify;

    public VinScanManager(Context context, String culture, IVinScanNotify notify) {
        this.context = context;
        this.culture = culture;
        this.notify = notify;
    }

    public void start(String arguments) {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }
}
