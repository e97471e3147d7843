package com.draronex.diagnostic.fwcom;

/**
 * The reading end of a queue.
 */
public interface AdvanceQueueReader<T> {
    /**
     * Takes the head, waiting up to the given seconds for one; null on timeout.
     */
    T read(int timeoutSeconds) throws InterruptedException;
}
