/*
 * Collects timestamped events for one request across all its attempts and logs them once, when the
 * request ends. printLog warns when the total time exceeds the threshold and otherwise writes them
 * at debug level. Both methods are synchronized, because the send-completion callback and the
 * retry pool both add events.
 */
package com.aliyun.openservices.ots.internal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录一个请求经过的事件及其时刻；请求的总耗时超过阈值（毫秒）时打印这些事件
 */
public class OTSTraceLogger {

    private static final Logger LOG = LoggerFactory.getLogger(OTSTraceLogger.class);

    private final String traceId;
    private final int timeThreshold;
    /**
     * Set once when the logger is created, so retry pauses count toward the total that is checked
     * against the threshold.
     */
    private final long startTime = System.currentTimeMillis();
    private final List<String> events = new ArrayList<String>();

    public OTSTraceLogger(String traceId, int timeThreshold) {
        this.traceId = traceId;
        this.timeThreshold = timeThreshold;
    }

    public String getTraceId() {
        return traceId;
    }

    public synchronized void addEventTrace(String event) {
        // Each event is prefixed with the time elapsed since creation; for example, an event 1500
        // ms in is stored as "1500ms Completed".
        events.add((System.currentTimeMillis() - startTime) + "ms " + event);
    }

    public synchronized void printLog() {
        long total = System.currentTimeMillis() - startTime;
        // The comparison is strict: with a threshold of 1000, a total of exactly 1000 ms is logged
        // only at debug level.
        if (total > timeThreshold) {
            LOG.warn("TraceId: " + traceId + " took " + total + "ms: " + events);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("TraceId: " + traceId + ": " + events);
        }
    }
}
