/*
 * Estimates value widths and gathers column statistics for the cost-based optimizer. Type helpers
 * give fallback byte widths for values and rows, and a pruning helper averages clustered-bucket
 * ratios over partitions. Column statistics are read from table, cache or partition metadata by
 * getColumnMetaDatas and turned into OdpsColMetadata objects by marshallColMetaData, keyed by
 * column index. For partitioned reads, at most PARTITION_STAT_COLLECT_MAX partitions are read and
 * then merged by mergePartsColStats, while partition-key columns get statistics computed from the
 * partition spec values. Correlated-column lookups follow the same table-or-partition split and
 * keep only a distinct count, with unknown figures mostly marked -1 or null.
 */
package com.aliyun.odps.lot.cbo.plan;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.type.OdpsCache;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.aliyun.odps.lot.cbo.utils.ColumnValidator;
import com.aliyun.odps.lot.cbo.utils.Feature;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.sql.type.MapSqlType;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless helpers: every member is static, and only the logger and constants are shared.
 */
public class OdpsStatsUtils {

  public static final Log LOG = LogFactory.getLog(OdpsStatsUtils.class);

  public static final double TABLE_ROW_COUNT = 2e9;
  public static final double FULL_SCAN_TABLE_ROW_COUNT = 2e11;
  /**
   * Used as the assumed element count when sizing ARRAY and MAP values, e.g. ARRAY<INTEGER> is
   * estimated at 10 * 4 = 40 bytes.
   */
  public static final double TABLE_ROW_SIZE = 10;
  public static final int DOUBLE_VALUE_LENGTH = 8;
  public static final int VARCHAR_VALUE_LENGTH = 16;
  public static final int BIGINT_VALUE_LENGTH = 8;
  public static final int BOOLEAN_VALUE_LENGTH = 4;
  public static final int DATE_VALUE_LENGTH = 12;
  public static final int OTHER_VALUE_LENGTH = 32;
  public static final int COMPRESSION_RATIO = 10;
  /**
   * Caps how many partitions, taken from the front of the list, have their metadata read for
   * data-column and correlated statistics; partition-key statistics still use every partition.
   */
  public static final int PARTITION_STAT_COLLECT_MAX = 8;
  private static final String ERROR_MESSAGE = "Exception happened in getting column metadata in Optimizer: %s";

  /**
   * Marks the types whose values have no fixed width: the binary and varying-character types plus
   * the collection types ARRAY and MAP.
   */
  public static boolean isVariableSizeType(SqlTypeName typeName) {
    switch (typeName) {
      case BINARY:
      case VARCHAR:
      case VARBINARY:
      case ARRAY:
      case MAP:
        return true;
      default:
        return false;
    }
  }

  /**
   * Adds up the averageTypeValueSize estimate of each type, e.g. INTEGER and BIGINT give 4 + 8 =
   * 12; an empty array gives 0.
   */
  public static double getDefaultRowSize(RelDataType[] relDataTypes) {
    double rowSize = 0d;

    for (RelDataType relDataType : relDataTypes) {
      rowSize += averageTypeValueSize(relDataType);
    }
    return rowSize;
  }

  /**
   * Returns an estimated average byte width per value, recursing into element, key, value and
   * field types; any type not listed falls back to 100.
   */
  public static double averageTypeValueSize(RelDataType type) {
    // Precision defaults to 1 when unspecified, so an unsized CHAR and an unsized non-string
    // VARCHAR both come out as 2.
    double precision = 1.0;
    if (type.getPrecision() != RelDataType.PRECISION_NOT_SPECIFIED) {
      precision = type.getPrecision();
    }
    switch (type.getSqlTypeName()) {
      case BINARY:
        return 100.0;
      case VARCHAR:
        // String-typed VARCHAR gets a flat 100 regardless of declared length; other VARCHARs use
        // two bytes per character, e.g. VARCHAR(30) gives min(60, 100) = 60.
        if (TypeUtil.isStringType(type)) {
          return 100.0;
        }
        // cap at 100.0
        // averageTypeValueSize(type) may return something
        // bigger than 100, for instance VARCHAR(2000)
        return Math.min(precision * 2, 100.0);

      case VARBINARY:
        assert false;
        // cap at 100.0
        // averageTypeValueSize(type) may return something
        // bigger than 100, for instance VARBINARY(2000)
        return Math.min(precision, 100.0);

      case ARRAY:
        if (type.getComponentType() != null) {
          return  TABLE_ROW_SIZE * averageTypeValueSize(type.getComponentType());
        } else {
          return 100.0;
        }

      case MAP:
        // Map size is the element count times the key plus value size, e.g. MAP<INTEGER,BIGINT>
        // gives 10 * (4 + 8) = 120; unlike VARCHAR, this is not capped at 100.
        MapSqlType map = (MapSqlType) type;
        return  TABLE_ROW_SIZE * (averageTypeValueSize(map.getKeyType()) +
            averageTypeValueSize(map.getValueType()));

      case BOOLEAN:
      case TINYINT:
        return 1.0;

      case SMALLINT:
        return 2.0;

      case DECIMAL:
        return 24.0;

      case INTEGER:
      case REAL:
        return 4.0;

      case DATE:
      case TIME:
      case BIGINT:
      case DOUBLE:
      case FLOAT:
      case TIMESTAMP:
      case INTERVAL_DAY_SECOND:
      case INTERVAL_YEAR_MONTH:
        return 8.0;
      // CHAR is not capped, so CHAR(200) estimates 400.
      case CHAR:
        return precision * 2;
      case ROW:
        // A ROW is the sum of its field widths, so a ROW with no fields yields 0.
        Double average = 0.0;
        for (RelDataTypeField field : type.getFieldList()) {
          average += averageTypeValueSize(field.getType());
        }
        return average;
      default:
        return 100.0;
    }
  }

