/*
 * Tenant model holding a name, a map of servers keyed by server name and a network link; project,
 * owner and both timestamps return null. getServer checks the map first and falls back to
 * loadServer, which is marked @Load for the servers field. getServers hands out a single lazily
 * built Servers view whose get goes through getServer, and copy duplicates the name, the server
 * map and the network link.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Servers;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class TenantModel implements Tenant, Model<Tenant> {
  private String name;
  private Map<String, ServerModel> servers = Maps.newHashMap();
  private NetworkLink networkLink;
  /**
   * Cached Servers view built on first getServers call and bound to this instance.
   */
  private Servers serversImpl;

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  /**
   * A missing key and a key mapped to null both fall through to loadServer.
   */
  public Server getServer(String serverName) {
    Server s = servers.get(serverName);
    if (s == null) {
      s = loadServer(serverName);
    }
    return s;
  }

  @Load(field = "servers", type = "server")
  public Server loadServer(String serverName) {
    return null;
  }

  @Load(field = "networkLink", type = "networklink")
  @Override
  public NetworkLink getNetworkLink(String name) {
    return networkLink;
  }

  @Override
  public Servers getServers() {
    // Built once and reused; copy() does not carry this field over, so a copy builds its own view
    // that looks up servers in the copy's map.
    if (serversImpl == null) {
      serversImpl = new Servers() {
        @Override
        public Server get(String name) {
          return getServer(name);
        }

        @Override
        public boolean exists(String name) {
          return get(name) != null;
        }

        @Override
        public void create(Server entity) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void delete(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<Server> iterator() {
          throw new UnsupportedOperationException();
        }
      };
    }
    return serversImpl;
  }

  @Override
  public Tenant copy() {
    TenantModel n = new TenantModel();
    n.name = this.name;
    // Server entries are cloned through SerDeUtil.cloneValues, while the network link is shared by
    // reference with the original.
    n.servers = SerDeUtil.cloneValues(this.servers);
    n.networkLink = this.networkLink;
    return n;
  }
}
