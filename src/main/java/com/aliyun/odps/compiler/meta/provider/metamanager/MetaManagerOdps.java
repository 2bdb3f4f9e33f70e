/*
 * Holds the underlying Odps created by MetaManager from a MetaConf, plus a MetadataClient and a
 * MetaManagerProjects; the wrappers in this package reach the underlying instance through the
 * package-private odps field. close drops that instance, and getProjects recreates it on demand
 * under a lock on this object, reapplying the default project.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Tenants;
import com.aliyun.odps.meta.MetaManager;
import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta2.OdpsWrapper;
import com.aliyun.odps.metadata.client.MetadataClient;

import java.io.OutputStream;

public class MetaManagerOdps implements OdpsWrapper {

  /**
   * Volatile so the null checks outside the lock in getProjects and close see a write made under
   * the lock by another thread.
   */
  volatile Odps odps;
  final MetaConf metaConf;
  final String scratchDir;
  MetaManagerProjects projects;
  volatile MetadataClient metadataClient;
  String defaultProject;

  protected MetaManagerOdps(MetaConf metaConf, String scratchDir) {
    assert scratchDir != null;
    this.metaConf = metaConf;
    this.scratchDir = scratchDir;
    odps = MetaManager.create(metaConf);
    initMetaDataClient();
    projects = new MetaManagerProjects(this);
  }

  private void initMetaDataClient() {
    metadataClient = MetadataClient.getClient();
  }

  @Override
  public String getDefaultProject() {
    return defaultProject;
  }

  String getScratchDir() {
    return scratchDir;
  }

  @Override
  public void setDefaultProject(String project) {
    // The case-insensitive comparison skips the update when only letter case differs; a null
    // argument throws NullPointerException.
    if (!project.equalsIgnoreCase(defaultProject)) {
      defaultProject = project;
      odps.setDefaultProject(project);
    }
  }

  @Override
  public Projects getProjects() {
    // recreate the underlying instance if it was closed
    if (odps == null) {
      synchronized (MetaManagerOdps.this) {
        if (odps == null) {
          odps = MetaManager.create(metaConf);
          // Reapplies the remembered default project so the fresh instance matches the one that
          // was closed.
          odps.setDefaultProject(defaultProject);
        }
      }
    }
    return projects;
  }

  @Override
  public Caches getCaches() {
    return odps.getCaches();
  }

  @Override
  public boolean hasResultCache(String groupName) {
    return odps.hasResultCache(groupName);
  }

  @Override
  public Tenants getTenants() {
    return odps.getTenants();
  }

  @Override
  public void close() {
    if (odps != null) {
      synchronized (MetaManagerOdps.this) {
        if (odps != null) {
          odps.close();
          odps = null;
        }
      }
    }
  }

  @Override
  public void finalize() {
    close();
  }

  @Override
  public void reset() {
    // Replacing projects discards every cached project wrapper, so later gets wrap projects from
    // the reset instance.
    odps.reset();
    projects = new MetaManagerProjects(this);
  }

  @Override
  public void write(OutputStream output) {
    // Only an underlying instance that itself implements OdpsWrapper is written; otherwise the
    // stream receives nothing.
    if (odps instanceof OdpsWrapper) {
      ((OdpsWrapper) odps).write(output);
    }
  }
}