  /**
   * Returns the average fraction of data left after bucket pruning. A null list means no partition
   * filtering, so the table's own clustered info decides, giving 1.0 when it has no buckets.
   * Otherwise each partition adds its pruned ratio, or 1 when it is not clustered, e.g. ratios 0.5
   * and none give (0.5 + 1) / 2 = 0.75.
   */
  public static double getRangePruningRatio(OdpsRelOptTable tbl,
                                            List<RelOptPartition> partitions) {
    tbl.getTable();
    if (partitions == null) {
      if (tbl.getTableClusteredByInfo() != null &&
          tbl.getTableClusteredByInfo().getBuckets() != null) {
        return tbl.getTableClusteredByInfo().getPrunedRatio();
      } else {
        return 1.0;
      }
    }

    double ratio = 0;
    for (RelOptPartition p : partitions) {
      if (p.getClusteredBy() != null) {
        ratio += p.getClusteredBy().getPrunedRatio();
      } else {
        ratio += 1;
      }
    }

    // empty partition
    if (partitions.isEmpty()) {
      return 0d;
    }

    return ratio / partitions.size();
  }

  /**
   * Load schemas of table columns whose index lies in
   * {@code [fromIndexOfColumn, toIndexOfColumn)}.
   *
   * @return Map of index:column_name_type
   */
  private static Map<Integer, Pair<String, RelDataType>> loadColumnSchema(
      OdpsTable table,
      List<Integer> indexes,
      int fromIndexOfColumn,
      int toIndexOfColumn) {
    // Only requested indexes inside the half-open range are kept, so callers can split data
    // columns from partition-key columns by range; a repeated index just writes the same entry
    // again.
    Map<Integer, Pair<String, RelDataType>> schemas = Maps.newHashMap();
    for (Integer i : indexes) {
      if (i >= fromIndexOfColumn && i < toIndexOfColumn) {
        schemas.put(i, Pair.of(table.getFieldName(i), table.getDataType(i)));
      }
    }
    return schemas;
  }

  private static OdpsCorrelativeColMetaData getCorrelativeColumnStatisticsOfTable(OdpsTable table,
                                                                          List<String> colNames) {
    // Memory tables are cast to OdpsCache and read statistics from the cache's metadata rather
    // than from the underlying table.
    Table tbl = table.getTableInternal();

    return getCorrelativeColumnMetaData(
        table.isMemory() ? ((OdpsCache) table).getCacheInternal().getMetaData() :
            tbl.getMetaData(), colNames);
  }

  private static OdpsCorrelativeColMetaData getCorrelativeColumnStatisticsOfPartition(List<String> colNames,
                                                                              List<Partition> parts) {
    // Partitions with no metadata or no valid column names give null and are skipped; if none
    // remain, the result is null.
    List<OdpsCorrelativeColMetaData> pcmds = Lists.newArrayList();
    for (int i = 0; i < parts.size() && i < PARTITION_STAT_COLLECT_MAX; i++) {
      OdpsCorrelativeColMetaData ccmd =
          getCorrelativeColumnMetaData(parts.get(i).getMetaData(), colNames);
      if (ccmd != null) {
        pcmds.add(ccmd);
      }
    }

    if (!pcmds.isEmpty()) {
      // use merged value input ndv
      return mergePartsCorrelativeColStats(colNames, pcmds);
    }
    return null;
  }

