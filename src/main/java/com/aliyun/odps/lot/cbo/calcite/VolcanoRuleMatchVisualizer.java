package com.aliyun.odps.lot.cbo.calcite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.sql.SqlExplainLevel;

/**
 * Records each rule match of a Volcano planner (the rule, the rels it matched and the rel it
 * produced) and the final plan, and writes them as a text trace for reading the search.
 */
public class VolcanoRuleMatchVisualizer {
  private final VolcanoPlanner planner;
  /**
   * One formatted block per production, in the order the planner reported them.
   */
  private final List<String> steps = new ArrayList<>();
  private String finalPlan;

  public VolcanoRuleMatchVisualizer(VolcanoPlanner planner) {
    this.planner = planner;
  }

  public void addRuleMatch(String rule, List<RelNode> matched, RelNode produced) {
    StringBuilder sb = new StringBuilder();
    // Steps are numbered from 1 by their position in the trace.
    sb.append("step ").append(steps.size() + 1).append(": ").append(rule).append('\n');
    for (RelNode rel : matched) {
      sb.append("  matched  #").append(rel.getId()).append(' ').append(rel.getDigest()).append('\n');
    }
    // A null produced rel leaves the step with matched lines only.
    if (produced != null) {
      sb.append("  produced #").append(produced.getId()).append(' ').append(produced.getDigest())
          .append('\n');
    }
    steps.add(sb.toString());
  }

  /**
   * Keeps the cheapest plan the planner has found, if its root has one.
   */
  public void addFinalPlan() {
    RelNode root = planner.getRoot();
    // Checking for a best rel first keeps buildCheapestPlan from throwing when the root has no
    // plan yet; finalPlan then stays as it was.
    if (root instanceof RelSubset && ((RelSubset) root).getBest() != null) {
      RelNode best = VolcanoPlannerUtil.buildCheapestPlan(planner, (RelSubset) root);
      finalPlan = RelOptUtil.toString(best, SqlExplainLevel.ALL_ATTRIBUTES);
    }
  }

  /**
   * Writes the trace to volcano-viz[-suffix].txt in the given directory.
   */
  public void writeToFile(String dir, String suffix) {
    File d = new File(dir);
    // Its result is not checked; a directory that cannot be made shows up as the IOException
    // below.
    d.mkdirs();
    // A null or empty suffix gives volcano-viz.txt; suffix "a" gives volcano-viz-a.txt.
    String name = "volcano-viz" + (suffix == null || suffix.isEmpty() ? "" : "-" + suffix) + ".txt";
    StringBuilder sb = new StringBuilder();
    steps.forEach(sb::append);
    if (finalPlan != null) {
      sb.append("final plan:\n").append(finalPlan);
    }
    try {
      // Replaces any existing file of that name.
      Files.write(new File(d, name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      // Unchecked, so callers need no throws clause; the cause is kept.
      throw new RuntimeException("cannot write " + name + " to " + dir, e);
    }
  }
}
