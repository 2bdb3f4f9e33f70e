package com.aliyun.odps.lot.cbo.calcite;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.planner.OdpsVolcanoPlanner;

import java.util.Map;
import java.util.TreeMap;

import org.apache.calcite.plan.RelOptListener;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Counts, per rule, how often the planners tried it, how often it produced a new rel and how long
 * it ran. One listener serves every planner of a query. A rel that a rule produced in a Volcano
 * planner inherits the signature of the rel the rule matched.
 */
public class PlannerMetricsListener implements RelOptListener {
  private static final Log LOG = LogFactory.getLog(PlannerMetricsListener.class);

  private final OdpsRelContext context;
  /**
   * A TreeMap, so the per-rule log lines come out sorted by rule name.
   */
  private final Map<String, RuleMetrics> ruleMetrics = new TreeMap<>();
  private long rulesAttempted;
  private long rulesProduced;
  private long relsDiscarded;
  private long equivalences;
  /**
   * Written by a before event and read by the next after event. Timings are right only while each
   * before event is followed by its own after event.
   */
  private long attemptStart;

  private static class RuleMetrics {
    long attempts;
    long productions;
    long nanos;
  }

  public PlannerMetricsListener(OdpsRelContext context) {
    this.context = context;
  }

  @Override
  public void relEquivalenceFound(RelEquivalenceEvent event) {
    equivalences++;
  }

  @Override
  public void ruleAttempted(RuleAttemptedEvent event) {
    // Each attempt fires twice; only the after event is counted, timed from the before event.
    if (event.isBefore()) {
      attemptStart = System.nanoTime();
      return;
    }
    rulesAttempted++;
    RuleMetrics m = metrics(event.getRuleCall());
    m.attempts++;
    m.nanos += System.nanoTime() - attemptStart;
  }

  @Override
  public void ruleProductionSucceeded(RuleProductionEvent event) {
    if (event.isBefore()) {
      // A production is counted once, on the after event.
      return;
    }
    rulesProduced++;
    RelOptRuleCall call = event.getRuleCall();
    metrics(call).productions++;
    RelNode newRel = event.getRel();
    // A subset is an equivalence set, not a produced operator, so it gets no signature; planners
    // other than OdpsVolcanoPlanner keep no signatures.
    if (newRel != null && !(newRel instanceof RelSubset)
        && call.getPlanner() instanceof OdpsVolcanoPlanner) {
      ((OdpsVolcanoPlanner) call.getPlanner()).deliverSignature(call.rel(0), newRel);
    }
  }

  @Override
  public void relDiscarded(RelDiscardedEvent event) {
    relsDiscarded++;
  }

  @Override
  public void relChosen(RelChosenEvent event) {
  }

  private RuleMetrics metrics(RelOptRuleCall call) {
    // Keyed by the rule's description, so rules that print the same text share one entry.
    return ruleMetrics.computeIfAbsent(call.getRule().toString(), k -> new RuleMetrics());
  }

  /**
   * One line with the totals so far.
   */
  public String report() {
    return String.format("rules attempted: %d, rules produced: %d, rels discarded: %d, "
        + "equivalences: %d", rulesAttempted, rulesProduced, relsDiscarded, equivalences);
  }

  /**
   * Logs one line per rule, then starts counting afresh for the next phase.
   */
  public void logRuleMetrics(String phase) {
    for (Map.Entry<String, RuleMetrics> e : ruleMetrics.entrySet()) {
      RuleMetrics m = e.getValue();
      // The summed time is truncated to whole milliseconds: 1,999,999 ns prints as 1 ms.
      LOG.info(String.format("[%s] rule %s: attempts %d, productions %d, time %d ms", phase,
          e.getKey(), m.attempts, m.productions, m.nanos / 1000000));
    }
    if (context.getMonitor() != null) {
      // The monitor gets this phase's totals only, because the reset below starts every phase from
      // zero.
      context.getMonitor().increment("PLANNER_RULE_ATTEMPTS", rulesAttempted);
      context.getMonitor().increment("PLANNER_RULE_PRODUCTIONS", rulesProduced);
    }
    resetRuleAttemptCounter();
  }

  /**
   * Forgets all counts, e.g. before the plan is tried again after a failed attempt.
   */
  public void resetRuleAttemptCounter() {
    // attemptStart is left as it is; the next before event overwrites it.
    ruleMetrics.clear();
    rulesAttempted = 0;
    rulesProduced = 0;
    relsDiscarded = 0;
    equivalences = 0;
  }
}
