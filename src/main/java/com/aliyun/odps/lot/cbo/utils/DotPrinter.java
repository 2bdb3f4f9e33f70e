/*
 * Builds a Graphviz dot text of a plan, for debug logs. getDot writes the graph header, walks the
 * plan depth first from the root through visit, and closes the graph. visit keeps an identity map,
 * so a node reached from several parents gets one box but one edge per parent. Node ids name the
 * vertices.
 */
package com.aliyun.odps.lot.cbo.utils;

import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.sql.SqlExplainLevel;

/**
 * Prints a plan as a Graphviz dot graph, one box per node (shared nodes once) and one edge per
 * input, for debug logs.
 */
public final class DotPrinter {

  private DotPrinter() {
  }

  public static String getDot(RelNode root) {
    StringBuilder sb = new StringBuilder();
    sb.append("digraph plan {\n  node [shape=box];\n");
    visit(root, new IdentityHashMap<>(), sb);
    sb.append("}\n");
    return sb.toString();
  }

  private static void visit(RelNode node, Map<RelNode, Boolean> seen, StringBuilder sb) {
    // put returns the previous value, so a non-null result means this node instance was already
    // written.
    if (seen.put(node, Boolean.TRUE) != null) {
      return;
    }
    // Only the first line of the explain text is kept: the node itself, without its inputs.
    String label = RelOptUtil.toString(node, SqlExplainLevel.DIGEST_ATTRIBUTES).split("\n")[0];
    // Backslashes are escaped before quotes; in the other order, the backslash added before each
    // quote would be doubled again. For example, a"b becomes a\"b.
    sb.append("  n").append(node.getId()).append(" [label=\"#").append(node.getId()).append(' ')
        .append(label.trim().replace("\\", "\\\\").replace("\"", "\\\"")).append("\"];\n");
    for (RelNode input : node.getInputs()) {
      // The edge points from input to consumer, and it is written before the recursion, so each
      // parent's edge to a shared input still appears.
      sb.append("  n").append(input.getId()).append(" -> n").append(node.getId()).append(";\n");
      visit(input, seen, sb);
    }
  }
}
