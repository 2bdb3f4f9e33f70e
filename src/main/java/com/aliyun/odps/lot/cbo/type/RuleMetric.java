/*
 * Immutable tally for one rule: attempts, successes and elapsed microseconds.
 */
package com.aliyun.odps.lot.cbo.type;

public class RuleMetric {
  private final String rule;
  private final long numAttempts;
  private final long numSuccess;
  private final long timeMicros;

  private RuleMetric(String rule, long numAttempts, long numSuccess, long timeMicros) {
    this.rule = rule;
    this.numAttempts = numAttempts;
    this.numSuccess = numSuccess;
    this.timeMicros = timeMicros;
  }

  public static RuleMetric create(String rule, long numAttempts, long numSuccess, long timeMicros) {
    return new RuleMetric(rule, numAttempts, numSuccess, timeMicros);
  }

  /**
   * Throws when the rule names differ and returns a new sum without changing either operand. For
   * example, (3 attempts, 1 success, 40) plus (2, 2, 10) gives (5, 3, 50).
   */
  public RuleMetric add(RuleMetric ruleMetric) {
    if (!rule.equals(ruleMetric.rule)) {
      throw new RuntimeException("Rule is not match");
    }
    return create(rule, numAttempts + ruleMetric.numAttempts,
        numSuccess + ruleMetric.numSuccess, timeMicros + ruleMetric.timeMicros);
  }

  public long getNumAttempts() {
    return numAttempts;
  }

  public long getNumSuccess() {
    return numSuccess;
  }

  public long getTimeMicros() {
    return timeMicros;
  }

  public String getRule() {
    return rule;
  }
}
