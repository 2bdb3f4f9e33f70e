/*
 * Holds the in-memory metadata root: a default project name, maps of projects, tenants and caches
 * keyed by name, and a per-group memo of result-cache flags. Lookups go through @Load-annotated
 * methods such as getProject, getCache and getTenant, whose bodies only read the maps. The
 * getProjects, getCaches and getTenants views are built lazily around those methods as facades
 * that reject creation and iteration. copy() builds a new root from the current maps. reset()
 * drops projects, caches, the default project and two of the facades so they are rebuilt on next
 * access.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.compiler.meta.Tenants;
import com.aliyun.odps.meta2.aop.Delete;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Iterator;
import java.util.Map;

public class OdpsModel implements Odps, Model<OdpsModel> {

  /**
   * Guice fills this from the binding named meta.default.project when one exists; because the
   * injection is optional, a missing binding leaves it null.
   */
  @Inject(optional = true)
  @Named("meta.default.project")
  String defaultProject;

  private Map<String, ProjectModel> projects = Maps.newHashMap();

  private Map<String, TenantModel> tenants = Maps.newHashMap();

  private Map<String, CacheModel> caches = Maps.newHashMap();

  /**
   * Flips to true on the first projects() call and is marked transient.
   */
  private transient boolean projectsLoaded;

  private Projects projectsImpl;

  private Caches cachesImpl;

  private Tenants tenantsImpl;

  /**
   * Memo of hasResultCache answers keyed by group name; copy() hands this same map instance to the
   * new model.
   */
  private Map<String, Boolean> resultCaches = Maps.newHashMap();

  private Boolean resultCacheFlag;


  @Override
  public String getDefaultProject() {
    return defaultProject;
  }

  @Override
  public void setDefaultProject(String project) {
    defaultProject = project;
  }

  @Override
  public Projects getProjects() {
    if (projectsImpl == null) {
      // Built once and reused until reset() clears it. exists delegates to get, so it is true only
      // when getProject yields non-null.
      projectsImpl = new Projects() {
        @Override
        public Project create(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Project get(String name) {
          return getProject(name);
        }

        @Override
        public boolean exists(String name) {
          return get(name) != null;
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
          // 不允许访问该方法
          throw new UnsupportedOperationException();
        }
      };
    }
    return projectsImpl;
  }

  @Load(field = "projects", type = "project")
  public Iterable<Project> projects() {
    // The first call only marks projects as loaded and returns null. Every later call returns a
    // live view of the map values, cast through the raw Iterable because the ProjectModel values
    // are exposed as Project.
    if (projectsLoaded) {
      return (Iterable<Project>) (Iterable) projects.values();
    } else {
      projectsLoaded = true;
      return null;
    }
  }

  @Load(field = "projects", type = "project")
  public Project getProject(String name) {
    return projects.get(name);
  }

  @Override
  public void close() {

  }

  @Override
  public OdpsModel copy() {
    // Projects and caches go through SerDeUtil.cloneValues and resultCaches is shared by
    // reference. Tenants, the facades and projectsLoaded start fresh in the copy.
    OdpsModel n = new OdpsModel();
    n.defaultProject = defaultProject;
    n.projects = SerDeUtil.cloneValues(projects);
    n.caches = SerDeUtil.cloneValues(caches);
    n.resultCaches = resultCaches;
    return n;
  }

  @Load(field = "caches", type = "cache")
  public Cache getCache(String name) {
    return caches.get(name);
  }

  /**
   * Removes the entry when present and returns null either way; the Caches view's delete calls
   * this.
   */
  @Delete(field = "caches", type = "cache")
  public Boolean deleteCache(String name) {
    if (caches.containsKey(name)) {
      caches.remove(name);
    }
    return null;
  }

  @Override
  public Caches getCaches() {
    if (cachesImpl == null) {
      cachesImpl = new Caches() {
        // Entries already in the map are returned directly; otherwise the @Load-annotated getCache
        // is called.
        @Override
        public Cache get(String name) {
          // 前面已经往 caches 贴了
          if (caches.containsKey(name)) {
            return caches.get(name);
          } else {
            return getCache(name);
          }
        }

        @Override
        public boolean exists(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void create(Cache entity) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void delete(String name) {
          deleteCache(name);
        }

        @Override
        public Iterator<Cache> iterator() {
          // 不允许访问该方法
          throw new UnsupportedOperationException();
        }
      };
    }
    return cachesImpl;

  }

  @Override
  public boolean hasResultCache(String groupName) {
    // A stored non-null flag answers at once. Otherwise loadResultCache is consulted and its
    // answer is stored under the group name before being returned.
    Boolean flag = resultCaches.get(groupName);
    if (flag != null) {
      return flag;
    }
    Boolean hasResultCache = loadResultCache(groupName);
    resultCaches.put(groupName, hasResultCache);
    return hasResultCache;
  }

  /**
   * The body returns null; the annotation names the resultCacheFlag field and the resultcache
   * type.
   */
  @Load(field = "resultCacheFlag", type = "resultcache")
  public Boolean loadResultCache(String groupName) {
    return null;
  }

  @Override
  public Tenants getTenants() {
    if (tenantsImpl == null) {
      // As with projects, exists is true only when getTenant yields non-null; create, delete and
      // iteration throw.
      tenantsImpl = new Tenants() {

        @Override
        public Tenant get(String name) {
          return getTenant(name);
        }

        @Override
        public boolean exists(String name) {
          return get(name) != null;
        }

        @Override
        public void create(Tenant entity) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void delete(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<Tenant> iterator() {
          throw new UnsupportedOperationException();
        }

        @Override
        public Tenant getCurrentTenant() {
          return getTenant("");
        }
      };
    }
    return tenantsImpl;
  }

  @Load(field = "tenants", type = "tenant")
  public Tenant getTenant(String tenantId) {
    return tenants.get(tenantId);
  }

  @Override
  public void reset() {
    // Tenants, the tenant view and resultCaches are left as they are.
    defaultProject = null;
    this.projects = Maps.newHashMap();
    this.caches = Maps.newHashMap();
    this.projectsLoaded = false;
    this.projectsImpl = null;
    this.cachesImpl = null;
  }
}
