/*
 * Evaluator that can generate another evaluator for the given argument info; the caller's target
 * type fixes E.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.udf.UDFException;

public interface CodegenFunctionEvaluator extends FunctionEvaluator {
  <E extends FunctionEvaluator> E codegen(FunctionArgumentsInfo argInfo) throws UDFException;
}
