package com.draronex.diagnostic.fwcom;

/**
 * A process-wide monitor that one side waits on and another releases.
 */
public final class ThreadWaitUtils {
    private static final ThreadWaitUtils INSTANCE = new ThreadWaitUtils();

    private ThreadWaitUtils() {
    }

    public static ThreadWaitUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Releases every thread waiting on this monitor.
     */
    public synchronized void Notify() {
        notifyAll();
    }
}
