// Stand-in for the compute-service SDK's duration logger (outside code): measures the time between
// construction and close, logs it and hands start/end times to an optional callback.
package com.aliyun.odps;

import java.util.function.BiConsumer;

import org.apache.commons.logging.Log;

public class PerformanceDuration implements AutoCloseable {

  private final String name;
  private final Log log;
  private final BiConsumer<Long, Long> onClose;
  private final long start;
  private boolean closed;

  public PerformanceDuration(String name, Log log) {
    this(name, log, null);
  }

  public PerformanceDuration(String name, Log log, BiConsumer<Long, Long> onClose) {
    this.name = name;
    this.log = log;
    this.onClose = onClose;
    this.start = System.currentTimeMillis();
  }

  public String getName() {
    return name;
  }

  @Override
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    long end = System.currentTimeMillis();
    if (log != null && log.isDebugEnabled()) {
      log.debug(name + " took " + (end - start) + " ms");
    }
    if (onClose != null) {
      onClose.accept(start, end);
    }
  }
}
