/*
 * Limits Calcite's LoptOptimizeJoinRule, built with the ODPS logical builder, to multi-joins that
 * involve outer joins.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.rules.LoptOptimizeJoinRule;
import org.apache.calcite.rel.rules.MultiJoin;
import org.apache.calcite.tools.RelBuilderFactory;

public class OdpsLoptOptimizeJoinRule extends LoptOptimizeJoinRule {
  public static final OdpsLoptOptimizeJoinRule INSTANCE = new OdpsLoptOptimizeJoinRule(OdpsRelFactories.LOGICAL_BUILDER);

  public OdpsLoptOptimizeJoinRule(RelBuilderFactory relBuilderFactory) {
    super(relBuilderFactory);
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    MultiJoin multiJoin = call.rel(0);
    // 仅处理包含外连接的MultiJoin
    for (JoinRelType joinRelType : multiJoin.getJoinTypes()) {
      if (joinRelType.isOuterJoin()) {
        return true;
      }
    }
    return multiJoin.isFullOuterJoin();
  }
}
