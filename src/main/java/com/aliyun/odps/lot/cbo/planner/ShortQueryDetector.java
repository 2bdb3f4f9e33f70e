/*
 * Decides whether a Calcite plan counts as a short query, walking it once as a RelVisitor and then
 * applying threshold checks. The walk records each scanned table's compressed size and row count,
 * tracks how deeply aggregates, joins, windows and multi-joins nest, counts them as heavy
 * operators, and flags any non-map join with high guessed parallelism. detect() first returns
 * early on the force flag, the isolation flag and local mode, then runs the walk and rejects the
 * plan on map parallelism, rows per worker, depth, heavy operator count or a large merge join;
 * each failed threshold logs a fallback warning.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.log.OptimizerLogger;
import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rex.RexNode;

public class ShortQueryDetector extends RelVisitor {

  /**
   * The map DOP and rows-per-worker limits reject only when exceeded (>), while depth and heavy
   * operator count also reject on equality (>=).
   */
  private static final int MAX_MAP_DOP = 1000;
  private static final double MAX_ROWCOUNT_PER_WORKER = 2.0e7;
  private static final int MAX_TASK_DEPTH = 4;
  private static final int MAX_HEAVY_OPERATOR_COUNT = 5;
  /**
   * Split size used when the configured one is negative.
   */
  private static final int DEFAULT_SPLIT_SIZE = 256;
  /**
   * A join side whose guessed parallelism is above this makes a non-map join count as a large
   * merge join.
   */
  private static final int DEFAULT_LARGE_DOP = 200;


  /**
   * Heavy-operator levels on the path from the root to the node being visited; maxTaskDepth keeps
   * the deepest value seen.
   */
  private int currentTaskDepth = 0;
  private int maxTaskDepth = 0;
  private int heavyOperatorCount = 0;
  private boolean hasLargeMergeJoin = false;
  /**
   * Keyed by normalized table name, so a table scanned twice is stored once and the later scan's
   * values win.
   */
  private Map<String, Double> table2SizeMap = Maps.newHashMap();
  private Map<String, Double> table2RowCountMap = Maps.newHashMap();

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    // Scans return without super.visit, so nothing under them is walked and they add no depth.
    if (node instanceof TableScan) {
      OdpsRelOptTable relOptTable = (OdpsRelOptTable) node.getTable();
      double tableSizeCompressed = relOptTable.getSize();
      double tableRowCount = node.getCluster().getMetadataQuery().getRowCount((TableScan)node);
      String tableName = relOptTable.getTable().getNormalizedName();
      // A negative size is replaced by rowCount * avgRowSize / 10, e.g. 1e6 rows of 100 bytes give
      // 1e7.
      if (tableSizeCompressed < 0) {
        tableSizeCompressed = tableRowCount * relOptTable.getAvgRowSize() / 10.0;
      }
      table2SizeMap.put(tableName, tableSizeCompressed);
      table2RowCountMap.put(tableName, tableRowCount);
      return;
    }

    // Stays 0 for non-heavy nodes so the decrement after visiting children undoes exactly what
    // this node added.
    int increaseDepth = 0;
    double mapJoinThreshold = OdpsRelContext.getInstance(node.getCluster())
        .getConfig().getAutoMapjoinMemoryThreshold();
    if (node instanceof Aggregate
        || node instanceof Join
        || node instanceof Window
        || node instanceof MultiJoin) {

      if (node instanceof MultiJoin) {
        MultiJoin multiJoin = (MultiJoin) node;
        // A multi-join over n inputs counts as n-1 joins for depth and heavy operators, e.g. 4
        // inputs add 3.
        increaseDepth = node.getInputs().size() - 1;
        List<Double> inputSizes = OdpsRelMdUtils.getSize(node.getInputs());
        JoinRelType firstJoinType = multiJoin.getOriginJoinTypes().get(0);
        // Rebuilds the first binary join so each later input can be checked against the join of
        // all inputs before it.
        RelNode originJoin = createOriginJoin(multiJoin.getInput(0),
            multiJoin.getInput(1), multiJoin.getOriginConditions().get(0), firstJoinType);
        boolean isMapJoin = isMapJoin(inputSizes.get(0), inputSizes.get(1), firstJoinType,
            mapJoinThreshold, firstJoinType == JoinRelType.SEMI || firstJoinType == JoinRelType.ANTI);
        // When the first join is already a large merge join the later inputs are not examined.
        if (!isMapJoin && isLargeMergeJoin(multiJoin.getInput(0), multiJoin.getInput(1))) {
          hasLargeMergeJoin = true;
        }
        else {
          if (multiJoin.getInputs().size() > 2) {
            // Input i joins the accumulated join using the type and condition at index i-1.
            for (int i = 2; i < multiJoin.getInputs().size(); i++) {
              double size = inputSizes.get(i);
              // An input below the map-join threshold is checked only when its join type generates
              // nulls on the left; an input at or above the threshold is always checked.
              if (size < mapJoinThreshold) {
                if (multiJoin.getOriginJoinTypes().get(i - 1).generatesNullsOnLeft()) {
                  if (isLargeMergeJoin(originJoin, multiJoin.getInput(i))) {
                    hasLargeMergeJoin = true;
                    break;
                  }
                }
              } else {
                if (isLargeMergeJoin(originJoin, multiJoin.getInput(i))) {
                  hasLargeMergeJoin = true;
                  break;
                }
              }
              // Extending the accumulated join after each check makes the next input compare
              // against every input before it.
              originJoin = createOriginJoin(originJoin, multiJoin.getInput(i),
                  multiJoin.getOriginConditions().get(i - 1), multiJoin.getOriginJoinTypes().get(i - 1));
            }
          }
        }
      } else if (node instanceof Join) {
        Join join = (Join) node;
        List<Double> inputSizes = OdpsRelMdUtils.getSize(node.getInputs());
        boolean isMapJoin = isMapJoin(inputSizes.get(0), inputSizes.get(1), join.getJoinType(),
            mapJoinThreshold, join instanceof LogicalOdpsSemiJoin);
        if (!isMapJoin && isLargeMergeJoin(join.getLeft(), join.getRight())) {
          hasLargeMergeJoin = true;
        }
        increaseDepth = 1;
      } else {
        //aggregate window
        increaseDepth = 1;
      }
      currentTaskDepth += increaseDepth;
      maxTaskDepth = currentTaskDepth > maxTaskDepth ?
          currentTaskDepth : maxTaskDepth;
      heavyOperatorCount += increaseDepth;
    }
    // Children are visited while this node's depth is added and it is removed afterwards, so
    // siblings do not stack; e.g. Aggregate over Join over two scans gives a max depth of 2.
    super.visit(node, ordinal, parent);
    currentTaskDepth -= increaseDepth;
  }

  private RelNode createOriginJoin(RelNode left, RelNode right, RexNode condition,
                                   JoinRelType joinType) {
    // join of the inputs seen so far, used to estimate parallelism
    if (joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI) {
      // SEMI becomes a LEFT semi join and ANTI an ANTILEFT one, keyed by the equi-join keys
      // extracted from the condition.
      JoinInfo info = OdpsJoinInfo.of(left, right, condition);
      return LogicalOdpsSemiJoin.create(left, right, condition, info.leftKeys,
          info.rightKeys, joinType == JoinRelType.SEMI ? OdpsSemiJoinType.LEFT : OdpsSemiJoinType.ANTILEFT, null);
    } else {
      return OdpsLogicalJoin.create(left, right, condition,
          joinType,null);
    }
  }

  /**
   * True if either side's guessed parallelism is above DEFAULT_LARGE_DOP.
   */
  private boolean isLargeMergeJoin(RelNode left, RelNode right) {
    int leftDop = OdpsRelOptUtils.guessParallelism(left);
    int rightDop = OdpsRelOptUtils.guessParallelism(right);
    return leftDop > DEFAULT_LARGE_DOP || rightDop > DEFAULT_LARGE_DOP;
  }

  /**
   * The smaller side must be under the threshold; if the left is strictly smaller, the join must
   * not generate nulls on the right nor be a semi join, otherwise (including ties) it must not
   * generate nulls on the left. With sizes 5 and 100 and threshold 10, INNER gives true and LEFT
   * gives false.
   */
  private boolean isMapJoin(double leftSize, double rightSize, JoinRelType joinType,
        double mapJoinThreshold, boolean isSemiJoin) {
    double smallerSize  = leftSize < rightSize ? leftSize : rightSize;
    if (smallerSize < mapJoinThreshold) {
      if (leftSize < rightSize) {
        if (!joinType.generatesNullsOnRight() && !isSemiJoin) {
          return true;
        }
      } else {
        if (!joinType.generatesNullsOnLeft()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns false only when the isolation setting equals "all" ignoring case; any other value,
   * including an absent one, returns true.
   */
  public static boolean detectByFlags(OptimizerConfig config) {
    String isolationConfig =
        config.get("odps.isolation.session.enable");
    if ("all".equalsIgnoreCase(isolationConfig)) {
      return false;
    }

    return true;
  }

  /**
   * The checks run in order and the first failure decides, so the force flag wins even over local
   * mode.
   */
  public static boolean detect(RelNode root) {
    OdpsRelContext context = OdpsRelContext.getInstance(root.getCluster());
    OptimizerConfig config = context.getConfig();
    OptimizerLogger logger = context.getLogger();

    // enforce query to be short
    if (config.forceShortQueryAcceleration()) {
      return true;
    }
    // flags check for fast path
    if (!detectByFlags(config)) {
      return false;
    }
    // local mode
    if (checkLocalMode(context.isLocalMode(), logger)) {
      return false;
    }
    ShortQueryDetector detector = new ShortQueryDetector();
    detector.go(root);
    // Any negative size makes the total -1, which yields a map DOP of 0 and skips the DOP and row
    // count checks, as does a plan with no scans.
    double totalTableSize = 0.0;
    for (double size : detector.table2SizeMap.values()) {
      if (size < 0) {
        totalTableSize = -1;
        break;
      }
      totalTableSize += size;
    }
    int splitSize = config.getUserSplitSize();
    if (splitSize < 0) {
      splitSize = DEFAULT_SPLIT_SIZE;
    }
    // Bytes are turned into megabytes and divided by the split size, e.g. 10,737,418,240 bytes =
    // 10240 MB / 256 = 40 map tasks.
    int totalMapDop = (int)Math.ceil(totalTableSize / 1024 / 1024 / splitSize);
    if (totalMapDop > 0) {
      // map dop check
      if (!checkMapDop(totalMapDop, logger)) {
        return false;
      }
      // map row count check
      double rowCountPerWorker =
          detector.table2RowCountMap.values().stream().
              reduce(0.0, Double::sum) / totalMapDop;
      if (!checkMapRowCount(rowCountPerWorker, logger)) {
        return false;
      }
    }
    // check task depth
    if (!checkTaskDepth(detector.maxTaskDepth, logger)) {
      return false;
    }
    // check heavy operator count
    if (!checkHeavyOperatorCount(detector.heavyOperatorCount, logger)) {
      return false;
    }
    // check merge join size
    if (!checkMergeJoin(detector.hasLargeMergeJoin, logger)) {
      return false;
    }

    return true;
  }

  /**
   * Each check returns true to pass and logs a SESSION2_FALLBACK warning before returning false.
   */
  private static boolean checkMapDop(int totalMapDop, OptimizerLogger logger) {
    if (totalMapDop > MAX_MAP_DOP) {
      String warning =
          "SESSION2 fallback from service mode to offline mode " +
              "since the map DOP " + totalMapDop + " exceeds the limit";
      logger.warn("SESSION2_FALLBACK", warning);
      return false;
    }
    return true;
  }

  private static boolean checkMapRowCount(double rowCountPerWorker, OptimizerLogger logger) {
    if (rowCountPerWorker > MAX_ROWCOUNT_PER_WORKER) {
      String warning =
          "SESSION2 fallback from service mode to offline mode " +
              "since the record number per worker processed " + rowCountPerWorker + " exceeds the limit";
      logger.warn("SESSION2_FALLBACK", warning);
      return false;
    }
    return true;
  }

  private static boolean checkTaskDepth(int taskDepth, OptimizerLogger logger) {
    if (taskDepth >= MAX_TASK_DEPTH) {
      String warning =
          "SESSION2 fallback from service mode to offline mode " +
              "since the task depth " + taskDepth + " exceeds the limit";
      logger.warn("SESSION2_FALLBACK", warning);
      return false;
    }
    return true;
  }

  private static boolean checkMergeJoin(boolean hasMergeJoin, OptimizerLogger logger) {
    if (hasMergeJoin) {
      String warning =
          "SESSION2 fallback from service mode to offline mode " +
              "since the task has large merge join";
      logger.warn("SESSION2_FALLBACK", warning);
      return false;
    }
    return true;
  }

  private static boolean checkHeavyOperatorCount(int heavyOperatorCount, OptimizerLogger logger) {
    if (heavyOperatorCount >= MAX_HEAVY_OPERATOR_COUNT) {
      String warning =
          "SESSION2 fallback from service mode to offline mode " +
              "since the heavy operator count " + heavyOperatorCount + " exceeds the limit";
      logger.warn("SESSION2_FALLBACK", warning);
      return false;
    }
    return true;
  }

  /**
   * Inverted sense: returns true, after logging, when the query runs in local mode, which makes
   * detect() reject it.
   */
  private static boolean checkLocalMode(boolean isLocalMode, OptimizerLogger logger) {
    if (isLocalMode) {
      String warning =
          "SESSION2 fallback from service mode to offline mode " +
              "since the query is local mode";
      logger.warn("SESSION2_FALLBACK", warning);
      return true;
    }
    return false;
  }
}
