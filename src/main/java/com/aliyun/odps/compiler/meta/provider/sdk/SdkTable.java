/*
 * Adapts an SDK table object to the compiler's Table interface by forwarding most getters to the
 * wrapped table. Schema, partition and shard results are rewrapped in their Sdk counterparts,
 * which share the same SdkOdps handle. The storage descriptor and the cluster info are rebuilt on
 * every call: the descriptor from the comma-separated resource string, and the cluster info from
 * the JSON held in the reserved field. Several members return fixed values or throw instead of
 * reading the wrapped table.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.Column;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.explain.StringUtil;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlCluster;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlResourceReference;
import com.aliyun.odps.meta2.model.KeyModel;
import com.aliyun.odps.meta2.model.SerDeInfoModel;
import com.aliyun.odps.meta2.model.StorageDescriptorModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SdkTable implements Table {

  private final SdkOdps odps;
  private final com.aliyun.odps.Table imp;

  /**
   * The asserts run only when assertions are enabled with -ea; otherwise a null argument is stored
   * and fails at the first delegated call.
   */
  public SdkTable(SdkOdps odps, com.aliyun.odps.Table imp) {
    assert (odps != null);
    assert (imp != null);
    this.odps = odps;
    this.imp = imp;
  }


  @Override
  public String getName() {
    return imp.getName();
  }

  @Override
  public String getProject() {
    return imp.getProject();
  }

  @Override
  public String getOwner() {
    return imp.getOwner();
  }

  @Override
  public Date getCreationTime() {
    return imp.getCreatedTime();
  }

  @Override
  public Date getLastModifiedTime() {
    // Returns the later of the data and meta modification times, or the meta time when they are
    // equal; both must be non-null, since Date.after throws NullPointerException on null.
    Date lastDataModifiedTime = imp.getLastDataModifiedTime();
    Date lastMetaModifiedTime = imp.getLastMetaModifiedTime();
    return lastDataModifiedTime.after(lastMetaModifiedTime) ? lastDataModifiedTime : lastMetaModifiedTime;
  }


  @Override
  public Table.Category getCategory() {
    // The virtual view check comes first, so a view is reported as VIRTUAL_VIEW even if it is also
    // flagged external; any other table is EXTERNAL or OFFLINE.
    return isVirtualView() ?
           Table.Category.VIRTUAL_VIEW : imp.isExternalTable() ? Table.Category.EXTERNAL : Table.Category.OFFLINE;
  }

  @Override
  public String getComment() {
    return imp.getComment();
  }

  @Override
  public String getTableId() {
    return imp.getTableID();
  }

  @Override
  public TableSchema getSchema() {
    com.aliyun.odps.TableSchema impSchema = imp.getSchema();
    // A missing schema passes through as null; otherwise every call builds a new SdkTableSchema,
    // which converts all columns again.
    if (impSchema == null) {
      return null;
    }
    return new SdkTableSchema(odps, impSchema);
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    return buildStorageDescriptorModel();
  }

  /**
   * Columns are copied only when a schema exists; the location and serde properties come straight
   * from the wrapped table.
   */
  StorageDescriptorModel buildStorageDescriptorModel() {
    StorageDescriptorModel sdModel = new StorageDescriptorModel();
    TableSchema tableSchema = getSchema();
    if (tableSchema != null) {
      sdModel.setColumns(tableSchema.getColumns());
    }
    sdModel.setLocation(imp.getLocation());
    SerDeInfoModel serDeInfo = new SerDeInfoModel();
    serDeInfo.setParameters(imp.getSerDeProperties());

    // Resources are recorded only for a non-empty string; otherwise the serde info gets no
    // resource list at all.
    String resourcesStr = imp.getResources();
    if (!StringUtil.isNullOrEmpty(resourcesStr)) {
      List<ResourceReference> resources = new ArrayList<>();
      for (String resPath : resourcesStr.split(",")) {
        // Each entry must be "project/resources/name", with the middle segment matched
        // case-insensitively; e.g. "p1/resources/a.jar,x" yields one reference (p1, a.jar), and
        // "x" is dropped.
        String[] fields = resPath.split("/");
        if (fields.length == 3 && "resources".equalsIgnoreCase(fields[1])) {
          String resProject = fields[0];
          String resName = fields[2];
          resources.add(new DdlResourceReference(resProject, resName));
        }
      }
      serDeInfo.setResources(resources);
    }
    sdModel.setSerDeInfo(serDeInfo);
    return sdModel;
  }

  @Override
  public long getSize() {
    return imp.getSize();
  }

  @Override
  public long countSize() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getRetention() {
    // The retention is narrowed by a plain cast, so a value outside int range wraps.
    return (int) imp.getLife();
  }

  @Override
  public Iterable<Partition> getPartitions() {
    // The SDK iterator is fetched once, here, and every iterator() call shares it; the Iterable
    // can therefore be walked only once, and a second traversal continues where the first stopped.
    final Iterator<com.aliyun.odps.Partition> impIter = imp.getPartitionIterator();
    return new Iterable<Partition>() {
      @Override
      public Iterator<Partition> iterator() {
        return new Iterator<Partition>() {
          @Override
          public boolean hasNext() {
            return impIter.hasNext();
          }

          @Override
          public Partition next() {
            return new SdkPartition(odps, SdkTable.this, impIter.next());
          }

          @Override
          public void remove() {
            impIter.remove();
          }
        };
      }
    };
  }

  @Override
  public Partition getPartition(PartitionSpec partitionSpec) {
    com.aliyun.odps.Partition impPartition = imp.getPartition(partitionSpec);
    // An unknown partition spec yields null instead of a wrapper.
    if (impPartition == null) {
      return null;
    }
    return new SdkPartition(odps, this, impPartition);
  }


  @Override
  public Shard getShard() {
    // Any exception while fetching the shard is swallowed and reported the same way as a table
    // without a shard, as null.
    try {
      com.aliyun.odps.Shard impShard = imp.getShard();
      if (impShard == null) {
        return null;
      }
      return new SdkShard(odps, impShard);
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public boolean isVirtualView() {
    return imp.isVirtualView();
  }

  @Override
  public boolean isMaterializedView() {
    return false;
  }

  @Override
  public String getViewText() {
    return imp.getViewText();
  }

  @Override
  public String getViewExpandedText() {
    return null;
  }

  @Override
  public Map<String, String> getParameters() {
    // The map always holds exactly this one key, and its value may be null because HashMap allows
    // null values.
    Map<String, String> parameters = new HashMap<>();
    parameters.put("storage_handler", imp.getStorageHandler());
    return parameters;
  }

  @Override
  public boolean isExternal() {
    return imp.isExternalTable();
  }

  @Override
  public boolean isExstorePhysical() {
    return false;
  }

  @Override
  public List<StatisticCounter> getUserStats() {
    // TODO: Implement
    return null;
  }

  @Override
  public Boolean updateUserStatValue(String partName, String statValue) {
    // TODO: Implement
    return null;
  }

  @Override
  public String getLocation4Read() {
    throw new RuntimeException("Not supported");
  }

  @Override
  public MetaData getMetaData() {
    return MetaData.DUMMY;
  }

  @Override
  public Cluster getCluster() {
    com.aliyun.odps.TableSchema impSchema = imp.getSchema();

    // Returns Cluster.DUMMY when the schema, its columns or the reserved string is absent, because
    // key indexes cannot be resolved without them.
    if (impSchema == null || impSchema.getColumns() == null
        || imp.getReserved() == null) {
      return Cluster.DUMMY;
    }

    List<Column> impColumns = impSchema.getColumns();

    // The reserved string must parse to a JSON object; getAsJsonObject throws
    // IllegalStateException for any other JSON value.
    JsonObject reservedJson =
        new JsonParser().parse(imp.getReserved()).getAsJsonObject();
    // Cluster info is built only when a ClusterType entry exists; without it the table counts as
    // unclustered and gets DUMMY.
    if(reservedJson.has("ClusterType")) {
      List<Cluster.Key> clusterKeys = new ArrayList<Cluster.Key>();
      if (reservedJson.has("ClusterCols")) {
        JsonArray array = reservedJson.get("ClusterCols").getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
          // Cluster keys are always ascending, and a column name missing from the schema is stored
          // as index -1.
          int index = getColumnIndex(impColumns, array.get(i).getAsString());
          clusterKeys.add(new KeyModel(index, true));
        }
      }
      List<Cluster.Key> sortKeys = new ArrayList<Cluster.Key>();
      if (reservedJson.has("SortCols")) {
        JsonArray array = reservedJson.get("SortCols").getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
          // Each sort entry is an object with "col" and "order"; only "DESC" (any case) gives a
          // descending key, e.g. {"col":"b","order":"desc"} over columns [a,b] gives KeyModel(1,
          // false).
          JsonObject obj = array.get(i).getAsJsonObject();
          if (obj != null) {
            int index = getColumnIndex(impColumns, obj.get("col").getAsString());
            boolean keyAsc = !("DESC".equalsIgnoreCase(obj.get("order").getAsString()));
            sortKeys.add(new KeyModel(index, keyAsc));
          }
        }
      }
      // The type name is upper-cased before the enum lookup; an unknown name makes valueOf throw
      // IllegalArgumentException.
      Cluster.ClusterType clusterType =
          Cluster.ClusterType.valueOf(reservedJson.get("ClusterType").getAsString().toUpperCase());

      // The bucket count stays 0 when BucketNum is absent.
      int bucketNum = 0;
      if (reservedJson.has("BucketNum")) {
        bucketNum = reservedJson.get("BucketNum").getAsInt();
      }
      return new DdlCluster(clusterType, clusterKeys, sortKeys, bucketNum);
    }
    return Cluster.DUMMY;
  }

  @Override
  public void checkDataVersion() {

  }

  @Override
  public void reset() {

  }

  /**
   * Linear, case-sensitive search that returns the first match, or -1 when no column has the name.
   */
  private int getColumnIndex(List<Column> columns, String name) {
    for (int i = 0; i < columns.size(); i++) {
      if (name.equals(columns.get(i).getName())) {
        return i;
      }
    }
    return -1;
  }
}
