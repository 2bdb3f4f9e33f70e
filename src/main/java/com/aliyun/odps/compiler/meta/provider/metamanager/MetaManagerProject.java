/*
 * Wraps a Project and builds its Tables, Functions and Resources wrappers once, in the
 * constructor. Table listing, materialized views, sink paths, tenant and delegation-token calls
 * are forwarded to the wrapped project. Parameters are exposed through a lazily created map that
 * supports only get and caches each value it looks up. Owner and timestamps are not carried over
 * and come back as null.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MaterializedViews;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaManagerProject implements Project {

  final MetaManagerOdps odps;
  final Project impl;
  final MetaManagerTables tables;
  final MetaManagerFunctions functions;
  final MetaManagerResources resources;
  Parameters parameters;

  MetaManagerProject(MetaManagerOdps odps, Project impl) {
    assert odps != null;
    this.impl = impl;
    this.odps = odps;
    // All three wrappers share this project's odps reference and are named after the wrapped
    // project; the getters return these same instances on every call.
    this.tables = new MetaManagerTables(odps, impl.getName(), impl.getTables());
    this.functions = new MetaManagerFunctions(odps, impl.getName(), impl.getFunctions());
    this.resources = new MetaManagerResources(odps, impl.getName(), impl.getResources());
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
  public Iterable<Table> listTables(Iterable<String> tableType) {
    return impl.listTables(tableType);
  }

  @Override
  public MaterializedViews getMaterializedViews(Iterable<Table> usedTables) {
    return impl.getMaterializedViews(usedTables);
  }

  @Override
  public Resources getResources() {
    return resources;
  }

  /**
   * Read-only parameter map that fetches values lazily from the underlying project and caches them.
   */
  class Parameters implements Map<String, String> {

    /**
     * Holds every key looked up so far, including keys whose upstream value was null. It is never
     * invalidated, so values stay fixed for the life of this map.
     */
    HashMap<String, String> cache = new HashMap<String, String>();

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

    @Override
    public String get(Object key) {
      // Uses containsKey rather than a null check, so a cached null is returned without asking
      // impl again.
      if (cache.containsKey(key)) {
        return cache.get(key);
      } else {
        String value = impl.getParameters().get(key);
        // The cast requires a String key; any other key type throws ClassCastException here, after
        // the upstream lookup.
        cache.put((String) key, value);
        return value;
      }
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
    public Set<java.util.Map.Entry<String, String>> entrySet() {
      throw new UnsupportedOperationException();
    }

  }

  @Override
  public Map<String, String> getParameters() {
    // Created on first call and then reused, so the parameter cache lives as long as this project
    // wrapper.
    if (parameters == null) {
      parameters = new Parameters();
    }
    return parameters;
  }

  @Override
  public HboPlan getHboPlan(String signature) {
    try {
      // Any exception, checked or unchecked, is rethrown wrapped in a RuntimeException.
      return impl.getHboPlan(signature);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getName() {
    return impl.getName();
  }

  @Override
  public String getProject() {
    // Returns the project's own name, the same value as getName.
    return impl.getName();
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

  @Override
  public String getTableSinkPath(
      String tableName, PartitionSpec partSpec, Boolean isOverWrite) {
    return impl.getTableSinkPath(tableName, partSpec, isOverWrite);
  }

  @Override
  public String getTenantId() {
    return impl.getTenantId();
  }

  @Override
  public List<String> getExternalDelegationToken() {
    return impl.getExternalDelegationToken();
  }

  @Override
  public Long renewExternalDelegationToken(List<String> tokens) {
    return impl.renewExternalDelegationToken(tokens);
  }
  
}
