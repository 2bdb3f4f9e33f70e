/*
 * A hand-written Future whose state (done, cancelled, result, exception) is guarded by the
 * object's own monitor. completed, failed and cancel race to set done. The first one wins and the
 * others have no effect, with cancel then returning false. Waiters block in wait() until
 * notifyAll, and getResult turns the final state into a value or an exception.
 */
package com.aliyun.openservices.ots.model;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.OTSException;
import com.aliyun.openservices.ots.internal.OTSTraceLogger;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The future that the operations complete. It completes once; the callback, when given, is told
 * after the waiting threads are released.
 */
public class OTSBasicFuture<V> implements OTSFuture<V> {

    private final OTSFutureCallback<V> callback;
    private final OTSTraceLogger traceLogger;

    private boolean done = false;
    private boolean cancelled = false;
    private V result;
    private Exception exception;

    public OTSBasicFuture(OTSFutureCallback<V> callback, OTSTraceLogger traceLogger) {
        this.callback = callback;
        this.traceLogger = traceLogger;
    }

    public OTSTraceLogger getTraceLogger() {
        return traceLogger;
    }

    public void completed(V result) {
        synchronized (this) {
            if (done) {
                return;
            }
            this.result = result;
            this.done = true;
            notifyAll();
        }
        // The callback runs after the lock is released, so a slow callback never blocks isDone or
        // get on other threads. cancel does not invoke it.
        if (callback != null) {
            callback.completed(result);
        }
    }

    public void failed(Exception exception) {
        synchronized (this) {
            if (done) {
                return;
            }
            this.exception = exception;
            this.done = true;
            notifyAll();
        }
        if (callback != null) {
            callback.failed(exception);
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done) {
            return false;
        }
        done = true;
        cancelled = true;
        notifyAll();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        // The loop guards against spurious wakeups.
        while (!done) {
            wait();
        }
        return getResult();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Example: a 2-second timeout sets a deadline 2e9 ns ahead. If the thread wakes after 0.5
        // s and the future is not done, it waits the remaining 1.5e9 ns. A zero or negative
        // timeout throws at once unless the future is already done.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return getResult();
    }

    private V getResult() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException();
        }
        // OTSException and ClientException are rethrown as they are, and any other failure is
        // wrapped in ExecutionException.
        if (exception instanceof OTSException) {
            throw (OTSException) exception;
        }
        if (exception instanceof ClientException) {
            throw (ClientException) exception;
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }
}
