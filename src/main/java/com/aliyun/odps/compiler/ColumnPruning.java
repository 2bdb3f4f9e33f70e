/*
 * Prunes unused columns from an operator plan in two passes that share op2Used. The mark pass
 * starts at every sink, DDL op, dependency task and extra op. It flags all of a root's output
 * columns, then walks toward the inputs, turning each operator's needed outputs and the columns
 * its own expressions reference into flags on its operands' columns. The sweep pass walks the same
 * roots, plus any sinks found inside IN subqueries, and rewrites each marked operator's column
 * list, select expressions and aggregates to keep only flagged entries. optimize must run mark
 * before sweep; it changes the task in place and returns it.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ColumnPruning {

  /**
   * Per operator, one flag per output column, indexed like op.columns(). During marking, flags
   * only go from false to true; sweep removes an operator's entry once that operator has been
   * rewritten.
   */
  Map<DataOp, boolean[]> op2Used = new LinkedHashMap<DataOp, boolean[]>();
  /**
   * Sinks of IN subqueries found while collecting expression column refs; sweep scans them as
   * extra roots.
   */
  Set<TableSinkOp> inSubquerySinks = new LinkedHashSet<TableSinkOp>();

  /**
   * unusedOps may be null. Dependency tasks are pruned through the same op2Used map.
   */
  static OdpsDataTask optimize(OdpsDataTask task, Collection<? extends DataOp> unusedOps) {
    ColumnPruning pruning = new ColumnPruning();
    pruning.mark(task, unusedOps);
    pruning.sweep(task, unusedOps);
    return task;
  }

  /**
   * Mark.mark first flags every output of a root, so a sink or DDL op keeps all its columns.
   * Dependencies recurse with a fresh Mark but the shared op2Used, so an operator reached from
   * several tasks collects flags from all of them.
   */
  private void mark(OdpsDataTask task, Collection<? extends DataOp> unusedOps) {
    Mark mark = new Mark();
    for (DataOp root : task.sinks) {
      mark.mark(root);
    }
    for (DataOp ddlOp : task.ddls) {
      mark.mark(ddlOp);
    }
    if (task.dependencies != null) {
      for (OdpsDataTask dependency : task.dependencies) {
        mark(dependency, null);
      }
    }
    if (unusedOps != null) {
      for (DataOp node : unusedOps) {
        mark.mark(node);
      }
    }
  }

  /**
   * Visits the same roots as mark, plus the IN-subquery sinks. Operators already swept are
   * skipped, because Sweep.scan drops their op2Used entry.
   */
  private void sweep(OdpsDataTask task, Collection<? extends DataOp> unusedOps) {
    Sweep sweep = new Sweep();
    for (DataOp root : task.sinks) {
      sweep.scan(root, null);
    }
    for (DataOp ddlOp : task.ddls) {
      sweep.scan(ddlOp, null);
    }
    for (DataOp inSubQuerySink : inSubquerySinks) {
      sweep.scan(inSubQuerySink, null);
    }
    if (task.dependencies != null) {
      for (OdpsDataTask dependency : task.dependencies) {
        sweep(dependency, null);
      }
    }
    if (unusedOps != null) {
      for (DataOp op : unusedOps) {
        sweep.scan(op, null);
      }
    }
  }

  class Mark extends DataOpScanner<Void, Void> {

    /**
     * Only used for roots: every output column of the root counts as needed before its operands
     * are reached.
     */
    public void mark(DataOp op) {
      useAll(op);
      scan(op, null);
    }

    @Override
    public Void visit(TableSinkOp op, Void p) {
      useAll(op);
      updateUse(op).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(JoinOp op, Void p) {
      // For a user-defined join, a parameter column is matched to a side by comparing its
      // qualifier with that side's alias. Sort-by columns are flagged by their resolved index.
      // These flags go straight onto lhs or rhs, whether or not the join output needs them.
      if (op.joinType.equals(JoinType.USER_DEFINED)) {
        UserDefinedJoin udj = op.getUserDefinedJoin();
        if (udj.getParams() != null) {
          SyntaxTreeNodeList<Expression> params = udj.getParams();
          if (params != null) {
            for (Expression e : params) {
              if (!(e instanceof ColumnVariableFactor)) {
                continue;
              }

              ColumnVariableFactor c = (ColumnVariableFactor) e;
              if (op.lhs instanceof TableAliasOp
                  && c.getTableName().name().equals(((TableAliasOp) op.lhs).alias)) {
                ColumnInfo colRef = op.lhs.resolveColumn(c.getTableName().name(), c.getName().name());
                setUsed(op.lhs, colRef.index);
              }
              if (op.rhs instanceof TableAliasOp
                  && c.getTableName().name().equals(((TableAliasOp) op.rhs).alias)) {
                ColumnInfo colRef = op.rhs.resolveColumn(c.getTableName().name(), c.getName().name());
                setUsed(op.rhs, colRef.index);
              }
            }
          }
        }
        // Sort-by columns are only considered when the user-defined join has a non-empty column
        // list.
        if (udj.getColumnList() != null && !udj.getColumnList().isEmpty()) {
          if (udj.getLeftSortByList() != null && !udj.getLeftSortByList().isEmpty()) {
            Iterator<OrderByExpression> orderIt = udj.getLeftSortByList().iterator();
            while (orderIt.hasNext()) {
              OrderByExpression exp = orderIt.next();
              assert exp.getExpression() instanceof ColumnVariableFactor;
              ColumnInfo colRef = TreeExt.colRef((ColumnVariableFactor) exp.getExpression());
              setUsed(op.lhs, colRef.index);
            }
          }
          if (udj.getRightSortByList() != null && !udj.getRightSortByList().isEmpty()) {
            Iterator<OrderByExpression> orderIt = udj.getRightSortByList().iterator();
            while (orderIt.hasNext()) {
              OrderByExpression exp = orderIt.next();
              assert exp.getExpression() instanceof ColumnVariableFactor;
              ColumnInfo colRef = TreeExt.colRef((ColumnVariableFactor) exp.getExpression());
              setUsed(op.rhs, colRef.index);
            }
          }
        }
      }

      // Besides the condition's columns, every needed join output is passed down, and done() flags
      // it on whichever operand has a matching column.
      updateUse(op, op.getCondition()).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(UnionAllOp op, Void p) {
      // Union inputs line up by position, so needed output i flags column i on both sides; for
      // example, flags [true,false] mark column 0 of lhs and rhs and leave column 1 alone.
      boolean[] usesFromChildren = getUsed(op);
      for (int i = 0; i < usesFromChildren.length; i++) {
        if (usesFromChildren[i]) {
          setUsed(op.lhs, i);
          setUsed(op.rhs, i);
        }
      }
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(ApplyOp op, Void p) {
      updateUse(op, op.function).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(WindowOp op, Void p) {
      updateUse(op, op.windows).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(AggOp op, Void p) {
      // Group keys are always collected and propagate() is not called, so only the arguments of
      // needed aggregates are added. Flag index i is used as an aggregate index, so the first
      // aggs.size() output columns must line up with the aggregates.
      UseUpdater updater = updateUse(op, op.groupKeys);
      boolean[] usesFromChildren = getUsed(op);
      if (usesFromChildren != null && op.aggs != null) {
        for (int i = 0; i < op.aggs.size(); i++) {
          if (usesFromChildren[i]) {
            updater.update(op.aggs.get(i));
          }
        }
      }
      updater.done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(SelectOp op, Void p) {
      // A select's outputs are computed, so rather than propagating outputs, only the expressions
      // behind needed outputs contribute column refs. With three expressions and flags
      // [true,false,true], refs from expressions 0 and 2 reach the input.
      boolean[] usesFromChildren = getUsed(op);
      UseUpdater updater = new UseUpdater(op);
      for (int i = 0; i < usesFromChildren.length; i++) {
        if (usesFromChildren[i]) {
          updater.update(op.exps.get(i));
        }
      }
      updater.done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(FilterOp op, Void p) {
      updateUse(op, op.getCondition()).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(IfOp op, Void p) {
      // Each branch for which branch() returns true needs all its own columns plus the needed
      // outputs.
      if (op.branch(true)) {
        updateUse(op).update(op.trueBranch.columns()).propagate().done();
      }
      if (op.branch(false)) {
        updateUse(op).update(op.falseBranch.columns()).propagate().done();
      }
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(SortOp op, Void p) {
      updateUse(op, op.orderByList).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(DistributeOp op, Void p) {
      updateUse(op, op.distributeByList).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(LimitOp op, Void p) {
      updateUse(op).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(ZorderOp op, Void p) {
      updateUse(op, op.zorderByList).propagate().done();
      super.visit(op, p);
      return null;
    }

    @Override
    public Void visit(TableAliasOp op, Void p) {
      updateUse(op).propagate().done();
      super.visit(op, p);
      return null;
    }

    /**
     * Fallback for other operator kinds: needed outputs pass straight down to the operands.
     */
    @Override
    public Void visit(DataOp op, Void p) {
      updateUse(op).propagate().done();
      super.visit(op, p);
      return null;
    }

    UseUpdater updateUse(DataOp o) {
      return new UseUpdater(o);
    }

    UseUpdater updateUse(DataOp o, SyntaxTreeNode t) {
      return new UseUpdater(o).update(t);
    }

    UseUpdater updateUse(DataOp o, SyntaxTreeNodeList<? extends SyntaxTreeNode> nodes) {
      return new UseUpdater(o).update(nodes);
    }

    /**
     * Gathers the ColumnKeys that one operator needs from its inputs. done() must come last,
     * because it is the step that writes the set into the operands' flags.
     */
    class UseUpdater {
      DataOp op;
      Set<ColumnKey> uses;

      UseUpdater(DataOp op) {
        this.op = op;
        this.uses = new HashSet<ColumnKey>();
      }

      UseUpdater update(SyntaxTreeNode t) {
        if (t != null) {
          collectColRefs(t, uses);
        }
        return this;
      }

      UseUpdater update(SyntaxTreeNodeList<? extends SyntaxTreeNode> nodes) {
        if (nodes != null) {
          for (SyntaxTreeNode n : nodes) {
            collectColRefs(n, uses);
          }
        }
        return this;
      }

      UseUpdater update(List<ColumnInfo> nodes) {
        if (nodes != null) {
          uses.addAll(nodes);
        }
        return this;
      }

      /**
       * Adds the operator's own needed outputs, read from its flags, so columns that pass through
       * stay needed on the input.
       */
      UseUpdater propagate() {
        boolean[] usesFromChildren = getUsed(op);
        for (int i = 0; i < usesFromChildren.length; i++) {
          if (usesFromChildren[i]) {
            uses.add(op.columns().get(i));
          }
        }
        return this;
      }

      /**
       * Each operand is flagged only for columns it actually outputs; a key that no operand has is
       * dropped without error.
       */
      void done() {
        for (DataOp operand : op.operands()) {
          addUsed(operand, uses);
        }
      }
    }

    /**
     * Lazily creates an all-false array sized to the current column count (length 0 when columns()
     * is null) and stores it, so later calls share it.
     */
    boolean[] getUsed(DataOp op) {
      boolean[] used = op2Used.get(op);
      if (used == null) {
        used = new boolean[op.columns() == null ? 0 : op.columns().size()];
        op2Used.put(op, used);
      }
      return used;
    }

    /**
     * Matches each column of op against the set by ColumnKey equality and only turns flags on, so
     * calls from several consumers combine as a union.
     */
    void addUsed(DataOp op, Set<ColumnKey> used) {
      boolean[] uses = getUsed(op);
      for (int i = 0; i < uses.length; i++) {
        if (!uses[i]) {
          ColumnInfo c = op.columns().get(i);
          if (used.contains(c)) {
            uses[i] = true;
          }
        }
      }
    }

    void useAll(DataOp op) {
      boolean[] uses = getUsed(op);
      for (int i = 0; i < uses.length; i++) {
        uses[i] = true;
      }
    }

    void setUsed(DataOp op, int index) {
      boolean[] uses = getUsed(op);
      uses[index] = true;
    }

    void collectColRefs(Iterable<? extends SyntaxTreeNode> nodes,
                               final Set<ColumnKey> colRefs) {
      for (SyntaxTreeNode n : nodes) {
        collectColRefs(n, colRefs);
      }
    }

    /**
     * Walks one expression tree and adds each column variable's resolved column.
     */
    void collectColRefs(SyntaxTreeNode t, final Set<ColumnKey> colRefs) {
      new TreeScanner<Void, Void>() {
        @Override
        public Void visit(ColumnVariableFactor t, Void v) {
          ColumnInfo c = TreeExt.colRef(t);
          colRefs.add(c);
          return null;
        }

        @Override
        public Void visit(InSubQuery t, Void v) {
          scan(t.getValue(), v);
          TableSinkOp sink = (TableSinkOp) TreeExt.lotOp(t.getSubQuery());
          assert sink != null;
          Mark.this.visit(sink, null);
          inSubquerySinks.add(sink);
          return null;
        }

      }.scan(t, null);
    }
  }

  class Sweep extends DataOpScanner<Void, Void> {

    /**
     * Keeps the flagged columns in their original order; if the operator has no op2Used entry, the
     * result is empty.
     */
    List<ColumnInfo> sweepOutput(DataOp op) {
      List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
      boolean[] uses = op2Used.get(op);
      if (uses != null) {
        for (int i = 0; i < uses.length; i++) {
          if (uses[i]) {
            columns.add(op.columns().get(i));
          }
        }
      }
      return columns;
    }

    @Override
    public Void visit(TableScanOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(JoinOp op, Void p) {
      super.visit(op, p);
      // A user-defined join keeps its full column list.
      if (!op.joinType.equals(JoinType.USER_DEFINED)) {
        op.columns = sweepOutput(op);
      }
      return null;
    }

    @Override
    public Void visit(UnionAllOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(ApplyOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(WindowOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(AggOp op, Void p) {
      // Operands are swept first, so inputs are narrowed before this operator. aggs and aggCols
      // are filtered with the same positional flags that marking used.
      super.visit(op, p);
      SyntaxTreeNodeList<FunctionCall> usedAggs = new SyntaxTreeNodeList<FunctionCall>();
      List<ColumnInfo> usedAggCols = new ArrayList<ColumnInfo>();
      boolean[] usesFromChildren = op2Used.get(op);
      if (op.aggs != null) {
        for (int i = 0; i < op.aggs.size(); i++) {
          if (usesFromChildren[i]) {
            usedAggs.add(op.aggs.get(i));
            usedAggCols.add(op.aggCols.get(i));
          }
        }
      }
      op.aggs = usedAggs;
      op.aggCols = usedAggCols;
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(SortOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(FilterOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(DistributeOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(LimitOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(ZorderOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(SelectOp op, Void p) {
      // Keeps only the expressions whose output is flagged, so exps stays aligned with the pruned
      // columns.
      super.visit(op, p);
      boolean[] usesFromChildren = op2Used.get(op);
      SyntaxTreeNodeList<ExpressionColumnSpec> usedCols = new SyntaxTreeNodeList<ExpressionColumnSpec>();
      for (int i = 0; i < usesFromChildren.length; i++) {
        if (usesFromChildren[i]) {
          usedCols.add(op.exps.get(i));
        }
      }
      op.exps = usedCols;
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void visit(TableAliasOp op, Void p) {
      super.visit(op, p);
      op.columns = sweepOutput(op);
      return null;
    }

    @Override
    public Void scan(DataOp op, Void p) {
      if (op == null || !op2Used.containsKey(op)) {
        // skip ops that were not marked
        return null;
      }
      super.scan(op, p);
      op2Used.remove(op);
      return null;
    }
  }
}
