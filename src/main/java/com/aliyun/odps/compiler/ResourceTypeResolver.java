package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.meta.Resource;

public interface ResourceTypeResolver extends CompilerComponent {
  /**
   * resolve resource type from quoted qualified name, take function signature as an example: com.py_plug.test_udf(bigint) 
   * @return resolved resource or null if failed to resolve
   */
  Resource resolve(String resourceRef, String qualifiedName);
  /**
   * add the resolved resource to dependency
   */
  void create(Resource resource);
}
