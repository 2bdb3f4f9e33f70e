/*
 * Matches a filter directly over a window, both in the NONE convention, and splits the filter's
 * condition into conjuncts. Those that qualify are rebuilt as a filter on the window's input. The
 * window is copied onto that filter, and any remaining conjuncts stay in a filter above the copy.
 * The result replaces the matched pair.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Pushes the deterministic conjuncts of a filter over a window below the window when they only
 * read partition keys common to every window group: such a conjunct keeps or drops whole
 * partitions, so the window results of the kept rows do not change.
 */
public class OdpsFilterWindowTransposeRule extends OdpsRelOptRule {

  public static final OdpsFilterWindowTransposeRule INSTANCE = new OdpsFilterWindowTransposeRule();

  private OdpsFilterWindowTransposeRule() {
    super(operand(Filter.class, Convention.NONE, some(
        operand(Window.class, Convention.NONE, any()))), "OdpsFilterWindowTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Filter filter = call.rel(0);
    Window window = call.rel(1);
    // Holds the intersection of every group's partition keys, and stays null when the window has
    // no groups; e.g. groups keyed {0,1} and {1,2} leave {1}.
    ImmutableBitSet keys = null;
    for (Window.Group group : window.groups) {
      keys = keys == null ? group.keys : keys.intersect(group.keys);
    }
    // When there are no groups, or no key is shared by all groups, no conjunct can be pushed.
    if (keys == null || keys.isEmpty()) {
      return;
    }
    List<RexNode> pushed = new ArrayList<>();
    List<RexNode> kept = new ArrayList<>();
    for (RexNode conjunct : RelOptUtil.conjunctions(filter.getCondition())) {
      // Key indices are positions in the window's input, which the window's output repeats first.
      // A conjunct that reads only shared keys therefore needs no rewriting below the window.
      if (OdpsRelOptUtils.isDeterministic(conjunct)
          && keys.contains(RelOptUtil.InputFinder.bits(conjunct))) {
        pushed.add(conjunct);
      } else {
        kept.add(conjunct);
      }
    }
    if (pushed.isEmpty()) {
      return;
    }
    RelBuilder builder = call.builder();
    RelNode below = builder.push(window.getInput()).filter(pushed).build();
    // The copy keeps the window's traits and groups, and only its input is swapped for the
    // filtered one.
    RelNode newWindow = window.copy(window.getTraitSet(), Collections.singletonList(below));
    builder.push(newWindow);
    // When every conjunct was pushed, no filter is left above the window.
    if (!kept.isEmpty()) {
      builder.filter(RexUtil.composeConjunction(filter.getCluster().getRexBuilder(), kept, false));
    }
    call.transformTo(builder.build());
  }
}