  private static Map<Integer, OdpsColMetadata> getColumnStatisticsOfTable(
      OdpsTable table,
      Map<Integer, Pair<String, RelDataType>> schemas) {
    // As in the correlated case, a memory table uses its cache's metadata instead of the table's.
    Table tbl = table.getTableInternal();

    return OdpsStatsUtils.getColumnMetaDatas(
        table.isMemory() ? ((OdpsCache) table).getCacheInternal().getMetaData() :
            tbl.getMetaData(), schemas);
  }

  private static Map<Integer, OdpsColMetadata> getColumnStatisticsOfPartition(
      Map<Integer, Pair<String, RelDataType>> schemas,
      List<Partition> parts) {
    List<Map<Integer, OdpsColMetadata>> pcmds = Lists.newArrayList();
    // Metadata is read for at most PARTITION_STAT_COLLECT_MAX partitions, but the full partition
    // count is passed to the merge so null, true and false counts are scaled to all partitions. An
    // empty partition list yields an empty, modifiable map.
    for (int i = 0; i < parts.size() && i < PARTITION_STAT_COLLECT_MAX; i++) {
      pcmds.add(
          OdpsStatsUtils.getColumnMetaDatas(parts.get(i).getMetaData(), schemas));
    }
    if (!pcmds.isEmpty()) {
      // use merged value input ndv
      return mergePartsColStats(pcmds, parts.size());
    }
    return Maps.newHashMap();
  }

  /**
   * Load partition column stat from value
   *
   * @return Map key is partition column index, value is the statistics
   */
  private static Map<Integer, OdpsColMetadata> getColumnStatisticsOfPartitionName(
      Map<Integer, Pair<String, RelDataType>> schemas,
      List<Partition> parts) {
    // Partition-key values come from each partition's spec, not from stored statistics, and every
    // partition is used. Each value is normalized to the column type and summarized by
    // getColStatFromColValueList, e.g. ds=a, ds=a, ds=b give a distinct count of 2 and a value
    // count of 3. The LinkedHashMap keeps the schema map's iteration order.
    Map<Integer, OdpsColMetadata> colMetadataMap = new LinkedHashMap<>();
    for (Map.Entry<Integer, Pair<String, RelDataType>> col : schemas.entrySet()) {
      Integer colIndex = col.getKey();
      String colName = col.getValue().getKey();
      RelDataType colType = col.getValue().getValue();

      List<Object> partColsValue = Lists.newArrayList();
      for (Partition part : parts) {
        partColsValue.add(OdpsRexUtil.normalizePartValue(
            part.getPartitionSpec().get(colName).toString(), colType));
      }
      colMetadataMap.put(colIndex, getColStatFromColValueList(colName, colType, partColsValue));
    }
    return colMetadataMap;
  }

  /**
   * Including partition column.
   */
  public static Map<Integer, OdpsColMetadata> batchGetColumnMetadata(
      OdpsTable table,
      List<Integer> indexes,
      List<Partition> parts) {
    // Returns statistics keyed by column index. If the table is missing, the result is an empty
    // map. If an UnsupportedOperationException occurs, it is logged rather than thrown, and the
    // map keeps whatever was gathered before it.
    Map<Integer, OdpsColMetadata> metadataList = Maps.newHashMap();
    try {
      if (table.getTableInternal() == null) {
        return metadataList;
      }

      // Without partitions, every requested index, partition-key columns included, is looked up in
      // table-level metadata; the map returned then may be immutable.
      if (parts == null) {
        Map<Integer, Pair<String, RelDataType>> schemas =
            loadColumnSchema(table, indexes, 0, table.numColumns());
        metadataList = getColumnStatisticsOfTable(table, schemas);
      } else {
        metadataList = Maps.newHashMap();
        // Partition-key columns are the last numPartitionColumns columns, e.g. 10 columns with 2
        // keys put data columns at 0..7 and keys at 8 and 9. Data columns take merged partition
        // metadata, and keys take statistics derived from the spec values.
        int startIndexOfPartColumn = table.numColumns() - table.numPartitionColumns();
        Map<Integer, Pair<String, RelDataType>> schemas = loadColumnSchema(
            table, indexes, 0, startIndexOfPartColumn);

        if (!schemas.isEmpty()) {
          metadataList.putAll(getColumnStatisticsOfPartition(schemas, parts));
        }

        schemas = loadColumnSchema(
            table, indexes, startIndexOfPartColumn, table.numColumns());

        if (!schemas.isEmpty()) {
          metadataList.putAll(getColumnStatisticsOfPartitionName(schemas, parts));
        }
      }
    } catch (UnsupportedOperationException e) {
      LOG.warn(ExceptionUtils.getFullStackTrace(e));
    }

    return metadataList;
  }

