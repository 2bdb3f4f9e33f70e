/*
 * Represents a user-defined multi-way join physically executed as a hash join, which records one
 * input position, theBigOne, besides the join layout stored in UserDefinedMultiJoin.
 * computeSelfCost estimates CPU from the total input rows and memory from average row sizes.
 * getSignature folds the join layout, including theBigOne, into one hash. isIdentical then uses
 * that signature and compares the inputs. No trait transition is offered, so the planner gets no
 * required traits for the inputs from this node.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class OdpsPhysicalUserDefinedHashJoin extends UserDefinedMultiJoin
    implements OdpsRel, OdpsPhysicalIdentifier {

  /**
   * Index into inputs of the input treated as the big side. It is not range-checked here, so
   * getTheBigOne throws if it is outside inputs.
   */
  int theBigOne;

  public OdpsPhysicalUserDefinedHashJoin(RelOptCluster cluster,
                                         RelTraitSet traitSet,
                                         int leftMostParent,
                                         List<RexNode> leftMostParentJoinKeys,
                                         List<OdpsJoinItem> joinItems,
                                         int theBigOne,
                                         List<RelNode> inputs,
                                         RelDataType rowType) {
    super(cluster,
          traitSet,
          leftMostParent,
          leftMostParentJoinKeys,
          joinItems,
          inputs,
          rowType);
    this.theBigOne = theBigOne;
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return new OdpsPhysicalUserDefinedHashJoin(getCluster(),
                                               traitSet,
                                               leftMostParent,
                                               leftMostParentJoinKeys,
                                               joinItems,
                                               theBigOne,
                                               inputs,
                                               rowType);
  }

  public Integer getTheBigOnePos() {
    return theBigOne;
  }

  public RelNode getTheBigOne() {
    return inputs.get(theBigOne);
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    // CPU is the sum of the row counts of all inputs.
    double dCpu = inputs.stream().mapToDouble(mq::getRowCount).sum();
    double dMemory = 0;
    // Every input except the last adds twice its average row size to memory, and the last adds it
    // once. Sizes 10, 20 and 30 give 2·10 + 2·20 + 30 = 90. At least one input is needed, since
    // get(size − 1) fails on an empty list.
    for (int i  = 0; i < inputs.size() - 1; ++i) {
      RelNode input = inputs.get(i);
      dMemory += 2 * mq.getAverageRowSize(input);
    }
    dMemory += mq.getAverageRowSize(inputs.get(inputs.size() - 1));
    RelOptCostFactory costFactory = planner.getCostFactory();
    // Only the ODPS cost factory takes memory as its own term, with zeros for the other slots. Any
    // other factory gets the three-argument makeCost, where dMemory fills the third (I/O) slot.
    if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
      return ((OdpsRelOptCostImpl.OdpsCostFactory) costFactory).makeCost(
          mq.getRowCount(this),
          dCpu,
          0,
          dMemory,
          0);
    }
    return costFactory.makeCost(mq.getRowCount(this), dCpu, dMemory);
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    // TODO trait 输出输入要怎么处理一下
    return TraitTransitionInfo.NONE;
  }

  @Override
  public int getSignature(boolean withOutInput) {
    // withOutInput is ignored and the inputs play no part. The collected values are folded as hash
    // = 31·hash + v, so [a, b] gives 31a + b, and including theBigOne keeps joins that differ only
    // in their big input apart.
    ImmutableList.Builder<Integer> builder = ImmutableList.builder();
    builder.add(leftMostParent);
    builder.add(rowType.hashCode());
    builder.add(theBigOne);
    for (RexNode r : leftMostParentJoinKeys) {
      builder.add(r.toString().hashCode());
    }
    builder.add(joinItems.toString().hashCode());
    int hashCode = 0;
    for (Integer i : builder.build()) {
      hashCode = 31 * hashCode + i;
    }
    return hashCode;
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    // Accepts any OdpsMultiJoin whose getSignature(false) equals this one's, and then still
    // requires identical inputs.
    if (!(rel instanceof OdpsMultiJoin)) {
      return false;
    }
    OdpsMultiJoin other = (OdpsMultiJoin) rel;
    if (getSignature(false) != other.getSignature(false)) {
      return false;
    }
    return OdpsRelOptUtils.isIdenticalInputs(this, rel);
  }
}
