/*
 * Wraps a single input as a physical node in the OdpsRel convention without changing its rows or
 * row type. The node's identity is derived from its trait set and the input's row type. Its trait
 * transition ignores what the parent asks for and always reports its own trait set for both the
 * input and the output.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;

/**
 * Validator to ensure that output rows are unique.
 */
public class OdpsPhysicalUniquenessValidator extends SingleRel implements OdpsRel, OdpsPhysicalIdentifier {
  public OdpsPhysicalUniquenessValidator(
      RelOptCluster cluster,
      RelTraitSet traits,
      RelNode input) {
    super(cluster, traits, input);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    return pw;
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return new OdpsPhysicalUniquenessValidator(getCluster(), traitSet, sole(inputs));
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    // Needs an equal trait set as well as identical inputs, which matches the trait set's role in
    // getSignature.
    if (rel instanceof OdpsPhysicalUniquenessValidator && rel.getTraitSet().equals(getTraitSet())) {
      return OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }
    return false;
  }

  @Override
  public int getSignature(boolean withOutInput) {
    // withOutInput is ignored; the signature XORs the input row type's string hash with the trait
    // set's string hash.
    int hashCode = 0;
    hashCode ^= getInput().getRowType().toString().hashCode();
    hashCode ^= getTraitSet().toString().hashCode();
    return hashCode;
  }

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    return TraitTransitionInfo.create(
        TraitTransitionInfo.TransitMode.TRANSPARENT,
        ImmutableList.of(getTraitSet()),
        getTraitSet()
    );
  }
}
