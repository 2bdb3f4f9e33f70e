/*
 * Measures elapsed time under one fixed stopwatch key: start begins the timing, and logLatency
 * stops it and logs a DIAG item. The item holds the given key and the nanosecond result divided by
 * 1000, e.g. 2,500,000 ns logs 2500.
 */
package com.aliyun.odps.compiler.log;

import com.aliyun.odps.compiler.StopWatch;

public class PerformanceCounter {
  private StopWatch stopWatch;
  private static final String STOP_WATCH_KEY = "default";
  private Logger logger;

  public PerformanceCounter(Logger logger) {
    this.logger = logger;
    stopWatch = new StopWatch();
  }

  public void start() {
    stopWatch.start(STOP_WATCH_KEY);
  }

  public void logLatency(String key) {
    if (key == null) {
      // A null key is rejected before the watch is stopped.
      throw new NullPointerException("Logging key can't be null");
    }

    stopWatch.stop(STOP_WATCH_KEY);
    logger.log(new CompilerLogItem(LogLevel.DIAG,
        "PerformanceCounter", "Latency", key,
        stopWatch.getResultInNano(STOP_WATCH_KEY) / 1000));
  }
}
