/*
 * A plan-again request for the main process stage that carries the rule names to disable; toString
 * appends them only when the set is non-null and non-empty.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.AbstractOptimizer;

import java.util.Set;

/**
 * Requests planning again in the main process with the given rules turned off.
 */
public class TurnOffRuleException extends AbstractOptimizer.PlanAgainException {
  private final Set<String> ruleNames;

  public TurnOffRuleException(Set<String> rules, String msg) {
    super(msg, AbstractOptimizer.Stage.MAIN_PROCESS);
    // The set is stored as given, not copied, so later changes by the caller show through
    // getRuleNames.
    ruleNames = rules;
  }

  public Set<String> getRuleNames() {
    return ruleNames;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString());
    if (ruleNames != null && !ruleNames.isEmpty()) {
      sb.append(" Turn off rules: ").append(ruleNames.toString());
    }
    return sb.toString();
  }
}
