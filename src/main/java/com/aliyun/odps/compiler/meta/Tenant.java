/*
 * A tenant entity that exposes its servers and looks up a network link by name.
 */
package com.aliyun.odps.compiler.meta;

public interface Tenant extends OdpsEntity {

    Servers getServers();
    NetworkLink getNetworkLink(String linkName);
}
