/*
 * A simple struct that results when a generic struct has every type parameter bound.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public class InstantiatedGenericStructType extends SimpleStructType
{
  public InstantiatedGenericStructType(List<String> fieldNames, List<Type> fieldTypes) {
      super(fieldNames, fieldTypes);
  }
}
