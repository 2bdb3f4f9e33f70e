/*
 * A parse failure reported as a compiler exception at ERROR level, with its position, message key
 * and parameters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

class ParseError extends CompilerException {
    ParseError(ParseTreeInfo pt, String key, Object... params) {
        super(LogLevel.ERROR, pt, key, params);
    }
}
