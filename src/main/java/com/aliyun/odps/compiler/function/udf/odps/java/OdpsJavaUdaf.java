/*
 * Aggregate function over an Aggregator class, and also the base of the evaluator-style aggregate.
 * Its signature is normalized by makeSig. Each resolve result is turned into an aggregation
 * signature whose partial type is always a struct with one STRING field named partial.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ModifierType;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionParametersInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.Aggregator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OdpsJavaUdaf extends OdpsJavaUdfFunction implements AggregationFunction {

  private static final Type PARTIAL_TYPE = new SimpleStructType(
      Collections.singletonList("partial"), Collections.singletonList(StringType.STRING));

  OdpsJavaUdaf(Function metaFunction, Class<? extends Aggregator> implClass) {
    super(metaFunction, implClass);
  }

  @Override
  public void initInternal(FunctionExecutionContext context) {
    super.initInternal(context);
    // A null signature after the parent's initInternal means none was found, and this is reported
    // as a missing annotation.
    if (sig == null) {
      throw new UdfResolveException("function.udf.no.anno",
                                       udfClass.getName(), metaFunction.getName());
    }
    // Normalizing replaces sig, so later getSignature calls see the DISTINCT modifier and the
    // unwrapped return type.
    sig = makeSig(sig);
  }

  @Override
  protected boolean allowResolveAnnotation() {
    return true;
  }

  @Override
  protected boolean allowVarSizeRetType() {
    return false;
  }

  @Override
  public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                                      Collection<FunctionResolveException> resolveErrors) {
    // The parent's resolve supplies the target, argument types and return type; only the partial
    // type is added here.
    ResolvedFunctionSignature sig = super.resolve(arguments, resolveErrors);

    return new SimpleResolvedAggregationFunctionSignature(sig.getTarget(),
                                                          sig.getExpectedArgumentTypes(),
                                                          sig.getReturnType(),
                                                          PARTIAL_TYPE);
  }

  /**
   * Shared by both aggregate styles: it keeps the name and parameters, adds an optional DISTINCT
   * modifier and reduces a tuple return to its first field type. For example, a tuple of BIGINT
   * and STRING becomes BIGINT, and the return parameter keeps its name.
   */
  static FunctionSignature makeSig(FunctionSignature sig) {
    Map<ModifierType, RequirementLevel> modifiers = new HashMap<>(1);
    modifiers.put(ModifierType.DISTINCT, RequirementLevel.OPTIONAL);
    FunctionParameterInfo ret = sig.getReturnType();
    // Only field 0 is kept; any further tuple fields are dropped from the return.
    if(ret.getType() instanceof TupleType) {
      ret = new SimpleFunctionParameterInfo(ret.getName(),
                                               ((TupleType) ret.getType()).getFieldType(0));
    }

    return new SimpleFunctionSignature(sig.getName(),
                                       new SimpleFunctionParametersInfo(
                                           sig.getParametersInfo().getParameters(), modifiers),
                                       ret);
  }

  /**
   * Lets a subclass set the signature directly, including null to be built later, as the
   * evaluator-style aggregate does in initialize.
   */
  protected OdpsJavaUdaf(Function metaFunction, Class implClass, FunctionSignature sig) {
    super(metaFunction, implClass);
    this.sig = sig;
  }

  @Override
  public FunctionSignature getSignature() {
    return sig;
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.AGGREGATOR;
  }

  public String getVersion() {
    // Aggregator-style version, as opposed to V1 for evaluator-based aggregates.
    return "V2";
  }
}
