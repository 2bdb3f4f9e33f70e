/*
 * Aggregate evaluator whose iterate step takes one argument per input row.
 */
package com.aliyun.odps.compiler.function;

public abstract class JavaAggregationEvaluator1Param<R, Buffer, Partial, P>
        extends JavaAggregationEvaluator<R, Buffer, Partial> {
    public abstract void iterate(Buffer buffer, P param);
}