  /**
   * Get correlative columns({@code colNames}) metadata of {@code OdpsTable}.
   *
   * @param table {@code OdpsTable}
   * @param colNames correlated columns, does not contain other columns.
   * @param parts {@code Partition}, no partition info if {@code null}
   * @return The metadata of correlative columns, may be {@code null}
   */
  public static OdpsCorrelativeColMetaData getCorrelativeColumnMetaData(OdpsTable table,
                                                                List<String> colNames,
                                                                List<Partition> parts) {
    // Returns null when the table cannot be resolved, when no metadata or valid column names are
    // found, or when an UnsupportedOperationException is raised and logged.
    try {

      if (table.getTableInternal() == null) { // unable to get the table from meta
        return null;
      }

      if (parts == null) { // no partition info
        // get special cols stats
        return getCorrelativeColumnStatisticsOfTable(table, colNames);
      } else {
        return getCorrelativeColumnStatisticsOfPartition(colNames, parts);
      }
    } catch (UnsupportedOperationException e) {
      LOG.warn(ExceptionUtils.getFullStackTrace(e));
    }
    // fall back
    return null;
  }

  /**
   * Merges the stats of collected partitions together.
   */
  public static OdpsCorrelativeColMetaData mergePartsCorrelativeColStats(List<String> colNames,
                                                          List<OdpsCorrelativeColMetaData> pccmds) {

    OdpsCorrelativeColMetaData odpsCorrelativeColMetaData = new OdpsCorrelativeColMetaData(colNames);

    // Only positive distinct counts take part; their average is multiplied by 2.25, e.g. 10 and 30
    // give 20 * 2.25 = 45. With no positive count, the result stays -1 (unknown).
    List<Double> ndvList = Lists.newArrayList();

    for (OdpsCorrelativeColMetaData pccmd : pccmds) {

      if (pccmd.getCountDistinct() > 0) {
        ndvList.add(pccmd.getCountDistinct());
      }
    }

    Double ndv = -1d;
    if (ndvList.size() > 0) {
      ndv = average(ndvList) * 2.25;
    }

    odpsCorrelativeColMetaData.setCountDistinct(ndv);

    return odpsCorrelativeColMetaData;
  }

