/*
 * A named tenant whose server collection is built once from the same DdlOdps. Network links,
 * project, owner and both timestamps always return null.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.Servers;
import com.aliyun.odps.compiler.meta.Tenant;

import java.util.Date;

public class DdlTenant implements Tenant {

  final DdlOdps odps;
  final String name;

  private final DdlServers servers;

  DdlTenant(DdlOdps odps, String name) {
    assert odps != null;
    assert name != null;
    this.odps = odps;
    this.name = name;
    // Created once per tenant, so getServers returns the same instance on every call.
    this.servers = new DdlServers(odps);
  }

  @Override
  public Servers getServers() {
    return servers;
  }

  @Override
  public NetworkLink getNetworkLink(String s) {
    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return null;
  }

  @Override
  public String getOwner() {
    return null;
  }

  @Override
  public Date getCreationTime() {
    return null;
  }

  @Override
  public Date getLastModifiedTime() {
    return null;
  }
}
