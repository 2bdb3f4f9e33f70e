/*
 * In-memory metadata root built from DDL files. The constructor settles the resource directory and
 * the default project, then creates the project and tenant containers, and finally passes itself
 * to a DdlDefinitionCollector that parses the files. The add methods put a table into its named
 * schema, put functions and resources into a project's default schema, and put servers into the
 * current tenant, creating a missing project or schema on first use. Caches come from the mock
 * cache client.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Tenants;
import com.aliyun.odps.meta.client.CacheClient;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

/**
 * Ddl Odps
 * ddl 不存储persistant的信息，该类型的一个实例代表当前环境
 */
public class DdlOdps implements Odps {
  /**
   * Base directory under which each project's resources are read from <dir>/<project>/resources.
   */
  private final String resourceBaseDir;
  String defaultProject;
  DdlProjects projects;
  DdlTenants tenants;
  //为了支持本地 运行ODPS的ddl的情况
  boolean ddlLocal = false;



  public DdlOdps(String defaultProject, String[] ddlFiles, String resourceBaseDir, Properties props) {
    assert ddlFiles != null && ddlFiles.length > 0;

    //是否为本地运行
    if (props.getProperty("ddl_local") != null) {
      // Any value other than exactly "true" leaves local mode off.
      ddlLocal = props.getProperty("ddl_local").equals("true");
    }

    if (resourceBaseDir == null) {
      // Defaults to the directory of the first DDL file, e.g. /data/ddl/tables.ddl gives
      // /data/ddl. A bare file name has no parent, so the current directory is used.
      resourceBaseDir = new File(ddlFiles[0]).getParent();
      if (resourceBaseDir == null) {
        resourceBaseDir = ".";
      }
    }
    this.resourceBaseDir = resourceBaseDir;

    if (defaultProject == null) {
      defaultProject = "default";
    }
    this.defaultProject = defaultProject;
    // Projects are created only after ddlLocal and resourceBaseDir are settled, because each new
    // project's default schema scans its resource directory at once using both.
    projects = new DdlProjects(this, resourceBaseDir);
    projects.create(defaultProject);
    tenants = new DdlTenants(this);

    // 解析ddl文件，填充projects服务器
    DdlDefinitionCollector collector = new DdlDefinitionCollector();
    // Runs last, so the collector receives an instance whose projects and tenants are already in
    // place.
    collector.collect(this, ddlFiles, props);
  }

  @Override
  public String getDefaultProject() {
    return defaultProject;
  }
  @Override
  public void setDefaultProject(String project) {
    this.defaultProject = project;
  }

  /**
   * Places the table in the schema named by the table and creates the project and the schema if
   * either is absent.
   */
  void addTable(DdlTable table) {
    Schema schema = getOrCreateSchema(getOrCreateProject(table.getProject()),
                                      table.getSchemaName());
    schema.getTables().create(table);
  }

  void addFunction(DdlFunction function) {
    getOrCreateProject(function.getProject()).getFunctions().create(function);
  }

  void addResource(DdlResource resource) {
    getOrCreateProject(resource.getProject()).getResources().create(resource);
  }

  void addServer(DdlServer server) {
    tenants.getCurrentTenant().getServers().create(server);
  }

  /**
   * Looks the project up first, so a project that earlier statements already filled is reused
   * together with its contents.
   */
  Project getOrCreateProject(String name) {
    Project project = projects.get(name);
    if (project == null) {
      project = projects.create(name);
    }
    return project;
  }

  Schema getOrCreateSchema(Project project, String name) {
    Schema schema = project.getSchemas().get(name);
    if (schema == null) {
      schema = new DdlSchema(this, project, name, resourceBaseDir);
      project.getSchemas().create(schema);
    }
    return schema;
  }

  @Override
  public Projects getProjects() {
    return projects;
  }

  @Override
  public Caches getCaches() {
    // A new view is built on each call. Every operation goes to CacheClient.MOCK(), and create and
    // iteration throw UnsupportedOperationException.
    return new Caches() {
      @Override
      public Cache get(String name) {
        return CacheClient.MOCK().getCache(name);
      }

      @Override
      public boolean exists(String name) {
        return CacheClient.MOCK().getCache(name) != null;
      }

      @Override
      public void create(Cache entity) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void delete(String name) {
        CacheClient.MOCK().removeCache(name);
      }

      @Override
      public Iterator<Cache> iterator() {
        throw new UnsupportedOperationException();
      }
    };

  }

  @Override
  public boolean hasResultCache(String groupName) {
    return CacheClient.MOCK().hasCache(groupName);
  }

  @Override
  public Tenants getTenants() {
    return tenants;
  }

  @Override
  public void close() {

  }
}
