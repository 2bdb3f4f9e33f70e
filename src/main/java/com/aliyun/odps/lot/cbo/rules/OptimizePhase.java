package com.aliyun.odps.lot.cbo.rules;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.hep.HepMatchOrder;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.plan.hep.HepProgramBuilder;

/**
 * The rule phases of the optimizer. The Hep phases (all but OPTIMIZE) each run their rule set to
 * a fixpoint; OPTIMIZE is the rule set of the Volcano planner.
 */
public enum OptimizePhase {
  OUTER_JOIN_NOT_SUPPORT_FILTER_PPD,
  P1,
  TRANSITIVE,
  SPD,
  CP,
  PE,
  TOMULTIJOIN_PRE,
  TOMULTIJOIN,
  P2,
  LM,
  DF,
  CACHE_POST_PROCESS,
  ENCODE,
  OPTIMIZE;

  /**
   * The Hep program of a phase: its default rules, plus the named rule configs of the white list
   * that the phase accepts, minus those of the black list. Returns null when no rule is left.
   * Rules are added in the order of their descriptions, so a phase fires them the same way in
   * every run.
   */
  public static HepProgram getProgram(OptimizePhase phase, Collection<String> whiteList,
      Collection<String> blackList, int matchLimit) {
    // The black list is applied before the white list.
    Set<RelOptRule> rules = RuleCollection.builder(phase)
        .withoutAll(blackList)
        .withAll(whiteList)
        .build();
    if (rules.isEmpty()) {
      // Returns null rather than an empty program.
      return null;
    }
    // Set iteration order is not fixed, so rules are sorted by their descriptions.
    List<RelOptRule> ordered = Ordering.natural().onResultOf(RelOptRule::toString).sortedCopy(rules);
    // matchLimit caps how many rule matches the program performs.
    HepProgramBuilder builder = new HepProgramBuilder().addMatchLimit(matchLimit);
    if (phase == TOMULTIJOIN) {
      // A join is flattened after its inputs, so a chain of joins becomes one multi-join.
      builder.addMatchOrder(HepMatchOrder.BOTTOM_UP);
    }
    return builder.addRuleCollection(ordered).build();
  }
}
