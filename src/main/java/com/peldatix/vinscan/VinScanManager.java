package com.peldatix.vinscan;

import android.content.Context;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.ralmezo.platform.MyExport;

/**
 * Scans the vehicle for its VIN and reports the begin and the result to its notify: the VIN the
 * vehicle reports through the VCI, or "" when there is no VCI or no VIN. One scan at a time.
 */
public class VinScanManager {
    /** How long a scan waits for a VCI to be detected. */
    private static final long VCI_WAIT_MS = 5000;

    private final IVinScanNotify notify;
    private Thread scan;

    public VinScanManager(Context context, String culture, IVinScanNotify notify) {
        this.notify = notify;
    }

    public synchronized void start(String arguments) {
        if (scan != null && scan.isAlive()) {
            return;
        }
        scan = new Thread(new Runnable() {
            @Override
            public void run() {
                notify.onVinScanBegin();
                VCIChannelImpl channel = ApplicationContext.getApplicationContext().getLegacyVCIDetector().selectChannel(VCI_WAIT_MS);
                String vin = channel == null ? null : MyExport.shareReadVin();
                if (!Thread.currentThread().isInterrupted()) {
                    notify.onVinScanEnd(vin == null ? "" : vin);
                }
            }
        }, "vin-scan");
        scan.start();
    }

    /** Ends the scan without a result. */
    public synchronized void stop() {
        if (scan != null) {
            scan.interrupt();
            scan = null;
        }
    }
}
