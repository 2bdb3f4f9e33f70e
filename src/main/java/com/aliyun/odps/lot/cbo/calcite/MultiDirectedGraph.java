package com.aliyun.odps.lot.cbo.calcite;

import java.util.List;

import org.apache.calcite.util.graph.DefaultDirectedGraph;
import org.apache.calcite.util.graph.DefaultEdge;

/**
 * A directed graph that allows parallel edges. Parallel edges between the same two vertices are
 * kept as one edge with a cardinality; degrees count every parallel edge.
 */
public class MultiDirectedGraph<V> extends DefaultDirectedGraph<V, MultiDirectedGraph.MultiEdge> {

  /**
   * An edge standing for cardinality parallel edges from source to target.
   */
  public static class MultiEdge extends DefaultEdge {
    /**
     * Starts at 1 for a fresh edge and never drops below 1 while the edge is in the graph.
     */
    public int cardinality = 1;

    public MultiEdge(Object source, Object target) {
      super(source, target);
    }

    @Override
    public String toString() {
      return source + "->" + target + (cardinality > 1 ? "*" + cardinality : "");
    }
  }

  public MultiDirectedGraph() {
    // Every new edge starts as a single MultiEdge; addEdge raises its count for later parallel
    // ones.
    super(MultiEdge::new);
  }

  /**
   * Adds one more edge from source to target; an existing edge gets its cardinality raised.
   */
  @Override
  public MultiEdge addEdge(V vertex, V targetVertex) {
    // Looking up the existing edge first keeps at most one stored edge per ordered pair, which
    // isSimple and the degree sums rely on.
    MultiEdge edge = getEdge(vertex, targetVertex);
    if (edge != null) {
      edge.cardinality++;
      return edge;
    }
    return super.addEdge(vertex, targetVertex);
  }

  /**
   * Removes one of the parallel edges from source to target.
   */
  @Override
  public boolean removeEdge(V vertex, V targetVertex) {
    MultiEdge edge = getEdge(vertex, targetVertex);
    if (edge == null) {
      return false;
    }
    if (edge.cardinality > 1) {
      edge.cardinality--;
      return true;
    }
    // Only removing the last of the parallel edges takes the stored edge out of the graph.
    return super.removeEdge(vertex, targetVertex);
  }

  /**
   * The degrees of a vertex that is not (or no longer) in the graph are 0.
   */
  public int getInDegree(V vertex) {
    return vertexSet().contains(vertex) ? degree(getInwardEdges(vertex)) : 0;
  }

  public int getOutDegree(V vertex) {
    return vertexSet().contains(vertex) ? degree(getOutwardEdges(vertex)) : 0;
  }

  /**
   * True when no two edges share both their source and their target.
   */
  public boolean isSimple() {
    return edgeSet().stream().allMatch(e -> e.cardinality == 1);
  }

  /**
   * Sums cardinalities: edges a->b twice plus a->c once give a an out-degree of 3.
   */
  private static int degree(List<MultiEdge> edges) {
    int degree = 0;
    for (MultiEdge edge : edges) {
      degree += edge.cardinality;
    }
    return degree;
  }
}
