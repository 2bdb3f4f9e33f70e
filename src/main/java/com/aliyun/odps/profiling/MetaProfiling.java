/*
 * Times a metadata operation and adds its latency to a process metrics monitor. Each factory
 * builds an instance whose callback, handed to the superclass, takes a start and an end time and
 * computes their difference. The jni, meta and pangu factories add that latency under the type's
 * own name, count one call under the name plus "_COUNT", and then add the same pair to their
 * category and to the overall totals. split adds only split latency and total latency, with no
 * counts. The monitor is looked up when the callback runs, not when the instance is built.
 */
package com.aliyun.odps.profiling;

import com.aliyun.odps.PerformanceDuration;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.lot.cbo.monitor.MonitorFactory;

import java.util.function.BiConsumer;

import org.apache.commons.logging.Log;

public class MetaProfiling extends PerformanceDuration {
    /**
     * Appended to a type name so its call count gets its own key beside that type's summed
     * latency.
     */
    private static final String COUNT_SUFFIX = "_COUNT";

    /**
     * Private, so instances come only from the factories below, each of which supplies its own
     * recording callback.
     */
    private MetaProfiling(String name, Log log, BiConsumer<Long, Long> closeFunc) {
        super(name, log, closeFunc);
    }

    public static MetaProfiling jni(MetaMetrics type, Log log) {
        String name = type.name();
        return new MetaProfiling(name, log, (startTime, endTime) -> {
            // Units are whatever the superclass passes; for example, a start of 100 and an end of
            // 130 add 30 to the latency keys and 1 to each count key.
            long latency = endTime - startTime;
            MetricsMonitor monitor = MonitorFactory.getMetricsMonitor();
            monitor.increment(name, latency);
            monitor.increment(name + COUNT_SUFFIX, 1L);
            monitor.increment(MetaMetrics.JNI_COUNT.name(), 1L);
            monitor.increment(MetaMetrics.JNI_LATENCY.name(), latency);
            monitor.increment(MetaMetrics.TOTAL_COUNT.name(), 1L);
            monitor.increment(MetaMetrics.TOTAL_LATENCY.name(), latency);
        });
    }

    public static MetaProfiling meta(MetaMetrics type, Log log) {
        String name = type.name();
        return new MetaProfiling(name, log, (startTime, endTime) -> {
            long latency = endTime - startTime;
            MetricsMonitor monitor = MonitorFactory.getMetricsMonitor();
            monitor.increment(name, latency);
            monitor.increment(name + COUNT_SUFFIX, 1L);
            monitor.increment(MetaMetrics.META_COUNT.name(), 1L);
            monitor.increment(MetaMetrics.META_LATENCY.name(), latency);
            monitor.increment(MetaMetrics.TOTAL_COUNT.name(), 1L);
            monitor.increment(MetaMetrics.TOTAL_LATENCY.name(), latency);
        });
    }

    public static MetaProfiling pangu(MetaMetrics type, Log log) {
        String name = type.name();
        return new MetaProfiling(name, log, (startTime, endTime) -> {
            long latency = endTime - startTime;
            MetricsMonitor monitor = MonitorFactory.getMetricsMonitor();
            monitor.increment(name, latency);
            monitor.increment(name + COUNT_SUFFIX, 1L);
            monitor.increment(MetaMetrics.PANGU_COUNT.name(), 1L);
            monitor.increment(MetaMetrics.PANGU_LATENCY.name(), latency);
            monitor.increment(MetaMetrics.TOTAL_COUNT.name(), 1L);
            monitor.increment(MetaMetrics.TOTAL_LATENCY.name(), latency);
        });
    }

    /**
     * Uses the fixed name "Splitting" and raises no count, so TOTAL_LATENCY can grow here while
     * TOTAL_COUNT does not.
     */
    public static MetaProfiling split(Log log) {
        return new MetaProfiling("Splitting", log, (startTime, endTime) -> {
            long latency = endTime - startTime;
            MetricsMonitor monitor = MonitorFactory.getMetricsMonitor();
            monitor.increment(MetaMetrics.SPLIT_LATENCY.name(), latency);
            monitor.increment(MetaMetrics.TOTAL_LATENCY.name(), latency);
        });
    }
}
