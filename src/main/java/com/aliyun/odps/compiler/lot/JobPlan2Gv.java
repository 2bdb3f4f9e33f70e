/*
 * Writes a Graphviz DOT description of an OdpsDataTask and the tasks it depends on, using the
 * physical plan when present and otherwise the logical one. A lone task with a POT plan is drawn
 * on its own. Otherwise a digraph wraps a recursive walk that draws each task's plan and its
 * dependency edges.
 */
package com.aliyun.odps.compiler.lot;

import com.aliyun.odps.compiler.DataTask;
import com.aliyun.odps.compiler.ExecutionPlan;
import com.aliyun.odps.compiler.OdpsDataTask;
import com.aliyun.odps.compiler.PotExecutionPlan;

import java.io.PrintWriter;
import java.util.List;

public class JobPlan2Gv {

  public void plan2Gv(final OdpsDataTask task, final PrintWriter out) {

    final List<? extends DataTask> dependencies = task.getDependencies();
    ExecutionPlan plan = task.getPhysicalPlan();
    if (plan == null) {
      plan = task.getLogicalPlan();
    }
    // A task with no dependencies and a POT plan is drawn on its own, without the full digraph.
    if ((dependencies == null || dependencies.isEmpty()) && plan instanceof PotExecutionPlan) {
      final Pot2Gv plan2Gv = new Pot2Gv();
      plan2Gv.plan2Gv(
          ((PotExecutionPlan) plan).getData(),
          out);
      return;
    }

    out.println("digraph data_task { node [shape=box]; compound=true;");
    try {
      subTask2Gv(task, out);
    } finally {
      out.println("\n}");
    }
  }

  /**
   * First draws this task's POT plan tagged with its id. Then, for each dependency, it emits an
   * edge from dependency to task and recurses. The dependency list must be non-null and hold
   * OdpsDataTask instances. A dependency reached along two paths is drawn twice, and tasks whose
   * plan is not POT add only edges.
   */
  public void subTask2Gv(OdpsDataTask task, PrintWriter out) {

    ExecutionPlan plan = task.getPhysicalPlan();
    if (plan == null) {
      plan = task.getLogicalPlan();
    }
    if (plan instanceof PotExecutionPlan) {
      final Pot2Gv plan2Gv = new Pot2Gv();
      plan2Gv.plan2Gv(
          ((PotExecutionPlan) plan).getData(),
          out, task.getId());
    }

    String subTaskId = task.getId();
    List<? extends DataTask> dependencies = task.getDependencies();
    for (DataTask dependency : dependencies) {
      out.format("\"%s\"->\"%s\";\n", dependency.getId(), subTaskId);
      subTask2Gv((OdpsDataTask) dependency, out);
    }
  }
}
