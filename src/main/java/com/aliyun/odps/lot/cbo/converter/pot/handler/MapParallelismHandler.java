/*
 * Chooses a split size for map tasks from column statistics, so that the raw bytes of the columns
 * actually read set the degree of parallelism while the split is measured in compressed bytes.
 * Each task's scanned tables are sized by getIdealSplitSize, and the smallest result wins. When
 * exploding is enabled, map tasks whose split exceeds the 256 MB default get a ratio. That ratio
 * is passed along pipes to downstream reduce and join tasks without a fixed parallelism and
 * written into the config as JSON.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapParallelismHandler implements Handler {

  public static final Handler INSTANCE = new MapParallelismHandler();

  private static final int MAX_SPLIT_SIZE_MB = 8096;
  private static final int MIN_SPLIT_UNIT_BYTES = 1024 * 1024;
  private static final int DEFAULT_SPLIT_SIZE_MB = 256;
  private static final String ODPS_OPTIMIZER_TASK_EXPLODE_RATIO = "odps.optimizer.task.explode.ratio";
  private static final Log LOG = LogFactory.getLog(MapParallelismHandler.class);

  private MapParallelismHandler() {

  }

  @Override
  public void execute(PotConverter.ConvertContext convertContext) {
    OptimizerConfig config = convertContext.getOdpsRelContext().getConfig();

    // A user split size or disabled auto parallelism leaves all tasks untouched.
    if (config.getUserSplitSize() > 0 || !config.enableAutoMapParallelism()) {
      return;
    }

    // 1. collapse ratio check firstly
    double collapseRatio = config.getSplitCollapseRatio();
    // The collapse ratio is only a gate here; its value is not used further.
    if (collapseRatio <= 0) {
      return;
    }

    ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNode = convertContext.getTask2RelNode();
    Map<String, Double> mapTask2ExplodeRatio = Maps.newHashMap();
    Set<String> explodeTasks = Sets.newHashSet();

    boolean needExplode = config.explodeReduceJoinDop();

    for (Pot.Task.Builder task : convertContext.getAllTasks()) {
      String taskId = task.getId();

      // Map tasks with a preset size or parallelism are skipped, and reduce and join tasks are
      // only recorded as explode targets when their parallelism is free. Any other task falls
      // through to the sizing below.
      if (taskId.startsWith("M")) {
        if (task.hasIdealDataSize() || task.hasParallelism() || task.hasEnforcedParallelism()) {
          // the split size has been set by user config
          continue;
        }
      } else if (taskId.startsWith("R") || taskId.startsWith("J")) {
        if (!task.hasParallelism() && !task.hasEnforcedParallelism()) {
          explodeTasks.add(taskId);
        }
        continue;
      }

      List<RelNode> relNodes = task2RelNode.get(task);

      // Integer.MAX_VALUE stands for no result yet; valid stays false unless some table gives a
      // positive size.
      int idealSplitSize = Integer.MAX_VALUE; // assume initial dop is 1
      boolean valid = false;

      // Nodes are scanned from last to first; a table without usable meta stops the scan but keeps
      // the smallest size found among the nodes already seen.
      for (int i = relNodes.size() - 1; i >= 0; i--) {
        RelNode node = relNodes.get(i);
        if (node instanceof OdpsPhysicalTableScan) {
          int tmpSplitSize = getIdealSplitSize((OdpsPhysicalTableScan) node, config);
          // failed to get the ideal split size due to missing meta
          if (tmpSplitSize < 0) {
            break;
          } else if (tmpSplitSize == 0) {
            // all partitions are small
            // do nothing
          } else {
            // choose the leader as the table with smallest ideal split size
            if (tmpSplitSize < idealSplitSize) {
              idealSplitSize = tmpSplitSize;
              valid = true;
            }
          }
        }
      }

      if (valid) {
        // A split of 1 MB is not written back.
        if (idealSplitSize > 1) {
          task.setIdealDataSize(idealSplitSize);
          LOG.info("Final split size for " + taskId + ": " + idealSplitSize);
        }
        if (needExplode && idealSplitSize > DEFAULT_SPLIT_SIZE_MB) {
          // Ratio to the 256 MB default, rounded to two decimals: 600 MB gives 234.375, rounded to
          // 234, so 2.34.
          double explodeRatio = Math.round(idealSplitSize * 100.0 / DEFAULT_SPLIT_SIZE_MB) / 100.0;
          mapTask2ExplodeRatio.put(task.getId(), explodeRatio);
        }
      }
    }

    // Nothing is passed on without both an exploding map task and a free reduce or join task.
    if (mapTask2ExplodeRatio.isEmpty() || explodeTasks.isEmpty()) {
      return;
    }

    Map<String, Double> reduceAndJoinTask2ExplodeRatio = Maps.newHashMap();

    convertContext.getPipes().forEach(pipe -> {
      String srcId = pipe.getSource().getTaskId();
      String destId = pipe.getDestination().getTaskId();

      // A target fed by several map tasks keeps the largest ratio among them.
      if (mapTask2ExplodeRatio.containsKey(srcId) && explodeTasks.contains(destId)) {
        double ratio = mapTask2ExplodeRatio.get(srcId);
        if (reduceAndJoinTask2ExplodeRatio.containsKey(destId)) {
          double currentRatio = reduceAndJoinTask2ExplodeRatio.get(destId);
          if (ratio < currentRatio) {
            ratio = currentRatio;
          }
        }
        reduceAndJoinTask2ExplodeRatio.put(destId, ratio);
      }
    });

    if (!reduceAndJoinTask2ExplodeRatio.isEmpty()) {
      // Stored as a JSON object mapping each target task id to its ratio.
      config.set(ODPS_OPTIMIZER_TASK_EXPLODE_RATIO, new Gson().toJson(reduceAndJoinTask2ExplodeRatio));
    }
  }

  /**
   * @return -1 if need to skip auto map parallelism; 0 if all partitions are small.
   */
  private int getIdealSplitSize(TableScan tableScan, OptimizerConfig config) {
    // The column and partition limits are read from the cluster's context config, while the base,
    // min and max split sizes come from the config argument.
    OdpsRelOptTable table = (OdpsRelOptTable) tableScan.getTable();

    // all columns of the table
    List<String> fieldNames = table.getTable().getFieldNames();
    int size = fieldNames.size();

    // skip if no pruned columns
    if (size == tableScan.getRowType().getFieldCount()) {
      LOG.info("Skip auto map parallelism due to no pruned columns");
      return -1;
    }

    OdpsRelContext context = OdpsRelContext.getInstance(tableScan.getCluster());
    // skip if too many columns
    if (context.getConfig().getSplitMaxColumns() < size) {
      LOG.info("Skip auto map parallelism due to too many columns: " + size);
      return -1;
    }

    // get stats (size) for the pruned partitions
    double totalCompressedSize = -1;
    if (table.getTable().isPartitioned()) {
      List<RelOptPartition> partitions = table.getQualifiedPartitions();

      // skip if too many partitions
      if (partitions == null || partitions.size() > context.getConfig().maxPartitionStatCollect()) {
        LOG.info("Skip auto map parallelism due to too many partitions");
        return -1;
      }
      totalCompressedSize = 0;
      for (RelOptPartition p: partitions) {
        totalCompressedSize += p.getPartition().getSize(true);
      }
    } else {
      totalCompressedSize = table.getTable().getTableInternal().getMetaData().getByteNumberCascade();
    }

    // Tables of 1 MB or less compressed count as small and return 0, which the caller ignores.
    if (totalCompressedSize <= MIN_SPLIT_UNIT_BYTES) {
      return 0;
    }

    // get stats for all columns, skip if failed
    List<OdpsColMetadata> colMetadata = table.getColStats(fieldNames, false, null);
    if (colMetadata == null) {
      LOG.info("Skip auto map parallelism due to unable to get column stats");
      return -1;
    }

    // Stats are matched to fieldNames by position, so both lists must share order and length.
    assert fieldNames.size() == colMetadata.size();

    Map<String, OdpsColMetadata> colStats = Maps.newHashMap();
    for (int i = 0; i < size; i++) {
      OdpsColMetadata col = colMetadata.get(i);
      double colRawSize = col.getRawSize();
      if (colRawSize < 0) {
        LOG.info("Skip auto map parallelism due to find invalid column size: " + colRawSize);
        return -1;
      } else {
        colStats.put(fieldNames.get(i), col);
      }
    }

    // calculate actual raw size (after pruning)
    double totalColRawSize = 0;
    // Only columns the scan reads are summed; each must be present in colStats by name.
    for (String name : tableScan.getRowType().getFieldNames()) {
      totalColRawSize += colStats.get(name).getRawSize();
    }
    LOG.info("Total compressed size: " + totalCompressedSize + ", actual raw size: " + totalColRawSize);

    if (totalColRawSize > 0) {
      // final split size should be within [min_split_size, max_split_size]
      int baseSplitSize = config.getBaseSplitSize();
      // Example: 10240 MB raw over a 256 MB base gives dop 40, and 2048 MB compressed over 40
      // gives a 51 MB split, which is then clamped to the configured min and max.
      double idealDop = Math.max(Math.round(totalColRawSize / (baseSplitSize * 1024 * 1024.0)), 1);
      int idealSplitSize = (int)Math.min(Math.max(Math.round(totalCompressedSize / (idealDop * 1024 * 1024.0)), config.getMinSplitSize()), config.getMaxSplitSize());
      LOG.info("Ideal dop is: " + idealDop + ", current ideal split size: " + idealSplitSize);
      return idealSplitSize;
    } else {
      // A raw size of zero for the read columns gives no estimate, so the table is skipped.
      return -1;
    }
  }
}
