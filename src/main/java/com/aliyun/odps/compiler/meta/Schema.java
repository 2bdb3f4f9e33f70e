package com.aliyun.odps.compiler.meta;

/**
 * Schema is a grouping for many OdpsEntity.
 *
 * Like Odps/Project, Schema itself is also an entity.
 */
public interface Schema extends OdpsEntity {

  /**
   * Returned by OdpsEntity.getSchemaName when not overridden.
   */
  String DEFAULT_SCHEMA_NAME = "default";

  Tables getTables();

  Functions getFunctions();

  Resources getResources();

  Project getParent();

  // Helpers
  static boolean isDefault(String schema) {
    // Null, empty or the literal "default" means the default schema.
    return schema == null || schema.isEmpty() || DEFAULT_SCHEMA_NAME.equals(schema);
  }
}
