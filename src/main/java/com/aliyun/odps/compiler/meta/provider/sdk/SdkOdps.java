/*
 * Root of the SDK-backed metadata provider. It holds the SDK Odps client and a local scratch
 * directory, passes default-project reads and writes to the client, and builds a new SdkProjects
 * view on each getProjects call. Caches and tenants come back null.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Tenants;

public class SdkOdps implements Odps {
  final com.aliyun.odps.Odps imp;
  /**
   * Directory where SdkResource writes downloaded resource files.
   */
  final String scratchDir;

  SdkOdps(com.aliyun.odps.Odps odps, String scratchDir) {
    this.imp = odps;
    this.scratchDir = scratchDir;
  }

  @Override
  public String getDefaultProject() {
    return imp.getDefaultProject();
  }

  @Override
  public void setDefaultProject(String project) {
    imp.setDefaultProject(project);
  }

  @Override
  public SdkProjects getProjects() {
    return new SdkProjects(this, imp.projects());
  }

  String getScratchDir() {
    return scratchDir;
  }

  @Override
  public Caches getCaches() {
    return null;
  }

  @Override
  public void close() {
  }

  @Override
  public Tenants getTenants() {
    return null;
  }
}
