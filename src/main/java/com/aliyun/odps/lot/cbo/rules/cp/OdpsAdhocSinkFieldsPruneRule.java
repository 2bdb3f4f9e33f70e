/*
 * Declares a Calcite planner rule whose operand tree and description come from whoever constructs
 * it; the protected constructor limits construction to subclasses and this package.
 */
package com.aliyun.odps.lot.cbo.rules.cp;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;

public class OdpsAdhocSinkFieldsPruneRule extends RelOptRule {

  protected OdpsAdhocSinkFieldsPruneRule(RelOptRuleOperand operand,
                                         String description) {
    super(operand, description);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
  }
}
