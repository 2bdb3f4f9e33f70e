package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

/** Exception where task refilling fails. */
class TaskRefillError extends CompilerException {
  /** Creates a TaskRefillError. */
  TaskRefillError(ParseTreeInfo pt, String key, Object... params) {
    // Always logs at ERROR level, using a message key and its parameters.
    super(LogLevel.ERROR, pt, key, params);
  }
}
