/*
 * Caches MetaManagerTenant wrappers by lowercased name in insertion order, creating each one on
 * the first get from the tenants of the odps handle inside MetaManagerOdps. Iteration covers only
 * tenants already fetched through get. exists reports true for any name, create does nothing and
 * delete throws UnsupportedOperationException.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.compiler.meta.Tenants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tenants
 */
public class MetaManagerTenants implements Tenants {
    final MetaManagerOdps odps;
    private final Map<String, Tenant> tenants = new LinkedHashMap<>();

    MetaManagerTenants(MetaManagerOdps odps) {
        assert odps != null;
        this.odps = odps;
    }

    @Override
    public Tenant get(String name) {
        // Lowercasing makes lookups case-insensitive, so get("Foo") and get("foo") share one
        // cached wrapper; a null name throws NullPointerException.
        name = name.toLowerCase();
        Tenant tenant = tenants.get(name);
        if (tenant == null) {
            tenant = new com.aliyun.odps.compiler.meta.provider.metamanager.MetaManagerTenant(
                    odps, odps.odps.getTenants().get(name));
            tenants.put(name, tenant);
        }
        return tenant;
    }

    @Override
    public boolean exists(String name) {
        return true;
    }

    @Override
    public void create(Tenant entity) {
    }

    @Override
    public void delete(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Tenant> iterator() {
        return tenants.values().iterator();
    }

    @Override
    public Tenant getCurrentTenant() {
        // The current tenant bypasses the cache: a new wrapper is built on every call and is not
        // added to the map, so iteration does not include it.
        return new com.aliyun.odps.compiler.meta.provider.metamanager.MetaManagerTenant(
                odps, odps.odps.getTenants().getCurrentTenant());
    }
}
