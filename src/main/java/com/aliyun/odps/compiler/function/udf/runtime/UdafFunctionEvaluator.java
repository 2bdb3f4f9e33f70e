/*
 * Aggregation contract: configure sets the Mode and argument types, and newBuffer makes opaque
 * state. iterate folds each argument row into that state, and terminate turns it into the result.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.UDFException;

import java.util.List;

public interface UdafFunctionEvaluator extends FunctionEvaluator {
  Object newBuffer() throws UDFException;

  void configure(Mode mod, List<Type> argTypes) throws UDFException;
  void iterate(Object buffer, Object[] args) throws UDFException;
  Object terminate(Object buffer) throws UDFException;

  enum Mode {
    PARTIAL, FINAL
  };
}
