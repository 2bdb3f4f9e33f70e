/*
 * Turns a log item into text by applying its format to its params, with the position as a prefix
 * when one is set.
 */
package com.aliyun.odps.compiler.log;

public class LogItemMessage {
  LogItem logItem;

  public LogItemMessage(LogItem logItem) {
    this.logItem = logItem;
  }

  public String getMessage() {
    return getMessage(logItem);
  }

  public String getSimpleMessage() {
    return getSimpleMessage(logItem);
  }

  public static String getMessage(LogItem log) {
    // %n ends each full message with the platform line separator, which getSimpleMessage leaves
    // out.
    return log.getPos() == null ?
        String.format("%s%n", getSimpleMessage(log))
        :
        String.format("%s : %s%n", log.getPos(), getSimpleMessage(log));
  }

  public static String getSimpleMessage(LogItem log) {
    return String.format(log.getFormat(), log.getParams());
  }
}
