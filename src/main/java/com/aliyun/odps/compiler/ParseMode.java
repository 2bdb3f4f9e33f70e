/*
 * The modes a parse can run in: normal, cost, and three explain variants.
 */
package com.aliyun.odps.compiler;

public enum ParseMode {
    NORMAL,
    COST,
    EXPLAIN,
    EXPLAIN_EXTENDED,
    EXPLAIN_FORMATTED;
}
