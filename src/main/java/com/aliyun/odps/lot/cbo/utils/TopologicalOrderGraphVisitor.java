package com.aliyun.odps.lot.cbo.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class TopologicalOrderGraphVisitor<T> {

    /**
     * Holds the number of parents a child is still waiting for. An entry exists only between the
     * first and last parent visit of a child, and the state is kept across walk calls on the same
     * instance.
     */
    private Map<T, Integer> blockers = new HashMap<>();

    /**
     * @param vertex the vertex
     * @return the children of the vertex
     */
    abstract protected Collection<T> getOutgoingVertices(T vertex);

    /**
     * @param vertex the vertex
     * @return the parents of the vertex
     */
    abstract protected Collection<T> getIncomingVertices(T vertex);

    /**
     * walk through nodes.
     *
     * @param nodes       entry nodes
     * @param dispatchers dispatchers applied to every visited node
     */
    public void walk(Collection<T> nodes, Dispatcher<T>... dispatchers) {
        if (nodes == null) {
            return;
        }

        // Entry nodes are walked one after another and share the blocker counts. A node that is
        // reachable both as an entry and as a child may be dispatched twice.
        for (T n : nodes) {
            walk(n, dispatchers);
        }
    }

    /**
     * walk through graph with dispatchers; a child is visited once all its parents were visited.
     *
     * @param n           op
     * @param dispatchers dispatchers applied to every visited node
     */
    void walk(T n, Dispatcher<T>... dispatchers) {
        for (Dispatcher<T> d : dispatchers) {
            d.dispatch(n);
        }

        Collection<T> children = getOutgoingVertices(n);
        for (T child : children) {
            int parentCount = getIncomingVertices(child).size();
            // A child with a single parent is visited straight away. A child with several parents
            // is visited only when its last parent is dispatched.
            if (parentCount > 1) {
                // On the first parent visit the count starts at the full parent count. For
                // example, a child with 3 parents is visited on the third visit.
                int unDispatchedParentCount = blockers.getOrDefault(child, parentCount);

                if (--unDispatchedParentCount != 0) {
                    blockers.put(child, unDispatchedParentCount);
                    continue;
                } else {
                    // The entry is cleared so that a later walk starts counting again from the
                    // full parent count.
                    blockers.remove(child);
                }
            }

            // Recursion follows each path in depth, so a very long chain can overflow the stack.
            walk(child, dispatchers);
        }
    }

    /**
     * Dispatcher interface
     */
    public interface Dispatcher<T> {

        /**
         * walk current node.
         *
         * @param node the visited node
         */
        void dispatch(T node);
    }
}
