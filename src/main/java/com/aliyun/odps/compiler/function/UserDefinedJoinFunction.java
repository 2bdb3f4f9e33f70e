/*
 * Function subtype that declares no members of its own.
 */
package com.aliyun.odps.compiler.function;

public interface UserDefinedJoinFunction extends Function {
}
