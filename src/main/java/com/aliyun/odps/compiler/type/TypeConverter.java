/*
 * Converts values between two types, reporting cost and any data loss.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public interface TypeConverter<P, R> {

  Type getFrom();

  Type getTo();

  int getCost();

  boolean hasDataLoss();

  R convert(P input);

  List<Object> getConvertMethod();
}
