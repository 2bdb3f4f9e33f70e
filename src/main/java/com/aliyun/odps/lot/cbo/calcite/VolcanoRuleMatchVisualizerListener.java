/*
 * Receives a Volcano planner's events and turns each finished rule production into one step of a
 * VolcanoRuleMatchVisualizer. The listener creates the visualizer for the same planner and hands
 * it out through getVisualizer; every other event is ignored.
 */
package com.aliyun.odps.lot.cbo.calcite;

import java.util.Arrays;

import org.apache.calcite.plan.RelOptListener;
import org.apache.calcite.plan.volcano.VolcanoPlanner;

/**
 * Feeds the rule productions of a Volcano planner to a VolcanoRuleMatchVisualizer.
 */
public class VolcanoRuleMatchVisualizerListener implements RelOptListener {
  private final VolcanoRuleMatchVisualizer visualizer;

  public VolcanoRuleMatchVisualizerListener(VolcanoPlanner planner) {
    this.visualizer = new VolcanoRuleMatchVisualizer(planner);
  }

  public VolcanoRuleMatchVisualizer getVisualizer() {
    return visualizer;
  }

  @Override
  public void relEquivalenceFound(RelEquivalenceEvent event) {
  }

  @Override
  public void ruleAttempted(RuleAttemptedEvent event) {
  }

  @Override
  public void ruleProductionSucceeded(RuleProductionEvent event) {
    // Calcite reports each production twice, once before and once after the new rel is registered;
    // only the after call is recorded, so each production adds exactly one step.
    if (!event.isBefore()) {
      visualizer.addRuleMatch(event.getRuleCall().getRule().toString(),
          Arrays.asList(event.getRuleCall().rels), event.getRel());
    }
  }

  @Override
  public void relDiscarded(RelDiscardedEvent event) {
  }

  @Override
  public void relChosen(RelChosenEvent event) {
  }
}
