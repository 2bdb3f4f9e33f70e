/*
 * A set of log items that carries one message of its own.
 */
package com.aliyun.odps.compiler.log;

public interface LogItemGroup {
  LogItem[] getItems();
  String getMessage();
}
