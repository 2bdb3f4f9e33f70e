/*
 * Reorders the AND-ed predicates of a non-inner join condition with
 * OdpsRelOptUtils.orderPredicate. The join is then replaced by a copy that carries the reordered,
 * flattened condition. matches decides whether the rewrite applies, and onMatch performs it.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;

public class OdpsOuterJoinPredicateOrderingRule extends OdpsRelOptRule {

  public static final OdpsOuterJoinPredicateOrderingRule INSTANCE = new OdpsOuterJoinPredicateOrderingRule();

  public OdpsOuterJoinPredicateOrderingRule() {
    super(operand(Join.class, Convention.NONE, any()));
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    Join join = call.rel(0);
    // Only inner joins are excluded; every other join type goes on to the checks below.
    if (join.getJoinType() == JoinRelType.INNER) {
      return false;
    }
    boolean isHiveCompatibleMode = OdpsRelContext.getInstance(join.getCluster()).getConfig().isHiveCompatibleMode();
    // The strict flag defaults to true, so unless Hive compatible mode is on, the rule fires only
    // when odps.sql.udf.strict.mode is set to false.
    boolean strictMode = OdpsRelContext.getInstance(join.getCluster()).getConfig().getBool("odps.sql.udf.strict.mode", true);
    // A condition with a single conjunct has nothing to reorder.
    return RelOptUtil.conjunctions(join.getCondition()).size() > 1 &&
            (isHiveCompatibleMode || !strictMode);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Join join = call.rel(0);
    List<RexNode> conds = RelOptUtil.conjunctions(join.getCondition());
    List<RexNode> orderedConds = OdpsRelOptUtils.orderPredicate(conds, join);
    RexBuilder builder = join.getCluster().getRexBuilder();
    RexNode newRexNode = OdpsRexUtil.composeConjunction(builder, orderedConds, false);
    // Inputs, join type and the semi-join flag are kept, so only the condition differs from the
    // matched join.
    Join newJoin = join.copy(join.getTraitSet(), OdpsRelOptUtils.deepFlatten(newRexNode),
            join.getLeft(), join.getRight(), join.getJoinType(), join.isSemiJoinDone());
    call.transformTo(newJoin);
  }
}
