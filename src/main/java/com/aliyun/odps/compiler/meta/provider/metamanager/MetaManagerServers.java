/*
 * Read-only lookup of servers in one project that wraps each found Server in a new
 * MetaManagerServer. A null result or a NoSuchObjectException from the wrapped collection becomes
 * null, and exists reports whether get found something. Create, delete and iteration throw
 * UnsupportedOperationException.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Servers;
import com.aliyun.odps.meta.exception.NoSuchObjectException;

import java.util.Iterator;

public class MetaManagerServers implements Servers {

  private final MetaManagerOdps odps;
  private final Servers imp;
  private final String project;

  MetaManagerServers(MetaManagerOdps odps, String project, Servers imp) {
    assert odps != null;
    assert imp != null;
    this.odps = odps;
    this.imp = imp;
    this.project = project;
  }

  @Override
  public Server get(String name) {
    try {
      Server impServer = imp.get(name);
      if (impServer == null) {
        return null;
      } else {
        return new MetaManagerServer(odps, impServer);
      }
    } catch (NoSuchObjectException nsoe) {
      return null;
    }
  }

  @Override
  public boolean exists(String name) {
    // Performs a full lookup and builds a wrapper only to test it for null.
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
}
