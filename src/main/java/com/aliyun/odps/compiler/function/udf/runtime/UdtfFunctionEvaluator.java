/*
 * Evaluator fed argument rows through consume that yields output rows as Object arrays from
 * produce.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.udf.UDFException;

public interface UdtfFunctionEvaluator extends FunctionEvaluator {
  void consume(Object[] args) throws UDFException;

  Object[] produce() throws UDFException;
}
