/*
 * A resolver for user-defined types that only collects Python resources. addUdtResource keeps
 * resources of type PY and rejects the rest, and getResources hands back the collected set itself.
 * resolve always returns null here.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.UdtStructType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PythonUdtTypeResolver implements UdtTypeResolver {
  /**
   * A HashSet, so adding an equal resource twice keeps one entry.
   */
  private Set<Resource> resources = new HashSet<>();

  @Override
  public UdtStructType resolve(String packageName, String className) {
    return null;
  }

  @Override
  public boolean addUdtResource(Resource resource) {
    // A null resource is rejected with false and nothing is stored.
    if (resource == null) {
      return false;
    }
    if (resource.getType() == Resource.Type.PY) {
      resources.add(resource);
      return true;
    }
    resource.getLocalPath();
    return false;
  }

  @Override
  public Set<Resource> getResources() {
    return resources;
  }

  @Override
  public void initialize(CompilerContext context) {
  }

  @Override
  public void close() throws IOException {
  }
}
