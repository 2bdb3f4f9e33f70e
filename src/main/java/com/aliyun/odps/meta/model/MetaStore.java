/*
 * Keeps loaded metadata in five maps. Tables, functions and resources are keyed by "project.name";
 * HBO plans and caches are keyed by the caller's string. Each map is created on first access, so a
 * freshly deserialized or reset store works without setup. Null values are allowed, and the exists
 * methods use containsKey, so a stored null still counts as present; MetaManagerContext relies on
 * this to remember misses.
 */
package com.aliyun.odps.meta.model;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MetaStore {
  private Map<String, Table> tableStore;
  private Map<String, Function> functionStore;
  private Map<String, Resource> resourceStore;
  private Map<String, String> hboPlanStore;
  private Map<String, Cache> cacheStore;

  private Map<String, Function> getFunctionStore() {
    if (functionStore == null) {
      functionStore = Maps.newHashMap();
    }
    return functionStore;
  }

  private Map<String, Resource> getResourceStore() {
    if (resourceStore == null) {
      resourceStore = Maps.newHashMap();
    }
    return resourceStore;
  }

  private Map<String, Table> getTableStore() {
    if (tableStore == null) {
      tableStore = Maps.newHashMap();
    }
    return tableStore;
  }

  private Map<String, String> getHBOPlanStore() {
    if (hboPlanStore == null) {
      hboPlanStore = Maps.newHashMap();
    }
    return hboPlanStore;
  }

  private Map<String, Cache> getCacheStore() {
    if (cacheStore == null) {
      cacheStore = Maps.newHashMap();
    }
    return cacheStore;
  }

  /**
   * Joins with "." through StringUtils.join, so {"prj", "tbl"} becomes "prj.tbl". A null element
   * is joined as an empty string.
   */
  private String concateWithDot(String[] objs) {
    return StringUtils.join(objs, ".");
  }

  boolean tableExists(String prjName, String tblName) {
    return getTableStore().containsKey(concateWithDot(new String[]{prjName, tblName}));
  }

  boolean functionExists(String prjName, String funcName) {
    return getFunctionStore().containsKey(concateWithDot(new String[]{prjName, funcName}));
  }

  boolean resourceExists(String prjName, String resName) {
    return getResourceStore().containsKey(concateWithDot(new String[]{prjName, resName}));
  }

  boolean hboPlanExists(String hboPlanKey) {
    return getHBOPlanStore().containsKey(hboPlanKey);
  }

  void putHBOPlan(String hboPlanKey, String hboPlan) {
    getHBOPlanStore().put(hboPlanKey, hboPlan);
  }


  public String getHBOPlan(String hboPlanKey) {
    return getHBOPlanStore().get(hboPlanKey);
  }

  boolean cacheExists(String cacheName) {
    return getCacheStore().containsKey(cacheName);
  }


  public Table getTable(String prjName, String tblName) {
    return getTableStore().get(concateWithDot(new String[]{prjName, tblName}));
  }

  void putTable(String prjName, String tblName, Table tbl) {
    getTableStore().put(concateWithDot(new String[]{prjName, tblName}), tbl);
  }

  public Function getFunction(String prjName, String funcName) {
    return getFunctionStore().get(concateWithDot(new String[]{prjName, funcName}));
  }

  void putFunction(String prjName, String funcName, Function func) {
    getFunctionStore().put(concateWithDot(new String[]{prjName, funcName}), func);
  }

  public Resource getResource(String prjName, String resName) {
    return getResourceStore().get(concateWithDot(new String[]{prjName, resName}));
  }

  void putResource(String prjName, String resName, Resource res) {
    getResourceStore().put(concateWithDot(new String[]{prjName, resName}), res);
  }

  public Cache getCache(String cacheName) {
    return getCacheStore().get(cacheName);
  }

  public void putCache(String cacheName, Cache res) {
    getCacheStore().put(cacheName, res);
  }

  /**
   * Re-attaches the given context to every non-null table, function and resource, as is needed
   * after the store has been rebuilt from JSON. HBO plans and caches are left alone.
   */
  public void updateContext(MetaManagerContext metaManagerContext) {
    Map<String, Table> ts = getTableStore();
    for (Map.Entry<String, Table> entry : ts.entrySet()) {
      Table tbl = entry.getValue();
      if (tbl != null) {
        tbl.updateMetaManagerContext(metaManagerContext);
        // In offline mode each stored table is also marked as having loaded all of its partitions.
        if (metaManagerContext.isOffLine()) {
          tbl.setHasLoadedAllPartitions(true);
        }
      }
    }
    Map<String, Function> fs = getFunctionStore();
    for (Map.Entry<String, Function> entry : fs.entrySet()) {
      Function func = entry.getValue();
      if (func != null) {
        func.updateMetaManagerContext(metaManagerContext);
      }
    }
    Map<String, Resource> rs = getResourceStore();
    for (Resource r : rs.values()) {
      if (r != null) {
        r.updateMetaManagerContext(metaManagerContext);
      }
    }
  }


  /**
   * Drops all five maps; the lazy getters recreate them empty on their next use.
   */
  public void reset() {
    tableStore = null;
    functionStore = null;
    resourceStore = null;
    hboPlanStore = null;
    cacheStore = null;
  }

}
