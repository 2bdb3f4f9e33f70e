/*
 * Shared base for the Flink scalar, aggregate and table overloads. It reports the metadata
 * function's name, marks the function deterministic, not built-in and allowed primitive types, and
 * throws UnsupportedOperationException on direct invocation and on a resolve-sandbox request.
 */
package com.aliyun.odps.compiler.function.udf.flink.java;

import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.JavaUdfResolveSandbox;
import com.aliyun.odps.compiler.meta.Function;

public abstract class FlinkUdfFunction extends JavaUdfFunction {
    public FlinkUdfFunction(Function metaFunction, Class<?> clz) {
        super(metaFunction, clz);
    }

    /**
     * Direct evaluation through this method throws for every Flink overload.
     */
    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isDeterministic() {
        // Every Flink overload reports itself deterministic, whatever the class itself does.
        return true;
    }

    @Override
    public String getName() {
        return metaFunction.getName();
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    protected boolean allowPrimitiveType() {
        return true;
    }

    @Override
    protected JavaUdfResolveSandbox getResolveSandbox() {
        throw new UnsupportedOperationException();
    }
}
