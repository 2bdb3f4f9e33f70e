/*
 * A sink that accepts single log items or whole groups.
 */
package com.aliyun.odps.compiler.log;

public interface Logger {
  void log(LogItem logItem);
  void log(LogItemGroup logItems);
}
