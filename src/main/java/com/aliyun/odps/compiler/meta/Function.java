/*
 * Function entity with a class path and resources; resource names, definition text and expanded
 * text default to null.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;

public interface Function extends OdpsEntity {
  String getClassPath();
  List<Resource> getResources();

  default List<String> getResourceNames() {return null;}
  default String getDefinitionText() {return null;}
  default String getDefinitionExpandedText() {return null;}
}
