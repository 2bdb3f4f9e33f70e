/*
 * CompilerException always raised at FATAL level, carrying a message key and its parameters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

public class LexerError extends CompilerException {
  LexerError(ParseTreeInfo pt, String messageKey, Object... params) {
    super(LogLevel.FATAL, pt, messageKey, params);
  }
}
