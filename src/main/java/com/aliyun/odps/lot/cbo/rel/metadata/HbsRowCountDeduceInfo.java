package com.aliyun.odps.lot.cbo.rel.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.calcite.rel.RelNode;

/**
 * State of one row-count deduction from history statistics: the row counts deduced per node (a
 * null count marks a planner subset whose cached row count must be recomputed), the statistics row
 * count of the last node that succeeded, and the statistics and estimated row counts of the node
 * the deduction started from. A node's estimate is scaled by the ratio between the statistics and
 * the estimate of that starting node.
 */
public class HbsRowCountDeduceInfo {
  /**
   * Keeps nodes in the order their counts were put.
   */
  private final Map<RelNode, Double> relNode2RowCount = new LinkedHashMap<>();
  private Double succeedNodeStatsRowCount;
  private Double precursorNodeStatsRowCount;
  private Double precursorNodeEstimateRowCount;

  public void putRelNode2RowCount(RelNode rel, Double rowCount) {
    relNode2RowCount.put(rel, rowCount);
  }

  public Map<RelNode, Double> getRelNode2RowCount() {
    return relNode2RowCount;
  }

  public void registerSucceedNodeStatsRowCount(Double rowCount) {
    this.succeedNodeStatsRowCount = rowCount;
  }

  public Double getSucceedNodeStatsRowCount() {
    return succeedNodeStatsRowCount;
  }

  public Double getPrecursorNodeStatsRowCount() {
    return precursorNodeStatsRowCount;
  }

  public void setPrecursorNodeStatsRowCount(Double precursorNodeStatsRowCount) {
    this.precursorNodeStatsRowCount = precursorNodeStatsRowCount;
  }

  public Double getPrecursorNodeEstimateRowCount() {
    return precursorNodeEstimateRowCount;
  }

  public void setPrecursorNodeEstimateRowCount(Double precursorNodeEstimateRowCount) {
    this.precursorNodeEstimateRowCount = precursorNodeEstimateRowCount;
  }

  /**
   * Scales the estimate of a node above the last succeeded node: the node keeps the same share of
   * the succeeded node's statistics row count as its estimate has of the starting estimate.
   */
  public Double computeMiddleStatsRowCount(Double estimateRowCount) {
    // Any missing value, or a starting estimate of zero or less, returns the estimate unchanged,
    // which also avoids a division by zero.
    if (estimateRowCount == null || succeedNodeStatsRowCount == null
        || precursorNodeEstimateRowCount == null || precursorNodeEstimateRowCount <= 0) {
      return estimateRowCount;
    }
    // Example: succeeded statistics 1000, estimate 50, starting estimate 200 give 1000 * 50 / 200
    // = 250.
    return succeedNodeStatsRowCount * estimateRowCount / precursorNodeEstimateRowCount;
  }

  /**
   * Scales an estimate by the ratio of the starting node's statistics to its estimate.
   */
  public Double computeMiddleStatsRowCountByRatio(Double estimateRowCount) {
    // Same fallback as above when a value is missing or the starting estimate is not positive.
    if (estimateRowCount == null || precursorNodeStatsRowCount == null
        || precursorNodeEstimateRowCount == null || precursorNodeEstimateRowCount <= 0) {
      return estimateRowCount;
    }
    // Example: estimate 30, starting statistics 400, starting estimate 100 give 30 * 400 / 100 =
    // 120.
    return estimateRowCount * precursorNodeStatsRowCount / precursorNodeEstimateRowCount;
  }
}
