/*
 * Pushes filter conjuncts on a table's sort-key columns into per-column predicates stored on the
 * scanned table or on each of its partitions. The rule fires on a Filter directly over a logical
 * table scan of a hash- or range-clustered table. onMatch asks predicatesPushDown for a rewritten
 * table, which for partitioned tables works partition by partition, and each unit is merged by
 * predicatePushDownForOne. A rewrite is registered only when some stored predicate changed, and
 * the original filter is kept on top of the new scan.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.ClusterPruneHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class FilterTableScanPredicatePushDownRule extends OdpsRelOptRule {

  public static final RelOptRule INSTANCE = new FilterTableScanPredicatePushDownRule();

  FilterTableScanPredicatePushDownRule() {
    super(
        operand(Filter.class, Convention.NONE, relNode -> true,
            operand(OdpsLogicalTableScan.class, Convention.NONE, logicalTableScan -> true,
            any())),
        "FilterTableScanPredicatePushDownRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    TableScan tableScan = call.rel(1);
    OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable)tableScan.getTable();
    Cluster.ClusterType clusterType = odpsRelOptTable.getTable().getCluster().getClusterType();
    // Only hash or range clustering qualifies; any other cluster type, including null, stops the
    // rule before onMatch runs.
    if (clusterType != null && (clusterType == Cluster.ClusterType.HASH ||
                            clusterType == Cluster.ClusterType.RANGE)) {
      return true;
    }
    return false;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Filter filter = call.rel(0);
    TableScan scan = call.rel(1);
    assert scan.getTable() instanceof OdpsRelOptTable;
    OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
    // A null result means no stored predicate changed, so returning without transformTo avoids
    // registering an equivalent scan again.
    RelOptTable newTable = predicatesPushDown(scan.getCluster(), table, filter.getCondition());
    if (newTable == null) {
      return;
    }
    RelNode newScan = OdpsLogicalTableScan.create(scan.getCluster(), newTable);
    // The full condition stays above the new scan, since the stored sort-column predicates are
    // attached to the table and do not replace the filter.
    Filter newFilter = filter.copy(filter.getTraitSet(), newScan, filter.getCondition());
    call.transformTo(newFilter);
  }

  OdpsRelOptTable predicatesPushDown (RelOptCluster relOptCluster, OdpsRelOptTable table, RexNode filter) {
    // Unpartitioned tables keep sort keys and predicates at table level, so the merge runs once
    // against the table storage descriptor and the partition list is passed on unchanged.
    if (!table.getTable().isPartitioned()) {
      List<ClusteredByDesc.KeyInfo> keys = table.getSortedKeyInfo(table.getTable().getStorageDescriptor());
      Map<Integer, RexNode> newPredicate =
          predicatePushDownForOne(
              filter, keys, relOptCluster, table.getTableSortedColumnPred());
      if (newPredicate != null) {
        return OdpsRelOptTable
                    .create(table, table.getQualifiedPartitions(), newPredicate);
      }
      return null;
    }
    List<RelOptPartition> partitions =
             ClusterPruneHelper.getLimitedPartitions(relOptCluster, table);

    if (partitions == null || partitions.isEmpty()) {
      return null;
    }

    List<RelOptPartition> newPartitions = Lists.newArrayList();
    boolean changed = false;
    for (RelOptPartition p : partitions) {
      Partition partition = p.getPartition().getInnerPartition();
      Map<Integer, RexNode> predicates = p.getSortedColumnPred();
      // Sort keys come from each partition's own storage descriptor, so partitions may use
      // different keys for the same filter.
      List<ClusteredByDesc.KeyInfo> keys = table.getSortedKeyInfo(partition.getStorageDescriptor());
      Map<Integer, RexNode> newPredicate =
          predicatePushDownForOne(filter, keys, relOptCluster, predicates);
      if (newPredicate != null) {
        changed = true;
        newPartitions.add(
                    OdpsRelOptPartition.create(
                        p.getPartition(),
                        p.getStaticPartitionSpec(),
                        p.getDynamicPartitionSpec(),
                        p.getClusteredBy(),
                        newPredicate,
                        table.getCanonizer()));
      } else {
        newPartitions.add(p);
      }
    }
    // If no partition gained or narrowed a predicate, report no change so onMatch does nothing.
    if (!changed) {
      return null;
    }

    return OdpsRelOptTable.create(table, newPartitions, table.getTableSortedColumnPred());

  }

  /**
   * merge filter with predicates
   * @return null if no changes, otherwise the merged predicates by column index
   */
  private Map<Integer, RexNode> predicatePushDownForOne(
      RexNode filter,
      List<ClusteredByDesc.KeyInfo> keys,
      RelOptCluster relOptCluster,
      Map<Integer, RexNode> predicates) {

    RexBuilder rexBuilder = relOptCluster.getRexBuilder();

    // Walks the sort keys in order only while each key yields a predicate, so just a leading run
    // of keys gets one; e.g. keys (a, b) with filter a = 1 AND b > 2 AND c < 3 store a = 1 and b >
    // 2, while a filter with only b > 2 stores nothing because key a ends the walk.
    if (keys != null && !keys.isEmpty()) {
      boolean isChanged = false;
      RexNode next = filter;
      for (ClusteredByDesc.KeyInfo sortKey : keys) {

        if (next == null) {
          break;
        }
        if (sortKey.getColumnIndex() == -1) {
          // no column index for this key, stop here
          break;
        }
        // Splits the remaining condition into the deterministic part that reads only this key
        // column and the rest, which becomes the input for the next key.
        Pair<RexNode, RexNode> extract = OdpsRelOptUtils.extractInterestedPred(
                relOptCluster,
                next,
                new TableScanRules.OdpsTableScanPPRRule.DeterministicRexNodeChecker(
                    ImmutableBitSet.of(sortKey.getColumnIndex())));
        RexNode pred = extract.getKey();
        if (pred == null) {
          break;
        }
        Pair<RexNode, Boolean> rangeOfInput =
            OdpsRelOptUtils.getRangeOfInput((OdpsRexBuilder) relOptCluster.getRexBuilder(),
                (rex) -> true, pred, relOptCluster);
        // A derived range form replaces the raw predicate when one exists; otherwise the extracted
        // predicate is kept.
        pred = rangeOfInput == null ? pred : rangeOfInput.left;

        if (predicates != null) {
          // merge with original
          RexNode old = predicates.get(sortKey.getColumnIndex());
          if (old != null) {
            pred =
                (RexUtil.composeConjunction(
                    rexBuilder,
                    ImmutableList.of(pred, old),
                    true));

            List<ClusteredByDesc.KeyRange> oldKeyRange = getSortedRanges(rexBuilder, sortKey, old);
            // If conjoining leaves the old predicate unchanged, as an expression or as the same
            // sorted key ranges, this key counts as unchanged and the walk moves on.
            if (RexUtil.eq(old, pred)
                || ClusterPruneHelper.eq(
                    getSortedRanges(rexBuilder, sortKey, pred),
                    oldKeyRange,
                    sortKey)) {
              next = extract.getValue();
              continue;
            }
          }
        }

        isChanged = true;
        // A supplied map is written in place, so the returned map can be the caller's own map.
        if (predicates == null) {
          predicates = new HashMap<>();
        }

        predicates.put(sortKey.getColumnIndex(), pred);

        next = extract.getValue();
      }
      if (!isChanged) {
        return null;
      }
      return predicates;
    }
    return null;
  }

  private List<ClusteredByDesc.KeyRange> getSortedRanges(RexBuilder rexBuilder, ClusteredByDesc.KeyInfo keyInfo,
      RexNode predicate) {
    // Wraps one key and one predicate so the sorted ranges of old and merged predicates can be
    // compared.
    List<ClusteredByDesc.KeyInfo> keys = Lists.newArrayList(keyInfo);
    Map<Integer, RexNode> preds = Maps.newHashMap();
    preds.put(keyInfo.getColumnIndex(), predicate);
    return ClusterPruneHelper.calculateSortedRangesForOne(rexBuilder, keys, preds);
  }
}
