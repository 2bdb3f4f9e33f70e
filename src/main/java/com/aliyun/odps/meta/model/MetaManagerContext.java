/*
 * Connects a MetaConf to a MetaClient and an in-memory MetaStore, building both in initialize, and
 * accepts only the OFFLINE mode. Table, function, resource, HBO plan and cache lookups check the
 * store first and call the client on a miss. They attach this context to loaded objects, store the
 * result even when it is null, and then answer from the store. dump and toString write the store
 * out as JSON, and close releases the client.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.client.MetaClient;
import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta.client.OfflineClient;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaManagerContext {
  private static final Logger LOG = LoggerFactory.getLogger(
      MetaManagerContext.class);

  MetaConf metaConf;
  MetaClient metaClient;
  MetaStore metaStore;

  /**
   * The mode is read from mc. Anything other than OFFLINE, in any letter case, makes the
   * constructor throw UnsupportedOperationException.
   */
  public MetaManagerContext(MetaConf mc) {
    this.metaConf = mc;
    initialize();
  }

  /**
   * Builds an offline context whose store JSON is given directly by storeJson.
   */
  public MetaManagerContext(String storeJson) {
    metaConf = new MetaConf();
    metaConf.setVar(MetaConf.ConfVar.META_MODE, "OFFLINE");
    metaConf.setVar(MetaConf.ConfVar.META_METASTORE_JSON, storeJson);
    initialize();
  }

  public boolean updateUserStat(String project,
                                String table,
                                String partName,
                                String statValue){
    return metaClient.updateUserStat(project, table, partName, statValue);
  }

  public String getProjectSqlSetting(String project, String settingKey)
      throws MetaException {
    return metaClient.getProjectSqlSetting(project, settingKey);
  }

  public boolean isOffLine() {
    // The mode is upper-cased first, so "offline" and "Offline" also count.
    return metaConf.getVar(MetaConf.ConfVar.META_MODE).toUpperCase().equals("OFFLINE");
  }

  private void initialize(){
    // SERVER is recognised by name but still throws, so OFFLINE is the only mode that builds a
    // client.
    String m = metaConf.getVar(MetaConf.ConfVar.META_MODE).toUpperCase();
    switch (m) {
      case "SERVER":
        throw new UnsupportedOperationException();
      case "OFFLINE":
        // The client is given this context so that it can call back into it.
        metaClient = OfflineClient.create(this.metaConf, this);
        metaStore = new MetaStore();
        break;
      default:
        throw new UnsupportedOperationException(
            "Unsupported meta manager mode: " + m);
    }
  }

  MetaClient getMetaClient() throws com.aliyun.odps.meta.exception.MetaException {
    return metaClient;
  }

  public Table getTable(String prjName, String tblName, boolean force)
      throws MetaException {
    // force bypasses the store and refetches. Otherwise a cached entry, even a null one, is
    // returned without a client call.
    if (force || !this.metaStore.tableExists(prjName, tblName)) {
      Table tbl = this.metaClient.getTable(prjName, tblName);
      if (tbl != null) {
        // Only a non-null table gets the context. A null result is stored anyway, so the miss is
        // remembered.
        tbl.updateMetaManagerContext(this);
      }
      this.metaStore.putTable(prjName, tblName, tbl);
    }
    return this.metaStore.getTable(prjName, tblName);
  }

  public Table getTable(String prjName, String tblName)
      throws MetaException {
    return getTable(prjName, tblName, false);
  }


  public String getHBOPlan(String dbName, String hboPlanKey) throws MetaException {
    // Plans are keyed as dbName:hboPlanKey, for example "db1:q7", in one flat map shared by all
    // databases. A null plan is cached like any other.
    if (!this.metaStore.hboPlanExists(dbName + ":" + hboPlanKey)) {
      String hboPlan = this.metaClient.getHBOPlan(dbName, hboPlanKey);
      this.metaStore.putHBOPlan(dbName + ":" + hboPlanKey, hboPlan);
    }
    return this.metaStore.getHBOPlan(dbName + ":" + hboPlanKey);
  }


  /**
   * Follows the same load-on-miss pattern as getTable, without a force option.
   */
  Function getFunction(String prjName, String funcName) throws MetaException {
    if (!this.metaStore.functionExists(prjName, funcName)) {
      Function func = this.metaClient.getFunction(prjName, funcName);
      if (func != null) {
        func.updateMetaManagerContext(this);
      }
      this.metaStore.putFunction(prjName, funcName, func);
    }
    return this.metaStore.getFunction(prjName, funcName);
  }

  /**
   * A function that was cached as null is seen here as missing and is asked for again. Projects
   * whose functions are all cached are left out of the client request. For a project the client
   * returns, the loaded functions are added to the cached hits for that project in the result.
   */
  Map<String, Iterable<Function>> getFunctionsByNames(
      Map<String, Iterable<String>> names)
      throws MetaException {
    Map<String, Iterable<Function>> result = new HashMap<>();
    Map<String, List<String>> needLoadFunc = new HashMap<>();
    for (Map.Entry<String, Iterable<String>> projectFuncName : names.entrySet()) {
      final String projectName = projectFuncName.getKey();
      final List<Function> projectFuncs = new ArrayList<>();
      final List<String> projectNeedLoadFunc = new ArrayList<>();
      for (String funcName : projectFuncName.getValue()) {
        Function func = this.metaStore.getFunction(projectName, funcName);
        if (func != null) {
          projectFuncs.add(func);
        } else {
          projectNeedLoadFunc.add(funcName);
        }
      }
      result.put(projectFuncName.getKey(), projectFuncs);
      if (!projectNeedLoadFunc.isEmpty()) {
        needLoadFunc.put(projectName, projectNeedLoadFunc);
      }
    }
    Map<String, List<Function>> loadedFuncs =
        (Map<String, List<Function>>) (Map) metaClient.getFunctionsByNames((Map) needLoadFunc);
    for (Map.Entry<String, List<Function>> projectFuncs : loadedFuncs.entrySet()) {
      String projectName = projectFuncs.getKey();
      for (Function func : projectFuncs.getValue()) {
        // Stored under func.name rather than the requested name.
        func.updateMetaManagerContext(this);
        metaStore.putFunction(projectName, func.name, func);
        ((List<Function>) result.computeIfAbsent(projectName, k -> new ArrayList<Function>()))
            .add(func);
      }
    }
    return result;
  }

  Resource getResource(String prjName, String resName) throws MetaException {
    if (!this.metaStore.resourceExists(prjName, resName)) {
      Resource res = this.metaClient.getResource(prjName, resName);
      if (res != null) {
        res.updateMetaManagerContext(this);
      }
      this.metaStore.putResource(prjName, resName, res);
    }
    return this.metaStore.getResource(prjName, resName);
  }

  @Override
  public String toString() {
    return JsonUtils.toJson(this.metaStore,
        new TypeToken<MetaStore>() {
        }.getType());
  }

  public void dump(String dumpFileName) throws MetaException {
    dump(dumpFileName, null);
  }

  public boolean dump(String dumpFileName, StringBuilder writer)
      throws MetaException {
    // The store is serialized only when writer is null. A non-null writer's content is written to
    // the file exactly as it is.
    if (writer == null) {
      writer = new StringBuilder();
      dump(writer);
    }
    LOG.info("meta file: " + dumpFileName);
    try {
      // An IOException is logged and swallowed, so the method still returns true when nothing was
      // written.
      FileUtils.write(new File(dumpFileName), writer);
    } catch (IOException e) {
      LOG.error(e.getMessage());
    }

    return true;
  }

  /**
   * Appends the store's JSON to writer and always returns true.
   */
  public boolean dump(Appendable writer) {
    JsonUtils.toJson(this.metaStore, new TypeToken<MetaStore>() {
    }.getType(), writer);
    return true;
  }

  public MetaConf getMetaConf() {
    return metaConf;
  }

  public boolean updateColumnMetaData(String projectName, String tableName,
                                      String colName,
                                      com.aliyun.odps.compiler.meta.ColumnMetaData colMeta)
      throws com.aliyun.odps.meta.exception.MetaException {
    return metaClient.updateColumnMetaData(projectName, tableName, colName, colMeta);
  }

  public boolean updateColumnMetaDatas(String projectName, String tableName,
                                       List<String> colNames,
                                       List<com.aliyun.odps.compiler.meta.ColumnMetaData> colMetas)
      throws com.aliyun.odps.meta.exception.MetaException {
    return metaClient.updateColumnMetaDatas(projectName, tableName, colNames, colMetas);
  }

  public boolean updateColumnMetaData(String projectName, String tableName,
                                      String partSpecStr, String colName,
                                      com.aliyun.odps.compiler.meta.ColumnMetaData colMeta)
      throws MetaException {
    return metaClient.updateColumnMetaData(projectName, tableName, partSpecStr,
        colName, colMeta);
  }

  public boolean updateColumnMetaDatas(String projectName, String tableName,
                                       String partSpecStr, List<String> colNames,
                                       List<com.aliyun.odps.compiler.meta.ColumnMetaData> colMetas)
      throws MetaException {
    return metaClient.updateColumnMetaDatas(projectName, tableName, partSpecStr,
        colNames, colMetas);
  }

  public MetaStore getMetaStore() {
    return metaStore;
  }

  /**
   * Clearing metaClient makes a second close do nothing. A MetaException from the client is logged
   * and rethrown, with metaClient still set.
   */
  public void close() {
    try {
      if (metaClient != null) {
        metaClient.close();
        metaClient = null;
      }
    } catch (MetaException e) {
      LOG.error(e.getMessage());
      throw e;
    }
  }

  public Cache getCache(String cacheName) throws MetaException {
    // Nothing is stored when the client throws, so the next call tries again. The failure is
    // printed and then rethrown.
    if (!this.metaStore.cacheExists(cacheName)) {
      try {
        Cache res = this.metaClient.getCache(cacheName);
        this.metaStore.putCache(cacheName, res);
      } catch (Exception t) {
        t.printStackTrace();
        throw t;
      }
    }
    return this.metaStore.getCache(cacheName);
  }


  public void removeCache(String cacheName) {
    // Only the client is told. The copy held in metaStore stays, so getCache keeps returning it.
    this.metaClient.removeCache(cacheName);
  }

  /**
   * location can be null when MetaData.getPanguByteNumber runs offline for a missing table or
   * partition.
   */
  public long fetchByteNumber(String location) {
    return this.metaClient.fetchByteNumber(location);
  }
}