  /**
   * Merges the stats of collected partitions together.
   * Null, true and false counts are scaled from the collected partitions up to
   * {@code partSize} partitions.
   */
  public static Map<Integer, OdpsColMetadata> mergePartsColStats(
      List<Map<Integer, OdpsColMetadata>> pcmds, int partSize) {
    // The result keeps the order in which column indexes were first seen across the partition
    // maps.
    Map<Integer, OdpsColMetadata> retColMetadataMap = new LinkedHashMap<>();

    // Groups each column's entries from all partitions; name and type are later taken from the
    // first partition that reported the column.
    Multimap<Integer, OdpsColMetadata> multiColStats =
        LinkedListMultimap.create();

    for (Map<Integer, OdpsColMetadata> pcmd : pcmds) {
      for (Map.Entry<Integer, OdpsColMetadata> cmd : pcmd.entrySet()) {
        multiColStats.put(cmd.getKey(), cmd.getValue());
      }
    }

    for (Integer c : multiColStats.keySet()) {
      RelDataType colType = null;
      String colName = null;
      Collection<OdpsColMetadata> tempMultiColStats = multiColStats.get(c);
      List<Double> avgColLenList = Lists.newArrayList();
      List<Double> maxColLenList = Lists.newArrayList();
      List<Boundary> boundaries = Lists.newArrayList();
      List<Double> countDistinctList = Lists.newArrayList();
      List<Double> numNullsList = Lists.newArrayList();
      List<Double> numTruesList = Lists.newArrayList();
      List<Double> numFalsesList = Lists.newArrayList();
      List<Double> rawSizeList = Lists.newArrayList();
      List<Double> compressedSizeList = Lists.newArrayList();
      List<Long> valueCountList = Lists.newArrayList();

      List<Map<Object, Long>> frequencyHistogramList = Lists.newArrayList();

      for (OdpsColMetadata colStats : tempMultiColStats) {
        if (colType == null) {
          colType = colStats.getColumnType();
          colName = colStats.getColumnName();
        }
        // Each figure joins its list only when positive or non-null, so zero or unknown values
        // from a partition are left out of averages and sums. A column whose partitions all
        // reported -1 keeps -1.
        if (colStats.getAvgColLen() > 0) {
          avgColLenList.add(colStats.getAvgColLen());
        }
        if (colStats.getMaxColLen() > 0) {
          maxColLenList.add(colStats.getMaxColLen());
        }
        if (colStats.getBoundary() != null) {
          boundaries.add(colStats.getBoundary());
        }
        if (colStats.getCountDistinct() > 0) {
          countDistinctList.add(colStats.getCountDistinct());
        }
        if (colStats.getNumNulls() > 0) {
          numNullsList.add(colStats.getNumNulls());
        }
        if (colStats.getNumTrues() > 0) {
          numTruesList.add(colStats.getNumTrues());
        }
        if (colStats.getNumFalses() > 0) {
          numFalsesList.add(colStats.getNumFalses());
        }

        if (colStats.getRawSize() > 0) {
          rawSizeList.add(colStats.getRawSize());
        }
        if (colStats.getCompressedSize() > 0) {
          compressedSizeList.add(colStats.getCompressedSize());
        }
        if (colStats.getValueCount() > 0) {
          valueCountList.add(colStats.getValueCount());
        }

        if (colStats.getFrequencyHistogram() != null) {
          frequencyHistogramList.add(colStats.getFrequencyHistogram());
        }

      }
      // Special handle for BOOLEAN type
      if (!colType.getSqlTypeName().equals(SqlTypeName.BOOLEAN)) {
        // Column length for map and array type may be impossible to get
        double avgColLen = -1.0;
        if (avgColLenList.size() > 0) {
          // The average length is rounded to a whole number, e.g. lengths 3.4 and 4.0 give 4.
          avgColLen = Math.round(average(avgColLenList));
        }

        double maxColLen = -1.0;
        if (maxColLenList.size() > 0) {
          maxColLen = Collections.max(maxColLenList);
        }

        Boundary boundary = null;

        // union the boundaries of all partitions
        if (boundaries.size() > 0) {
          boundary = boundaries.get(0);
          for (int i = 1; i < boundaries.size(); i++) {
            boundary = boundary.union(boundaries.get(i));
          }
        }

        // estimate the NDV from the average NDV of the collected partitions
        double countDistinct = -1.0;
        if (countDistinctList.size() > 0) {
          // The 2.25 factor is applied even when only one partition reported, e.g. a single count
          // of 100 gives 225.
          countDistinct = average(countDistinctList) * 2.25;
        }

        double numNulls = -1.0;
        if (numNullsList.size() > 0) {
          // Null counts are averaged over the partitions reporting a positive count, scaled to
          // partSize and rounded, e.g. 100 nulls over 4 reporting partitions with partSize 20 give
          // 100 * 20 / 4 = 500.
          numNulls = Math.round(sum(numNullsList) * partSize / numNullsList.size());
        }

        double rawSize = -1.0;
        if (rawSizeList.size() > 0) {
          // Raw size, compressed size and value count are plain sums over the partitions read and
          // are not scaled to partSize.
          rawSize = sum(rawSizeList);
        }
        double compressedSize = -1.0;
        if (compressedSizeList.size() > 0) {
          compressedSize = sum(compressedSizeList);
        }
        long valueCount = -1L;
        if (valueCountList.size() > 0) {
          valueCount = (long) sum(valueCountList);
        }

        // merge histograms only if every partition has one
        Map<Object, Long> finalFrequencyHistogram = null;
        // A histogram survives only when every entry for this column has one and partSize equals
        // that entry count, so a capped read of more partitions than were collected leaves it
        // null. Counts for equal keys are added, e.g. {x:2} and {x:3, y:1} give {x:5, y:1}.
        if (frequencyHistogramList != null
            && frequencyHistogramList.size() == tempMultiColStats.size()
            && frequencyHistogramList.size() == partSize) {
          finalFrequencyHistogram = Maps.newHashMap();
          for (Map<Object, Long> f : frequencyHistogramList) {
            for (Map.Entry<Object, Long> entry : f.entrySet()) {
              Long current = finalFrequencyHistogram.get(entry.getKey());
              if (current == null) {
                finalFrequencyHistogram.put(entry.getKey(), entry.getValue());
              } else {
                finalFrequencyHistogram.put(entry.getKey(), entry.getValue() + current);
              }
            }
          }
        }

        retColMetadataMap.put(c, new OdpsColMetadata(colName, colType, avgColLen, maxColLen,
            boundary, countDistinct, numNulls,
            -1, -1, -1, null, rawSize, compressedSize, valueCount, finalFrequencyHistogram));
      } else { // BOOLEAN
        double numNulls = -1.0;
        if (numNullsList.size() > 0) {
          numNulls = Math.round(sum(numNullsList) * partSize / numNullsList.size());
        }

        double numTrues = -1.0;
        if (numTruesList.size() > 0) {
          // True and false counts are scaled like null counts. The distinct count then follows
          // from which of them is positive: 2 if both are, 1 if one is, and -1 if neither is
          // known.
          numTrues = Math.round(sum(numTruesList) * partSize / numTruesList.size());
        }

        double numFalses = -1.0;
        if (numFalsesList.size() > 0) {
          numFalses = Math.round(sum(numFalsesList) * partSize / numFalsesList.size());
        }

        double countDistinct = -1.0;
        if (numTrues > 0 && numFalses > 0) {
          countDistinct = 2;
        } else if (numTrues > 0 || numFalses > 0) {
          countDistinct = 1;
        }

        double rawSize = -1.0;
        if (rawSizeList.size() > 0) {
          rawSize = sum(rawSizeList);
        }
        double compressedSize = -1.0;
        if (compressedSizeList.size() > 0) {
          compressedSize = sum(compressedSizeList);
        }
        long valueCount = -1L;
        if (valueCountList.size() > 0) {
          valueCount = (long) sum(valueCountList);
        }

        // Length, boundary and histogram stay unknown for BOOLEAN columns.
        retColMetadataMap.put(c, new OdpsColMetadata(colName, colType, -1, -1, null,
            countDistinct, numNulls, numTrues, numFalses, -1, null, rawSize, compressedSize,
            valueCount, null));
      }
    }

    return retColMetadataMap;
  }

