/*
 * A named, owned entity inside a project. Its schema is the "default" schema and it is not
 * temporary unless an implementation overrides these.
 */
package com.aliyun.odps.compiler.meta;

public interface OdpsEntity extends LifeCycleAttributes {

  /**
   * @return entity name
   */
  String getName();

  String getProject();

  default String getSchemaName() {
    return Schema.DEFAULT_SCHEMA_NAME;
  }

  String getOwner();

  default boolean isTemp() {
    return false;
  }
}
