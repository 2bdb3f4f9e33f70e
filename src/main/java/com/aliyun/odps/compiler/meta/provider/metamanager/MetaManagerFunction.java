/*
 * Wraps a Function and forwards its descriptive accessors, but resolves its resource list once, at
 * construction. Each resource name is split into project and resource, looked up through the
 * underlying Odps held by the given MetaManagerOdps, and wrapped as a MetaManagerResource;
 * getResources returns that prebuilt list.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetaManagerFunction implements Function {

  private final MetaManagerOdps odps;
  private final Function imp;
  private final List<Resource> resources;

  public MetaManagerFunction(MetaManagerOdps odps, Function imp) {
    assert odps != null;
    assert imp != null;
    this.odps = odps;
    this.imp = imp;
    List<String> impResourceNames = imp.getResourceNames();
    this.resources = new ArrayList<Resource>(impResourceNames.size());
    for (String resName : impResourceNames) {
      // resource names are "<project>.<resource>"
      String[] res = resName.split("\\.", 2);
      // Split with limit 2, "proj.res.jar" gives project "proj" and resource "res.jar", so any
      // dots after the first stay in the resource name.
      Resource impRes = odps.odps.getProjects().get(res[0]).getResources().get(res[1]);
      // Names the lookup returns null for are dropped, so the list can be shorter than
      // getResourceNames.
      if (impRes != null) {
        this.resources.add(new MetaManagerResource(odps, impRes));
      }
    }
  }

  @Override
  public String getName() {
    return imp.getName();
  }

  @Override
  public String getProject() {
    return imp.getProject();
  }

  @Override
  public String getOwner() {
    return imp.getOwner();
  }

  @Override
  public Date getCreationTime() {
    return imp.getCreationTime();
  }

  @Override
  public Date getLastModifiedTime() {
    return imp.getLastModifiedTime();
  }

  @Override
  public String getClassPath() {
    return imp.getClassPath();
  }

  @Override
  public List<Resource> getResources() {
    return resources;
  }

  @Override
  public String getDefinitionText() {
    return imp.getDefinitionText();
  }

  @Override
  public String getDefinitionExpandedText() {
    return imp.getDefinitionExpandedText();
  }
}
