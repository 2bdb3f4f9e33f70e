/*
 * Renders user-defined statistics of a table and its partitions as text for SHOW statements.
 * getStatisticDef lists a table's statistic definitions, or a fixed list of statistic kinds when
 * no table is named. getStatisticValue collects values either per statistic definition or per
 * requested column, for the table or for each selected partition. Stored counter values are
 * matched to their definitions by id in getStatsVals and format, then printed by the static
 * statValToString. Column metadata is printed by the instance overload, which reads properties
 * from the shared CompilerContext, and partition rows are prefixed with their partition spec.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

public class StatisticUtil {
  /**
   * Supplies the compile command whose properties set the row limit and turn on debug-only output.
   */
  private CompilerContext context;

  public StatisticUtil(CompilerContext context){
    this.context = context;
  }

  public String getStatisticDef(ShowStatement stmt){
    StringBuilder ret = new StringBuilder();
    // With no table named, the fixed list of statistic kinds is returned instead of any table's
    // definitions.
    if(stmt.getTablePartition() == null || stmt.getTablePartition().getTable() == null){
      ret.append("column_max\n");
      ret.append("column_min\n");
      ret.append("column_sum\n");
      ret.append("distinct_value\n");
      ret.append("expression_condition\n");
      ret.append("null_value\n");
      ret.append("table_count\n");
      ret.append("topk\n");
      return ret.toString();
    }else {
      // Resolves the table node to its metadata, whose user stats hold the definitions to list.
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(stmt.getTablePartition().getTable());
      Table table = tableTypeInfo.table;
      List<StatisticCounter> defList = table.getUserStats();
      if(defList == null || defList.size() == 0){
        return String.format("No statistic definition on table: %s", table.getName());
      }
      // Sorts by name so the output order is stable; for example, definitions named topk and
      // column_max print column_max first.
      defList.sort(new Comparator<StatisticCounter>() {
        @Override
        public int compare(StatisticCounter o1, StatisticCounter o2) {
          int c = o1.getName().compareTo(o2.getName());
          if(c != 0){
            return c;
          }
          // When names tie, a definition without an expression comes first.
          return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getExpression(), o2.getExpression());
        }
      });
      for(StatisticCounter def : defList){
        // A newline goes only between entries, so the result has no trailing newline.
        if(ret.length() != 0){
          ret.append("\n");
        }
        ret.append(def.getName());
        // Empty expression or filter strings are skipped just like nulls, so no extra space is
        // written.
        if(def.getExpression() != null && !def.getExpression().isEmpty()) {
          ret.append(" ").append(def.getExpression());
        }
        if(def.getFilter() != null && !def.getFilter().isEmpty()){
          ret.append(" ").append(def.getFilter());
        }
      }
    }
    return ret.toString();
  }

  /**
   * Turns the partition's spec string into a row prefix by replacing each '/' with ','; for
   * example, a spec of a/b gives "(a,b) ". A null partition gives an empty prefix.
   */
  private String getRowKey(Partition partition){
    if(partition != null) {
      String partKey = partition.getPartSpecStr().replaceAll("/", ",");
      return "(" + partKey + ") ";
    }else{
      return "";
    }
  }

  /**
   * Appends this partition's rows to result: one row per matched statistic value when no columns
   * are given, otherwise one block of column statistics for each column metadata found.
   */
  private void getPartitionStatisticValue(Table table,
                                          Partition partition,
                                          SyntaxTreeNodeList<Identifier> columns,
                                          List<String> result){
    if(columns == null){
      // all statistic values of the partition
      String rowKey = getRowKey(partition);
      List<StatisticValue> statVals = getStatsVals(table, partition);
      for(StatisticValue statVal : statVals){
        result.add(rowKey + statValToString(statVal));
      }
    }else {
      // columns
      String rowKey = getRowKey(partition);
      List<String> cols = columns.stream().map(c -> c.name()).collect(Collectors.toList());
      // If the metadata lookup returns null, nothing is added for this partition.
      List<ColumnMetaData> cmds = partition.getMetaData().getColumnMetaDatas(cols);
      if(cmds != null){
        result.addAll(cmds.stream()
          .map(c -> statValToString(rowKey + c.getColumnName(), c))
          .collect(Collectors.toList()));
      }
    }
  }

  /**
   * Compares the number of entries collected so far with odps.sql.statistics.max.partition, which
   * defaults to 10000. For example, with a limit of 2 the check first passes once a third entry is
   * in result.
   */
  private boolean checkMaxReturnedRows(List<String> result){
    return result.size() > Integer.parseInt(
        context.getCompileCommand().getProperty(
            "odps.sql.statistics.max.partition", "10000"));
  }

  /**
   * Expects a named table. Builds the set of partitions to read, collects their rows, and joins
   * all entries with newlines.
   */
  public String getStatisticValue(ShowStatement sql){
    List<String> result = new ArrayList<>();
    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(sql.getTablePartition().getTable());
    Table table = tableTypeInfo.table;
    SyntaxTreeNodeList<Identifier> columns = sql.getColumns();
    if(table.isPartitioned()){
      Iterable<Partition> partitions = null;
      if(sql.getTablePartition().getPartitions() != null) {
        PartitionSpec partitionSpec = new PartitionSpec();
        // Each partition value in the statement is evaluated and stored under its column name in
        // one spec.
        for (PartitionExpression pt : sql.getTablePartition().getPartitions()) {
          partitionSpec.set(pt.getName().name, TreeExt.value(pt.getValue()).toString());
        }
        // A spec naming every partition column selects one partition directly; a partial spec asks
        // the table for all matching partitions. For example, with partition columns ds and hr,
        // giving only ds lists every hr under that ds.
        if(partitionSpec.keys().size() == table.getSchema().getPartitionColumns().size()){
          Partition partition = table.getPartition(partitionSpec);
          // A missing exact partition leaves partitions null, so no rows are read.
          if(partition != null) {
            partitions = Arrays.asList(new Partition[]{partition});
          }
        }else {
          partitions = table.getPartitions(partitionSpec);
        }
      }else {
        partitions = table.getPartitions();
      }
      if(partitions != null) {
        for (Partition partition : partitions) {
          getPartitionStatisticValue(table, partition, columns, result);
          // The limit is checked after each whole partition, so that partition's rows are all kept
          // before the truncation notice is added.
          if(checkMaxReturnedRows(result)){
            result.add("Results exceed limits, truncated!");
            break;
          }
        }
      }
    }else {
      // handle none partitioned table
      if(columns == null){
        // Passing null makes getStatsVals read the table-level counter values.
        List<StatisticValue> statValues = getStatsVals(table, null);
        for(StatisticValue statValue : statValues){
          result.add(statValToString(statValue));
        }
      }else {
        List<String> cols = columns.stream().map(c -> c.name()).collect(Collectors.toList());
        List<ColumnMetaData> cmds = table.getMetaData().getColumnMetaDatas(cols);
        if(cmds != null && cmds.size() != 0){
          result.addAll(cmds.stream().map(c -> statValToString(c.getColumnName(), c)).collect(Collectors.toList()));
        }
      }
    }
    // An empty result, including when a named partition was not found, returns a fixed message
    // instead of an empty string.
    if(result.isEmpty()){
      return "No statistic value.";
    }
    return String.join("\n", result);
  }

  /**
   * Indexes definitions by id. A later definition with the same id replaces an earlier one, and
   * null user stats give an empty map.
   */
  private static Map<Long, StatisticCounter> getMapStatsDefs(Table table) {
    List<StatisticCounter> defs = table.getUserStats();
    Map<Long, StatisticCounter> map = new HashMap<Long, StatisticCounter>();
    if (defs != null) {
      for (StatisticCounter def : defs) {
        map.put(def.getId(), def);
      }
    }
    return map;
  }

  private static List<StatisticValue> getStatsVals(Table table, Partition partition) {
    Map<Long, StatisticCounter> defs = getMapStatsDefs(table);
    // Uses the table-level values when partition is null, otherwise the partition's own values.
    return format(partition == null ? table.getStatisticCounterValues()
                                    : partition.getStatisticCounterValues(), defs);
  }

  /**
   * Pairs each counter value with its definition by id and keeps the input order. Values with no
   * matching definition are dropped, and null input gives an empty list.
   */
  private static List<StatisticValue> format(Iterable<StatisticCounterValue> statisticCounterValues,
                                             Map<Long, StatisticCounter> defs) {
    List<StatisticValue> vals = new ArrayList<StatisticValue>();
    if (statisticCounterValues != null) {
      for (StatisticCounterValue it : statisticCounterValues) {
        StatisticCounter def = defs.get(it.getId());
        if (def == null) {
          continue;
        }
        StatisticValue val = new StatisticValue(def, it.getValue());
        vals.add(val);
      }
    }
    return vals;
  }

  /**
   * Each row reads rowKey, a colon, statKey, a tab, the value and a newline.
   */
  private static void makeStatsRow(StringBuilder result, String rowKey, String statKey, Object statValue) {
    result.append(rowKey).append(':').append(statKey).append('\t').append(statValue).append('\n');
  }

  // generates one row per statistic item of the column
  private String statValToString(String rowKey, ColumnMetaData metaData){
    // Only non-null metrics produce rows, so the block may be empty. Each row ends in a newline,
    // and the caller then joins blocks with another newline.
    StringBuilder msg = new StringBuilder();
    // The Version row appears only when odps.sql.debug parses as true; a missing property parses
    // as false.
    boolean debugMode = Boolean.parseBoolean(context.getCompileCommand().getProperty("odps.sql.debug"));
    if (debugMode) {
      makeStatsRow(msg, rowKey, "Version", metaData.getVersion());
    }
    if (metaData.getMaxLength() != null) {
      makeStatsRow(msg, rowKey, "MaxLength", metaData.getMaxLength());
    }
    if (metaData.getAvgLength() != null) {
      makeStatsRow(msg, rowKey, "AvgLength: ", metaData.getAvgLength());
    }
    if (metaData.getMaxValue() != null) {
      makeStatsRow(msg, rowKey, "MaxValue: ", metaData.getMaxValue());
    }
    if (metaData.getDistinctNum() != null) {
      makeStatsRow(msg, rowKey, "DistinctNum: ", metaData.getDistinctNum());
    }
    if (metaData.getMinValue() != null) {
      makeStatsRow(msg, rowKey, "MinValue: ", metaData.getMinValue());
    }
    if (metaData.getNullNum() != null) {
      makeStatsRow(msg, rowKey, "NullNum: ", metaData.getNullNum());
    }
    if (metaData.getFalseNum() != null) {
      makeStatsRow(msg, rowKey, "FalseNum: ", metaData.getFalseNum());
    }
    if (metaData.getTopK() != null) {
      makeStatsRow(msg, rowKey, "TopK: ", metaData.getTopK());
    }
    if (metaData.getTrueNum() != null) {
      makeStatsRow(msg, rowKey, "TrueNum: ", metaData.getTrueNum());
    }
    if (metaData.getDensity() != null) {
      makeStatsRow(msg, rowKey, "Density: ", metaData.getDensity());
    }
    if (metaData.getCntRows() != null) {
      makeStatsRow(msg, rowKey, "CntRows: ", metaData.getCntRows());
    }
    if (metaData.getCompressedSize() != null) {
      makeStatsRow(msg, rowKey, "CompressedSize: ", metaData.getCompressedSize());
    }
    if (metaData.getRawSize() != null) {
      makeStatsRow(msg, rowKey, "RawSize: ", metaData.getRawSize());
    }
    if (metaData.getValueCount() != null) {
      makeStatsRow(msg, rowKey, "ValueCount: ", metaData.getValueCount());
    }
    if (metaData.getFrequencyHistogram() != null) {
      // The histogram is printed through a new map that sortHistogram builds with its entries
      // reordered.
      makeStatsRow(msg, rowKey, "FrequencyHistogram: ", sortHistogram(metaData.getFrequencyHistogram()));
    }
    return msg.toString();
  }

  /**
   * Returns a new insertion-ordered map of the same entries, ordered by count from highest to
   * lowest. Ties are broken by key: null first, then natural order when both keys are Comparable
   * and share a class, otherwise by toString. For example, {b=2, a=2, c=5} becomes {c=5, a=2,
   * b=2}.
   */
  private static Map<Object, Long> sortHistogram(Map<Object, Long> input) {
    List<Entry<Object, Long>> list = new ArrayList<Entry<Object, Long>>(input.entrySet());
    Collections.sort(list, new Comparator<Entry<Object, Long>>() {
      @Override
      public int compare(Entry<Object, Long> o1, Entry<Object, Long> o2) {
        int i = Long.compare(o1.getValue(), o2.getValue());
        if (i != 0) {
          return -i;
        }
        Object key1 = o1.getKey();
        Object key2 = o2.getKey();
        if (key1 == key2) {
          return 0;
        }
        if (key1 == null) {
          return -1;
        }
        if (key2 == null) {
          return 1;
        }
        if (key1 instanceof Comparable<?>
            && key2.getClass() == key1.getClass()) {
          return ((Comparable) key1).compareTo(key2);
        }
        return key1.toString().compareTo(key2.toString());
      }
    });
    Map<Object, Long> ret = new LinkedHashMap<Object, Long>(list.size());
    for (Entry<Object, Long> it : list) {
      ret.put(it.getKey(), it.getValue());
    }
    return ret;
  }

  /**
   * Prints the definition the same way getStatisticDef does, followed by a colon and the value.
   */
  public static String statValToString(StatisticValue statValue) {
    StatisticCounter def = statValue.getStatisticDef();
    StringBuilder msg = new StringBuilder();
    msg.append(def.getName());
    if(def.getExpression() != null && !def.getExpression().isEmpty()) {
      msg.append(" ").append(def.getExpression());
    }
    if(def.getFilter() != null && !def.getFilter().isEmpty()) {
      msg.append(" ").append(def.getFilter());
    }
    // a value of "exception" is shown as "inf"
    msg.append(": ").append(statValue.getValue().equals("exception") ?
        "inf" : statValue.getValue());
    return msg.toString();
  }

  /**
   * Pairs a definition with its stored value string; compareTo orders by the value text alone.
   */
  private static class StatisticValue implements Comparable<StatisticValue> {

    private StatisticCounter statisticDef;
    private String value;

    public StatisticValue(StatisticCounter statisticDef, String value) {
      this.statisticDef = statisticDef;
      this.value = value;
    }

    public StatisticCounter getStatisticDef() {
      return statisticDef;
    }

    public void setStatisticDef(StatisticCounter statisticDef) {
      this.statisticDef = statisticDef;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return "StatisticValue [statisticDef=" + statisticDef + ", value=" + value + "]";
    }

    @Override
    public int compareTo(StatisticValue o) {
      // Compares as strings, so "10" sorts before "9".
      return this.value.compareTo(o.value);
    }
  }
}
