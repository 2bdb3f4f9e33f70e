/*
 * Marker subtype of Function with no members of its own, used to tell table functions apart by
 * type.
 */
package com.aliyun.odps.compiler.function;

public interface TableFunction extends Function {
}
