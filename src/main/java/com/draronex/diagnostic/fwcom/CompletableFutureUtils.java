/*
 * Runs tasks on one shared pool. runAsync and supplyAsync wrap CompletableFuture from API N on and
 * return null below it, while execute submits straight to the pool at any API level.
 */
package com.draronex.diagnostic.fwcom;

import android.os.Build;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class CompletableFutureUtils {
    /**
     * Keeps 12 core threads and at most 20, and lets extra threads idle for 5000 microseconds (5
     * ms). Threads beyond 12 start only once the 300-slot queue is full. When the queue is full
     * and all 20 threads are busy, CallerRunsPolicy runs the task on the calling thread.
     */
    public static ThreadPoolExecutor EVENTEXECUTORS = new ThreadPoolExecutor(12, 20, 5000, TimeUnit.MICROSECONDS, new LinkedBlockingQueue<>(300), new ThreadPoolExecutor.CallerRunsPolicy());

    public static CompletableFuture<Void> runAsync(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return CompletableFuture.runAsync(runnable, EVENTEXECUTORS);
        } else {
            // Below API N the task never runs and callers get null, so they must check for it.
            return null;
        }
    }

    public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return CompletableFuture.supplyAsync(supplier, EVENTEXECUTORS);
        } else {
            return null;
        }
    }

    public static void execute(Runnable runnable) {
        EVENTEXECUTORS.execute(runnable);
    }
}
