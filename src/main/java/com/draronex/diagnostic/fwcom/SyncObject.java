package com.draronex.diagnostic.fwcom;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with one condition and a user state: a waiter takes the lock with tryLock(), waits with
 * wait(int) (which releases the lock meanwhile) and reads the state; the other side stores the
 * state and calls signAll().
 */
public class SyncObject {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private volatile Object userState;
    private boolean signaled;

    public boolean tryLock() {
        return lock.tryLock();
    }

    /**
     * Does nothing when the calling thread does not hold the lock.
     */
    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * Waits up to the given milliseconds for signAll(); returns false on timeout. A signal given
     * before the wait began ends it at once. The caller should hold the lock (tryLock); it is
     * taken here otherwise.
     */
    public boolean wait(int timeoutMillis) throws InterruptedException {
        lock.lock();
        try {
            long nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
            while (!signaled) {
                if (nanos <= 0) {
                    return false;
                }
                nanos = condition.awaitNanos(nanos);
            }
            signaled = false;
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void signAll() {
        lock.lock();
        try {
            signaled = true;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public Object getUserState() {
        return userState;
    }

    public void setUserState(Object userState) {
        this.userState = userState;
    }
}
