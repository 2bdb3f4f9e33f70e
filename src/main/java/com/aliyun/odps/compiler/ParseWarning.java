/*
 * A parse issue reported as a compiler exception at WARNING level, with its position, message key
 * and parameters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

public class ParseWarning extends CompilerException {

    public ParseWarning(ParseTreeInfo pt, String key, Object[] params) {
        super(LogLevel.WARNING, pt, key, params);
    }
}
