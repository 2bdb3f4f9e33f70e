/*
 * Root of a metadata session: it holds the default project and gives access to projects, caches
 * and tenants. It redeclares close() without IOException. reset does nothing by default, and
 * hasResultCache reports false unless overridden.
 */
package com.aliyun.odps.compiler.meta;

import java.io.Closeable;

public interface Odps extends Closeable{

  /**
   * @return default project under current session
   */
  String getDefaultProject();

  void setDefaultProject(String project);

  Projects getProjects();

  Caches getCaches();

  Tenants getTenants();

  default void reset() {

  }

  @Override
  void close();

  default boolean hasResultCache(String groupName) {
    return false;
  }
}
