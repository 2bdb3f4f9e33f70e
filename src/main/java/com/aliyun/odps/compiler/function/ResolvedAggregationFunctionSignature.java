/*
 * Resolved aggregation signature that adds a settable partial type alongside the return type.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

public interface ResolvedAggregationFunctionSignature extends ResolvedFunctionSignature {
    Type getPartialType();

    void setPartialType(Type partialType);

    @Override
    void setReturnType(Type returnType);
}
