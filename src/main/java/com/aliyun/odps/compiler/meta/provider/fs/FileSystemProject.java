/*
 * A project is one directory, and the constructor builds the tables, functions and resources
 * containers over it. The functions container creates its functions subdirectory on construction.
 * The name comes from the directory name and both times come from the directory's last-modified
 * stamp. There is no owner, the parameters are empty and there is no HBO plan.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Tables;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * 代表 ODPS 的一个项目，代表 project_name 上节点的目录
 */
public class FileSystemProject implements Project {

  final FileSystemOdps odps;
  final File projectDir;
  final FileSystemTables tables;
  final FileSystemFunctions functions;
  final FileSystemResources resources;
  final boolean hiveCompatible;

  FileSystemProject(FileSystemOdps odps, File projectDir,
      boolean hiveCompatible) {
    assert odps != null;
    // Asserts are checked only with -ea; the callers in FileSystemProjects pass a directory that
    // was just made or already listed.
    assert projectDir != null && projectDir.exists();
    this.odps = odps;
    this.projectDir = projectDir;
    this.hiveCompatible = hiveCompatible;
    this.tables = new FileSystemTables(odps, projectDir, hiveCompatible);
    this.functions = new FileSystemFunctions(odps, projectDir);
    this.resources = new FileSystemResources(odps, projectDir);
  }

  @Override
  public String getName() {
    return projectDir.getName();
  }

  @Override
  public String getProject() {
    // A project's project is itself, so this is the same as the name.
    return getName();
  }

  @Override
  public String getOwner() {
    return null;
  }

  @Override
  public Date getCreationTime() {
    return getLastModifiedTime();
  }

  @Override
  public Date getLastModifiedTime() {
    return new Date(projectDir.lastModified());
  }

  @Override
  public Tables getTables() {
    return tables;
  }

  @Override
  public Functions getFunctions() {
    return functions;
  }

  @Override
  public Resources getResources() {
    return resources;
  }

  @Override
  public Map<String, String> getParameters() {
    return Collections.EMPTY_MAP;
  }

  @Override
  public HboPlan getHboPlan(String signature) {
    return null;
  }
}
