/*
 * Serves table, partition, column, function and resource metadata from a metastore loaded once
 * from JSON, with no service calls. create reads the JSON from configuration, a file on disk or
 * the classpath, builds the MetaStore and picks a base folder for resources; every lookup
 * afterwards reads that shared MetaStore. Partition and table reads return new objects built from
 * the stored ones, with missing project or table names filled from the arguments. Writes throw
 * MetaException, and calls that need a live service return null, do nothing or return fixed
 * values.
 */
package com.aliyun.odps.meta.client;

import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.exception.NoSuchObjectException;
import com.aliyun.odps.meta.model.Cache;
import com.aliyun.odps.meta.model.ClusterDesc;
import com.aliyun.odps.meta.model.ColumnMetaData;
import com.aliyun.odps.meta.model.CorrelativeColumnMetaData;
import com.aliyun.odps.meta.model.Function;
import com.aliyun.odps.meta.model.MetaData;
import com.aliyun.odps.meta.model.MetaManagerContext;
import com.aliyun.odps.meta.model.MetaStore;
import com.aliyun.odps.meta.model.ObjectConverter;
import com.aliyun.odps.meta.model.Partition;
import com.aliyun.odps.meta.model.PartitionSpec;
import com.aliyun.odps.meta.model.Resource;
import com.aliyun.odps.meta.model.Shard;
import com.aliyun.odps.meta.model.Table;
import com.aliyun.odps.meta.util.JsonUtils;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds one MetaStore for its whole life; no method here changes it, so every lookup reads the
 * JSON as it was loaded in create.
 */
public class OfflineClient implements MetaClient {
  private final MetaStore metaStore;
  /**
   * Folder handed to Resource.create; after the constructor it is never null or empty, because
   * both are mapped to the current folder ".".
   */
  private String resourceBaseDir;

  public OfflineClient(MetaStore metaStore, MetaConf metaConf, String resourceBaseDir) {
    this.metaStore = metaStore;
    // A bare file name such as "meta.json" has no parent, so getParent in create yields null and
    // this falls back to ".".
    this.resourceBaseDir = StringUtils.isEmpty(resourceBaseDir) ? "." : resourceBaseDir;
  }

  public static MetaClient create(MetaConf metaConf, MetaManagerContext metaManagerContext) {

    String metaStoreFileName = metaConf.getVar(MetaConf.ConfVar.META_METASTORE_PRELOAD_FILE);
    String metaStoreStr = metaConf.getVar(MetaConf.ConfVar.META_METASTORE_JSON);

    if (metaStoreStr.isEmpty() && metaStoreFileName.isEmpty()) {
      throw new UnsupportedOperationException("In OFFLINE Mode, Please Specify the preload metastore file!");
    }

    try {
      // An explicit resource folder setting is kept as is; otherwise the folder is derived from
      // wherever the metastore file is found.
      String resourceBaseDir = metaConf.getVar(MetaConf.ConfVar.META_METASTORE_RESOURCE_DIR);
      // The inline JSON setting wins over the file setting, so the file is read only when the JSON
      // string is empty.
      if (metaStoreStr.isEmpty()) {
        File metaStoreFile = new File(metaStoreFileName);
        if (metaStoreFile.exists()) {
          metaStoreStr = FileUtils.readFileToString(metaStoreFile);
          if (resourceBaseDir == null || resourceBaseDir.isEmpty()) {
            resourceBaseDir = metaStoreFile.getParent();
          }
        } else {
          //try class resource dir;
          InputStream metaFileStream = MetaConf.class.getClassLoader().getResourceAsStream(metaStoreFileName);
          // The name was not found on disk, so it is looked up as a classpath resource; the base
          // folder defaults to the classpath root before the stream is checked.
          if (resourceBaseDir == null || resourceBaseDir.isEmpty()) {
            URL resource = MetaConf.class.getResource("/");
            if (resource != null) {
              resourceBaseDir = resource.getPath();
            }
          }

          // A name found neither on disk nor on the classpath fails here with
          // UnsupportedOperationException rather than MetaException.
          if (metaFileStream == null) {
            throw new UnsupportedOperationException("Invalid metaStore file");
          }
          metaStoreStr = IOUtils.toString(metaFileStream);
        }
      }

      // Parsed through JsonUtils with a Gson type token, and the context is attached before the
      // store is handed to the client.
      MetaStore metaStore = JsonUtils.fromJson(metaStoreStr, new TypeToken<MetaStore>(){}.getType());
      metaStore.updateContext(metaManagerContext);
      return new OfflineClient(metaStore, metaConf, resourceBaseDir);
    } catch (IOException ex) {
      throw new MetaException(ex);
    }
  }

