/*
 * Converts between two user-defined types with no change at all: convert returns its input, the
 * cost is zero, no data is lost and no convert method is given.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public class JavaUDTConverter implements UDTConverter {
  private Type from, to;

  JavaUDTConverter(Type from, Type to) {
    this.from = from;
    this.to = to;
  }

  @Override
  public Type getFrom() {
    return this.from;
  }

  @Override
  public Type getTo() {
    return this.to;
  }

  @Override
  public int getCost() {
    return 0;
  }

  @Override
  public boolean hasDataLoss() {
    return false;
  }

  @Override
  public Object convert(Object src) {
    return src;
  }

  @Override
  public String getLanguage() {
    return "JAVA";
  }

  @Override
  public List<Object> getConvertMethod() {
    return null;
  }
}
