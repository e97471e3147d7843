/*
 * Buffers the items of one client: producers call enqueue, and a consumer takes them oldest first
 * through the reader, waiting up to a timeout. The blocking queue lets threads enqueue, clear and
 * read without further locking.
 */
package com.draronex.diagnostic.fwcom;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An unbounded FIFO of one client (by id), written with enqueue() and read through getReader().
 */
public class ClientResourceQueue<T> {
    private final long clientId;
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();
    private final AdvanceQueueReader<T> reader = new AdvanceQueueReader<T>() {
        @Override
        public T read(int timeoutSeconds) throws InterruptedException {
            // Null means the timeout passed; a timeout of zero or less returns at once.
            return queue.poll(timeoutSeconds, TimeUnit.SECONDS);
        }
    };

    public ClientResourceQueue(long clientId) {
        this.clientId = clientId;
    }

    /**
     * Null items are ignored.
     */
    public void enqueue(T item) {
        // Skipping null keeps a null from read meaning only a timeout.
        if (item != null) {
            queue.offer(item);
        }
    }

    public void clear() {
        queue.clear();
    }

    public AdvanceQueueReader<T> getReader() {
        return reader;
    }

    @Override
    public String toString() {
        return "ClientResourceQueue{clientId=" + clientId + ", size=" + queue.size() + "}";
    }
}
