/*
 * Represents a union-all over any number of inputs as a physical operator in the OdpsRel
 * convention, with an optional collation that is also written into the trait set.
 * OdpsPhysicalUnionRule turns a LogicalUnion into this node and converts every input to the same
 * convention, while the static create methods build it directly. The planner reads computeSelfCost
 * and getTransitionInfo: an unsorted union is costed as nearly free, and the parent's required
 * traits are passed unchanged to every input. getSignature, isIdentical and explainTerms all take
 * the collation into account, so unions that differ only in collation are kept apart.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.core.SetOp;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.logical.LogicalUnion;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsPhysicalUnion extends Union implements OdpsRel, OdpsPhysicalIdentifier {

  /**
   * Null means the union carries no sort order; the create methods then put RelCollations.EMPTY in
   * the trait set instead.
   */
  private RelCollation collation;

  public RelCollation getCollation() { return collation; }

  //create union from logicalUnion
  protected OdpsPhysicalUnion(
      RelOptCluster cluster,
      RelTraitSet traits,
      List<RelNode> inputs) {
    this(cluster, traits, inputs, null);
  }

  //create union for sort
  protected OdpsPhysicalUnion(
      RelOptCluster cluster,
      RelTraitSet traits,
      List<RelNode> inputs,
      RelCollation collation) {
    // The superclass always receives true for all, and copy ignores its own all argument, so every
    // instance is a union-all.
    super(cluster, traits, inputs, true);
    this.collation = collation;
  }

  @Override
  public SetOp copy(
      RelTraitSet traitSet,
      List<RelNode> list,
      boolean all) {
    return new OdpsPhysicalUnion(getCluster(), traitSet, list, collation);
  }


  public static OdpsPhysicalUnion create(List<RelNode> inputs) {
    return create(inputs, null);
  }

  public static OdpsPhysicalUnion create(RelTraitSet traitSet, List<RelNode> inputs, RelCollation collation) {
    // Keeps the trait set in step with the collation field, whatever collation the caller's trait
    // set had; a null collation becomes RelCollations.EMPTY.
    traitSet = traitSet.replace(collation == null ? RelCollations.EMPTY : collation);
    // The cluster comes from the first input, so inputs must not be empty.
    return new OdpsPhysicalUnion(inputs.get(0).getCluster(), traitSet, inputs, collation);
  }

  public static OdpsPhysicalUnion create(List<RelNode> inputs, RelCollation collation) {
    RelOptCluster cluster = inputs.get(0).getCluster();
    RelTraitSet traitSet = cluster.traitSet()
        .replace(OdpsRel.CONVENTION)
        .replace(collation == null ? RelCollations.EMPTY : collation);
    return new OdpsPhysicalUnion(cluster, traitSet, inputs, collation);
  }


  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    // Reads the collation from the trait set rather than the field; with no field collations the
    // union only concatenates its inputs and gets a tiny cost.
    if (traitSet.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations().isEmpty()) {
      return planner.getCostFactory().makeTinyCost();
    }
    // A sorted union is costed like a sort of all input rows, n·ln(n+1): inputs of 100 and 900
    // rows give rc = 1000 and CPU of about 1000 × 6.909 = 6909.
    double rc = inputs.stream().mapToDouble(mq::getRowCount).sum();
    return planner.getCostFactory().makeCost(rc, rc * Math.log(rc + 1), 0);
  }


  public static final RelOptRule ODPS_PHYSICAL_UNION_RULE = new OdpsPhysicalUnionRule();

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    if (!all) {
      // TODO do not handle the case for distinct union
      return TraitTransitionInfo.NONE;
    }
    // A range distribution required by the parent is only pushed down when it already has a
    // boundary list; otherwise no transition is offered.
    RelDistribution distribution = parentTraits.getTrait(RelDistributionTraitDef.INSTANCE);
    if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
      RelRangeDistribution rangeDistribution = (RelRangeDistribution)distribution;
      if (rangeDistribution.getBoundaryList() == null) {
        return TraitTransitionInfo.NONE;
      }
    }
    // Builds one entry per input, each exactly the parent's traits, so every branch must satisfy
    // the same requirement.
    List<RelTraitSet> inputTraits = new ArrayList<>();
    for (RelNode relNode : getInputs()) {
      inputTraits.add(parentTraits);
    }
    return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.UNDETERMINED,
                                      inputTraits,
                                      parentTraits);
  }

  private static class OdpsPhysicalUnionRule extends ConverterRule {

    private OdpsPhysicalUnionRule() {
      super(LogicalUnion.class, Convention.NONE, OdpsRel.CONVENTION, "OdpsPhysicalUnionRule");
    }

    @Override
    public RelNode convert(RelNode rel) {
      return new OdpsPhysicalUnion(
          rel.getCluster(),
          rel.getTraitSet().replace(OdpsRel.CONVENTION),
          Lists.transform(rel.getInputs(), input -> OdpsRelOptRule.convertRequired(input, OdpsRel.CONVENTION)));

    }
  }

  @Override
  public int getSignature(boolean withOutInput) {
    if (withOutInput) {
      // Without inputs, the signature XORs the class's simple-name hash with the collation's
      // string hash, and uses 0 for that part when there is no collation.
      return getClass().getSimpleName().hashCode() ^ (collation == null ? 0 : getCollation().toString().hashCode());
    } else {
      return getClass().hashCode();
    }
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof OdpsPhysicalUnion)) {
      return false;
    }
    // Two unions match only when both collations are null or both are equal; a null on just one
    // side fails.
    if (((OdpsPhysicalUnion) rel).collation != null) {
      if (!((OdpsPhysicalUnion) rel).collation.equals(collation)) {
        return false;
      }
    } else {
      if (collation != null) {
        return false;
      }
    }
    return OdpsRelOptUtils.isIdenticalInputs(this, rel);

  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    // The collation is printed only when it is set, so plans for unsorted unions look the same as
    // a plain union.
    if (collation != null) {
      pw.item("collation", collation);
    }
    return pw;
  }
}
