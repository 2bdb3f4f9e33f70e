package com.aliyun.odps.compiler.log;

/**
 * Lower severity number means more severe, so FATAL is 1 and TRACE is 6.
 */
public enum LogLevel {
  // Priority of severity
  FATAL(1), // the log item result in crash
  ERROR(2), // the log item result in transaction void
  WARNING(3), // the log item may be possible danger
  INFO(4),
  DIAG(5), // the log gives a diagnose
  TRACE(6); // help to trace the inner works

  int severity; // the lower the more severe

  public int getSeverity() {
    return severity;
  }

  LogLevel(int severity) {
    this.severity = severity;
  }
}
