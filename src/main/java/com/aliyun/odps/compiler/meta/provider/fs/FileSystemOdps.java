/*
 * Root of the local metadata tree, holding the root directory, the current default project and the
 * Hive-compatibility flag. getProjects builds a new FileSystemProjects over the root on each call,
 * so projects are subdirectories of the root. Caches are null and tenants are unsupported.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Tenants;

import java.io.File;

public class FileSystemOdps implements Odps {

  final String root;
  String defaultProject;
  File rootDir;
  final Boolean hiveCompatible;

  FileSystemOdps(String root, String defaultProject, Boolean hiveCompatible) {
    this.root = root;
    this.defaultProject = defaultProject;
    this.hiveCompatible = hiveCompatible;
    // new File throws NullPointerException when root is null, for example when local_root was not
    // set.
    this.rootDir = new File(root);
  }

  @Override
  public String getDefaultProject() {
    return defaultProject;
  }

  @Override
  public void setDefaultProject(String project) {
    this.defaultProject = project;
  }

  File rootDir() {
    return rootDir;
  }

  @Override
  public FileSystemProjects getProjects() {
    return new FileSystemProjects(this, rootDir, hiveCompatible);
  }

  @Override
  public Caches getCaches() {
    return null;
  }

  @Override
  public Tenants getTenants() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void close() {
  }
}
