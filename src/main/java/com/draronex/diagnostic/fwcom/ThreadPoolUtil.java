/*
 * Runs background tasks on one shared cached pool whose threads are named with a rising counter
 * ("ThreadPoolUtil-1", "-2", …) and marked daemon.
 */
package com.draronex.diagnostic.fwcom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A shared pool of daemon threads for background work.
 */
public final class ThreadPoolUtil {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ThreadPoolUtil-" + COUNT.incrementAndGet());
            // Daemon threads do not hold the JVM open at exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPoolUtil() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
