/*
 * Presents a heap-memory cache as a table that reports itself as memory-resident with no cluster.
 * On first use it looks up the cache object by table name and keeps it, and it takes its size from
 * that object. The average row size comes from default estimates based on the column types.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.plan.OdpsStatsUtils;
import com.aliyun.odps.meta2.model.ClusterModel;

import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;

/**
 * Cache based on heap memory.
 */
public class OdpsCache extends OdpsTable {

  private Cache cache;

  private String variableName;

  public OdpsCache(String project, String name, String[] fieldNames, RelDataType[] dataTypes,
      int numOfPartitionCols, Map<String, String> tblProps, StorageDescriptor sd) {
    super( project,  name,  fieldNames,  dataTypes,
        numOfPartitionCols,  tblProps, sd);
  }

  @Override
  public boolean isMemory() {
    return true;
  }

  @Override
  public Cluster getCluster() {
    return ClusterModel.NONE_CLUSTER;
  }

  /**
   * A found cache is kept; a null lookup result is tried again on the next call.
   */
  public Cache getCacheInternal(){
    if(cache==null){
      cache= MetaManagerWrapper.getInstance().getOdps().getCaches().get(getName());
    }
    return cache;
  }

  @Override
  public double getSize() {
    Cache cache=getCacheInternal();
    if(cache!=null && cache.getSize()!=null){
      return cache.getSize();
    }
    // -1 marks an unknown size, both when no cache is found and when the cache has no recorded
    // size.
    return -1;
  }

  @Override
  public double getAvgRowSize() {
    return OdpsStatsUtils.getDefaultRowSize(getDataTypes());
  }

  public void setVariableName(String variableName) {
    this.variableName = variableName;
  }

  public String getVariableName() {
    return variableName;
  }
}
