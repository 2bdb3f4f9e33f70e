/*
 * A name and a value, both plain strings read through getters.
 */
package com.aliyun.odps.compiler.function;

public interface FunctionHint {
    String getName();
    String getValue();
}
