/*
 * A physical scan over an ODPS table that can be flagged to read unsorted and can carry a
 * row-count limit. The create method uses the table's distribution and its first collation, or the
 * empty one, as the traits the scan delivers. Both copy methods rebuild scans with the same flag
 * and limit. An unsorted read is estimated at one row and zero cost and never offers transitions.
 * Otherwise, getTransitionInfo reports when the delivered hash or range distribution can reach a
 * requested one without a full shuffle, delegating to hashPartialPartitioning or
 * rangePartialPartitioning.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.trait.AlignUtil;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.Util;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsPhysicalTableScan
  extends TableScan
  implements OdpsRel, OdpsPhysicalIdentifier {

  private static final Log LOG = LogFactory.getLog(OdpsPhysicalTableScan.class);
  /**
   * When true, the scan reports one row and zero cost, offers no transitions, and is marked in
   * explain output, the signature and the identity check.
   */
  public final boolean readUnsorted;

  /**
   * How many rows delivered to upstream。
   */
  public long rowCountLimit = -1;

  /**
   * Traits are taken as given here; only create derives them from the table.
   */
  OdpsPhysicalTableScan(
    RelOptCluster cluster,
    RelTraitSet traitSet,
    RelOptTable table,
    boolean readUnsorted, long limit) {
    super(cluster, traitSet, table);
    this.readUnsorted = readUnsorted;
    this.rowCountLimit = limit;
  }

  @Override
  public RelNode copy(RelTraitSet traitSet,
                      List<RelNode> inputs) {
    // A leaf scan has no inputs to replace, so the argument is ignored.
    return new OdpsPhysicalTableScan(
      getCluster(), traitSet, table, readUnsorted, rowCountLimit);
  }

  public static OdpsPhysicalTableScan create(RelOptCluster cluster,
                                             RelOptTable relOptTable) {
    // Defaults to a sorted read and a limit of -1.
    return create(cluster, relOptTable, false, -1);
  }

  public static OdpsPhysicalTableScan create(RelOptCluster cluster,
                                             RelOptTable relOptTable,
                                             boolean readUnsorted) {
    return create(cluster, relOptTable, readUnsorted, -1);
  }

  public static OdpsPhysicalTableScan create(RelOptCluster cluster,
                                             RelOptTable relOptTable,
                                             long limit) {
    return create(cluster, relOptTable, false, limit);
  }

  public static OdpsPhysicalTableScan create(RelOptCluster cluster,
                                             RelOptTable relOptTable,
                                             boolean readUnsorted,
                                             long limit) {
    // The cast requires an OdpsRelOptTable and throws ClassCastException for any other table.
    OdpsRelOptTable table = (OdpsRelOptTable) relOptTable;
    RelCollation collation = OdpsRelCollations.EMPTY;
    // Only the first of the table's collations becomes a trait.
    if (!table.getCollationList().isEmpty()) {
      collation = table.getCollationList().get(0);
    }
    final RelTraitSet traitSet =
      cluster.traitSetOf(OdpsRel.CONVENTION)
        .replace(table.getDistribution())
        .replace(collation);
    return new OdpsPhysicalTableScan(cluster, traitSet, relOptTable, readUnsorted, limit);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    return super.explainTerms(pw).itemIf("readUnsorted", "true", readUnsorted);
  }

  @Override
  public double estimateRowCount(RelMetadataQuery mq) {
    if (readUnsorted) {
      return 1;
    }
    return table.getRowCount();
  }

  @Override public RelOptCost computeSelfCost(RelOptPlanner planner,
                                              RelMetadataQuery mq) {
    if (readUnsorted) {
      return planner.getCostFactory().makeZeroCost();
    }

    boolean isDeliveredTrait = isDeliveredTrait();
    OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) table;
    double dRows = odpsRelOptTable.getRowCount();
    double dCpu = 0.0;
    // Rows are cut by 10% when a predicate on the sorted columns has a non-empty digest.
    if (!odpsRelOptTable.getDigestOfSortedColPredicate().isEmpty()) {
      // 走考虑主键过滤的情况:
      dRows *= 0.9;
    }

    double dSize = mq.getAverageRowSize(this) * dRows;
    RelOptCost cost = planner.getCostFactory().makeCost(dRows, dCpu, dSize);
    // A scan that delivers a distribution or collation pays one of two surcharges: every component
    // scaled by 1.1, or a flat 10 added to size. The cost factory's isLe decides which one is
    // kept.
    if (isDeliveredTrait) {
      // 如果自带着trait，每个文件都有用，则读出来肯定比别的需要shuffle要节省至少10%才行。
      RelOptCost cost1 = cost.multiplyBy(1.1);
      RelOptCost cost2 = cost.plus(planner.getCostFactory().makeCost(0.0, 0.0, 10.0));
      if (cost1.isLe(cost2)) {
        cost = cost1;
      } else {
        cost = cost2;
      }
    }

    return cost;
  }

  /**
   * Items are combined by XOR of their string hashes, so their order does not matter, and two
   * equal items cancel each other.
   */
  @Override public int getSignature(boolean denoise) {
    OdpsRelOptTable tbl = (OdpsRelOptTable) table;
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    builder.add(tbl.getName());

    if (readUnsorted) {
      builder.add("readUnsorted");
    }

    // Partition digests and dynamic-parameter predicate digests only count when not denoising, so
    // scans of different partitions may share a denoised signature.
    if (!denoise) {
      builder.add(tbl.getPartitionsDigest(false));

      // 带着可计算函数的情况，把digest也加上。
      if (tbl.getPartitionPreds() != null &&
          OdpsRelOptUtils.containsDynamicParam(tbl.getPartitionPreds())) {
        String digest = OdpsRelOptUtils.getRawDigestOfPredicate(tbl.getPartitionPreds(), OdpsRelContext.getInstance(getCluster()));
        if(!digest.isEmpty()) {
          builder.add(digest);
        }
      }
    }

    // The cluster digest is added in both modes whenever it is non-empty.
    String cluster = tbl.getDigestOfClusterWithoutPred();
    if(!cluster.isEmpty()) {
      builder.add(cluster);
    }

    List<String> items = builder.build();
    int hashCode = 0;
    for (int i = 0; i < items.size(); ++i) {
      hashCode = hashCode ^ items.get(i).hashCode();
    }
    return hashCode;
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (rel instanceof OdpsPhysicalTableScan) {
      // Scans match on qualified table name, delivered-trait flag and unsorted flag. Partitions
      // and rowCountLimit are not compared.
      return table.getQualifiedName().equals(rel.getTable().getQualifiedName()) &&
          isDeliveredTrait() == ((OdpsPhysicalTableScan) rel).isDeliveredTrait() &&
          readUnsorted == ((OdpsPhysicalTableScan) rel).readUnsorted;
    }

    return false;
  }

  public boolean isDeliveredTrait() {
    // The distribution type counts as delivered unless it is ANY, and the collation counts if it
    // has at least one field.
    return traitSet.getTrait(RelDistributionTraitDef.INSTANCE).getType() != RelDistribution.Type.ANY
        || traitSet.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations().size() > 0;
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet toTrait) {
    OptimizerConfig config = OdpsRelContext.getInstance(getCluster()).getConfig();
    if (!config.isShuffleRemoveEnabled() || readUnsorted) {
      return TraitTransitionInfo.NONE;
    }

    RelDistribution distribution = toTrait.getTrait(RelDistributionTraitDef.INSTANCE);
    OdpsRelOptTable table = (OdpsRelOptTable) getTable();
    // This is a reference comparison, so any table whose internal distribution object differs from
    // its exposed one gets no transition.
    if (table.getInternalDistribution() != table.getDistribution()) {
      return TraitTransitionInfo.NONE;
    }

    // Hash targets also need AlignUtil to accept the configured maximum ratio. Range targets
    // additionally need range partial partitioning enabled in the config.
    if (distribution.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
      int ratio = config.getHashPartialRepartitioningMaxRatio();
      if (AlignUtil.canHashPartialPartitioning(getTraitSet(), toTrait, ratio)) {
        return hashPartialPartitioning(toTrait);
      }
    } else if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED
        && config.enableRangePartialPartitioning()) {
      if (AlignUtil.canRangePartialPartitioning(getTraitSet(), toTrait)) {
        return rangePartialPartitioning(toTrait);
      }
    }

    return TraitTransitionInfo.NONE;
  }

  /**
   * Example: going from 4 to 16 buckets passes 16 % 4 == 0. The intermediate trait is the current
   * one re-bucketed to 16, under UNDETERMINED mode. A target of 4 or fewer buckets returns NONE.
   * The assert only runs when assertions are enabled.
   */
  private TraitTransitionInfo hashPartialPartitioning(RelTraitSet toTrait) {
    RelTraitSet fromTrait = getTraitSet();
    RelDistribution fromDistribution = fromTrait.getTrait(RelDistributionTraitDef.INSTANCE);
    int fromParallelism = OdpsRelDistributions.getParallelism(fromDistribution);
    int toParallelism = OdpsRelDistributions.getParallelism(toTrait.getTrait(RelDistributionTraitDef.INSTANCE));
    if (toParallelism > fromParallelism) {
      assert toParallelism % fromParallelism == 0;
      RelDistribution newDistribution = OdpsRelDistributions
        .hashWithBucketNum(fromDistribution, toParallelism);
      return TraitTransitionInfo.create(
          TraitTransitionInfo.TransitMode.UNDETERMINED,
          ImmutableList.of(fromTrait.replace(newDistribution)),
          toTrait);
    }
    return TraitTransitionInfo.NONE;
  }

  /**
   * A partitioned table qualifies only when exactly one partition remains; a null partition list
   * or more than one partition returns NONE.
   */
  private TraitTransitionInfo rangePartialPartitioning(RelTraitSet toTrait) {
    OdpsRelOptTable relOptTable = (OdpsRelOptTable) this.table;
    OdpsTable table = relOptTable.getTable();

    // starts with为true的情况下，RelCollation一定一致，所以只要判断单分区即可。
    if (table.isPartitioned()) {
      List<RelOptPartition> partitions = ((OdpsRelOptTable) getTable()).getQualifiedPartitions();
      if (partitions == null || partitions.size() > 1) {
        return TraitTransitionInfo.NONE;
      }
    }

    RelTraitSet fromTrait = getTraitSet();
    RelRangeDistribution fromDist = (RelRangeDistribution) fromTrait.getTrait(RelDistributionTraitDef.INSTANCE);
    RelRangeDistribution toDist = (RelRangeDistribution) toTrait.getTrait(RelDistributionTraitDef.INSTANCE);

    // The current range keys must begin with the requested keys. Otherwise an exception is thrown
    // rather than NONE being returned, so callers are expected to have checked
    // canRangePartialPartitioning first.
    boolean isPrefix = Util.startsWith(fromDist.getKeys(), toDist.getKeys());
    if (!isPrefix) {
      throw new RuntimeException("Failed to get range clustering transition info.");
    }
    // TRANSPARENT mode with the requested trait as the only intermediate, so no re-partitioning
    // step is added.
    return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.TRANSPARENT,
        ImmutableList.of(toTrait),
        toTrait);
  }

  /**
   * Creates a copy of this scan over the given table.
   */
  public OdpsPhysicalTableScan copy(OdpsRelOptTable table) {
    // Going through create re-derives traits from the new table, so the copy delivers that table's
    // distribution and collation, not this scan's traits.
    return create(getCluster(), table, readUnsorted, rowCountLimit);
  }

}
