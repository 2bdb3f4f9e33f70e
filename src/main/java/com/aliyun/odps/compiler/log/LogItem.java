/*
 * One log entry, whose format and params are rendered together through String.format.
 */
package com.aliyun.odps.compiler.log;

public interface LogItem {
  LogLevel getLevel();
  long getTimeMillis();
  TokenPosition getPos();
  TokenPosition getEndPos();
  String getCategory();
  String getMessageKey();
  String getFormat();
  Object[] getParams();
}
