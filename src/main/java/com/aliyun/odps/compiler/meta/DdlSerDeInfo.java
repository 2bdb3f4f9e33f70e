/*
 * Serializer/deserializer settings: a name, a library, resources and string parameters, held in
 * final fields.
 */
package com.aliyun.odps.compiler.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DdlSerDeInfo implements SerDeInfo {
  final String name;
  final String serializationLib;
  final List<ResourceReference> resources;
  final Map<String, String> parameters;

  /**
   * Stores the given collections as they are, without copying.
   */
  public DdlSerDeInfo(
          String name,
          String serializationLib,
          List<ResourceReference> resources,
          Map<String, String> parameters) {
    this.name = name;
    this.serializationLib = serializationLib;
    this.resources = resources;
    this.parameters = parameters;
  }

  /**
   * Copies the resource list and parameter map into new collections, so later changes to other's
   * collections do not show here; nulls stay null. The LinkedHashMap keeps parameter order, and
   * the resource elements themselves are shared.
   */
  public DdlSerDeInfo(SerDeInfo other) {
    this(
            other.getName(),
            other.getSerializationLib(),
            other.getResources() == null ? null : new ArrayList<>(other.getResources()),
            other.getParameters() == null ? null : new LinkedHashMap<>(other.getParameters())
    );
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getSerializationLib() {
    return serializationLib;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  @Override
  public List<ResourceReference> getResources() {
    return resources;
  }

}