  /**
   * Finds the stored partition by the parsed spec and returns a copy with names filled in; an
   * unknown table or partition gives null.
   */
  @Override
  public Partition getPartition(String projectName, String tableName, String partSpecStr) throws MetaException {
    Table tbl = metaStore.getTable(projectName, tableName);
    Partition part =  null;
    if (tbl != null) {
      part =  (Partition) tbl.getPartitionInternal(PartitionSpec.create(partSpecStr));
      if (part != null) {
        return getPartitionInternal(projectName, tableName, part);
      }
    }
    return part;
  }

  @Override
  public Partition getPartition4Read(String projectName, String tableName, String partSpecStr) throws MetaException {
    return getPartition(projectName, tableName, partSpecStr);
  }

  @Override
  public List<Partition> getPartitionsByRange(String projectName, String tableName, String min, String max,
                                              int maxPartitionCount, boolean force) throws MetaException {
    // Comparison is lexicographic on the spec string, with min inclusive and max exclusive, e.g.
    // "ds=01" through "ds=02" picks "ds=01" only. maxPartitionCount and force are not applied. A
    // table with no partitions yields an empty list.
    List<Partition> allPartitions = getPartitions(projectName, tableName);
    List<Partition> ret = new ArrayList<>();
    if (allPartitions == null) {
      return ret;
    }
    for (Partition p : allPartitions) {
      if (p.getPartSpecStr().compareTo(min) >=0
          && p.getPartSpecStr().compareTo(max) <=-1) {
        ret.add(p);
      }
    }
    return ret;
  }

  /**
   * Each partition is rebuilt by ObjectConverter from project, table and spec string alone, unlike
   * the three-argument overload, which copies the stored partition; an unknown table or a missing
   * partition list gives null, not an empty list.
   */
  @Override
  public List<Partition> getPartitions(String projectName, String tableName) throws MetaException {
    Table tbl = metaStore.getTable(projectName, tableName);
    if (tbl != null && tbl.getPartitions() != null) {
      List<Partition> parts = new ArrayList<>();
      for (com.aliyun.odps.compiler.meta.Partition pt : tbl.getPartitions()) {
        parts.add(
            ObjectConverter.convertPartition(projectName, tableName, pt.getPartSpecStr()));
      }
      return parts;
    }
    return null;
  }

  @Override
  public List<Partition> getPartitionsByNames(String project, String table, List<String> partitionSpecList)
      throws MetaException {
    // Specs with no matching partition are skipped, so the result keeps input order and can be
    // shorter than partitionSpecList.
    List<Partition> parts = Lists.newArrayList();
    for (String partSpecStr : partitionSpecList) {
      Partition p = getPartition(project, table, partSpecStr);
      if (p != null) {
        parts.add(getPartition(project, table, partSpecStr));
      }
    }
    return parts;
  }

  @Override
  public void checkPartitionsVersion(List<org.apache.hadoop.hive.metastore.api.Partition> partitions)
     throws MetaException {
    // no-op in offline mode
  }

  /**
   * Copies the stored partition through its builder and sets names on the copy, keeping stored
   * names and using the arguments only where stored ones are null; a stored partition with a null
   * project name, looked up under project "p", comes back with "p".
   */
  private Partition getPartitionInternal(String projectName, String tableName, Partition pt)
      throws MetaException {
    Partition.Builder pBuiler = Partition.builder().clone(pt)
                   .setProjectName(pt.getProjectName() == null ? projectName : pt.getProjectName())
                   .setTableName(pt.getTableName() == null ? tableName : pt.getTableName());
    return pBuiler.build();
  }

