/*
 * Records how one logical partition, or a table name for an unpartitioned table, maps onto one or
 * more physical partitions in Exstore. Callers create it with the logical path and then add each
 * physical path with its partition values.
 */
package com.aliyun.odps.optimizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述catalog中一份原始数据映射到Exstore中的物理存储情况。有可能作为一个物理分区存储，
 * 也有可能拆成多个物理分区存储。
 */
public class ExstorePartitionDetail {

  /** 逻辑分区，在分区表下就是分区路径，在非分区表下是表名 */
  private String logicPath;

  /** 一个逻辑分区下的多个物理分区：物理路径到分区值的映射 */
  private Map<String,List<String>> physicalPath2PartVals;
  public ExstorePartitionDetail (String logicPath) {
    this.logicPath = logicPath;
  }

  public void addPhysicalPart(String path, List<String> ptVals) {
    // The map is created lazily, so getPhysicalInfo returns null until the first add; adding the
    // same path again replaces its earlier values.
    if(physicalPath2PartVals == null) {
      physicalPath2PartVals = new HashMap<>();
    }
    physicalPath2PartVals.put(path, ptVals);
  }

  public String getLogicalPath() {return logicPath;}
  public Map<String, List<String>> getPhysicalInfo() {return physicalPath2PartVals;}
}
