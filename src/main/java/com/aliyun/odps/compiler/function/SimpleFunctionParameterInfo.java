/*
 * Describes one declared function parameter: its name, its type, how many call arguments it may
 * take and optional value traits. The shorter constructors default the count range to 1..1 and the
 * traits to null. The count pair decides whether the parameter counts as normal, optional or
 * varargs, and toString renders it to match.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public class SimpleFunctionParameterInfo implements FunctionParameterInfo {

  String name;
  Type type;
  /**
   * minCount..maxCount is how many arguments this parameter matches: 1..1 is normal, 0..1 optional
   * and 1..Integer.MAX_VALUE varargs.
   */
  int minCount;
  int maxCount;
  List<FunctionParameterTrait> valueConstraints;

  public SimpleFunctionParameterInfo(String name, Type type) {
    this(name, type, 1, 1, null);
  }

  public SimpleFunctionParameterInfo(String name, Type type, List<FunctionParameterTrait> valueConstraints) {
    this(name, type, 1, 1, valueConstraints);
  }

  public SimpleFunctionParameterInfo(String name, Type type, int minCount, int maxCount) {
    this(name, type, minCount, maxCount, null);
  }

  public SimpleFunctionParameterInfo(String name, Type type, int minCount, int maxCount, List<FunctionParameterTrait> valueConstraints) {
    this.name = name;
    this.type = type;
    this.minCount = minCount;
    this.maxCount = maxCount;
    this.valueConstraints = valueConstraints;
  }

  @Override
  public int getMinCount() {
    return minCount;
  }

  @Override
  public int getMaxCount() {
    return maxCount;
  }

  @Override
  public List<FunctionParameterTrait> getValueTraits() {
    return valueConstraints;
  }

  @Override
  public <T extends FunctionParameterTrait> T getValueTrait(Class<T> clz) {
    if (valueConstraints == null) {
      return null;
    }

    for (FunctionParameterTrait valueConstraint : valueConstraints) {
      if (clz.isAssignableFrom(valueConstraint.getClass())) {
        return (T) valueConstraint;
      }
    }

    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getComment() {
    return null;
  }

  @Override
  public Type getType() {
    return type;
  }

  boolean isOptional() {
    return minCount == 0 && maxCount == 1;
  }

  boolean isVarargs() {
    return minCount == 1 && maxCount == java.lang.Integer.MAX_VALUE;
  }

  boolean isNormal() {
    // Together the two conditions mean exactly 1..1.
    return minCount == 1 && minCount == maxCount;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Examples: 1..1 prints "type name", 0..1 prints "[type name]", 2..3 prints "[type
    // name](2...3)", and 1..MAX_VALUE prints "type name...".
    if (!isNormal() && !isVarargs()) {
      buf.append('[');
    }
    buf.append(type.toString()).append(' ').append(name);
    if (!isNormal() && !isVarargs()) {
      buf.append(']');
    }
    if (isVarargs()) {
      buf.append("...");
    } else if (!isNormal() && !isOptional()) {
      buf.append('(').append(minCount).append("...").append(maxCount).append(')');
    }
    return buf.toString();
  }
}
