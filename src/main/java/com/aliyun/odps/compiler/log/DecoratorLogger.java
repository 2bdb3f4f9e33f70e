/*
 * Passes both log overloads unchanged to the wrapped logger; the null check runs only when
 * assertions are enabled.
 */
package com.aliyun.odps.compiler.log;

public class DecoratorLogger implements Logger {
  Logger logger;

  public DecoratorLogger(Logger logger) {
    assert logger != null;
    this.logger = logger;
  }

  @Override
  public void log(LogItem logItem) {
    logger.log(logItem);
  }

  @Override
  public void log(LogItemGroup logItems) {
    logger.log(logItems);
  }
}
