package com.draronex.diagnostic.fwcom;

/**
 * Runs onWork() once and then up to the given number of retries: a result is retried while
 * onRetryDedicate(result) says so, an exception while onError(exception) says so. When no attempt
 * gives an accepted result, work() returns onDefaultResult().
 */
public abstract class RetryWorker<T> {
    private final int retries;
    private volatile Exception exception;

    public RetryWorker(int retries) {
        this.retries = Math.max(0, retries);
    }

    public T work() {
        exception = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                T result = onWork();
                if (!onRetryDedicate(result)) {
                    return result;
                }
            } catch (Exception e) {
                exception = e;
                if (!onError(e)) {
                    break;
                }
            }
        }
        return onDefaultResult();
    }

    /**
     * The exception of the last failed attempt of the last work(), or null.
     */
    public Exception getException() {
        return exception;
    }

    protected abstract T onWork() throws Exception;

    protected abstract T onDefaultResult();

    /**
     * Returns true to retry after the exception.
     */
    protected abstract boolean onError(Exception processError);

    /**
     * Returns true to retry after this result.
     */
    protected abstract boolean onRetryDedicate(T result);
}
