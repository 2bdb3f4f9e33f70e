/*
 * Compiler exception raised during constant folding and reported at WARNING log level.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

class ConstantFoldingWarning extends CompilerException {

  ConstantFoldingWarning(ParseTreeInfo pt, String key, Object... params) {
    super(LogLevel.WARNING, pt, key, params);
  }
}