  /**
   * Get column statistics from a list of column values.
   *
   * @param name            column name
   * @param type            column type
   * @param colValueList    list of values of the column
   * @return the statistics of this column
   */
  static OdpsColMetadata getColStatFromColValueList(String name, RelDataType type,
                                                            List<Object> colValueList) {
    // An empty list returns a statistics object with only the name and type set.
    OdpsColMetadata colStat = new OdpsColMetadata(name, type);
    if (colValueList.size() == 0) {
      return colStat;
    }

    double totalColLen = 0;
    double maxColLen = 0;
    Boundary boundary = Boundary.EMPTY_BOUNDARY;
    double numNulls = 0.0;
    double numTrues = 0.0;
    double numFalses = 0.0;
    long valueCount = 0L;

    // count distinct values using map
    HashMap<Object, Integer> distinctValueMap = Maps.newHashMap();

    colStat.setColumnType(type);
    for (Object colValue : colValueList) {
      // Nulls are counted but excluded from lengths, boundary, value count and distinct count.
      if (colValue == null) {
        numNulls++;
        continue;
      }
      valueCount++;
      // The length is the type's fixed size when getColumnLength finds one, otherwise the length
      // of the value's string form.
      double colLen = getColumnLength(type, colValue);
      totalColLen += colLen;
      if (maxColLen < colLen) {
        maxColLen = colLen;
      }
      // Each value widens the boundary by a closed single-value range, so the result spans the
      // smallest to the largest non-null value; values must be Comparable.
      boundary = boundary.union(
          Boundary.of((Comparable) colValue, (Comparable) colValue, true, true));

      //for boolean column
      if (type.getSqlTypeName() == SqlTypeName.BOOLEAN) {
        if ((Boolean) colValue) {
          numTrues++;
        } else {
          numFalses++;
        }
      }

      // add to distinct map
      if (distinctValueMap.containsKey(colValue)) {
        distinctValueMap.put(colValue, distinctValueMap.get(colValue) + 1);
      } else {
        distinctValueMap.put(colValue, 1);
      }

    }

    if (type.getSqlTypeName() == SqlTypeName.BOOLEAN) {
      // BOOLEAN and DATE use fixed length constants; BOOLEAN also records true and false counts
      // but no boundary or value count.
      colStat.setAvgColLen(BOOLEAN_VALUE_LENGTH);
      colStat.setMaxColLen(BOOLEAN_VALUE_LENGTH);
      colStat.setCountDistinct(distinctValueMap.size());
      colStat.setNumNulls(numNulls);
      colStat.setNumFalses(numFalses);
      colStat.setNumTrues(numTrues);

    } else {

      if (type.getSqlTypeName() == SqlTypeName.DATE) {
        colStat.setAvgColLen(DATE_VALUE_LENGTH);
        colStat.setMaxColLen(DATE_VALUE_LENGTH);
      } else {
        // The average length is taken over non-null values only and rounded, e.g. "a", null, "bb"
        // sized by string length give round(3 / 2) = 2.
        colStat.setAvgColLen(Math.round(totalColLen / (colValueList.size() - numNulls)));
        colStat.setMaxColLen(maxColLen);
      }
      colStat.setBoundary(boundary);
      colStat.setCountDistinct(distinctValueMap.size());
      colStat.setNumNulls(numNulls);
      colStat.setValueCount(valueCount);
    }

    return colStat;
  }

