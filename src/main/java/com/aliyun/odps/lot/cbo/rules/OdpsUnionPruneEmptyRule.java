package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.tools.RelBuilder;

/**
 * Removes the inputs of a UNION ALL that are known to be empty. One remaining input replaces the
 * union (cast to the union's row type); no remaining input makes the union empty.
 */
public class OdpsUnionPruneEmptyRule extends OdpsRelOptRule {

  public static final OdpsUnionPruneEmptyRule INSTANCE = new OdpsUnionPruneEmptyRule();

  private OdpsUnionPruneEmptyRule() {
    // Only UNION ALL in the logical convention is matched. Dropping inputs of a distinct union is
    // left alone.
    super(operandJ(Union.class, Convention.NONE, u -> u.all, any()), "OdpsUnionPruneEmptyRule");
  }

  private static boolean isEmpty(RelNode node) {
    node = OdpsRelMdUtils.unwrap(node);
    // An input counts as empty only when it is a Values node with no tuples.
    return node instanceof Values && ((Values) node).getTuples().isEmpty();
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Union union = call.rel(0);
    List<RelNode> kept = new ArrayList<>();
    for (RelNode input : union.getInputs()) {
      if (!isEmpty(input)) {
        kept.add(input);
      }
    }
    // When no input is empty there is nothing to change.
    if (kept.size() == union.getInputs().size()) {
      return;
    }
    RelBuilder builder = call.builder();
    if (kept.isEmpty()) {
      // The union is pushed first so that the empty result takes the union's row type.
      call.transformTo(builder.push(union).empty().build());
    } else if (kept.size() == 1) {
      // The one input left can differ in field names or types from the union, so it is converted
      // with renaming.
      call.transformTo(builder.push(kept.get(0)).convert(union.getRowType(), true).build());
    } else {
      // With two or more inputs left, the union is copied, which keeps its ALL flag.
      call.transformTo(union.copy(union.getTraitSet(), kept));
    }
  }
}
