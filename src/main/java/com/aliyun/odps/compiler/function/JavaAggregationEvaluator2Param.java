/*
 * Aggregate evaluator whose iterate step folds two arguments per input row into the buffer.
 */
package com.aliyun.odps.compiler.function;

public abstract class JavaAggregationEvaluator2Param<R, Buffer, Partial, P1, P2>
    extends JavaAggregationEvaluator<R, Buffer, Partial> {

	public abstract void iterate(Buffer buffer, P1 param1, P2 param2);
}
