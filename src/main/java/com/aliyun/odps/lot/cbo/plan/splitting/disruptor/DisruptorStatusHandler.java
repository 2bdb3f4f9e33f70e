/*
 * Holds shared failure state for a set of Disruptors. The first exception reported by any handler
 * is kept as the cause, the failed flag is raised, and every registered Disruptor is halted.
 * Producers poll failed(), as DisruptorSplitter.produce does, and the owning code rethrows the
 * cause through checkException. Worker releases are counted only in debug mode.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.google.common.collect.Lists;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.dsl.Disruptor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisruptorStatusHandler implements ExceptionHandler {
    private static final Log LOG = LogFactory.getLog(DisruptorStatusHandler.class);

    /**
     * Only Disruptors registered through addDisruptor before a failure are halted by setCause.
     */
    private List<Disruptor> disruptors = Lists.newArrayList();
    private volatile RuntimeException cause;
    private AtomicBoolean failed = new AtomicBoolean(false);
    private AtomicInteger workers = new AtomicInteger(0);
    private final boolean debug;

    public DisruptorStatusHandler(boolean enableDebug) {
        debug = enableDebug;
    }

    public DisruptorStatusHandler() {
        this(false);
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void handleEventException(Throwable ex, long sequence, Object event) {
        LOG.error(ExceptionUtils.getStackTrace(ex));
        setCause(ex);
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Only the first cause is kept, but every call still sets the flag and halts again; a checked
     * exception is wrapped so that checkException can throw it without declaring it.
     */
    public void setCause(Throwable ex) {
        if (cause == null) {
            if (ex instanceof RuntimeException) {
                cause = (RuntimeException) ex;
            } else {
                cause = new RuntimeException(ex);
            }
        }
        failed.set(true);
        for (Disruptor disruptor: disruptors) {
            disruptor.halt();
        }
    }

    public boolean failed() {
        return failed.get();
    }

    /**
     * Start and shutdown exceptions are ignored: they set neither the cause nor the failed flag.
     */
    @Override
    public void handleOnStartException(Throwable ex) {
    }

    public void releaseWorker() {
        // Outside debug mode nothing is counted and getReleaseWorkers returns -1.
        if (debug) {
            int n = workers.incrementAndGet();
            LOG.info("Release " + String.valueOf(n) + ": " + ExceptionUtils.getFullStackTrace(new Throwable("Debug Exception.")));
        }
    }

    public int getReleaseWorkers() {
        if (debug) return workers.get();
        return -1;
    }

    @Override
    public void handleOnShutdownException(Throwable ex) {
    }

    /**
     * Throws the stored cause, if any, so a failure on a handler thread surfaces on the calling
     * thread.
     */
    public void checkException() {
        if (cause != null)
            throw cause;
    }

    public void addDisruptor(Disruptor disruptor) {
      disruptors.add(disruptor);
    }
}
