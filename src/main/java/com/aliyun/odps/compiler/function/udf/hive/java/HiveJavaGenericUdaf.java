/*
 * Represents a Hive UDAF or generic UDAF resolver as an aggregation function. Type resolution runs
 * through the shared Hive path in HiveJavaUdfFunction, and the result is repackaged as an
 * aggregation signature.
 */
package com.aliyun.odps.compiler.function.udf.hive.java;

import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.BinaryType;

import java.util.Collection;

public class HiveJavaGenericUdaf extends HiveJavaUdfFunction implements AggregationFunction {

  public HiveJavaGenericUdaf(Function metaFunction, Class udfClass) {
    super(metaFunction, udfClass);
  }

  @Override
  public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                                      Collection<FunctionResolveException> matchErrors) {
    // A null result means resolution failed and the superclass already added the cause to
    // matchErrors, so null is passed on unchanged.
    ResolvedFunctionSignature sig = super.resolve(arguments, matchErrors);
    if (sig == null) {
      return null;
    }

    // Target, argument types and return type are copied from the plain signature, and
    // BinaryType.BINARY is supplied as the extra type the aggregation signature takes.
    return new SimpleResolvedAggregationFunctionSignature(sig.getTarget(),
                                                          sig.getExpectedArgumentTypes(),
                                                          sig.getReturnType(),
                                                          BinaryType.BINARY);

  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.AGGREGATOR;
  }
}
