package com.draronex.diagnostic.fwcom;

import android.util.Log;

/**
 * A start/stop machine: start() runs onStart() once and stop() runs onStop() once per start.
 * isRunning() is already true while onStart() runs, so work it schedules sees a running machine.
 */
public abstract class MachineBase {
    private static final String TAG = "MachineBase";
    private volatile boolean running;

    /**
     * Returns true when the machine runs after the call. A failing onStart() is logged, leaves
     * the machine stopped and gives false.
     */
    public synchronized boolean start() {
        if (running) {
            return true;
        }
        running = true;
        try {
            onStart();
            return true;
        } catch (Exception e) {
            running = false;
            Log.e(TAG, getClass().getSimpleName() + " start failed: " + e.getMessage());
            return false;
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        onStop();
    }

    public boolean isRunning() {
        return running;
    }

    protected abstract void onStart() throws Exception;

    protected abstract void onStop();
}
