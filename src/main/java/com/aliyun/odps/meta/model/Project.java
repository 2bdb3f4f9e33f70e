/*
 * Project view over a MetaManagerContext that supports only lookups by name. Tables, functions,
 * resources and parameters are each created lazily as one anonymous object and reused after that.
 * Each forwards name lookups to the context together with this project's name and rejects a null
 * or empty name with MetaException. Listing, existence checks, creation, deletion and the owner
 * and time getters throw UnsupportedOperationException.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Project implements com.aliyun.odps.compiler.meta.Project {
  private String projectName;
  private MetaManagerContext metaManagerContext;

  private Tables tablesImpl;
  private Functions functionsImpl;
  private Resources resourcesImpl;
  private Map<String, String> parametersImpl;

  public Project(String prjName, MetaManagerContext metaManagerContext) {
    this.projectName = prjName;
    this.metaManagerContext = metaManagerContext;
  }

  @Override
  public Tables getTables() {
    if (tablesImpl == null) {
      tablesImpl = new Tables() {
        @Override
        public com.aliyun.odps.compiler.meta.Table get(String tableName) {
          // The name is checked here, before the context is reached.
          if (tableName == null || tableName.isEmpty()) {
            throw new MetaException("Invalid table: " + tableName);
          }
          return metaManagerContext.getTable(projectName, tableName);
        }

        @Override
        public boolean exists(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void create(com.aliyun.odps.compiler.meta.Table entity) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void delete(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<com.aliyun.odps.compiler.meta.Table> iterator() {
          throw new UnsupportedOperationException();
        }
      };
    }
    return tablesImpl;
  }

  @Override
  public Functions getFunctions() {
    if (functionsImpl == null) {
      functionsImpl = new Functions() {
        @Override
        public com.aliyun.odps.compiler.meta.Function get(String functionName) {
          if (functionName == null || functionName.isEmpty()) {
            throw new MetaException("Invalid Function: " + functionName);
          }
          return metaManagerContext.getFunction(projectName, functionName);
        }

        // Collects every name into one list under this project's key, makes one batch call to the
        // context, and returns whatever the context maps to this project. The raw casts bridge the
        // generic types of that batch call.
        @Override
        public Iterable<com.aliyun.odps.compiler.meta.Function> get(Iterable<String> names) {
          Map<String, List<String>> funcs = new HashMap<>();
          List<String> functionNames = new ArrayList<>();
          for (String name : names) {
            functionNames.add(name);
          }
          funcs.put(projectName, functionNames);
          Map<String, Iterable<com.aliyun.odps.compiler.meta.Function>> iterableMap =
              (Map<String, Iterable<com.aliyun.odps.compiler.meta.Function>>) (Map) metaManagerContext.getFunctionsByNames((Map) funcs);
          return iterableMap.get(projectName);
        }

        @Override
        public boolean exists(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void create(com.aliyun.odps.compiler.meta.Function entity) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void delete(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<com.aliyun.odps.compiler.meta.Function> iterator() {
          throw new UnsupportedOperationException();
        }
      };
    }
    return functionsImpl;
  }

  @Override
  public Resources getResources() {
    if (resourcesImpl == null) {
      resourcesImpl = new Resources() {
        @Override
        public com.aliyun.odps.compiler.meta.Resource get(String resourceName) {
          if (resourceName == null || resourceName.isEmpty()) {
            throw new MetaException("Invalid Resource: " + resourceName);
          }
          return metaManagerContext.getResource(projectName, resourceName);
        }

        @Override
        public boolean exists(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void create(com.aliyun.odps.compiler.meta.Resource entity) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void delete(String name) {
          throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<com.aliyun.odps.compiler.meta.Resource> iterator() {
          throw new UnsupportedOperationException();
        }
      };
    }
    return resourcesImpl;
  }

  @Override
  public Map<String, String> getParameters() {
    if (parametersImpl == null) {
      parametersImpl = new Map<String, String>() {
        // Per-key cache of settings, kept for the life of this map object.
        private Map<String, String> cache = Maps.newHashMap();
        @Override
        public int size() {
          throw new UnsupportedOperationException();
        }

        @Override
        public boolean isEmpty() {
          throw new UnsupportedOperationException();
        }

        @Override
        public boolean containsKey(Object key) {
          throw new UnsupportedOperationException();
        }

        @Override
        public boolean containsValue(Object value) {
          throw new UnsupportedOperationException();
        }

        // containsKey is used rather than a null check, so a null setting is cached too and is not
        // fetched again. For example, the first get("k") asks the context and later calls return
        // the cached value. A key that is not a String fails the cast.
        @Override
        public String get(Object key) {
          if (cache.containsKey(key)) {
            return cache.get(key);
          }
          String value = metaManagerContext.getProjectSqlSetting(projectName, (String) key);
          cache.put((String) key, value);
          return value;
        }

        @Override
        public String put(String key, String value) {
          throw new UnsupportedOperationException();
        }

        @Override
        public String remove(Object key) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void putAll(Map<? extends String, ? extends String> m) {
          throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
          throw new UnsupportedOperationException();
        }

        @Override
        public Set<String> keySet() {
          throw new UnsupportedOperationException();
        }

        @Override
        public Collection<String> values() {
          throw new UnsupportedOperationException();
        }

        @Override
        public Set<Entry<String, String>> entrySet() {
          throw new UnsupportedOperationException();
        }
      };
    }
    return parametersImpl;
  }

  @Override
  public HboPlan getHboPlan(String signature) {
    // A new wrapper is built on every call, and the plan is fetched from the context each time.
    return new HBOPlan(signature, metaManagerContext.getHBOPlan(projectName, signature));
  }

  /**
   * getName and getProject both return the same project name.
   */
  @Override
  public String getName() {
    return projectName;
  }
  @Override
  public String getProject() {
    return projectName;
  }

  @Override
  public String getOwner() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Date getCreationTime() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Date getLastModifiedTime() {
    throw new UnsupportedOperationException();
  }
}
