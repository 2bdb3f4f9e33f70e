/*
 * Base lifecycle of every evaluator interface here: init receives the argument info, tearDown ends
 * use, and either may throw UDFException.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.udf.UDFException;

public interface FunctionEvaluator {
  void init(FunctionArgumentsInfo argInfo) throws UDFException;
  void tearDown() throws UDFException;
}
