/*
 * Captures a catalog function's project, name, owner, class path and resources at construction,
 * copying the resources into an array held by a SubEntitiesInfo. Equality and hashing use only
 * project and name. Two infos that differ in owner, class path or resources are therefore equal.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;

import java.util.Objects;

public class FunctionInfo extends EntityInfo {
  public String classPath;
  public SubEntitiesInfo subEntitiesInfo;

  public FunctionInfo(Function function) {
    project = function.getProject();
    name = function.getName();
    owner = function.getOwner();
    classPath = function.getClassPath();
    subEntitiesInfo = new SubEntitiesInfo();
    subEntitiesInfo.resources = function.getResources().toArray(new Resource[0]);
  }

  public String getClassPath() {
    return classPath;
  }

  /**
   * Returns an empty array if subEntitiesInfo has been set to null.
   */
  public Resource[] getResources() {
    return subEntitiesInfo == null ? new Resource[0] : subEntitiesInfo.resources;
  }

  public SubEntitiesInfo getSubEntitiesInfo() {
    return subEntitiesInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FunctionInfo that = (FunctionInfo) o;
    return Objects.equals(project, that.project) && Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(project, name);
  }
}
