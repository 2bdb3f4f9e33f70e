/*
 * Represents a user-defined multi-way join physically executed as a merge join, built only from
 * the join layout held in UserDefinedMultiJoin. Its cost model matches the hash variant: CPU is
 * the total input row count, and memory weights every input but the last at twice its average row
 * size. getSignature folds the layout into one hash that isIdentical checks before comparing
 * inputs. No trait transition is offered.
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

public class OdpsPhysicalUserDefinedMergeJoin extends UserDefinedMultiJoin
    implements OdpsRel, OdpsPhysicalIdentifier {
  public OdpsPhysicalUserDefinedMergeJoin(RelOptCluster cluster,
                                          RelTraitSet traitSet,
                                          int leftMostParent,
                                          List<RexNode> leftMostParentJoinKeys,
                                          List<OdpsJoinItem> joinItems,
                                          List<RelNode> inputs,
                                          RelDataType rowType) {
    super(cluster,
          traitSet,
          leftMostParent,
          leftMostParentJoinKeys,
          joinItems,
          inputs,
          rowType);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return new OdpsPhysicalUserDefinedMergeJoin(getCluster(),
                                                traitSet,
                                                leftMostParent,
                                                leftMostParentJoinKeys,
                                                joinItems,
                                                inputs,
                                                rowType);
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    double dCpu = inputs.stream().mapToDouble(mq::getRowCount).sum();
    double dMemory = 0;
    // Every input except the last counts twice its average row size. Two inputs of sizes 8 and 12
    // give 2·8 + 12 = 28. An empty input list would fail at get(size − 1).
    for (int i  = 0; i < inputs.size() - 1; ++i) {
      RelNode input = inputs.get(i);
      dMemory += 2 * mq.getAverageRowSize(input);
    }
    dMemory += mq.getAverageRowSize(inputs.get(inputs.size() - 1));
    RelOptCostFactory costFactory = planner.getCostFactory();
    // With the ODPS cost factory, memory has its own slot. Otherwise it lands in the third (I/O)
    // argument of the generic makeCost.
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
    // withOutInput is ignored and the inputs are left out. The fold hash = 31·hash + v keeps the
    // order of leftMostParent, the row type, each key and the join items significant. There is no
    // big-input index, unlike the hash variant.
    ImmutableList.Builder<Integer> builder = ImmutableList.builder();
    builder.add(leftMostParent);
    builder.add(rowType.hashCode());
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
    // Any OdpsMultiJoin with an equal getSignature(false) and identical inputs counts as
    // identical.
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
