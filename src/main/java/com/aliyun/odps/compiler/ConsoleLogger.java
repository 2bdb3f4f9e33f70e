/*
 * Forwards every log item and item group to a WriterLogger that writes errors to standard error
 * and normal output to standard output, then flushes both writers after each call so the text
 * appears at once.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ConsoleLogger implements Logger {

  WriterLogger writerLogger;

  /**
   * Field initializers run before the constructor body, so both writers already exist when they
   * are handed to WriterLogger.
   */
  Writer err = new OutputStreamWriter(System.err);
  Writer log = new OutputStreamWriter(System.out);

  public ConsoleLogger() {
    this.writerLogger = new WriterLogger(err, log);
  }

  @Override
  public void log(LogItem item) {
    writerLogger.log(item);
    flush();
  }

  @Override
  public void log(LogItemGroup e) {
    writerLogger.log(e);
    flush();
  }

  /**
   * Flush failures are swallowed, so a failing stream never interrupts logging.
   */
  void flush() {
    try {
      err.flush();
      log.flush();
    } catch (IOException ignored) {
    }
  }
}
