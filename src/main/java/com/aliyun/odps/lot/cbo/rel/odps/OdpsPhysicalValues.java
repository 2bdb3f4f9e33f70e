/*
 * Represents a literal table of rows as a physical leaf node in the OdpsRel convention.
 * OdpsPhysicalValuesRule converts a LogicalValues with an empty collation, and asks for a
 * singleton distribution when OdpsRelOptUtils.singletonApplicable allows it. An empty Values can
 * take on whatever traits a parent requires, through both passThrough and getTransitionInfo. A
 * non-empty Values refuses both. Cost is derived from the tuple and literal counts, and the
 * signature from the literal texts.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.logical.LogicalValues;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLiteral;

public class OdpsPhysicalValues extends Values implements OdpsRel, OdpsPhysicalIdentifier {
  protected OdpsPhysicalValues(RelOptCluster cluster,
                               RelDataType rowType,
                               ImmutableList<ImmutableList<RexLiteral>> tuples,
                               RelTraitSet traits) {
    super(cluster, rowType, tuples, traits);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // The node is a leaf, so the inputs argument is ignored and only the trait set changes.
    return copy(rowType, tuples, traitSet);
  }


  public Values copy(RelDataType rowType, ImmutableList<ImmutableList<RexLiteral>> tuples, RelTraitSet traits) {
    return new OdpsPhysicalValues(getCluster(), rowType, tuples, traits);
  }

  public static OdpsPhysicalValues create(RelOptCluster cluster,
                                          RelDataType rowType,
                                          ImmutableList<ImmutableList<RexLiteral>> tuples,
                                          RelTraitSet traits) {
    return new OdpsPhysicalValues(cluster, rowType, tuples, traits);
  }

  @Override
  public RelNode passThrough(RelTraitSet required) {
    // With no rows, any required traits hold trivially, so an empty copy under those traits is
    // returned. Null tells the planner the requirement cannot be passed through.
    if (getTuples().isEmpty()) {
      return copy(required, ImmutableList.of());
    }
    return null;
  }

  public static final RelOptRule ODPS_PHYSICAL_VALUES_RULE = new OdpsPhysicalValuesRule();

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    // TODO empty values undetermined
    if (tuples.isEmpty()) {
      // The parent's traits become the output, while the input entry is this node's own trait set.
      return TraitTransitionInfo.create(
          TraitTransitionInfo.TransitMode.TRANSPARENT,
          ImmutableList.of(getTraitSet()),
          parentTraits
      );
    }
    return TraitTransitionInfo.NONE;
  }

  private static class OdpsPhysicalValuesRule extends ConverterRule {

    private OdpsPhysicalValuesRule() {
      super(LogicalValues.class, Convention.NONE, OdpsRel.CONVENTION, "OdpsPhysicalValuesRule");
    }

    @Override
    public RelNode convert(RelNode rel) {
      LogicalValues logicalValues = (LogicalValues) rel;
      RelTraitSet traitSet = rel.getTraitSet()
          .replace(getOutTrait())
          .replace(RelCollations.EMPTY);
      // Without the singleton check, the distribution stays whatever the logical node's trait set
      // carried.
      if (OdpsRelOptUtils.singletonApplicable(rel)) {
        traitSet = traitSet.replace(OdpsRelDistributions.SINGLETON);
      }
      return new OdpsPhysicalValues(rel.getCluster(), logicalValues.getRowType(), logicalValues.getTuples(), traitSet);
    }
  }

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    double dRows = tuples.size();
    // Each literal is counted as 100 size units. Three tuples of four columns give 3 rows and an
    // I/O term of 1200, with CPU 0.
    double dSize = tuples.stream().mapToDouble(e -> e.size() * 100).sum();
    return planner.getCostFactory().makeCost(dRows, 0, dSize);
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof OdpsPhysicalValues)) {
      return false;
    }
    if (getSignature(false) != ((OdpsPhysicalValues) rel).getSignature(false)) {
      return false;
    }
    return OdpsRelOptUtils.isIdenticalInputs(this, rel);
  }

  @Override
  public int getSignature(boolean withOutInput) {
    // With withOutInput false, the digest hash seeds the value. Each literal's string hash is then
    // XORed in, so the result does not depend on tuple or column order.
    int hashCode = withOutInput ? 0 : digest.hashCode();
    for (List<RexLiteral> list : tuples) {
      for (RexLiteral literal : list) {
        hashCode ^= literal.toString().hashCode();
      }
    }
    return hashCode;
  }
}
