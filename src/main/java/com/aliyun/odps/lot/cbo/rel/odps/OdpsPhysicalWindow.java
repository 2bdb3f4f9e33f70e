/*
 * Defines the physical window operator for the ODPS convention. The factory methods build it on
 * the input's cluster, and copy rebuilds it over a new input and trait set. The cost, signature
 * and identity methods let the planner price the node and recognise duplicates. getTransitionInfo
 * is what OdpsRel.passThrough consults to decide whether a parent's hash distribution can be
 * pushed below the window onto its input; that decision depends on the optimizer config read from
 * the cluster's context.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsPhysicalWindow extends Window implements OdpsRel, OdpsPhysicalIdentifier {

  public OdpsPhysicalWindow(
      RelOptCluster cluster,
      RelTraitSet traitSet,
      RelNode input,
      List<RexLiteral> constants,
      RelDataType rowType,
      List<Group> groups) {
    super(cluster, traitSet, input, constants, rowType, groups);
  }

  /**
   * This variant takes no constants and passes an empty literal list to the constructor.
   */
  public static RelNode create(
      RelTraitSet traits, RelNode input, RelDataType rowType, List<Group> groups) {
    final RelOptCluster cluster = input.getCluster();
    return new OdpsPhysicalWindow(cluster, traits, input,
        ImmutableList.of(), rowType, groups);
  }

  public static RelNode create(
      RelTraitSet traits, RelNode input, List<RexLiteral> constants, RelDataType rowType,
      List<Group> groups) {
    final RelOptCluster cluster = input.getCluster();
    return new OdpsPhysicalWindow(cluster, traits, input, constants, rowType, groups);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    assert inputs != null && inputs.size() == 1;
    RelNode input = inputs.get(0);

    return new OdpsPhysicalWindow(input.getCluster(), traitSet, input, constants, rowType, groups);
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, final RelMetadataQuery mq) {

    // CPU is charged one unit per input row, with no IO and memory taken from the input row type
    // alone. For example, 1,000 input rows give a CPU cost of 1000 however many window functions
    // the groups hold.
    double dInputRows = mq.getRowCount(input);

    double dCpu = dInputRows;
    double dIo = 0;
    double dMemory = OdpsRelMdUtils.baseMemoryCost(input.getRowType());

    RelOptCostFactory costFactory = planner.getCostFactory();
    // The ODPS factory accepts the extra memory term and a trailing zero. Any other factory
    // receives only rows, CPU and IO, so the memory term is dropped.
    if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
      return ((OdpsRelOptCostImpl.OdpsCostFactory) costFactory)
          .makeCost(mq.getRowCount(this), dCpu, dIo, dMemory, 0);
    }
    return costFactory.makeCost(mq.getRowCount(this), dCpu, dIo);
  }

  @Override
  public int getSignature(boolean denoise) {
    // Group and constant strings are combined with XOR, so the result does not depend on their
    // order; the denoise flag has no effect here.
    int hashCode = 0;
    for (Group group : groups) {
      hashCode ^= group.toString().hashCode();
    }
    for (RexLiteral constant : constants) {
      hashCode ^= constant.toString().hashCode();
    }
    return hashCode;
  }

  @Override
  public boolean isIdentical(RelNode rel) {

    if (!(rel instanceof OdpsPhysicalWindow)) {
      return false;
    }

    // Signatures must match before the costlier comparison of inputs runs.
    if (this.getSignature(false) != ((OdpsPhysicalWindow) rel).getSignature(false)) {
      return false;
    }

    return OdpsRelOptUtils.isIdenticalInputs(this, rel);
  }


  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {

    RelDistribution distribution = parentTraits.getTrait(RelDistributionTraitDef.INSTANCE);
    List<Integer> distKeys = distribution.getKeys();
    OptimizerConfig optimizerConfig = OdpsRelContext.getInstance(input.getCluster()).getConfig();
    // Pushdown is tried only when the parent asks for keyed distribution and correlated shuffle is
    // AGGRESSIVE; otherwise the parent's shuffle is left to the convention's enforcement.
    if (distKeys.isEmpty()
        || optimizerConfig.getCorrelatedShuffleType() != OptimizerConfig.CorrelatedShuffleType.AGGRESSIVE) {
      return TraitTransitionInfo.NONE;
    }

    if (!OdpsRelOptUtils.isParallelismTransitive(distribution, optimizerConfig)) {
      return TraitTransitionInfo.NONE;
    }

    // Only the first group's partition keys are checked: they must be non-empty and include every
    // parent key. For example, a window partitioned by {0, 2} passes for a parent hash on [2] but
    // returns NONE for a parent hash on [1].
    ImmutableBitSet keys = groups.get(0).keys;
    if (keys.cardinality() == 0 || !keys.toList().containsAll(distKeys)) {
      return TraitTransitionInfo.NONE;
    }

    // The input keeps its own collation and only its distribution becomes the parent's. Because
    // the parent keys are a subset of the window's partition keys, rows of each window partition
    // still land together.
    RelTraitSet inputTrait = getInput().getTraitSet();
    RelTraitSet newInputTrait = inputTrait.replace(distribution)
        .replace(inputTrait.getTrait(RelCollationTraitDef.INSTANCE));
    return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.UNDETERMINED,
        ImmutableList.of(newInputTrait), newInputTrait);
  }
}
