package com.peldatix.selftest;

import android.content.Context;

/**
 * Runs the device self test items and reports each result to its notify.
 */
public class SelfTester {
    private final Context context;
    private final ISelfTestNotify notify;

    public SelfTester(Context context, ISelfTestNotify notify) {
        this.context = context;
        this.notify = notify;
    }

    public void start(int[] itemIds, String arguments) {
        throw new UnsupportedOperationException();
    }

    public void stop() {
        throw new UnsupportedOperationException();
    }

    /**
     * True while items are still being tested.
     */
    public boolean getState() {
        throw new UnsupportedOperationException();
    }
}
