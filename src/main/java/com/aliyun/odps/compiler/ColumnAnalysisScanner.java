/*
 * Scans a tree of DataOp nodes and records, for each op, a set of its output columns that satisfy
 * some property. Every visit calls super.visit first so that the operands' sets are filled before
 * the current op reads them. Most ops inherit: an output column is marked when it appears among
 * the marked columns of any operand. UNION ALL instead combines the marks of each column position
 * across its operands with the subclass's union rule. Subclasses supply that rule and the test for
 * syntax nodes.
 */
package com.aliyun.odps.compiler;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class ColumnAnalysisScanner extends TreeScanner<Void, Void> {

    /**
     * Per-op marked columns, created lazily by output; insertion order follows the order in which
     * ops are visited.
     */
    Map<DataOp, Set<ColumnKey>> op2Cols = new LinkedHashMap<>();

    @Override
    public Void visit(TableSinkOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(JoinOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(UnionAllOp t, Void p) {
        super.visit(t, p);

        // Requires at least one operand, and every operand must have at least as many columns as
        // the union itself, since they are indexed by position.
        int numOfCols = t.columns().size();
        int numOfOps = t.operands().size();

        {
            DataOp firstOp = t.operands.get(0);
            List<ColumnInfo> columnsFirstOp = firstOp.columns();
            boolean[] hit = new boolean[numOfCols];
            for (int i = 0; i < numOfCols; i++) {
                // The ColumnInfo argument resolves to the ColumnKey overload of test, which checks
                // the operand's recorded set.
                hit[i] = test(columnsFirstOp.get(i), firstOp);
            }
            for (int i = 0; i < numOfCols; i++) {
                for (int j = 1; j < numOfOps; j++) {
                    DataOp op = t.operands().get(j);
                    // Folds every further operand into the flag. With an OR-like union, a position
                    // marked in either of two operands ends up marked on the union; with an
                    // AND-like union, both must be marked.
                    hit[i] = union(hit[i], test(op.columns().get(i), op));
                }
            }
            for(int i=0; i<hit.length; i++) {
                if(hit[i]) {
                    // Marks are placed on the union's own column objects, not on the operands'
                    // columns.
                    add(t, t.columns().get(i));
                }
            }
        }
        return null;
    }

    @Override
    public Void visit(ApplyOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(AggOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(FilterOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(DistributeOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(SortOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(LimitOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(ZorderOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    @Override
    public Void visit(TableAliasOp t, Void p) {
        super.visit(t, p);
        inherit(t);
        return null;
    }

    /**
     * Merges the marked sets of all direct operands into one new set, so callers can read it
     * without touching stored state.
     */
    Set<ColumnKey> input(DataOp op) {
        Set<ColumnKey> cols = new HashSet<ColumnKey>();
        for (DataOp operand : op.operands()) {
            cols.addAll(output(operand));
        }
        return cols;
    }

    /**
     * A column is kept only when it matches a marked input column under ColumnKey equality;
     * columns that the op computes itself stay unmarked here.
     */
    void inherit(DataOp op) {
        Set<ColumnKey> input = input(op);
        for(ColumnInfo c : op.columns()) {
            if(input.contains(c)) {
                add(op, c);
            }
        }
    }

    /**
     * Empties the set but keeps the map entry, so later adds go to the same set.
     */
    void clear(DataOp op) {
        output(op).clear();
    }

    void add(DataOp t, ColumnKey c) {
        output(t).add(c);
    }

    /**
     * Creates and registers an empty set on first access, so reading an unvisited op still yields
     * a non-null set.
     */
    Set<ColumnKey> output(DataOp t) {
        Set<ColumnKey> cols = op2Cols.get(t);
        if(cols == null) {
            cols = new LinkedHashSet<ColumnKey>();
            op2Cols.put(t, cols);
        }
        return cols;
    }

    abstract boolean union(boolean first, boolean second);

    boolean test(ColumnKey c, DataOp currentOp) {
        return output(currentOp).contains(c);
    }

    abstract boolean test(SyntaxTreeNode column, DataOp op);
}
