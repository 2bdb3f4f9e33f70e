/*
 * Physical ODPS form of an ad hoc sink. It wraps a single input together with a list of expression
 * and name pairs and a sequence string, and passes parent traits through unchanged. The nested
 * converter rule turns a logical sink in the NONE convention into this node. It does so by
 * requesting the input in the ODPS convention and giving the new node the input's traits with only
 * the convention swapped.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class OdpsPhysicalAdhocSink extends AdhocSink implements OdpsRel, OdpsPhysicalIdentifier {
  protected OdpsPhysicalAdhocSink(
      RelOptCluster cluster,
      RelTraitSet traits,
      RelNode input,
      List<Pair<RexNode, String>> fields,
      String seq) {
    super(cluster, traits, input, fields, seq);
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    //XXX 忽略Adhoc节点的identical检测
    return false;
  }

  /**
   * Without eliminateCorrelation, the node's own hashCode is returned. With it, each field's
   * expression text concatenated with its name is hashed and the hashes are XORed. Field order
   * then has no effect, and neither seq nor the input is included.
   */
  @Override
  public int getSignature(boolean eliminateCorrelation) {
    if (!eliminateCorrelation) {
      return this.hashCode();
    } else {
      int ret = 0;
      for (Pair<RexNode, String> f : getFields()) {
        ret ^= (f.getKey() + f.getValue()).hashCode();
      }
      return ret;
    }
  }

  /**
   * The input is asked for this node's own traits, and the parent's traits are reported as
   * delivered unchanged.
   */
  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.TRANSPARENT,
                                      ImmutableList.of(getTraitSet()), parentTraits);
  }

  /**
   * The cluster is taken from the input node, and uniqueId is stored as seq.
   */
  public static OdpsPhysicalAdhocSink create(RelTraitSet traitSet, RelNode relNode,
      List<Pair<RexNode, String>> fields, String uniqueId) {
    return new OdpsPhysicalAdhocSink(relNode.getCluster(), traitSet, relNode, fields, uniqueId);
  }

  @Override
  protected RelNode copy(RelTraitSet traitSet, RelNode input) {
    return new OdpsPhysicalAdhocSink(getCluster(), traitSet, input, fields, seq);
  }

  private static class OdpsPhysicalAdhocSinkRule extends ConverterRule {

    private OdpsPhysicalAdhocSinkRule(Convention from, Convention to) {
      super(AdhocSink.class, from, to, "OdpsPhysicalAdhocSinkRule");
    }

    @Override
    public RelNode convert(RelNode rel) {
      final AdhocSink adhocSink = (AdhocSink) rel;
      RelNode input = adhocSink.getInput();
      // The input is converted to the ODPS convention through convertRequired, and the sink takes
      // the input's trait set with only the convention replaced.
      return new OdpsPhysicalAdhocSink(rel.getCluster(), input.getTraitSet().replace(CONVENTION),
                                       OdpsRelOptRule.convertRequired(input, CONVENTION),
                                       adhocSink.getFields(), adhocSink.getSeq());
    }
  }

  /**
   * Conversion rule from the NONE convention to the ODPS physical convention.
   */
  public static final RelOptRule ODPS_PHYSICAL_ADHOCSINK_RULE =
      new OdpsPhysicalAdhocSinkRule(Convention.NONE, OdpsPhysicalAdhocSink.CONVENTION);

  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    return super.computeSelfCost(planner, mq);
  }
}
