/*
 * Warning-level compiler exception for type problems, such as the large-decimal-scale warning.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogLevel;

public class TypeWarning extends CompilerException {
    public TypeWarning(ParseTreeInfo pt, String key, Object... params) {
        super(LogLevel.WARNING, pt, key, params);
    }
}
