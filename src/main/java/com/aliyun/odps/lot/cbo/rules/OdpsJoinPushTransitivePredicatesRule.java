package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.rules.JoinPushTransitivePredicatesRule;

/**
 * Infers predicates that hold on one side of a join from predicates on the other side and the
 * join's equalities (a = b and a > 5 give b > 5), and adds them as filters on the inputs. Each
 * join class has its own instance and description.
 */
public class OdpsJoinPushTransitivePredicatesRule extends OdpsRelOptRule {

  public static final OdpsJoinPushTransitivePredicatesRule JOIN_INSTANCE =
      new OdpsJoinPushTransitivePredicatesRule(OdpsLogicalJoin.class);

  public static final OdpsJoinPushTransitivePredicatesRule MAPJOIN_INSTANCE =
      new OdpsJoinPushTransitivePredicatesRule(LogicalMapJoin.class);

  public static final OdpsJoinPushTransitivePredicatesRule SEMIJOIN_INSTANCE =
      new OdpsJoinPushTransitivePredicatesRule(LogicalOdpsSemiJoin.class);

  private final JoinPushTransitivePredicatesRule delegate;

  private OdpsJoinPushTransitivePredicatesRule(Class<? extends Join> clazz) {
    super(operand(clazz, any()), OdpsRelFactories.LOGICAL_BUILDER,
        "OdpsJoinPushTransitivePredicatesRule(" + clazz.getSimpleName() + ")");
    // The Calcite rule does the actual work. This class supplies only the operand and a
    // description per join class, so the three instances can sit in one planner under distinct
    // descriptions.
    this.delegate = new JoinPushTransitivePredicatesRule(clazz, OdpsRelFactories.LOGICAL_BUILDER);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    // The delegate reads call.rel(0) as if it had matched itself, since both rules match a single
    // join of the same class.
    delegate.onMatch(call);
  }
}
