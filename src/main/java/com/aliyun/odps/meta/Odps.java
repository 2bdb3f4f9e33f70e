/*
 * Implements OdpsWrapper over one MetaManagerContext, built from either a MetaConf or a metadata
 * JSON string. Projects come from a view made on first use that creates one model Project per
 * name, memoizes it and shares the context with it. Caches are looked up and removed through the
 * context. Most other collection operations throw UnsupportedOperationException. close and reset
 * forward to the context and log failures instead of rethrowing; write dumps the context to a
 * stream.
 */
package com.aliyun.odps.meta;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Tenants;
import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.model.MetaManagerContext;
import com.aliyun.odps.meta2.OdpsWrapper;
import com.google.common.collect.Maps;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Odps implements OdpsWrapper {

  private static final Logger LOG = LoggerFactory.getLogger(Odps.class);

  /**
   * Filled by the projects view's get, so repeated lookups of a name return the same object.
   */
  private Map<String, Project> projects = Maps.newHashMap();

  private Projects projectsImpl;

  private Caches cachesImpl;

  private MetaManagerContext metaManagerContext;

  private String defaultProject;

  public Odps(MetaConf conf) {
    metaManagerContext = new MetaManagerContext(conf);
    // The default project comes from the "meta.default.project" property.
    defaultProject = conf.getProperty("meta.default.project");
  }

  public Odps(String defaultProject, String metaJson) {
    this.defaultProject = defaultProject;
    metaManagerContext = new MetaManagerContext(metaJson);
  }

  @Override
  public String getDefaultProject() {
    return defaultProject;
  }

  @Override
  public void setDefaultProject(String project) {
    this.defaultProject = project;
  }

  @Override
  public Projects getProjects() {
    // Built on first call and reused after that.
    if (projectsImpl == null) {
      projectsImpl = new Projects() {

        @Override
        public Project create(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Project get(String projectName) {
          // Null or empty names are rejected with MetaException before any lookup.
          if (projectName == null || projectName.isEmpty()) {
            throw new MetaException("Invalid project: " + projectName);
          }

          Project prj = projects.get(projectName);
          if (prj == null) {
            // Each new project is bound to this wrapper's shared context.
            prj = new com.aliyun.odps.meta.model.Project(projectName, metaManagerContext);
            projects.put(projectName, prj);
          }

          return prj;
        }

        @Override
        public boolean exists(String name) {
          throw new UnsupportedOperationException();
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
      };
    }
    return projectsImpl;
  }

  @Override
  public Caches getCaches() {
    if (cachesImpl == null) {
      cachesImpl = new Caches() {
        @Override
        public Cache get(String name) {
          // Lookups go straight to the context, with no local memo.
          return metaManagerContext.getCache(name);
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
          // Removal goes through the context.
          metaManagerContext.removeCache(name);
        }

        @Override
        public Iterator<Cache> iterator() {
          throw new UnsupportedOperationException();
        }
      };
    }
    return cachesImpl;
  }

  @Override
  public Tenants getTenants() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void close() {
    // Exceptions from closing the context are logged with their full stack trace and not rethrown.
    try {
      metaManagerContext.close();
    } catch (Exception e) {
      LOG.error(ExceptionUtils.getFullStackTrace(e));
    }
  }

  @Override
  public void reset() {
    try {
      // The reset acts on the meta store held by the context.
      metaManagerContext.getMetaStore().reset();
    } catch (Exception e) {
      LOG.error(ExceptionUtils.getFullStackTrace(e));
    }
  }

  @Override
  public void write(OutputStream output) {
    // The PrintStream is not closed here, so the caller's stream stays open.
    PrintStream writer = new PrintStream(output);
    metaManagerContext.dump(writer);
  }
}
