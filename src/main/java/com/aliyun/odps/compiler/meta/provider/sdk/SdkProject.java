/*
 * Wraps one SDK project and serves as the entry point to its tables, functions and resources. Each
 * getter builds a new collection view bound to this project's name and to the matching SDK
 * collection of the shared client. Parameters and HboPlan lookups come back null.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Project;

import java.util.Date;
import java.util.Map;

public class SdkProject implements Project {
  final SdkOdps odps;
  final com.aliyun.odps.Project imp;

  SdkProject(SdkOdps odps, com.aliyun.odps.Project imp) {
    assert odps != null;
    assert imp != null;
    this.odps = odps;
    this.imp = imp;
  }

  @Override
  public String getName() {
    return imp.getName();
  }

  @Override
  public String getProject() {
    // For project-scoped objects this returns the owning project; a project owns itself, so it
    // returns its own name.
    return getName();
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
    return imp.getLastModifiedTime();
  }

  @Override
  public SdkTables getTables() {
    return new SdkTables(odps, imp.getName(), odps.imp.tables());
  }

  @Override
  public SdkFunctions getFunctions() {
    return new SdkFunctions(odps, imp.getName(), odps.imp.functions());
  }

  @Override
  public SdkResources getResources() {
    return new SdkResources(odps, imp.getName(), odps.imp.resources());
  }

  @Override
  public Map<String, String> getParameters() {
    return null;
  }

  @Override
  public HboPlan getHboPlan(String signature) {
    return null;
  }
}
