/*
 * Holds a Server together with a ForeignDataWrapper, which the constructor takes in and the
 * getters return.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.fdw.ForeignDataWrapper;
import com.aliyun.odps.compiler.meta.Server;

public class ServerTypeInfo {
  Server server;
  ForeignDataWrapper fdw;

  public ServerTypeInfo(Server server, ForeignDataWrapper fdw) {
    this.server = server;
    this.fdw = fdw;
  }

  public Server getServer() {
    return server;
  }

  public ForeignDataWrapper getFdw() {
    return fdw;
  }
}