  @Override
  public List<Partition> getPartitions(String projectName, String tableName, String partSpecStr) throws MetaException {
    Table tbl = metaStore.getTable(projectName, tableName);
    if (tbl != null && tbl.getPartitions() != null) {
      List<Partition> parts = new ArrayList<>();
      for (com.aliyun.odps.compiler.meta.Partition pt : tbl.getPartitions()) {
        // A plain string prefix test on the stored spec text, so an empty prefix selects every
        // partition; each match is copied through getPartitionInternal.
        if (pt.getPartSpecStr().startsWith(partSpecStr)) {
          parts.add(getPartitionInternal(projectName, tableName, (Partition) pt));
        }
      }
      return parts;
    }
    return null;
  }

  @Override
  public List<ColumnMetaData> getColumnMetaDatas(String projectName, String tableName, String partSpecStr, List<String> cols)
      throws MetaException {
    Table tbl = metaStore.getTable(projectName, tableName);
    if (tbl != null) {
      List<ColumnMetaData> cmds = Lists.newArrayList();
      // With a partition spec, an unknown partition makes getPartition return null and the result
      // is null.
      Partition part = partSpecStr == null ? null : getPartition(projectName, tableName, partSpecStr);
      // A null spec reads table-level metadata; otherwise the partition's own metadata is used.
      MetaData md = (MetaData) (partSpecStr == null ? tbl.getMetaData() : part == null ? null : part.getMetaData());
      if (md != null) {
        // Requested columns absent from the metadata are skipped, so the list follows the order of
        // cols and may be shorter.
        for (String col : cols) {
          if (md.getColumnMetaDatas().get(col) != null) {
            cmds.add(md.getColumnMetaDatas().get(col));
          }
        }
        return cmds;
      }
    }
    // An unknown table, or absent metadata, gives null rather than an empty list.
    return null;
  }

  @Override
  public List<CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas(String projectName, String tableName, String partSpecStr,
                                                                       List<List<String>> cols) throws MetaException {
    Table tbl = metaStore.getTable(projectName, tableName);
    if (tbl != null) {
      List<CorrelativeColumnMetaData> cmds = Lists.newArrayList();
      Partition part = partSpecStr == null ? null : getPartition(projectName, tableName, partSpecStr);
      MetaData md = (MetaData) (partSpecStr == null ? tbl.getMetaData() : part == null ? null : part.getMetaData());
      if (md != null) {
        for (List<String> col : cols) {
          // Each group of column names is merged into one key by combineColumnNames, and groups
          // whose key has no entry are skipped.
          String combineName = com.aliyun.odps.compiler.meta.MetaData.combineColumnNames(col);
          if (md.getCorrelativeColumnMetaDatas().get(combineName) != null) {
            cmds.add(md.getCorrelativeColumnMetaDatas().get(combineName));
          }
        }
        return cmds;
      }
    }
    return null;
  }

