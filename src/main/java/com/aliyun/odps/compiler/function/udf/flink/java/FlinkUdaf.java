/*
 * Aggregate overload built from a Flink aggregate class. It holds a precomputed signature and the
 * accumulator's compiler type. On resolution it wraps the base result with that type as the
 * partial type.
 */
package com.aliyun.odps.compiler.function.udf.flink.java;

import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.Type;

import java.util.Collection;

public class FlinkUdaf extends FlinkUdfFunction implements AggregationFunction {
    private FunctionSignature sig;
    /**
     * Compiler type of createAccumulator's return, reported as the partial result type.
     */
    private Type partialType;

    public FlinkUdaf(Function metaFunction, Class<?> clazz, FunctionSignature sig, Type partialType) {
        super(metaFunction, clazz);
        this.sig = sig;
        this.partialType = partialType;
    }

    @Override
    public FunctionSignature getSignature() {
        return sig;
    }
    
    @Override
    public ResolvedAggregationFunctionSignature resolve(
            FunctionArgumentsInfo arguments,
            Collection<FunctionResolveException> resolveErrors) {
        // The base class matches the arguments against getSignature.
        ResolvedFunctionSignature resolve = super.resolve(arguments, resolveErrors);

        // A null from the base means no match and is passed on unchanged.
        if (resolve == null) {
            return null;
        } else {
            // Keeps the target, expected argument types and return type, and adds the partial
            // type.
            return new SimpleResolvedAggregationFunctionSignature(
                    resolve.getTarget(),
                    resolve.getExpectedArgumentTypes(),
                    resolve.getReturnType(),
                    partialType);
        }
    }
    
    @Override
    public FunctionCategory getCategory() {
       return FunctionCategory.AGGREGATOR;
    }
}
