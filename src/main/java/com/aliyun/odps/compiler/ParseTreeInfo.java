/*
 * Source information for a parse tree node: its text and its start and end token positions.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.TokenPosition;

public interface ParseTreeInfo {
    String text();
    TokenPosition pos();
    TokenPosition endPos();
}
