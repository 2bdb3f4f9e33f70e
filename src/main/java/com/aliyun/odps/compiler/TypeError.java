/*
 * Error-level compiler exception for type problems, carrying position, message key and parameters.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

public class TypeError extends CompilerException {
    public TypeError(ParseTreeInfo pt, String key, Object... params) {
        super(LogLevel.ERROR, pt, key, params);
    }
}
