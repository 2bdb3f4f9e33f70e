/*
 * Physical single-input operator that buffers its child's result. It takes its input's traits in
 * the ODPS convention and never passes parent trait requirements down. It is identical to another
 * buffer only when their inputs are identical.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;

/**
 * buffer算子，缓存子节点的结果
 */
public class OdpsPhysicalBufferOperator extends SingleRel implements OdpsRel, OdpsPhysicalIdentifier {

  protected OdpsPhysicalBufferOperator(
      RelOptCluster cluster,
      RelTraitSet traits,
      RelNode input) {
    super(cluster, traits, input);
  }

  public static OdpsPhysicalBufferOperator create(RelNode input) {
    RelTraitSet physicalTraits = input.getTraitSet().replace(OdpsRel.CONVENTION);
    return new OdpsPhysicalBufferOperator(input.getCluster(),
                                          physicalTraits,
                                          input);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // Exactly one input is expected; the check runs only when assertions are enabled.
    assert inputs.size() == 1;
    return new OdpsPhysicalBufferOperator(getCluster(), traitSet, inputs.get(0));
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    return TraitTransitionInfo.NONE;
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof OdpsPhysicalBufferOperator)) {
      return false;
    }

    return OdpsRelOptUtils.isIdenticalInputs(this, rel);
  }

  @Override
  public int getSignature(boolean eliminateCorrelation) {
    // The signature depends only on the class: the simple name's hash when correlation is
    // eliminated, otherwise the class's hash. The input plays no part.
    return (eliminateCorrelation)? getClass().getSimpleName().hashCode() : getClass().hashCode();
  }
}
