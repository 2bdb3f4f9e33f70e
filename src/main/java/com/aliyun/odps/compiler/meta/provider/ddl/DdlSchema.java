/*
 * Schema that owns its own table, function and resource containers. Tables and functions start
 * empty and are filled afterwards, while resources are loaded during construction from the
 * project's resource directory.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Tables;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ddl schema
 */
public class DdlSchema implements Schema {
  final DdlOdps odps;
  final String name;

  private final Project project;
  Map<String, String> params = new LinkedHashMap<String, String>();
  DdlTables tables;
  DdlFunctions functions;
  DdlResources resources;

  DdlSchema(DdlOdps odps, Project project, String name, String resourceBaseDir) {
    assert odps != null;
    assert name != null;
    assert resourceBaseDir != null;
    this.odps = odps;
    this.name = name;
    this.project = project;
    tables = new DdlTables(odps);
    functions = new DdlFunctions(odps);
    // The path depends only on the project name and not on the schema name, so every schema of a
    // project loads the same resource files. The project must not be null here.
    resources = new DdlResources(odps, project.getName(), resourceBaseDir);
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
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return project.getName();
  }

  @Override
  public Project getParent() {
    return this.project;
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


}
