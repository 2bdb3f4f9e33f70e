/*
 * A tenant container that creates one tenant named "current" and returns it as the current tenant.
 * That tenant is never put into the inherited map, so get("current") does not find it.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.compiler.meta.Tenants;

public class DdlTenants extends MapEntityContainer<Tenant> implements Tenants {

  private DdlTenant current;

  public DdlTenants(DdlOdps odps) {
    super(odps);
    current = new DdlTenant(odps, "current");
  }

  @Override
  public Tenant getCurrentTenant() {
    return current;
  }
}
