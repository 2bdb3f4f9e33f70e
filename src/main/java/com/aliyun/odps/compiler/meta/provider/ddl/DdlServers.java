/*
 * Typed container for servers, with storage and lookup inherited from the map-based base class.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Servers;

public class DdlServers extends MapEntityContainer<Server> implements Servers{

  DdlServers(Odps odps) {
    super(odps);
  }
}
