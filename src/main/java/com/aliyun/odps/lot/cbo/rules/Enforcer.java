package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.AbstractConverter;
import org.apache.calcite.rel.RelNode;

/**
 * Turns the planner's abstract trait conversions into ODPS physical operators: the conversion of
 * a subset to the traits a parent requires becomes the shuffle or local sort that the ODPS
 * convention's enforce builds. Each conversion is enforced once per target trait set.
 */
public class Enforcer extends OdpsRelOptRule {

  public static final Enforcer INSTANCE = new Enforcer();

  private Enforcer() {
    super(operand(AbstractConverter.class, any()), "OdpsEnforcer");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    AbstractConverter converter = call.rel(0);
    // Conversions from or to any other convention are left to other rules.
    return converter.getTraitSet().contains(OdpsRel.CONVENTION)
        && converter.getInput().getTraitSet().contains(OdpsRel.CONVENTION);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    AbstractConverter converter = call.rel(0);
    RelNode input = converter.getInput();
    RelTraitSet required = converter.getTraitSet();
    if (input.getTraitSet().satisfies(required)) {
      return;
    }
    OdpsRelContext context = OdpsRelContext.getInstance(converter.getCluster());
    // Recorded before enforcing, so the same converter and target are enforced only once, even if
    // the rule fires again.
    if (context.enforcerHasApplied(converter, required)) {
      return;
    }
    context.applyEnforcer(converter, required);
    RelNode enforced = OdpsRel.CONVENTION.enforce(input, required);
    // Null, or the input itself, means enforce had nothing to add.
    if (enforced != null && enforced != input) {
      call.transformTo(enforced);
    }
  }

  /**
   * A copy of the node that delivers the parent traits of the transition, its inputs converted to
   * the input traits of the transition (one trait set for all inputs, or one per input).
   */
  public static RelNode newRel(OdpsRel rel, TraitTransitionInfo info) {
    List<RelTraitSet> inputTraits = info.getInputTraits();
    List<RelNode> inputs = new ArrayList<>();
    for (int i = 0; i < rel.getInputs().size(); i++) {
      RelNode input = rel.getInput(i);
      // An empty list leaves every input as it is.
      if (inputTraits.isEmpty()) {
        inputs.add(input);
        continue;
      }
      // A single trait set applies to all inputs; otherwise the list is indexed per input and must
      // be at least as long as the input list.
      RelTraitSet traits = inputTraits.size() == 1 ? inputTraits.get(0) : inputTraits.get(i);
      inputs.add(convertRequired(input, traits.replace(OdpsRel.CONVENTION)));
    }
    // The ODPS convention is forced whatever convention the transition carries.
    RelTraitSet parentTraits = info.getParentTrait().replace(OdpsRel.CONVENTION);
    return rel.copy(parentTraits, inputs);
  }
}
