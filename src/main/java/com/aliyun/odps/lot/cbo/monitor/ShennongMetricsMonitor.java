/*
 * On report, pushes each counter through ShenNongCounterJni.constSetCounter and then clears them,
 * so the next report sends only newer values; close just reports.
 */
package com.aliyun.odps.lot.cbo.monitor;

import java.io.IOException;
import java.util.Map;

public class ShennongMetricsMonitor  extends MetricsMonitorBase {
    @Override
    public void report() throws IOException {
        for (Map.Entry<String, Long> e : metrics.entrySet()) {
            ShenNongCounterJni.constSetCounter(e.getKey(), e.getValue());
        }

        metrics.clear();
    }

    @Override
    public void close() throws IOException {
        report();
    }
}
