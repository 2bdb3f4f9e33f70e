/*
 * Diagnostic-level log entry tagged "TypeDiag" that spans pt's start and end positions, so pt must
 * not be null.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;

class TypeDiag extends CompilerLogItem {
    public TypeDiag(ParseTreeInfo pt, String key, Object... params) {
        super(LogLevel.DIAG, pt.pos(), pt.endPos(), "TypeDiag", key, params);
    }
}
