/*
 * Marker interface with no methods, which FunctionParameterConstraint extends so that constraints
 * can sit among parameter traits.
 */
package com.aliyun.odps.compiler.function;

public interface FunctionParameterTrait {
}
