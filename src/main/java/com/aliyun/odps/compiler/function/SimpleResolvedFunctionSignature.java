/*
 * Result of resolving a call against a function: the chosen target, the argument types it expects
 * and the return type. The argument list is wrapped read-only at construction. The return type
 * stays settable, so a later step can fill it in or replace it.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.Collections;
import java.util.List;

public class SimpleResolvedFunctionSignature implements ResolvedFunctionSignature {

  final Function target;
  final List<Type> argumentTypes;
  Type returnType;

  public SimpleResolvedFunctionSignature(Function target, List<Type> argumentTypes, Type returnType) {
    this.target = target;
    // Null stays null. Otherwise the field holds an unmodifiable view, so changes the caller makes
    // to the original list still show through.
    this.argumentTypes = argumentTypes == null ? null : Collections.unmodifiableList(argumentTypes);
    this.returnType = returnType;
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
  public void setReturnType(Type returnType) {
    // Reassignment is allowed, but only to a non-null type when assertions are on.
    assert returnType != null;
    this.returnType = returnType;
  }

  @Override
  public Type getReturnType() {
    return returnType;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // With null argument types nothing precedes the arrow, e.g. "->r".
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
    buf.append("->");
    buf.append(returnType);
    return buf.toString();
  }
}
