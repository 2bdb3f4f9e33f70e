/*
 * Keeps a function hint as a name and a value fixed as text at construction; toString prints it as
 * name=value.
 */
package com.aliyun.odps.compiler.function.udf;

import com.aliyun.odps.compiler.function.FunctionHint;

/**
 * A named hint with a plain value, e.g. "odps.udf.hint.IsDeterministic" = "true".
 */
public class SimpleFunctionHint implements FunctionHint {
  private final String name;
  private final String value;

  public SimpleFunctionHint(String name, Object value) {
    this.name = name;
    // String.valueOf turns a null value into the text "null", so getValue never returns null.
    this.value = String.valueOf(value);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return name + '=' + value;
  }
}