  @Override
  public Table getTable(String projectName, String name)
      throws NoSuchObjectException {
    Table tbl = metaStore.getTable(projectName, name);
    if (tbl != null) {
      try {
        // A new Table is assembled from the stored table's fields, so callers get a separate Table
        // object; any exception while building is printed and the method returns null.
        Table retTable = Table.builder()
            .setProjectName(tbl.getProjectName())
            .setTableName(tbl.getTableName())
            .setOwner(tbl.getOwner())
            .setMetaData((MetaData) tbl.getMetaData())
            .setParameters(tbl.getParameters())
            .setStorageDescriptor(tbl.getStorageDescriptor())
            .setTableSchema(tbl.getSchema())
            .setViewExtendedText(tbl.getViewExpandedText())
            .setViewText(tbl.getViewText())
            .setCategory(tbl.getCategory())
            .setCluster(tbl.getCluster())
            .build();
        return retTable;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  public Table getTable4Read(String projectName, String name) throws MetaException {
    return getTable(projectName, name);
  }

  @Override
  public Function getFunction(String projectName, String name) {
    return metaStore.getFunction(projectName, name);
  }

  /**
   * Every requested project gets an entry, with an empty list when none of its functions exist;
   * unknown function names are left out.
   */
  @Override
  public Map<String, Iterable<Function>> getFunctionsByNames(Map<String, Iterable<String>> names) {
    Map<String, Iterable<Function>> result = new HashMap<>();
    for (Map.Entry<String, Iterable<String>> projectFuncNames : names.entrySet()) {
      String projectName = projectFuncNames.getKey();
      List<Function> projectFuncs = new ArrayList<>();
      for (String funcName : projectFuncNames.getValue()) {
        Function func = metaStore.getFunction(projectName, funcName);
        if (func != null) {
          projectFuncs.add(func);
        }
      }
      result.put(projectName, projectFuncs);
    }
    return result;
  }

  @Override
  public Resource getResource(String projectName, String name) {
    Resource res = metaStore.getResource(projectName, name);
    // The stored entry is passed with resourceBaseDir, which create took from configuration, the
    // metastore file's folder or the classpath root.
    return Resource.create(res, resourceBaseDir);
  }

  /**
   * Offline mode holds no plans, so the result is always null.
   */
  @Override
  public String getHBOPlan(String dbName, String hboPlanKey) {
    return null;
  }

  @Override
  public String getClusterMetaFilePath(String dbName, String tableName, Map<String, String> partSpec) throws MetaException {
    return null;
  }

  @Override
  public InputStream getReasourceAsStream(String projectName, String name) throws MetaException {
    return null;
  }

  @Override
  public Shard getShard(String projectName, String tableName) throws MetaException{
      // Shard details come from the stored table; an unknown table gives null.
      Table tbl = metaStore.getTable(projectName, tableName);
      if (tbl != null) {
          return tbl.getShardInternal();
      }
      return null;
  }

  @Override
  public String downloadResource(Long taskResourceHelperHandler, String project, String resourceName, final String tmpdir) throws MetaException {
    return null;
  }

  @Override
  public Cache getCache(String cacheName) throws MetaException {
    // Cache reads go to the mock cache client; removeCache below does nothing, so nothing is ever
    // removed from it.
    return CacheClient.MOCK().getCache(cacheName);
  }

  @Override
  public void removeCache(String cacheName) {
  }

  @Override
  public void checkDataVersion(Table table) throws MetaException {

  }

  @Override
  public void checkDataVersion(Partition partition) throws MetaException {

  }

  @Override
  public String getProjectSqlSetting(String project, String settingKey) throws MetaException {
    return null;
  }

  @Override
  public ClusterDesc getClusterDesc(String projectName, String tableName, com.aliyun.odps.PartitionSpec partitionSpec, String location) {
    Table tbl = metaStore.getTable(projectName, tableName);
    // An unknown table returns null; an unknown partition throws NullPointerException here.
    if (tbl == null) {
      return null;
    }
    // A null spec returns the table-level cluster description.
    if(partitionSpec == null)
      return (ClusterDesc) tbl.getCluster();
    return (ClusterDesc) tbl.getPartition(partitionSpec).getCluster();

  }

  @Override
  public void close() throws MetaException {

  }

  @Override
  public long fetchByteNumber(String location) {
    // The same fixed byte count is returned for any location; the argument is not read.
    return 10000;
  }

  @Override
  public boolean updateColumnMetaData(String projectName, String tableName,
                                      String colName, com.aliyun.odps.compiler.meta.ColumnMetaData colMeta)
      throws MetaException {
      // All four column-metadata update overloads throw, so the loaded MetaStore stays unchanged
      // through this client.
      throw new MetaException("Unsupport");
  }

  @Override
  public boolean updateColumnMetaDatas(String projectName, String tableName,
                                       List<String> colNames, List<com.aliyun.odps.compiler.meta.ColumnMetaData> colMetas)
     throws MetaException {
      throw new MetaException("Unsupport");
  }
  @Override
  public boolean updateColumnMetaData(String projectName, String tableName,
                                      String partSpecStr,
                                      String colName, com.aliyun.odps.compiler.meta.ColumnMetaData colMeta)
      throws MetaException {
      throw new MetaException("Unsupport");
  }

  @Override
  public boolean updateColumnMetaDatas(String projectName, String tableName,
                                       String partSpecStr,
                                       List<String> colNames, List<com.aliyun.odps.compiler.meta.ColumnMetaData> colMetas)
      throws MetaException {
      throw new MetaException("Unsupport");
  }
}
