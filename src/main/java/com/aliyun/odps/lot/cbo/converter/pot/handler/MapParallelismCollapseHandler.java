/*
 * Enlarges the ideal data size of map tasks whose scanned tables would split into more pieces than
 * a configured threshold. It runs only when that threshold is positive and no manual mapper split
 * size is set. For each eligible task it estimates each table's split count from storage sizes and
 * derives a ratio from how little of each row the scan reads. The split size then grows by that
 * ratio, scaled with the split count, and is written back in megabytes.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.plan.OdpsStatsUtils;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta2.client.meta.JniPanguClient;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;

public class MapParallelismCollapseHandler implements Handler {

  public static final Handler INSTANCE = new MapParallelismCollapseHandler();

  /**
   * Created lazily by getPanguClient and reused by all later calls on INSTANCE.
   */
  private PanguClient panguClient = null;

  protected int getMapParallelismCollapseThreshold(OptimizerConfig config) {
    return config.getMapParallelismCollapseThreshold();
  }

  private boolean enableMapParallelismCollapse(OptimizerConfig config) {
    return getMapParallelismCollapseThreshold(config) > 0;
  }

  @Override
  public void execute(PotConverter.ConvertContext convertContext) {
    OptimizerConfig config = convertContext.getOdpsRelContext().getConfig();
    if (!enableMapParallelismCollapse(config)) {
      return;
    }
    if (config.get("odps.sql.mapper.split.size") != null) { // 已经手工设置了map端并行度
      return;
    }

    int collapseThreshold = getMapParallelismCollapseThreshold(config);
    ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNode = convertContext.getTask2RelNode();

    for (Pot.Task.Builder task : convertContext.getAllTasks()) {
      // Tasks with an empty id are processed as well as those whose id starts with M.
      if (task.hasEnforcedParallelism() || task.hasParallelism() || !(task.getId()
          .isEmpty() || task.getId().startsWith("M"))) {
        // 已经定了并发度，不做map端collapse， 不是M节点，不做map端collapse
        continue;
      }
      // Ideal data size is held in megabytes, so it is turned into bytes here; 256 becomes
      // 268435456.
      long splitSize = getTaskSplitSize(task) * 1024 * 1024;
      double splitRatio = -1;
      for (RelNode node : task2RelNode.get(task)) {
        if (node instanceof OdpsPhysicalTableScan) {
          OdpsRelOptTable table = (OdpsRelOptTable) node.getTable();
          int parallelism = computeParallelism(table, splitSize);
          if (parallelism > collapseThreshold) {
            // 表较大，需要做map端collapse，考虑压缩
            double tmpSplitRatio = computeSplitRatio(table);
            if (splitRatio == -1 || splitRatio > tmpSplitRatio) {
              // 选取多个表中，ratio最小的作为最终结果（一个task中scan了多个表），如果ratio=1，那最终结果也是1.
              splitRatio = tmpSplitRatio;
            }
            // splitSize carries over to the next scanned table, so later tables are sized against
            // the already enlarged split and may be scaled again.
            splitSize = adjustSplitSize(parallelism, splitSize, splitRatio);
          }
        }
      }
      // Only set when some table crossed the threshold; the shift turns bytes back into megabytes.
      if (splitRatio != -1) {
        task.setIdealDataSize((int) (splitSize >> 20));
      }
    }
  }

  private double computeSplitRatio(OdpsRelOptTable table) {
    // 计算压缩程度
    double maxSplitRatio = 1;
    // Tables with eight columns or fewer keep the ratio 1; otherwise it is full row size over
    // scanned row size.
    if (table.getTable().numColumns() > 8) {
      // 大于8列，才启用该功能
      // 是否有变长类型
      boolean hasVariableType = Arrays.stream(table.getTable().getDataTypes()).anyMatch(t -> OdpsStatsUtils.isVariableSizeType(
          t.getSqlTypeName()));
      List<RelDataType> neededTypeArray = table.getRowType().getFieldList().stream().map(f -> f.getType()).collect(
          Collectors.toList());
      RelDataType[] neededTypes = neededTypeArray.toArray(new RelDataType[neededTypeArray.size()]);
      double neededSize = OdpsStatsUtils.getDefaultRowSize(neededTypes);
      double originSize = OdpsStatsUtils.getDefaultRowSize(table.getTable().getDataTypes());
      // When any table column has a variable size, the ratio is also capped by full column count
      // over scanned column count, e.g. 20 columns with 4 read caps it at 5.
      if (hasVariableType) {
        maxSplitRatio = Math.min(originSize / neededSize,
            table.getTable().getDataTypes().length * 1.0 / neededTypes.length);
      } else {
        maxSplitRatio = originSize / neededSize;
      }
    }
    return maxSplitRatio > 5 ? 5 : maxSplitRatio < 1 ? 1 : maxSplitRatio; // 限制在[1, 5]之间
  }

  private long adjustSplitSize(int parallelism, long splitSize, double maxSplitRatio) {
    // The scale factor is zero at 1000 splits, negative below and 1 from a million up. Example:
    // ratio 5 with 10000 splits gives 4 * (4/3 - 1) ≈ 1.33, so a 256 MB split grows to about 597
    // MB.
    double ratio = (maxSplitRatio - 1) * Math.min(1, Math.log10(parallelism) / 3 - 1); // 不超过1000不调整；超过1000按log渐变，到1000000后不再增加。
    // Growth of 10% or less is ignored, as are the negative factors below 1000 splits.
    if (ratio > 0.1) {
      return (long) (splitSize * (ratio + 1));
    } else {
      return splitSize;
    }
  }


  /**
   * 对于一个table，根据split size计算并发度
   */
  private int computeParallelism(
      OdpsRelOptTable table,
      long splitSize) {
    List<Long> sizes = Lists.newArrayList();
    OdpsTable tbl = table.getTable();
    // -1 never exceeds the positive threshold, so these tables are not collapsed.
    if (tbl.isExternal() || tbl.isMemory()) {
      return -1;
    }

    if (tbl.isPartitioned()) {
      // Only partitions left after pruning are sized; an empty list gives 0.
      for (RelOptPartition part : table.getQualifiedPartitions()) {
        sizes.add(getSize(part.getPartition().getInnerPartition().getLocation4Read()));
      }
    } else {
      sizes.add(getSize(tbl.getTableInternal().getLocation4Read()));
    }
    int parallelism = 0;
    for (Long s : sizes) {
      // Each location is split on its own, so 300 MB at a 256 MB split counts as 2.
      parallelism += Math.ceil(s * 1.0 / splitSize);
    }
    return parallelism;
  }

  private PanguClient getPanguClient() {
    if (panguClient == null) {
      panguClient = new JniPanguClient();
    }
    return panguClient;
  }

  protected long getSize(String location) {
    return getPanguClient().getSize(location);
  }

  private long getTaskSplitSize(Pot.Task.Builder task) {
    // Falls back to 256 MB when the task has no ideal data size.
    if (task.hasIdealDataSize()) {
      return task.getIdealDataSize();
    }
    return Long.parseLong("256");
  }
}
