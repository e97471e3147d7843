package com.drarilor.usbserial.util;

/** Monotonic time base helper (Android monotonic). */
public final class MonotonicClock {
    private static final long NS_PER_MS = 1_000_000L;

    private MonotonicClock() {}

    /**
     * Milliseconds from nanoTime. Only differences between calls mean anything, and they are
     * unaffected by wall-clock changes.
     */
    public static long millis() {
        return System.nanoTime() / NS_PER_MS;
    }
}
