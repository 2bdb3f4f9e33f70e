package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Union;

/**
 * Copies a window limit filter over a UNION ALL into each input of the union: a row that is
 * within the limit of its partition over the union is within that limit in its own input too, so
 * the filter above stays exact while the inputs shrink.
 */
public class OdpsWindowLimitFilterSetOpTransposeRule extends OdpsRelOptRule {

  public static final OdpsWindowLimitFilterSetOpTransposeRule INSTANCE =
      new OdpsWindowLimitFilterSetOpTransposeRule();

  private OdpsWindowLimitFilterSetOpTransposeRule() {
    // Only UNION ALL in the logical convention is matched.
    super(operand(OdpsLogicalWindowLimitFilter.class,
        operandJ(Union.class, Convention.NONE, u -> u.all, any())),
        "OdpsWindowLimitFilterSetOpTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsLogicalWindowLimitFilter filter = call.rel(0);
    Union union = call.rel(1);
    List<RelNode> inputs = new ArrayList<>();
    for (RelNode input : union.getInputs()) {
      // Inputs may be wrapped in a Hep vertex or a Volcano subset, so the node they hold is
      // checked.
      RelNode current = input instanceof HepRelVertex ? ((HepRelVertex) input).getCurrentRel()
          : input instanceof RelSubset ? ((RelSubset) input).getOriginal() : input;
      // An input that already has a window limit filter means the rule has fired here before.
      // Returning stops filters from stacking on every firing.
      if (current instanceof OdpsLogicalWindowLimitFilter) {
        return;
      }
      // Each input gets the same partitioning and limit as the filter above.
      inputs.add(OdpsLogicalWindowLimitFilter.create(input, filter.getGroup()));
    }
    RelNode newUnion = union.copy(union.getTraitSet(), inputs);
    // The top filter stays, because each input can keep up to the limit per partition and their
    // union can exceed it.
    call.transformTo(filter.copy(filter.getTraitSet(), java.util.Collections.singletonList(newUnion)));
  }
}
