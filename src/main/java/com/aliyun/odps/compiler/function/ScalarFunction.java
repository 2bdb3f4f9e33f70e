/*
 * Marker subtype of Function with no members of its own.
 */
package com.aliyun.odps.compiler.function;

public interface ScalarFunction extends Function {
}
