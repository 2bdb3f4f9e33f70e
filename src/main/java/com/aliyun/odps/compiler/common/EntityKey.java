/*
 * Immutable key naming an entity by project, schema and name, where a null schema is stored as
 * "default". toLower derives a lowercased copy.
 */
package com.aliyun.odps.compiler.common;

public class EntityKey {
  private final String projectName;
  private final String schemaName;
  private final String name;

  public EntityKey(String projectName, String schemaName, String name) {
    this.projectName = projectName;
    this.schemaName = schemaName == null ? "default" : schemaName;
    this.name = name;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getName() {
    return name;
  }

  /**
   * Builds a new key rather than changing this one; the schema is already non-null here, so only
   * the project or the name can pass through lower as null.
   */
  public EntityKey toLower() {
    return new EntityKey(lower(projectName), lower(schemaName), lower(name));
  }

  private String lower(String str) {
    if (str == null) {
      return null;
    }
    return str.toLowerCase();
  }
}
