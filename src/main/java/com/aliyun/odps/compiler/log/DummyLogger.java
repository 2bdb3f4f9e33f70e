package com.aliyun.odps.compiler.log;

/**
 * Discards all log items.
 */
public final class DummyLogger implements Logger {
  @Override
  public void log(LogItem logItem) {
    // We ignore the call here.
  }

  @Override
  public void log(LogItemGroup logItems) {

  }
}
