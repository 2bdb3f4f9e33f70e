/*
 * Holds size and row statistics for one table, or for one partition of it when spec is set, and
 * answers the compiler's metadata queries from them. The create factories parse the counts out of
 * a parameter map. Column and correlative-column statistics are fetched on first request through
 * the meta client of the attached MetaManagerContext and memoized per instance, misses included.
 * getPanguByteNumber resolves the storage location through the same context and asks it for the
 * byte count. The context is attached by updateMetaManagerContext and must be set before any
 * statistics lookup, because those lookups dereference it directly.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaData implements com.aliyun.odps.compiler.meta.MetaData {
  private static final Logger LOG =
      LoggerFactory.getLogger(MetaData.class);
  /**
   * Transient, so Java serialization leaves it out and it has to be attached again with
   * updateMetaManagerContext.
   */
  transient MetaManagerContext metaManagerContext;
  private String projectName;
  private String tableName;
  /**
   * Null means the statistics describe the whole table. It selects the table path in
   * getPanguByteNumber and is sent to the client as a null partition string.
   */
  private com.aliyun.odps.PartitionSpec spec;
  public CommonMetaData commonMetaData;
  /**
   * Per-column cache keyed by column name. A key mapped to null records a lookup that found
   * nothing or was disabled, so that column is not asked for again.
   */
  Map<String, ColumnMetaData> columnMetaDatas;
  Map<HistogramMetaData.Type, HistogramMetaData> histogramMetaDatas;
  /**
   * Keyed by the name that combineColumnNames builds for the column list, with the same rule that
   * a null value marks a miss.
   */
  Map<String, CorrelativeColumnMetaData> correlativeColumnMetaDatas;

  /**
   * Wraps the four counts in a fresh CommonMetaData. Any of them may be null when the source map
   * lacked the value.
   */
  public MetaData(
      String projectName,
      String tableName,
      com.aliyun.odps.PartitionSpec spec,
      Long byteNumber,
      Long fileNumber,
      Long partitionNumber,
      Long recordNumber
  ) {
    this.projectName = projectName;
    this.tableName = tableName;
    this.spec = spec;
    this.commonMetaData = new CommonMetaData();
    this.commonMetaData.setByteNumber(byteNumber);
    this.commonMetaData.setFileNumber(fileNumber);
    this.commonMetaData.setPartitionNumber(partitionNumber);
    this.commonMetaData.setRecordNumber(recordNumber);
  }

  /**
   * Created on first use, so an instance restored without this map still works.
   */
  public Map<String, ColumnMetaData> getColumnMetaDatas() {
    if (columnMetaDatas == null) {
      columnMetaDatas = Maps.newHashMap();
    }
    return columnMetaDatas;
  }

  public Map<String, CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas() {
    if (this.correlativeColumnMetaDatas == null) {
      correlativeColumnMetaDatas = Maps.newHashMap();
    }
    return correlativeColumnMetaDatas;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("MetaData{");
    sb.append("projectName='");
    sb.append(projectName);
    sb.append("\', tableName=\'");
    sb.append(tableName);
    sb.append("\', spec=");
    sb.append(spec);
    sb.append('}');
    return sb.toString();
  }

  void updateMetaManagerContext(MetaManagerContext metaManagerContext) {
    this.metaManagerContext = metaManagerContext;
  }

  /**
   * Recreates an empty holder if commonMetaData was never set or was nulled, so the count getters
   * return null instead of failing.
   */
  private CommonMetaData getCommonMetaData() {
    if (this.commonMetaData == null) {
      this.commonMetaData = new CommonMetaData();
    }

    return this.commonMetaData;
  }

  @Override
  public Long getRecordNumber() {
    return getCommonMetaData().getRecordNumber();
  }

  @Override
  public Long getFileNumber() {
    return getCommonMetaData().getFileNumber();
  }

  @Override
  public Long getByteNumber() {
    return getCommonMetaData().getByteNumber();
  }

  /**
   * Same value as getPanguByteNumber: it is read from storage rather than from the parameter map.
   */
  @Override
  public Long getByteNumberCascade() {
    return getPanguByteNumber();
  }

  @Override
  public Long getPartitionNumber() {
    // The partition count is a table-level figure, so a partition-level instance throws when asked
    // for it.
    if (this.spec != null) {
      throw new UnsupportedOperationException();
    }

    return getCommonMetaData().getPartitionNumber();
  }



  @Override
  public com.aliyun.odps.compiler.meta.ColumnMetaData getColumnMetaData(String column) {
    // cmd stays null when statistics are disabled or the client returns anything other than
    // exactly one entry. That null is cached just the same.
    ColumnMetaData cmd = null;
    // Uses containsKey rather than a null test, so a cached miss comes back as null without
    // another client call.
    if (!getColumnMetaDatas().containsKey(column)) {
      if (this.metaManagerContext.metaConf
          .getBooleanVar(MetaConf.ConfVar.ODPS_COLUMN_STAT_ENABLE)) {
        List<ColumnMetaData> cmds =
            metaManagerContext.getMetaClient().getColumnMetaDatas(projectName, tableName,
                spec == null ? null : PartitionUtils.getPartSpecStr(spec),
                ImmutableList.of(column));
        if (cmds != null && cmds.size() == 1) {
          cmd = cmds.get(0);
        }
      } else {
        LOG.warn("Disable to load the column.statistics");
      }
      // Caching happens even when statistics are off, so turning ODPS_COLUMN_STAT_ENABLE on later
      // does not reload columns this instance has already seen.
      getColumnMetaDatas().put(column, cmd);
    }
    return (com.aliyun.odps.compiler.meta.ColumnMetaData) getColumnMetaDatas().get(column);
  }

  @Override
  public List<com.aliyun.odps.compiler.meta.ColumnMetaData> getColumnMetaDatas(
      Iterable<String> columns) {
    List<com.aliyun.odps.compiler.meta.ColumnMetaData>
        retColumnMetaDatas =
        Lists.newArrayList();
    // Each uncached column costs its own client call; the columns are not batched.
    for (String column : columns) {
      ColumnMetaData cmd = null;
      if (!getColumnMetaDatas().containsKey(column)) {
        if (this.metaManagerContext.metaConf
            .getBooleanVar(MetaConf.ConfVar.ODPS_COLUMN_STAT_ENABLE)) {
          List<ColumnMetaData> cmds =
              metaManagerContext.getMetaClient().getColumnMetaDatas(projectName, tableName,
                  spec == null ? null : PartitionUtils.getPartSpecStr(spec),
                  ImmutableList.of(column));
          if (cmds != null && cmds.size() == 1) {
            cmd = cmds.get(0);
          }
        } else {
          LOG.warn("Disable to load the column.statistics");
        }
        getColumnMetaDatas().put(column, cmd);
      }
      com.aliyun.odps.compiler.meta.ColumnMetaData
          metaData =
          (com.aliyun.odps.compiler.meta.ColumnMetaData) getColumnMetaDatas().get(column);
      // Columns without statistics are skipped, so the result can be shorter than the input and
      // does not line up with it by index.
      if (metaData != null) {
        retColumnMetaDatas.add(metaData);
      }
    }
    return retColumnMetaDatas;
  }

  @Override
  public Boolean updateColumnMetaDatas(Map<String, com.aliyun.odps.compiler.meta.ColumnMetaData> meta) {
    // Splits the map into two parallel lists in the map's iteration order, so col.get(i) always
    // belongs with m.get(i).
    List<String> col = new ArrayList<>();
    List<com.aliyun.odps.compiler.meta.ColumnMetaData> m = new ArrayList<>();
    for (Map.Entry<String, com.aliyun.odps.compiler.meta.ColumnMetaData> e : meta.entrySet()) {
      col.add(e.getKey());
      m.add(e.getValue());
    }

    // The write goes straight to the context; the local columnMetaDatas cache is not updated here.
    return this.metaManagerContext.updateColumnMetaDatas(this.projectName, this.tableName,
        PartitionUtils.getPartSpecStr(spec), col, m);
  }

  @Override
  public com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData getCorrelativeColumnMetaData(
      List<String> column) {
    CorrelativeColumnMetaData cmd = null;
    // The cache key for a column group is the combined name, while the client request carries the
    // original list.
    String
        combineName =
        com.aliyun.odps.compiler.meta.MetaData.combineColumnNames(column);
    if (!getCorrelativeColumnMetaDatas().containsKey(combineName)) {
      if (this.metaManagerContext.metaConf
          .getBooleanVar(MetaConf.ConfVar.ODPS_CORRELATIVE_COLUMN_STAT_ENABLE)) {
        // ImmutableList.of(column) makes a one-element list whose only element is the whole column
        // group, so the client is asked about exactly one group.
        List<CorrelativeColumnMetaData> cmds =
            metaManagerContext.getMetaClient().getCorrelativeColumnMetaDatas(
                projectName, tableName, spec == null ? null : PartitionUtils
                    .getPartSpecStr(spec), ImmutableList.of(column));
        if (cmds != null && cmds.size() == 1) {
          cmd = cmds.get(0);
        }
      } else {
        LOG.warn("Disable to load the column.statistics");
      }
      getCorrelativeColumnMetaDatas().put(combineName, cmd);
    }
    return (com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData)
        getCorrelativeColumnMetaDatas().get(combineName);
  }

  @Override
  public List<com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas(
      Iterable<List<String>> columns) {
    List<com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData>
        retCorrelativeColumnMetaDatas =
        Lists.newArrayList();
    // Performs the same per-group lookup and caching as getCorrelativeColumnMetaData. Groups that
    // lack statistics are left out of the returned list.
    for (List<String> column : columns) {
      CorrelativeColumnMetaData cmd = null;
      String
          combineName =
          com.aliyun.odps.compiler.meta.MetaData.combineColumnNames(column);
      if (!getCorrelativeColumnMetaDatas().containsKey(combineName)) {
        if (this.metaManagerContext.metaConf
            .getBooleanVar(MetaConf.ConfVar.ODPS_CORRELATIVE_COLUMN_STAT_ENABLE)) {
          List<CorrelativeColumnMetaData> cmds =
              metaManagerContext.getMetaClient().getCorrelativeColumnMetaDatas(
                  projectName, tableName, spec == null ? null : PartitionUtils
                      .getPartSpecStr(spec), ImmutableList.of(column));
          if (cmds != null && cmds.size() == 1) {
            cmd = cmds.get(0);
          }
        } else {
          LOG.warn("Disable to load the column.statistics");
        }
        getCorrelativeColumnMetaDatas().put(combineName, cmd);
      }
      com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData
          metaData =
          (com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData)
              getCorrelativeColumnMetaDatas().get(combineName);
      if (metaData != null) {
        retCorrelativeColumnMetaDatas.add(metaData);
      }
    }
    return retCorrelativeColumnMetaDatas;
  }

  /**
   * Builds partition-level statistics, keyed by the partition's spec.
   */
  public static MetaData create(Partition partition) {
    return
        create(partition.getProjectName(), partition.getTableName(), partition.getPartitionSpec(),
            partition.getParameters());
  }


  /**
   * Reads "size", "file_num", "TABLE_TOTAL_PARTITIONS" and "record_num" from parameters, which
   * must not be null. A missing key gives null, and a non-numeric value makes Long.parseLong throw
   * NumberFormatException.
   */
  public static MetaData create(String projectName, String tableName,
                                com.aliyun.odps.PartitionSpec spec,
                                Map<String, String> parameters) {
    Long byteNumber =
        parameters.get("size") == null ? null : Long.parseLong(parameters.get("size"));
    Long fileNumber =
        parameters.get("file_num") == null ? null : Long.parseLong(parameters.get("file_num"));
    Long partitionNumber = parameters.get("TABLE_TOTAL_PARTITIONS") == null ? null : Long.parseLong(
        parameters.get("TABLE_TOTAL_PARTITIONS"));
    Long recordNumber = parameters.get("record_num") == null ? null : Long.parseLong(
        parameters.get("record_num"));
    // -1 for exstore table
    if ("true".equals(parameters.get(MetaUtil.IS_EXSTORE))) {
      // An exstore table always reports -1 bytes, whatever "size" says.
      byteNumber = -1L;
    } else if (recordNumber == null || recordNumber < 0) {
      // Without a usable record count the byte count is dropped too. For example, size "100" with
      // record_num "-1" gives byteNumber null and recordNumber -1.
      byteNumber = null;
    }


    MetaData
        metaData =
        new MetaData(projectName, tableName, spec,  byteNumber, fileNumber,
            partitionNumber, recordNumber);
    return metaData;
  }

  /**
   * Builds table-level statistics: spec is null, so getPartitionNumber is allowed.
   */
  public static MetaData create(Table tbl) {
    return create(tbl.getProjectName(), tbl.getTableName(), null, tbl.getParameters());
  }
  @Override
  public Long getPanguByteNumber() {
    // Returns null when no context is attached, for instance before updateMetaManagerContext has
    // been called.
    if (this.metaManagerContext != null) {
      String location = null;
      if (spec == null) {
        Table tbl = this.metaManagerContext.getTable(projectName, tableName);
        if (tbl != null) {
          location = tbl.getLocation4Read();
        } else {
          // A missing table raises MetaException only when online. Offline, location stays null
          // and is still passed to fetchByteNumber.
          if (!this.metaManagerContext.isOffLine()) {
            throw new MetaException(
                String.format("No suth table %s.%s", projectName, tableName));
          }
        }
      } else {
        // Reads the partition from the table the context returns; the context loads and caches
        // that table first if it is not already stored.
        com.aliyun.odps.compiler.meta.Partition part =
            this.metaManagerContext.getTable(projectName, tableName).getPartition(spec);
        if (part != null) {
          location = part.getLocation4Read();
        } else {
          if (!this.metaManagerContext.isOffLine()) {
            throw new MetaException(String
                .format("No such partition %s.%s/%s", projectName, tableName, spec));
          }
        }
      }
      // The primitive long from fetchByteNumber is boxed to Long.
      return this.metaManagerContext.fetchByteNumber(location);
    }

    return null;
  }
}
