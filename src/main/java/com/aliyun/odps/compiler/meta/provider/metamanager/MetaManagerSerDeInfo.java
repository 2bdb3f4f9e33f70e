/*
 * Wraps a SerDeInfo, forwarding the serialization library and parameters and reporting no name.
 * Resource references are derived from the "resources" parameter, which is parsed on each
 * getResources call into the project and name pairs held by the nested reference type.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.SerDeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MetaManagerSerDeInfo implements SerDeInfo {

  final SerDeInfo imp;

  public MetaManagerSerDeInfo(SerDeInfo imp) {
    assert imp != null;
    this.imp = imp;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public String getSerializationLib() {
    return imp.getSerializationLib();
  }

  @Override
  public Map<String, String> getParameters() {
    return imp.getParameters();
  }

  static class MetaManagerResourceReference implements ResourceReference {
    String project;
    String name;

    MetaManagerResourceReference(String project, String name) {
      this.project = project;
      this.name = name;
    }

    @Override
    public String getProject() {
      return project;
    }

    @Override
    public String getName() {
      return name;
    }
  }

  @Override
  public List<ResourceReference> getResources() {
    Map<String, String> params = imp.getParameters();
    if (params == null) {
      return null;
    }
    String resourcesStr = params.get("resources");
    if (resourcesStr == null) {
      return null;
    }

    // comma-separated list of "<project>/resources/<name>"
    List<ResourceReference> resources = null;
    // For "p1/resources/a.jar,p2/resources/b.py" this yields two references, (p1, a.jar) and (p2,
    // b.py). split always returns at least one element, so a non-null result is never empty; null
    // comes only from a missing parameter map or key.
    for (String resPath : resourcesStr.split(",")) {
      String[] fields = resPath.split("/");
      assert fields.length == 3;
      assert fields[1].equalsIgnoreCase("resources");
      String resProject = fields[0];
      String resName = fields[2];
      if (resources == null) {
        resources = new ArrayList<>();
      }
      resources.add(new MetaManagerResourceReference(resProject, resName));
    }

    return resources;
  }
}
