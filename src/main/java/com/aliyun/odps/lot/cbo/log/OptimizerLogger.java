/*
 * Optimizer code calls this with key/value pairs; it builds log items and hands them to the
 * wrapped Logger. The level methods go through logInternal, which drops an item equal to one
 * already logged. data, metrics, perf and splittingMetrics log on every call.
 */
package com.aliyun.odps.lot.cbo.log;

import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.google.common.collect.Sets;

import java.util.Set;

public class OptimizerLogger {
    private final Logger logger;
    /**
     * Items already logged, compared by their key-plus-message text; replaced by an empty set on
     * reaching MAX_LOGITEMS_COUNT.
     */
    private Set<OptimizerLogItem> logItems = Sets.newHashSet();
    // avoid too many distinct logItems occupying too much memory
    private final static int MAX_LOGITEMS_COUNT = 1000;
    public OptimizerLogger(Logger logger) {
        this.logger = logger;
    }

    private void logInternal(LogLevel logLevel, String key, String value) {
        OptimizerLogItem logItem = new OptimizerLogItem(logLevel, key, value);
        // A repeat is dropped silently only until the set is cleared; after the 1000th distinct
        // item, a repeat of an earlier one is logged again.
        if (!logItems.contains(logItem)) {
            logItems.add(logItem);
            if (logger != null) {
                logger.log(logItem);
            }
            if (logItems.size() >= MAX_LOGITEMS_COUNT) {
                logItems = Sets.newHashSet();
            }
        }
    }

    public void data(String key, String value) {
        logger.log(new OptimizerDataItem(key, value));
    }

    // semantic is similar to Slf4j
    public void fatal(String key, String value) {
        logInternal(LogLevel.FATAL, key, value);
    }

    public void error(String key, String value) {
        logInternal(LogLevel.ERROR, key, value);
    }

    public void warn(String key, String value) {
        logInternal(LogLevel.WARNING, key, value);
    }

    public void info(String key, String value) {
        logInternal(LogLevel.INFO, key, value);
    }

    public void debug(String key, String value) {
        // Debug maps to the DIAG level.
        logInternal(LogLevel.DIAG, key, value);
    }

    // for optimizer rules
    public void metrics(String key, String value) {
        logger.log(new OptimizerLogItem(null, LogLevel.DIAG, "OptimizerRule", "metrics", key, value));
    }

    public void perf(String key, Long latencyNanos) {
        // Converts nanoseconds to microseconds with integer division, so 1,999 ns is logged as 1.
        logger.log(new OptimizerLogItem(null, LogLevel.DIAG, "PerformanceCounter", "Latency", key, latencyNanos / 1000));
    }

    public void splittingMetrics(String key, String value) {
        logger.log(new OptimizerLogItem(null, LogLevel.DIAG, "SqlTask::Optimizer::", key, value));
    }

    public Logger getLogger() {
        return logger;
    }

}
