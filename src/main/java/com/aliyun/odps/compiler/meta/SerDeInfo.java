/*
 * Serialization settings: the library name, its parameters and the resources it references.
 * getName throws unless overridden.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;
import java.util.Map;

public interface SerDeInfo extends SerDeInfoConstants {

  default String getName() {
    throw new UnsupportedOperationException();
  }

  String getSerializationLib();

  Map<String, String> getParameters();

  List<ResourceReference> getResources();
}
