/*
 * Checks that a directed graph, given as a multimap from each node to its successors, has no
 * cycle. It uses topological peeling: nodes with no incoming edges are removed again and again,
 * and any node left over lies on a cycle or after one.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DAGValidator {
  private static final Log LOG = LogFactory.getLog(DAGValidator.class);

  /**
   * Returns true when the graph is acyclic; the DOT text is built only when debug logging is on.
   */
  public static <T> boolean validate(Multimap<T, T> graph) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("DAG Validation: " + getDot(graph));
    }
    return !hasCycle(graph);
  }

  private static <T> String getDot(Multimap<T, T> graph) {
    StringBuilder sb = new StringBuilder();
    sb.append("digraph {");
    sb.append(System.lineSeparator());
    for(T src: graph.keySet()) {
      for(T tar: graph.get(src)) {
        sb.append(String.format("%s -> %s;", src, tar));
        sb.append(System.lineSeparator());
      }
    }
    sb.append(System.lineSeparator());
    sb.append("}");
    return sb.toString();
  }

  private static <T> boolean hasCycle(Multimap<T, T> graph) {
    Queue<T> nodesToRemove = new LinkedList<>();
    // Holds in-degrees of nodes not yet removed; a node seen only as a source starts at 0, and a
    // self-loop a→a gives a an in-degree of 1, so it is never removed.
    Map<T, Integer> indegrees = new HashMap<>();

    // initialize indegrees
    for(Map.Entry<T, T> entry: graph.entries()) {
      T src = entry.getKey();
      T dst = entry.getValue();

      indegrees.putIfAbsent(src, 0);
      Integer ind = indegrees.putIfAbsent(dst, 1);

      if(ind != null) {
        indegrees.put(dst, ind + 1);
      }
    }

    // Iterates over a copy because zero-degree nodes are removed from the map inside the loop.
    for(Map.Entry<T, Integer> entry: new ArrayList<>(indegrees.entrySet())) {
      if (entry.getValue() == 0) {
        nodesToRemove.add(entry.getKey());
        indegrees.remove(entry.getKey());
      }
    }

    while(!nodesToRemove.isEmpty()) {
      T nodeToProcess = nodesToRemove.poll();

      for(T dst: graph.get(nodeToProcess)) {
        int indeg = indegrees.get(dst);
        // The node's last incoming edge is gone, so it is queued and leaves the map.
        if(indeg == 1) {
          nodesToRemove.add(dst);
          indegrees.remove(dst);
        } else {
          indegrees.put(dst, indeg - 1);
        }
      }
    }

    // Example: with a→b and b→a both start at 1, nothing is queued, and both remain, so a cycle is
    // reported.
    return !indegrees.isEmpty(); // true if cycle exists
  }
}
