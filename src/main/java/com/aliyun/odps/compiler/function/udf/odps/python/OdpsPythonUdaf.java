/*
 * Wraps a Python aggregate function so that it accepts an optional DISTINCT modifier and resolves
 * to an aggregation signature. The constructor rewrites the given signature through makeSig before
 * storing it. resolve reuses the base class resolution, where a single-field tuple return type has
 * already been unwrapped.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ModifierType;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParametersInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OdpsPythonUdaf extends OdpsPythonUdfFunction implements AggregationFunction {
  OdpsPythonUdaf(Function function, FunctionSignature sig) {
    super(function, makeSig(sig));
  }

  @Override
  public ResolvedAggregationFunctionSignature resolve(
      FunctionArgumentsInfo arguments, Collection<FunctionResolveException> resolveErrors) {
    ResolvedFunctionSignature sig = super.resolve(arguments, resolveErrors);
    // Reuses the base result's target and argument types, which are null when argument counts
    // mismatched, and passes its return type for both of the last two arguments.
    return new SimpleResolvedAggregationFunctionSignature(
        sig.getTarget(),
        sig.getExpectedArgumentTypes(),
        sig.getReturnType(),
        sig.getReturnType());
  }

  static FunctionSignature makeSig(FunctionSignature sig) {
    // Only DISTINCT is added, and modifiers on the incoming parameters info are not carried over,
    // since only its parameter list is copied.
    Map<ModifierType, RequirementLevel> modifiers = new HashMap<>(1);
    modifiers.put(ModifierType.DISTINCT, RequirementLevel.OPTIONAL);
    return new SimpleFunctionSignature(
        sig.getName(),
        new SimpleFunctionParametersInfo(sig.getParametersInfo().getParameters(), modifiers),
        sig.getReturnType());
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.AGGREGATOR;
  }
}
