/*
 * Container of tenants that can also return the current tenant.
 */
package com.aliyun.odps.compiler.meta;

public interface Tenants extends OdpsEntityContainer<Tenant> {
    Tenant getCurrentTenant();
}