  /**
   * The list must be non-empty: getAsDouble throws NoSuchElementException for an empty stream, so
   * every caller here checks the size first.
   */
  public static double average(List<? extends Number> values) {
    return values.stream().mapToDouble(Number::doubleValue).average().getAsDouble();
  }

  /**
   * An empty list sums to 0.
   */
  public static double sum(List<? extends Number> values) {
    return values.stream().mapToDouble(Number::doubleValue).sum();
  }

  private static boolean isValidColumnName(String name) {
    // A name passes when the feature flag is resolved, or otherwise when ColumnValidator accepts
    // it for OTS.
    return Feature.ODPS_53764.isResolved() || ColumnValidator.isValidForOts(name);
  }

  /**
   * Get correlated columns({@code colNames}) metadata from the metadata of a
   * table or partition. Columns with invalid names are skipped.
   *
   * @param metaData Metadata of Table or Partition
   * @param colNames correlated columns, does not contain other columns.
   * @return The metadata of correlative columns, may be {@code null}
   */
  private static OdpsCorrelativeColMetaData getCorrelativeColumnMetaData(MetaData metaData,
                                                                 List<String> colNames) {
    if (metaData == null) {
      return null;
    }

    // Invalid names are dropped before the lookup, so the result describes validColNames, which
    // may be a subset of colNames.
    List<String> validColNames = Lists.newArrayList();

    for (String col : colNames) {
      if (isValidColumnName(col)) {
        validColNames.add(col);
      }
    }

    if (validColNames.isEmpty()) {
      return null;
    }
    CorrelativeColumnMetaData correlativeColumnMetaData = metaData.getCorrelativeColumnMetaData(validColNames);

    return marshallCorrelativeColMetaData(validColNames, correlativeColumnMetaData);
  }

  /**
   * Copies only the distinct count, using -1 when the metadata has none.
   */
  private static OdpsCorrelativeColMetaData marshallCorrelativeColMetaData(List<String> colNames, CorrelativeColumnMetaData correlativeColumnMetaData) {
    if (correlativeColumnMetaData == null) {
      return null;
    }
    OdpsCorrelativeColMetaData odpsCorrelativeColMetaData = new OdpsCorrelativeColMetaData(colNames);

    Double countDistinct = -1d;
    if (correlativeColumnMetaData.getDistinctNum() != null) {
      countDistinct = correlativeColumnMetaData.getDistinctNum();
    }

    odpsCorrelativeColMetaData.setCountDistinct(countDistinct);

    return odpsCorrelativeColMetaData;
  }

  /**
   * Get all columns metadata
   *
   * @param metaData Metadata of Table or Partition
   * @param colInfos schemas(index:name_type)
   *
   * @return The metadata of all columns, may be {@code empty}
   */
  public static Map<Integer, OdpsColMetadata> getColumnMetaDatas(MetaData metaData,
                                                          Map<Integer,
                                                              Pair<String, RelDataType>> colInfos) {
    // Returns a mutable empty map when there is no metadata; otherwise the result is immutable.
    if (metaData == null) {
      return new HashMap<>();
    }

    // key is the column name, value is the column index
    Map<String, Integer> validColumnNames = Maps.newHashMap();
    for (Map.Entry<Integer, Pair<String, RelDataType>> entry : colInfos.entrySet()) {
      Pair<String, RelDataType> col = entry.getValue();
      // Names map back to indexes because the stored entries carry only a column name; if two
      // indexes share a name, the later one wins.
      if (isValidColumnName(col.left)) {
        validColumnNames.put(col.left, entry.getKey());
      }
    }

    if (validColumnNames.isEmpty()) {
      return ImmutableMap.of();
    }

    ImmutableMap.Builder<Integer, OdpsColMetadata> cmds = ImmutableMap.builder();
    for (ColumnMetaData cmd : metaData.getColumnMetaDatas(validColumnNames.keySet())) {
      if (cmd != null) {
        Integer index = validColumnNames.get(cmd.getColumnName());
        Pair<String, RelDataType> colInfo = colInfos.get(index);

        // Name and type come from the caller's schema rather than from the stored metadata; null
        // entries from the lookup are skipped.
        cmds.put(index, marshallColMetaData(metaData, colInfo.getKey(), colInfo.getValue(), cmd));
      }
    }
    return cmds.build();
  }

