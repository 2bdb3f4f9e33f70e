/*
 * A physical planner node that redistributes and sorts a single input in one step, carrying a
 * distribution, a collation, a limit and an offset. The static create methods flatten UDT
 * projections on the input first. They then build traits from the input's traits plus the
 * distribution and the ODPS convention, and the constructor replaces distribution and collation
 * again. Signature, identity and cost let the planner compare alternatives. Of limit, offset and
 * the two shuffle fields, limit alone affects those three, while the others only reach getters and
 * explain output.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.utils.UdtCodeGenerator;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

/**
 * This relnode is an all-in-one node for order by and distribute by.
 */
public class OdpsPhysicalStreamlineWrite extends SingleRel
    implements OdpsRel, OdpsPhysicalIdentifier {

  private final RelDistribution distribution;

  private final RelCollation collation;

  /**
   * A value of -1 is treated as no limit by explainTerms, and only positive values cap the
   * per-split rows in the cost.
   */
  private final long limit;

  /**
   * Shown in explain output only when greater than zero.
   */
  private final long offset;

  // used to mark where this node from.
  private final ShuffleMode shuffleMode;

  /**
   * Stores the type of shuffle that the optimizer used to insert sorting and distribution algorithm.
   */
  private final OptimizerConfig.ShuffleType shuffleType;

  protected OdpsPhysicalStreamlineWrite(RelOptCluster cluster, RelTraitSet traits, RelNode input,
                                        RelDistribution distribution, RelCollation collation, long limit, long offset,
                                        ShuffleMode shuffleMode,
                                        OptimizerConfig.ShuffleType shuffleType) {
    // Overwriting the distribution and collation here keeps the node's traits in step with its
    // fields, even when copy is handed a trait set that says otherwise.
    super(cluster, traits.replace(distribution).replace(collation), input);
    this.distribution = distribution;
    this.collation = collation;
    this.limit = limit;
    this.offset = offset;
    this.shuffleMode = shuffleMode;
    this.shuffleType = shuffleType;
  }

  public static OdpsPhysicalStreamlineWrite create(
      RelNode input, RelDistribution distribution,
      RelCollation collation, long limit, long offset) {
    // Defaults both shuffle mode and shuffle type to DEFAULT.
    return create(input, distribution, collation, limit, offset, ShuffleMode.DEFAULT, OptimizerConfig.ShuffleType.DEFAULT);
  }

  /**
   * This overload always uses offset 0 and the DEFAULT shuffle type.
   */
  public static OdpsPhysicalStreamlineWrite create(
      RelNode input, RelDistribution distribution,
      RelCollation collation, long limit, ShuffleMode shuffleMode) {

    // Flattening happens before the cluster and traits are read, so the node wraps and inherits
    // from the flattened input.
    input = UdtCodeGenerator.flattenUdtProject(input);

    RelOptCluster cluster = input.getCluster();
    // The collation is left out here because the constructor adds it.
    RelTraitSet traitSet = input.getTraitSet().replace(distribution).replace(OdpsRel.CONVENTION);

    return new OdpsPhysicalStreamlineWrite(cluster, traitSet, input, distribution,
      collation, limit, 0, shuffleMode, OptimizerConfig.ShuffleType.DEFAULT);
  }

  public static OdpsPhysicalStreamlineWrite create(
      RelNode input, RelDistribution distribution,
      RelCollation collation, long limit, long offset, ShuffleMode shuffleMode, OptimizerConfig.ShuffleType shuffleType) {

    input = UdtCodeGenerator.flattenUdtProject(input);
    RelOptCluster cluster = input.getCluster();
    RelTraitSet traitSet = input.getTraitSet().replace(distribution).replace(OdpsRel.CONVENTION);

    return new OdpsPhysicalStreamlineWrite(cluster, traitSet, input, distribution, collation,
        limit, offset, shuffleMode, shuffleType);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // A single-input node, so only the first input is used.
    return copy(traitSet, inputs.get(0));
  }

  public RelNode copy(RelTraitSet traitSet, RelNode input) {
    return new OdpsPhysicalStreamlineWrite(getCluster(), traitSet, input, distribution,
        collation, limit, offset, shuffleMode, shuffleType);
  }

  public RelDistribution getDistribution() {
    return distribution;
  }

  public RelCollation getCollation() {
    return collation;
  }

  public long getLimit() {
    return limit;
  }

  public long getOffset() {
    return offset;
  }

  public ShuffleMode getShuffleMode() {
    return shuffleMode;
  }

  public OptimizerConfig.ShuffleType getShuffleType() {
    return shuffleType;
  }

  @Override public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    pw.item("shuffle", distribution.toString());
    pw.item("order", collation.getFieldCollations().toString());
    // Only -1 hides the limit, so a limit of 0 is still printed.
    pw.itemIf("limit", limit, limit != -1);
    pw.itemIf("offset", offset, offset > 0);
    pw.itemIf("shuffleMode", shuffleMode, shuffleMode != ShuffleMode.DEFAULT);
    pw.itemIf("shuffleType", shuffleType, shuffleType != OptimizerConfig.ShuffleType.DEFAULT);
    return pw;
  }

  @Override public int getSignature(boolean denoise) {
    // In denoise mode, only the string forms of the collation and the distribution keys are
    // hashed, so distributions with equal keys but different types share a signature. The limit is
    // XORed in both modes, but the offset never is.
    return (denoise ? collation.toString().hashCode() ^ distribution.getKeys().toString().hashCode() :
        collation.hashCode() ^ distribution.hashCode()) ^ Long.hashCode(limit);
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof OdpsPhysicalStreamlineWrite)) {
      return false;
    }

    OdpsPhysicalStreamlineWrite other = (OdpsPhysicalStreamlineWrite) rel;
    // Offset, shuffle mode and shuffle type are not compared, so nodes that differ only in those
    // count as identical.
    return OdpsRelOptUtils.isIdenticalInputs(this, rel) &&
        other.getLimit() == limit &&
        other.getCollation().equals(collation) &&
        other.getDistribution().equals(distribution);
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner,
                                    RelMetadataQuery mq) {
    // Example: 1,000,000 input rows over parallelism 100 gives 10,000 rows per split, and a limit
    // of 500 cuts that to 500. With a sort, cpu = 500 * ln(501) * 100 * 4, about 1,243,000, and
    // size = average row size * 500 * 100.
    double dInputRows = mq.getRowCount(input);
    int parallelism = OdpsRelOptUtils.guessParallelism(this);

    double dInputPerSplit = dInputRows / parallelism;
    if (limit > 0) {
      dInputPerSplit = Math.min(dInputPerSplit, limit);
    }
    double dCpu = 0.0;
    // This is a reference comparison with the EMPTY constant, so any other collation instance is
    // costed as a sort.
    if (collation != OdpsRelCollations.EMPTY) {
      // weight of order by; w * n * log(n)
      dCpu = dInputPerSplit * Math.log(dInputPerSplit + 1) * parallelism * 4.0;
    }

    double size = mq.getAverageRowSize(input) * dInputPerSplit * parallelism;

    // shuffle
    RelOptCostFactory costFactory = planner.getCostFactory();
    switch (distribution.getType()) {
      case HASH_DISTRIBUTED:
      case BROADCAST_DISTRIBUTED:
      case SINGLETON:
        // The row component charges all input rows, not the limited count.
        return costFactory.makeCost(dInputRows, dCpu, size);
      case RANGE_DISTRIBUTED:
        RelOptCost cost = costFactory.makeCost(dInputRows, dCpu, size);
        // Range distribution costs 20% more than the other supported types.
        return cost.multiplyBy(1.2);
      default:
        // Any other distribution type, such as ANY, makes costing fail.
        throw new UnsupportedOperationException("Distribution type:" + distribution.getType() + " unsupported");
    }
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    // This node never offers a trait transition.
    return TraitTransitionInfo.NONE;
  }
}
