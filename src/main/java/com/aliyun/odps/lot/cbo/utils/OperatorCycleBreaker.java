/*
 * Chooses operators to buffer in a multi-edge operator graph so that, after pruning, no join
 * vertex keeps an in-degree above one. It alternates two steps. First it prunes the graph, peeling
 * off sources and sinks that hang on a single plain edge. Then, while some join still has two or
 * more inward edges, it buffers the first source vertex it finds and deletes that vertex with all
 * its outgoing edges. Vertices and edges are removed from the graph passed in, so callers see it
 * shrunk afterwards.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import com.aliyun.odps.lot.cbo.calcite.MultiDirectedGraph;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Break Operator Cycle by choosing source operators to buffer.
 *
 */
public class OperatorCycleBreaker<T> {

    private static final Log LOG = LogFactory.getLog(OperatorCycleBreaker.class);

    private MultiDirectedGraph<T> graph;
    private Set<T> bufferedOps;
    private Set<T> joins;

    private OperatorCycleBreaker(MultiDirectedGraph<T> graph, Set bufferedOps, Set joins) {
        this.graph = graph;
        this.bufferedOps = bufferedOps;
        this.joins = joins;
    }

    /**
     * find the operators which need to be buffered so that no join keeps more than one pending input.
     *
     * @return the buffered operators
     */
    public static <T> Set<T> go(MultiDirectedGraph<T> graph, Set<T> joiners) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(graph.toString());
        }
        // A LinkedHashSet keeps the result in the order the sources were picked.
        return new OperatorCycleBreaker<>(graph, Sets.newLinkedHashSet(), joiners).go();
    }

    private Set<T> go() {
        // step1: prune graph first
        // step2: check whether all join's pending number is less than 2.
        // step3: find a pending source, buffer it and remove it from the graph
        // step4: goto step 1, prune again.
        if (graph.isSimple()) {
            int numNodes = graph.vertexSet().size();
            int numEdges = graph.edgeSet().size();
            // Fast path: a simple graph with at most n−1 edges, e.g. 5 vertices and 4 edges,
            // returns an empty set without pruning or touching the graph.
            if (numEdges <= numNodes - 1) { // fast check
                return bufferedOps;
            }
        }

        while (!graph.vertexSet().isEmpty()) {
            pruneGraph();
            // Pruning removes only vertices with a single plain edge, so a join whose in-degree is
            // still above one has two or more inputs pending; once no join does, the loop stops.
            if (joins.stream().anyMatch(j -> graph.getInDegree(j) > 1)) {
                T candidate = null;
                // Takes the first vertex with no inward edges in vertex-set order; the assert
                // records that such a source fans out, since a source with one edge of cardinality
                // one is pruned above.
                for (T op : graph.vertexSet()) {
                    if (!graph.getInwardEdges(op).isEmpty()) {
                        continue; // not a source
                    }
                    assert graph.getOutDegree(op) > 1;
                    bufferedOps.add(op); // add buffer
                    candidate = op;
                    break;
                }
                if (candidate != null) {
                    // Iterates a snapshot of the outgoing edges so the removals below cannot
                    // disturb the list being walked.
                    Iterator iterator = ImmutableList.copyOf(graph.getOutwardEdges(candidate)).iterator();

                    while (iterator.hasNext()) {
                        MultiDirectedGraph.MultiEdge edge = (MultiDirectedGraph.MultiEdge) iterator.next();
                        T to = (T) edge.target;

                        // One removeEdge call per unit of cardinality so every parallel copy goes;
                        // the next round then prunes whatever became dangling.
                        for (int i = 0; i < edge.cardinality; i++) {
                            graph.removeEdge(candidate, to);
                        }
                    }

                    graph.removeAllVertices(ImmutableList.of(candidate));
                }
            } else {
                break;
            }
        }

        return bufferedOps;
    }

    /**
     * Worklist pass seeded with vertices whose in- and out-degree are both below two: it removes a
     * source whose only out-edge has cardinality one, a sink whose only in-edge has cardinality
     * one, or an isolated vertex, and queues the neighbour whose degree dropped. For A→B→C the
     * queue [A,B,C] removes A and queues B, removes B and queues C, removes C, then skips the
     * stale B and C.
     */
    private boolean prunePendingNodes(MultiDirectedGraph<T> graph) {
        Queue<T> candidateNodes = new LinkedList<>();

        graph.vertexSet().stream().filter(v -> graph.getInDegree(v) < 2 && graph.getOutDegree(v) < 2)
                .forEach(v -> candidateNodes.add(v));

        boolean graphChanged = false;

        while (!candidateNodes.isEmpty()) {
            T op = candidateNodes.poll();

            // A vertex can be queued more than once and may already be gone.
            if (!graph.vertexSet().contains(op)) {
                continue;
            }

            // The edge lists are read before any removal; the three cases below exclude one
            // another, so at most one fires per vertex.
            List<MultiDirectedGraph.MultiEdge> inEdges = graph.getInwardEdges(op);
            List<MultiDirectedGraph.MultiEdge> outEdges = graph.getOutwardEdges(op);

            // An edge with cardinality above one stands for parallel inputs and keeps the vertex.
            if (inEdges.isEmpty() && outEdges.size() == 1 && outEdges.get(0).cardinality == 1) {
                MultiDirectedGraph.MultiEdge outEdge = outEdges.get(0);
                graph.removeEdge((T) outEdge.source, (T) outEdge.target);
                graph.removeAllVertices(ImmutableList.of(op));
                candidateNodes.add((T) outEdge.target);
                graphChanged = true;
            }

            if (inEdges.size() == 1 && inEdges.get(0).cardinality == 1 && outEdges.isEmpty()) {
                MultiDirectedGraph.MultiEdge inEdge = inEdges.get(0);
                graph.removeEdge((T) inEdge.source, (T) inEdge.target);
                graph.removeAllVertices(ImmutableList.of(op));
                candidateNodes.add((T) inEdge.source);
                graphChanged = true;
            }

            if (inEdges.isEmpty() && outEdges.isEmpty()) {
                graph.removeAllVertices(ImmutableList.of(op));
                graphChanged = true;
            }
        }

        return graphChanged;
    }

    /**
     * prune pending nodes repeatedly until the graph no longer changes.
     */
    private boolean pruneGraph() {
        boolean ret = false;

        if (LOG.isDebugEnabled()) {
            LOG.debug("before prune: " + graph.toString());
        }

        boolean graphChanged;
        // Repeats passes until one removes nothing; ret reports whether any pass changed the
        // graph.
        do {
            graphChanged = false;
            graphChanged |= prunePendingNodes(graph);
            ret |= graphChanged;
        } while (graphChanged);

        if (LOG.isDebugEnabled()) {
            LOG.debug("after prune: " + graph.toString());
        }

        return ret;
    }

}
