/*
 * Aggregate evaluator that also reports the Type of its result.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.compiler.type.Type;

public interface GenericUdafFunctionEvaluator extends UdafFunctionEvaluator {
  Type getReturnType();
}
