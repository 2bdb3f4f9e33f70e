/*
 * Adapts a resolved function signature into a TypeConverter between two types, with the cost and
 * data-loss flag supplied by the caller.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.JavaMethodScalarFunction;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.google.common.collect.Lists;

import java.util.List;

class FunctionTypeConverter implements TypeConverter {
  Type from;
  Type to;
  int cost;
  boolean dataLosing;

  ResolvedFunctionSignature sig;

  FunctionTypeConverter(ResolvedFunctionSignature sig, Type from, Type to, int cost, boolean dataLosing) {
    this.sig = sig;
    this.from = from;
    this.to = to;
    this.cost = cost;
    this.dataLosing = dataLosing;
  }

  @Override
  public Type getFrom() {
    return from;
  }

  @Override
  public Type getTo() {
    return to;
  }

  @Override
  public int getCost() {
    return cost;
  }

  @Override
  public boolean hasDataLoss() {
    return dataLosing;
  }

  /**
   * Converts by invoking the signature's target with src as its single argument.
   */
  @Override
  public Object convert(Object src) {
    return sig.getTarget().invoke(sig, new Object[]{src});
  }

  /**
   * Returns a one-element list holding the Java method when the target is a
   * JavaMethodScalarFunction, and null for any other target.
   */
  @Override
  public List<Object> getConvertMethod() {
    if (sig.getTarget() instanceof JavaMethodScalarFunction) {
      return Lists.newArrayList(((JavaMethodScalarFunction) sig.getTarget()).getMethod());
    }
    return null;
  }
}
