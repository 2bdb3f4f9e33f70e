/*
 * Resolved aggregation signature that also exposes the Java class type used as the aggregation
 * buffer.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.JavaClassType;

public interface JavaResolvedAggregationFunctionSignature extends ResolvedAggregationFunctionSignature {
    JavaClassType getBufferType();
}
