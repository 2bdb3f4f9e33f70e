package com.aliyun.odps.compiler.meta;

/**
 * 资源引用所在project和name
 */
public interface ResourceReference {

  /**
   * @return project name
   */
  String getProject();

  /**
   * @return resource name
   */
  String getName();
}
