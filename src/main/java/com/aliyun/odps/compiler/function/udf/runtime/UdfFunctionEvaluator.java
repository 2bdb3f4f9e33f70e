/*
 * Evaluator that maps one argument array to one result value through process.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.udf.UDFException;

public interface UdfFunctionEvaluator extends FunctionEvaluator {
  Object process(Object[] args) throws UDFException;
}
