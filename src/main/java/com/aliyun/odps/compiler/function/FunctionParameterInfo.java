/*
 * One declared parameter: its type, name and comment, how many arguments it may take, and any
 * traits attached to it.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public interface FunctionParameterInfo  {
  Type getType();

  String getName();

  String getComment();

  /**
   * FunctionUtil sums these counts over all parameters to get the allowed argument range.
   */
  int getMinCount();

  int getMaxCount();

  List<FunctionParameterTrait> getValueTraits();

  <T extends FunctionParameterTrait> T getValueTrait(Class<T> traitClass);
}
