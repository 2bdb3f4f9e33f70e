/*
 * Wraps a Server and forwards every accessor to it unchanged. It keeps no state beyond the stored
 * MetaManagerOdps reference, which no method here reads. MetaManagerServers creates a new wrapper
 * on each lookup, so two lookups of one server give distinct instances.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Server;

import java.util.Date;
import java.util.Map;

public class MetaManagerServer implements com.aliyun.odps.compiler.meta.Server {

  private final MetaManagerOdps odps;
  private final Server imp;

  public MetaManagerServer(MetaManagerOdps odps, Server imp) {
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
  public String getSchemaName() {
    return imp.getSchemaName();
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
  public String getFdwName() {
    return imp.getFdwName();
  }

  @Override
  public Map<String, String> getParameters() {
    return imp.getParameters();
  }
}
