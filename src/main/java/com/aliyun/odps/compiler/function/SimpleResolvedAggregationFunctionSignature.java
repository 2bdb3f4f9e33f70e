/*
 * Resolved signature for an aggregation call. It adds a partial type to the target, argument types
 * and return type held by the plain resolved signature. The getters and toString behave as the
 * parent's do over the inherited fields, and the partial type stays settable after construction.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public class SimpleResolvedAggregationFunctionSignature
    extends SimpleResolvedFunctionSignature
    implements ResolvedAggregationFunctionSignature {

  /**
   * Partial type may be null from the constructor, but setPartialType asserts a non-null value.
   */
  Type partialType;

  public SimpleResolvedAggregationFunctionSignature(Function target, List<Type> argumentTypes, Type returnType, Type partialType) {
    super(target, argumentTypes, returnType);
    this.partialType = partialType;
  }

  @Override
  public Function getTarget() {
    return target;
  }

  @Override
  public List<Type> getExpectedArgumentTypes() {
    return argumentTypes;
  }

  @Override
  public Type getReturnType() {
    return returnType;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    if (argumentTypes != null) {
      boolean first = true;
      for (Type type : argumentTypes) {
        if (first) {
          first = false;
        } else {
          buf.append(',');
        }
        buf.append(type);
      }
    }
    // Argument types a and b with return type r print as "a,b->r". The partial type is not part of
    // the text.
    buf.append("->");
    buf.append(returnType);
    return buf.toString();
  }

  @Override
  public Type getPartialType() {
    return partialType;
  }

  @Override
  public void setPartialType(Type partialType) {
    assert partialType != null;
    this.partialType = partialType;
  }
}
