/*
 * Looks up single projects by name through the SDK, wrapping each result in a new SdkProject and
 * rethrowing OdpsException unchecked. Listing, creating and deleting projects throw
 * UnsupportedOperationException.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.OdpsException;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;

import java.util.Iterator;

public class SdkProjects implements Projects {
  SdkOdps odps;
  com.aliyun.odps.Projects imp;

  SdkProjects(SdkOdps odps, com.aliyun.odps.Projects imp) {
    this.odps = odps;
    this.imp = imp;
  }

  @Override
  public Project get(String name) {
    try {
      // Nothing is cached, so repeated gets for the same name return distinct SdkProject objects.
      return new SdkProject(odps, imp.get(name));
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean exists(String name) {
    try {
      return imp.exists(name);
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void create(Project entity) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<Project> iterator() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Project create(String name) {
    throw new UnsupportedOperationException();
  }
}
