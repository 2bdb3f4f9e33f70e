/*
 * Wraps a Tenant, building a MetaManagerServers for it once at construction from the tenant's name
 * and servers, and forwarding the remaining properties to the wrapped tenant on each call.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.Servers;
import com.aliyun.odps.compiler.meta.Tenant;

import java.util.Date;

/**
 * Tenant
 */
public class MetaManagerTenant implements Tenant {
    final MetaManagerOdps odps;
    final Tenant impl;
    final MetaManagerServers servers;

    /**
     * Only odps is asserted; a null impl fails at once with NullPointerException when the servers
     * wrapper is built.
     */
    MetaManagerTenant(MetaManagerOdps odps, Tenant impl) {
        assert odps != null;

        this.impl = impl;
        this.odps = odps;
        this.servers = new MetaManagerServers(odps, impl.getName(), impl.getServers());
    }

    @Override
    public Servers getServers() {
        return servers;
    }

    @Override
    public NetworkLink getNetworkLink(String name) {
        return impl.getNetworkLink(name);
    }

    @Override
    public String getName() {
        return impl.getName();
    }

    @Override
    public String getProject() {
        // The project is reported as the tenant's name, the same value getName returns.
        return impl.getName();
    }

    @Override
    public String getOwner() {
        return impl.getOwner();
    }

    @Override
    public Date getCreationTime() {
        return impl.getCreationTime();
    }

    @Override
    public Date getLastModifiedTime() {
        return impl.getLastModifiedTime();
    }
}
