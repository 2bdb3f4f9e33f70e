package com.aliyun.odps.lot.cbo.rel.metadata;

import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Metadata query used when history operator statistics (an HBO operator stats plan) are
 * available: row counts come from the statistics where an operator's signature matches, and
 * are otherwise deduced from the nearest operators below that have statistics (see
 * {@link OdpsRelMdHbsRowCountDeduce}); only when neither works is the ordinary estimate used.
 */
public class OdpsHbsRelMetadataQuery extends OdpsRelMetadataQuery {

  /** Nodes whose row count is being deduced; the deduction asks for their estimate itself. */
  private final Set<RelNode> deducing = Collections.newSetFromMap(new IdentityHashMap<>());

  public OdpsHbsRelMetadataQuery() {
    super();
  }

  @Override
  public Double getRowCount(RelNode rel) {
    // A node already in the set is being deduced further up the stack; returning the estimate here
    // stops the deduction from recursing into itself.
    if (rel instanceof RelSubset || deducing.contains(rel)) {
      return super.getRowCount(rel);
    }
    // Marked before any statistics lookup so nested row-count requests for this node hit the guard
    // above.
    deducing.add(rel);
    try {
      Double fromStats = OdpsRelMdUtils.getRowCountFromStats(rel);
      if (fromStats != null) {
        return fromStats;
      }
      HbsRowCountDeduceInfo info = new HbsRowCountDeduceInfo();
      if (getRelNodeHbsRowCountDeduce(rel, info)) {
        Map<RelNode, Double> deduced = info.getRelNode2RowCount();
        Double rowCount = deduced.get(rel);
        if (rowCount != null) {
          return rowCount;
        }
        if (deduced.isEmpty() && info.getSucceedNodeStatsRowCount() != null) {
          // the node itself carried statistics under its subset
          return info.getSucceedNodeStatsRowCount();
        }
      }
    } catch (RuntimeException e) {
      // statistics are only a hint; any failure falls back to the estimate
    } finally {
      // Removed on every exit, including returns and exceptions, so later queries for the node are
      // not stuck on the estimate.
      deducing.remove(rel);
    }
    // Also reached when the deduction succeeds but yields no count for this node.
    return super.getRowCount(rel);
  }
}
