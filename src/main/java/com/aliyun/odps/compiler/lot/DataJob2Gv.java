/*
 * Writes a Graphviz DOT description of a data task to a PrintWriter. With exactly one subtask,
 * only that subtask's POT plan is drawn, through Pot2Gv, with no surrounding digraph. Otherwise a
 * digraph holds a dependency-to-subtask edge for each dependency id, and each POT plan is drawn
 * tagged with its subtask id.
 */
package com.aliyun.odps.compiler.lot;

import alsario.odps.datatask.Datatask;

import java.io.PrintWriter;

public class DataJob2Gv {

  public void task2Gv(Datatask.DataTask task, final PrintWriter out) {

    final int numOfSubTasks = task.getTasksCount();

    if (numOfSubTasks == 1) {
      final Datatask.DataTask.Tasks subTask = task.getTasks(0);
      // A lone subtask without a POT task writes nothing at all.
      if (subTask.hasPotTask()) {
        final Pot2Gv plan2Gv = new Pot2Gv();
        plan2Gv.plan2Gv(
            subTask.getPotTask(),
            out);
      }
    } else {
      out.println("digraph data_task { node [shape=box]; compound=true;");
      try {
        for (Datatask.DataTask.Tasks subTask : task.getTasksList()) {
          String subTaskId = subTask.getId();
          for (String dependencyId : subTask.getDependenciesList()) {
            out.format("\"%s\"->\"%s\";\n", dependencyId, subTaskId);
          }
          if (subTask.hasPotTask()) {
            final Pot2Gv plan2Gv = new Pot2Gv();
            plan2Gv.plan2Gv(
                subTask.getPotTask(),
                out,
                subTaskId);
          }
        }
      } finally {
        // The closing brace is written in finally, so the output stays balanced even if drawing
        // throws.
        out.println("\n}");
      }
    }
  }
}
