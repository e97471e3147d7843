package com.peldatix.selftest;

import android.content.Context;

import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.ralmezo.platform.MyExport;

/**
 * Runs the device self test items on the VCI (1 communication, 2 supply voltage, 3 CAN lines, 4
 * K-line) one after another and reports each result to its notify; with no VCI every item fails.
 */
public class SelfTester {
    /** How long the test waits for a VCI to be detected. */
    private static final long VCI_WAIT_MS = 5000;

    private final ISelfTestNotify notify;
    private volatile int remaining;
    private Thread test;

    public SelfTester(Context context, ISelfTestNotify notify) {
        this.notify = notify;
    }

    public synchronized void start(final int[] itemIds, String arguments) {
        if (getState() || itemIds == null || itemIds.length == 0) {
            return;
        }
        remaining = itemIds.length;
        test = new Thread(new Runnable() {
            @Override
            public void run() {
                VCIChannelImpl channel = ApplicationContext.getApplicationContext().getLegacyVCIDetector().selectChannel(VCI_WAIT_MS);
                for (int itemId : itemIds) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    boolean passed = channel != null && MyExport.shareSelfTest(itemId);
                    remaining--;
                    notify.onSelfTestItemResult(passed ? "PASS" : "FAIL", itemId, passed);
                }
            }
        }, "self-test");
        test.start();
    }

    /** Ends the test; the items not yet tested are not reported. */
    public synchronized void stop() {
        if (test != null) {
            test.interrupt();
            test = null;
        }
        remaining = 0;
    }

    /**
     * True while items are still being tested.
     */
    public boolean getState() {
        return remaining > 0;
    }
}
