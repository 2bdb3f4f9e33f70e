/*
 * Wraps an SDK function so the compiler can read its name, project, owner, class path, definition
 * text and resources through its own Function interface. Resources are fetched from the service on
 * each getResources call. Each one is wrapped as an SdkResource that uses the resources handle of
 * the shared SdkOdps client.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.NoSuchObjectException;
import com.aliyun.odps.ReloadException;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SdkFunction implements Function {
  SdkOdps odps;
  com.aliyun.odps.Function imp;

  public SdkFunction(SdkOdps odps, com.aliyun.odps.Function imp) {
    this.odps = odps;
    this.imp = imp;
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
    return imp.getCreatedTime();
  }

  @Override
  public Date getLastModifiedTime() {
    return imp.getCreatedTime();
  }

  @Override
  public String getClassPath() {
    return imp.getClassPath();
  }

  @Override
  public List<Resource> getResources() {
    // TODO: lazy loading
    List<com.aliyun.odps.Resource> resourceImps;
    // A ReloadException caused by NoSuchObjectException means the function's resources cannot be
    // found, so null is returned instead of a list; any other reload failure propagates unchanged.
    try {
      resourceImps = imp.getResources();
    } catch (ReloadException rle) {
      if (rle.getCause() instanceof NoSuchObjectException) {
        return null;
      }
      throw rle;
    }

    // Sized to the SDK list. Each entry gets odps.imp.resources(), so its later stream and
    // download calls go through the Odps object held by SdkOdps.
    List<Resource> resources = new ArrayList<>(resourceImps.size());
    for (com.aliyun.odps.Resource resourceImp : resourceImps) {
      resources.add(new SdkResource(odps, odps.imp.resources(), resourceImp));
    }
    return resources;
  }

  @Override
  public String getDefinitionText() {
    return imp.getSqlDefinitionText();
  }

  @Override
  public String getDefinitionExpandedText() {
    // TODO: function dependencies
    return imp.getSqlDefinitionText();
  }
}