  private static OdpsColMetadata marshallColMetaData(MetaData metaData, String name, RelDataType type, ColumnMetaData colMetaData) {
    // Any field the stored metadata leaves null stays -1 or null, which marks it as unknown.
    if (metaData == null) {
      return null;
    }
    OdpsColMetadata colStats = new OdpsColMetadata(name, type);

    // Column length for map and array type may be impossible to get
    double avgColLen = -1.0;
    double maxColLen = -1.0;
    Boundary boundary = null;
    // default is unknown count distinct
    double countDistinct = -1.0;
    double numNulls = -1.0;
    double numTrues = -1.0;
    double numFalses = -1.0;
    long statsTime = -1;
    Map<Object, Double> topK = null;

    double rawSize = -1.0;
    double compressedSize = -1.0;
    long valueCount = -1L;

    Map<Object, Long> frequencyHistogram = null;
    Integer version = null;

    if (colMetaData != null) {
      if (colMetaData.getAvgLength() != null) {
        avgColLen = colMetaData.getAvgLength();
      }
      if (colMetaData.getMaxLength() != null) {
        maxColLen = colMetaData.getMaxLength();
      }
      if (colMetaData.getDistinctNum() != null) {
        countDistinct = colMetaData.getDistinctNum();
      } else if (colMetaData.getDensity() != null) {
        // Without a stored distinct count, it is derived as record count divided by density, at
        // least 1, e.g. 1000 records and density 50 give 20.
        countDistinct = Math.max(metaData.getRecordNumber() / colMetaData.getDensity(), 1);
      }
      if (colMetaData.getNullNum() != null) {
        numNulls = colMetaData.getNullNum();
      }
      if (colMetaData.getTrueNum() != null) {
        numTrues = colMetaData.getTrueNum();
      }
      if (colMetaData.getFalseNum() != null) {
        numFalses = colMetaData.getFalseNum();
      }
      if (colMetaData.getStatTime() != null) {
        statsTime = colMetaData.getStatTime().getTime();
      }

      if (colMetaData.getTopK() != null) {
        topK = colMetaData.getTopK();
      }

      //the given meta data are total, it does not needs rescale
      if (colMetaData.getRawSize() != null) {
        rawSize = colMetaData.getRawSize();
      }
      if (colMetaData.getCompressedSize() != null) {
        compressedSize = colMetaData.getCompressedSize();
      }
      if (colMetaData.getValueCount() != null) {
        valueCount = colMetaData.getValueCount();
      }

      if (colMetaData.getMinValue() != null && colMetaData.getMaxValue() != null) {
        // A boundary is built only when min does not exceed max under
        // ClusteredByDesc.compareValue; otherwise it stays null.
        if (ClusteredByDesc.compareValue(
            colMetaData.getMinValue(), colMetaData.getMaxValue()) <= 0) {
          boundary = Boundary.of(colMetaData.getMinValue(),
              colMetaData.getMaxValue(), true, true);
        }
      }

      if (colMetaData.getFrequencyHistogram() != null) {
        frequencyHistogram = colMetaData.getFrequencyHistogram();
      }

      if (colMetaData.getVersion() != null) {
        version = colMetaData.getVersion();
      }

    }

    colStats.setAvgColLen(avgColLen);
    colStats.setMaxColLen(maxColLen);
    colStats.setBoundary(boundary);
    colStats.setCountDistinct(countDistinct);
    colStats.setNumNulls(numNulls);
    colStats.setNumTrues(numTrues);
    colStats.setNumFalses(numFalses);
    colStats.setStatsTime(statsTime);
    colStats.setTopK(topK);

    colStats.setRawSize(rawSize);
    colStats.setCompressedSize(compressedSize);
    colStats.setValueCount(valueCount);

    colStats.setFrequencyHistogram(frequencyHistogram);

    colStats.setVersion(version);
    return colStats;
  }

  /**
   * Uses the fixed size that OdpsRexUtil.getTypeSize reports for the type. When that is null, it
   * uses the length of the value's string form, e.g. 5 for "hello".
   */
  private static Double getColumnLength(RelDataType type, Object colValue) {
    Double length = OdpsRexUtil.getTypeSize(type);
    if (length == null) {
      length = (double) colValue.toString().length();
    }
    return length;
  }
}
