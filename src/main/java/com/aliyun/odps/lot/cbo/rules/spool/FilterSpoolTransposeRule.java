/*
 * Pushes the filtering done by all consumers of a shared spool below that spool, so rows that no
 * consumer wants are dropped before they are spooled. The rule fires on a logical spool only when
 * all its parents are filters. onMatch ORs their deterministic conditions, simplifies the result,
 * and inserts one filter with it between the spool and its input. The parent filters stay in
 * place, because the OR is weaker than each of them.
 */
package com.aliyun.odps.lot.cbo.rules.spool;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.CommonRelSubExprRule;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.RelFactories;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;

public class FilterSpoolTransposeRule extends CommonRelSubExprRule {

  public static final RelOptRule INSTANCE = new FilterSpoolTransposeRule();

  protected FilterSpoolTransposeRule() {
    super(operand(Spool.class, Convention.NONE, any()));
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    List<RelNode> parents = call.getParents();
    // A spool that also feeds a non-filter parent is left alone, since a row dropped below the
    // spool could still be needed by that parent.
    return parents != null && parents.stream().allMatch(n -> n instanceof Filter);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Spool spool = call.rel(0);
    RexBuilder rexBuilder = spool.getCluster().getRexBuilder();

    List<RelNode> parents = call.getParents();
    List<RexNode> conditions = parents.stream().map(p -> {
      assert p instanceof Filter;
      Filter filter = (Filter) p;
      RexNode condition = filter.getCondition();
      // Non-deterministic conjuncts are dropped so that each parent contributes a condition its
      // own filter implies; for rand() < 0.5 AND $0 > 1 only $0 > 1 remains.
      List<RexNode> rexNodes = RelOptUtil.conjunctions(condition).stream()
          .filter(RexUtil::isDeterministic).collect(Collectors.toList());
      return RexUtil.composeConjunction(rexBuilder, rexNodes, false);
    }).collect(Collectors.toList());

    RexSimplify simplifier = new RexSimplify(
        rexBuilder, RelOptPredicateList.EMPTY, spool.getCluster().getPlanner().getExecutor());
    RexNode condition = RexUtil.composeDisjunction(rexBuilder, conditions, true);
    condition = simplifier.simplifyUnknownAsFalse(condition);

    // A parent with no deterministic conjunct contributes TRUE, which makes the OR simplify to
    // TRUE, so there is nothing to push.
    if (condition.isAlwaysTrue()) {
      return;
    }

    final RelOptPredicateList predicates = call.getMetadataQuery().getPulledUpPredicates(spool.getInput());
    // Skips the rewrite when the input already guarantees every conjunct of this predicate, which
    // stops the rule from stacking the same filter repeatedly.
    if (RelOptUtil.conjunctions(condition).stream().allMatch(c ->
        predicates.pulledUpPredicates.stream().anyMatch(pulledUp -> RexUtil.eq(c, pulledUp)))) {
      // Already filtered
      return;
    }

    RelFactories.FilterFactory factory = OdpsRelFactories.ODPS_LOGICAL_FILTER_FACTORY;
    // The new filter sits on the spool's input, and the spool is copied onto it with unchanged
    // traits.
    RelNode filter = factory.createFilter(spool.getInput(), condition);
    RelNode newSpool = spool.copy(spool.getTraitSet(), ImmutableList.of(filter));
    call.transformTo(newSpool);
  }

}
