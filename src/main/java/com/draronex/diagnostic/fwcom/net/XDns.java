package com.draronex.diagnostic.fwcom.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

/**
 * The system resolver with a time limit, so an unreachable DNS server fails a request within
 * the request's own timeout.
 */
public class XDns implements Dns {
    private static final ExecutorService RESOLVER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "XDns");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final long timeoutSeconds;

    public XDns(long timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        Future<List<InetAddress>> future = RESOLVER.submit(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            }
        });
        try {
            return future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw new UnknownHostException("interrupted while resolving " + hostname);
        } catch (Exception e) {
            future.cancel(true);
            UnknownHostException unknownHost = new UnknownHostException("cannot resolve " + hostname + " in "
                    + timeoutSeconds + " s");
            unknownHost.initCause(e);
            throw unknownHost;
        }
    }
}
