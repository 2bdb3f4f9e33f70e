/*
 * Compiler exception raised during constant folding and reported at ERROR log level.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

class ConstantFoldingError extends CompilerException {

  ConstantFoldingError(ParseTreeInfo pt, String key, Object... params) {
    super(LogLevel.ERROR, pt, key, params);
  }

}
