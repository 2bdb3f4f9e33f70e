package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the sub-queries of an expression into data ops while DataTaskGen builds a query: the
 * sub-query becomes the right side of a join with the op the expression is evaluated on (the top
 * of the operand stack), and the predicate or value is replaced by what the join provides.
 *
 * <ul>
 * <li>[NOT] IN / [NOT] EXISTS that are conjuncts of a WHERE or HAVING become LEFT SEMI (LEFT ANTI)
 * joins and the predicate becomes TRUE.</li>
 * <li>Elsewhere (under OR, NOT, in a select list) the sub-query is reduced to its distinct join
 * keys plus a marker column and LEFT OUTER joined; the predicate tests the marker.</li>
 * <li>A scalar sub-query is LEFT OUTER joined and replaced by its column.</li>
 * </ul>
 *
 * A correlated sub-query is decorrelated first: the conjuncts of its WHERE that use columns of the
 * outer query move into the join condition, the inner columns they use are added to the
 * sub-query's select list (and to its GROUP BY when it aggregates).
 *
 * Sub-queries that prefer a data task (CorrelationContext.preferDataTask) and are uncorrelated run
 * as a task of their own; their result is refilled into the expression as constants.
 */
class SubQueries2DataOp {

  private final DataTaskGen gen;
  private final TreeBuilder treeBuilder;
  private final ConstantFolding constantFolding;
  private final boolean conservativeJoinConversion;
  private int seq = 0;

  SubQueries2DataOp(DataTaskGen gen, TreeBuilder treeBuilder, ConstantFolding constantFolding,
                    boolean conservativeJoinConversion) {
    this.gen = gen;
    this.treeBuilder = treeBuilder;
    this.constantFolding = constantFolding;
    this.conservativeJoinConversion = conservativeJoinConversion;
  }

  // ========================= joins =========================

  void convert(InSubQuery t, DataTaskGen.Context v) {
    // Scan the left operand first, so any sub-query inside it is joined into the op on the stack
    // before this conversion pops that op.
    gen.scan(t.getValue(), v);
    CorrelationContext correlation = correlation(t.getSubQuery());
    // A correlated sub-query needs values from each outer row, so it always takes the join path
    // even when a data task is preferred.
    if (correlation.preferDataTask && !correlation.hasCorelatedCols) {
      convertInToDataTask(t, v);
      return;
    }
    List<Expression> values = new ArrayList<>();
    // (a, b) IN (...) matches position by position: value i is compared with sub-query column i.
    if (t.getValue() instanceof TupleExpression) {
      values.addAll(((TupleExpression) t.getValue()).getValueList());
    } else {
      values.add(t.getValue());
    }
    joinSubQuery(t, t.getSubQuery(), values, t.isNot(), v);
  }

  void convert(ExistsExpression t, DataTaskGen.Context v) {
    CorrelationContext correlation = correlation(t.getSubQuery());
    if (correlation.preferDataTask && !correlation.hasCorelatedCols) {
      convertExistsToDataTask(t, v);
      return;
    }
    joinSubQuery(t, t.getSubQuery(), new ArrayList<>(), t.isNot(), v);
  }

  void convert(ScalarSubQuery t, DataTaskGen.Context v) {
    SubQuery sub = t.getSubQuery();
    CorrelationContext correlation = correlation(sub);
    if (correlation.preferDataTask && !correlation.hasCorelatedCols) {
      convertScalarSubQueryToDataTask(t, v);
      return;
    }
    // Each sub-query gets its own alias, e.g. __sq_0 then __sq_1, so several in one expression do
    // not clash.
    String alias = "__sq_" + seq++;
    // Decorrelate before scanning, because it rewrites the WHERE and select list the scan builds
    // the op from.
    List<Expression> joinConditions = decorrelate(sub, alias, new ArrayList<>());
    // Pop the outer op first; the scan below pushes the sub-query's op onto the same stack.
    DataOp lhs = v.pop();
    gen.scan(sub, v);
    DataOp subOp = v.pop();
    String column = subOp.columns().get(0).name;
    Type type = TreeExt.type(t);
    DataOp rhs = new TableAliasOp(sub.pt, subOp, alias);
    // Uncorrelated, the join condition is TRUE: a LEFT OUTER join keeps every outer row and gives
    // NULL when the sub-query has no row.
    Expression condition = joinConditions.isEmpty() ? treeBuilder.literal(t.pt, true)
        : treeBuilder.and(joinConditions);
    v.push(new JoinOp(t.pt, lhs, false, rhs, joinConditions.isEmpty(), JoinType.LEFT_OUTER,
        condition, null, null));
    ColumnVariableFactor ref = treeBuilder.colRef(t.pt, treeBuilder.identifier(alias),
        treeBuilder.identifier(column), type);
    t.replaceBy(ref);
  }

  /**
   * Joins the sub-query of an IN (values given) or EXISTS (no values) predicate with the op on the
   * top of the stack and replaces the predicate.
   */
  private void joinSubQuery(Expression predicate, SubQuery sub, List<Expression> values, boolean not,
                            DataTaskGen.Context v) {
    String alias = "__sq_" + seq++;
    // Decided before any replaceBy, while the predicate still hangs under its original parents.
    boolean conjunct = isConjunct(predicate);
    List<String> keyColumns = new ArrayList<>();
    List<Expression> joinConditions = decorrelate(sub, alias, keyColumns);
    int numOfKeys = keyColumns.size();
    DataOp lhs = v.pop();
    gen.scan(sub, v);
    DataOp subOp = v.pop();
    List<ColumnInfo> subColumns = subOp.columns();
    List<Expression> conditions = new ArrayList<>();
    Expression marker = null;
    DataOp rhs;
    // For a semi or anti join, value i is compared directly with sub-query column i.
    if (conjunct) {
      rhs = new TableAliasOp(sub.pt, subOp, alias);
      for (int i = 0; i < values.size(); ++i) {
        ColumnInfo col = subColumns.get(i);
        conditions.add(treeBuilder.eq(TreeExt.clone(values.get(i)),
            treeBuilder.colRef(sub.pt, treeBuilder.identifier(alias), treeBuilder.identifier(col.name), col.type)));
      }
      conditions.addAll(joinConditions);
    } else {
      // distinct (values, keys, TRUE) of the sub-query, outer joined; the marker tells a match
      SyntaxTreeNodeList<ExpressionColumnSpec> projection = new SyntaxTreeNodeList<>();
      for (int i = 0; i < values.size(); ++i) {
        ColumnInfo col = subColumns.get(i);
        projection.add(treeBuilder.columnSpec(treeBuilder.colRef(sub.pt, null,
            treeBuilder.identifier(col.name), col.type), "__v" + i));
        conditions.add(treeBuilder.eq(TreeExt.clone(values.get(i)),
            treeBuilder.colRef(sub.pt, treeBuilder.identifier(alias), treeBuilder.identifier("__v" + i), col.type)));
      }
      for (int i = 0; i < numOfKeys; ++i) {
        // decorrelate appends the key columns after the original select items, so they are the
        // last ones; with 3 columns and 1 key, the key is column 2.
        ColumnInfo col = subColumns.get(subColumns.size() - numOfKeys + i);
        projection.add(treeBuilder.columnSpec(treeBuilder.colRef(sub.pt, null,
            treeBuilder.identifier(col.name), col.type), col.name));
      }
      // The marker is TRUE on every sub-query row; after the outer join it is NULL exactly when no
      // row matched.
      projection.add(treeBuilder.columnSpec(treeBuilder.literal(sub.pt, true), "__m"));
      rhs = new TableAliasOp(sub.pt, new SelectOp(sub.pt, subOp, true, projection), alias);
      conditions.addAll(joinConditions);
      marker = treeBuilder.colRef(predicate.pt, treeBuilder.identifier(alias),
          treeBuilder.identifier("__m"), PrimitiveTypes.BOOLEAN);
    }
    Expression condition = conditions.isEmpty() ? treeBuilder.literal(predicate.pt, true)
        : treeBuilder.and(conditions);
    // NOT turns a semi join into an anti join; the outer join covers both cases through the
    // marker.
    JoinType joinType = conjunct ? (not ? JoinType.LEFT_ANTI : JoinType.LEFT_SEMI) : JoinType.LEFT_OUTER;
    v.push(new JoinOp(predicate.pt, lhs, false, rhs, false, joinType, condition, null, null));
    if (conjunct) {
      // The semi or anti join has already kept or dropped each row, so the predicate itself is
      // TRUE.
      predicate.replaceBy(treeBuilder.literal(predicate.pt, true));
    } else {
      // Becomes a NULL test on the marker, with its sense set by not.
      predicate.replaceBy(treeBuilder.isNull(marker, !not));
    }
  }

  /**
   * Whether the predicate is one of the AND-ed conditions of a WHERE or HAVING, so that rows
   * without a match may simply be dropped.
   */
  private static boolean isConjunct(Expression predicate) {
    SyntaxTreeNode p = predicate.getParent();
    // Only AND ancestors are skipped. In WHERE a AND (b OR x IN (...)), the OR stops the walk, so
    // this returns false.
    while (p instanceof BinaryExpression
        && ((BinaryExpression) p).getOperator().type() == OperatorType.AND) {
      p = p.getParent();
    }
    return p instanceof Filter;
  }

  private static CorrelationContext correlation(SubQuery sub) {
    CorrelationContext correlation = TreeExt.correlation(sub);
    // A missing context counts as scalar, uncorrelated, and not preferring a data task. It is
    // stored, so later calls get the same object.
    if (correlation == null) {
      correlation = new CorrelationContext(CorrelationContext.Type.SCALAR, null, false, false);
      TreeExt.setCorrelation(sub, correlation);
    }
    return correlation;
  }

  /**
   * Moves the WHERE conjuncts of the sub-query that use outer columns out of it and returns them
   * rewritten against the joined sub-query (alias); the inner columns they use become output
   * columns of the sub-query (and group keys when it aggregates), their names added to keyColumns.
   */
  private List<Expression> decorrelate(SubQuery sub, String alias, List<String> keyColumns) {
    List<Expression> moved = new ArrayList<>();
    CorrelationContext correlation = correlation(sub);
    // Only the WHERE of a plain Select is split; other query forms return with no moved
    // conditions.
    if (!correlation.hasCorelatedCols || !(sub.getQuery() instanceof Select)) {
      return moved;
    }
    Select select = (Select) sub.getQuery();
    PreSelectClauses pre = select.getPreSelect();
    if (pre == null || pre.getWhere() == null) {
      return moved;
    }
    List<Expression> conjuncts = new ArrayList<>();
    splitConjuncts(pre.getWhere().getExpression(), conjuncts);
    List<Expression> kept = new ArrayList<>();
    // When the sub-query aggregates, the added inner columns must also become group keys, or they
    // could not be selected.
    boolean aggregating = pre.getGroupBy() != null || TypeChecker.isImplicitAggregation(select);
    Map<String, String> innerColumns = new HashMap<>();
    for (Expression conjunct : conjuncts) {
      if (!usesOuterColumns(conjunct)) {
        kept.add(conjunct);
        continue;
      }
      new TreeNoSubQueryScanner<Void, Void>() {
        @Override
        public Void visit(ColumnVariableFactor c, Void x) {
          // An outer column moves to the left side of the join, so it is no longer marked as
          // outer.
          if (TreeExt.isFromOuterTable(c)) {
            // it now names a column of the outer side of the join
            TreeExt.setFromOuterTable(c, false);
            return null;
          }
          // Keyed by lower-cased text, so t.a and t.A used in two conjuncts share one output
          // column, __corr_0.
          String key = c.toString().toLowerCase();
          String name = innerColumns.get(key);
          if (name == null) {
            name = "__corr_" + innerColumns.size();
            innerColumns.put(key, name);
            keyColumns.add(name);
            // c itself is replaced below, so the select list and the GROUP BY each get their own
            // clone.
            ColumnVariableFactor copy = TreeExt.clone(c);
            select.getSelect().getColumns().add(new ExpressionColumnSpec(c.pt, copy,
                new SyntaxTreeNodeList<>(treeBuilder.identifier(name))));
            if (aggregating) {
              addGroupKey(select, TreeExt.clone(c));
            }
          }
          c.replaceBy(treeBuilder.colRef(c.pt, treeBuilder.identifier(alias), treeBuilder.identifier(name),
              TreeExt.type(c)));
          return null;
        }
      }.scan(conjunct, null);
      moved.add(conjunct);
    }
    // When every conjunct moved out, the sub-query keeps no WHERE.
    if (kept.isEmpty()) {
      pre.setWhere(null);
    } else {
      List<Expression> detached = new ArrayList<>();
      for (Expression e : kept) {
        // The kept conjuncts still hang in the old WHERE tree; a TRUE literal takes each one's
        // place, so it is free to join the new AND.
        Expression placeholder = treeBuilder.literal(e.pt, true);
        e.replaceBy(placeholder);
        detached.add(e);
      }
      pre.setWhere(treeBuilder.filter(pre.getWhere().pt, treeBuilder.and(detached)));
    }
    // Detach the moved conjuncts from the old WHERE tree before they go into the join condition;
    // one without a parent is already free.
    for (Expression e : moved) {
      if (e.getParent() != null) {
        e.replaceBy(treeBuilder.literal(e.pt, true));
      }
    }
    return moved;
  }

  private static void splitConjuncts(Expression e, List<Expression> out) {
    // a AND (b AND c) gives [a, b, c], left to right.
    if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator().type() == OperatorType.AND) {
      splitConjuncts(((BinaryExpression) e).getLHS(), out);
      splitConjuncts(((BinaryExpression) e).getRHS(), out);
    } else {
      out.add(e);
    }
  }

  private static boolean usesOuterColumns(Expression e) {
    // An array, because the anonymous scanner can only capture an effectively final local.
    boolean[] found = {false};
    new TreeNoSubQueryScanner<Void, Void>() {
      @Override
      public Void visit(ColumnVariableFactor c, Void x) {
        found[0] |= TreeExt.isFromOuterTable(c);
        return null;
      }
    }.scan(e, null);
    return found[0];
  }

  private void addGroupKey(Select select, Expression key) {
    PreSelectClauses pre = select.getPreSelect();
    // An implicit aggregation has no GROUP BY yet, so one is created from the first key.
    if (pre.getGroupBy() == null) {
      pre.setGroupBy(new GroupByClause(key.pt, new SyntaxTreeNodeList<>(key)));
    } else {
      pre.getGroupBy().getKeys().add(key);
    }
  }

  // ========================= separate data tasks =========================

  /**
   * An uncorrelated scalar sub-query (e.g. the condition of an IF statement) runs as a task of its
   * own; its single value replaces the sub-query when the task has run.
   */
  void convertScalarSubQueryToDataTask(ScalarSubQuery t, DataTaskGen.Context ctx) {
    SubQuery sub = t.getSubQuery();
    Type type = TreeExt.type(t);
    PlaceholderExpression placeholder =
        treeBuilder.placeholder(t.pt, "__scalar_subquery_" + seq++, type);
    // The expression holds the placeholder from now on; the refiller later swaps in the task's
    // value.
    t.replaceBy(placeholder);
    gen.genSubQueryTask(sub, "__scalar_subquery", taskId -> {
      gen.scan(sub.getQuery(), ctx);
      TreeExt.setRefiller(placeholder, new TaskResultRefiller(taskId, TreeExt.tableType(sub)) {
        @Override
        void refill(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
          // Only the first column of the first row is used; with no rows, the value is a NULL of
          // the sub-query's type.
          Expression value = null;
          for (List<Expression> row : taskResult) {
            value = row.get(0);
            break;
          }
          target.replaceBy(value == null ? treeBuilder.nul(target.pt, type) : value);
        }
      });
      return ctx.pop();
    }, ctx);
  }

  private void convertInToDataTask(InSubQuery t, DataTaskGen.Context ctx) {
    SubQuery sub = t.getSubQuery();
    Expression value = t.getValue();
    PlaceholderExpression placeholder =
        treeBuilder.placeholder(t.pt, "__in_subquery_" + seq++, TreeExt.type(value));
    // Put a NULL in the value's old place, so the value is free to become the operand of the new
    // IN.
    value.replaceBy(new Null(value.pt));
    InExpression in = treeBuilder.inExpr(value, new SyntaxTreeNodeList<>(placeholder));
    Expression replacement = t.isNot() ? treeBuilder.not(in) : in;
    t.replaceBy(replacement);
    gen.genSubQueryTask(sub, "__in_subquery", taskId -> {
      gen.scan(sub.getQuery(), ctx);
      TreeExt.setRefiller(in, new TaskResultRefiller(taskId, TreeExt.tableType(sub)) {
        @Override
        void refill(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
          SyntaxTreeNodeList<Expression> list = new SyntaxTreeNodeList<>();
          for (List<Expression> row : taskResult) {
            // A multi-column row becomes a struct, to match a tuple value.
            list.add(row.size() == 1 ? row.get(0) : treeBuilder.struct(row));
          }
          if (list.isEmpty()) {
            // nothing to match: IN is false
            target.replaceBy(treeBuilder.literal(target.pt, false));
          } else {
            ((InExpression) target).setValueList(list);
          }
        }
      });
      return ctx.pop();
    }, ctx);
  }

  private void convertExistsToDataTask(ExistsExpression t, DataTaskGen.Context ctx) {
    SubQuery sub = t.getSubQuery();
    PlaceholderExpression placeholder =
        treeBuilder.placeholder(t.pt, "__exists_subquery_" + seq++, PrimitiveTypes.BOOLEAN);
    t.replaceBy(placeholder);
    boolean not = t.isNot();
    gen.genSubQueryTask(sub, "__exists_subquery", taskId -> {
      gen.scan(sub.getQuery(), ctx);
      TreeExt.setRefiller(placeholder, new TaskResultRefiller(taskId, TreeExt.tableType(sub)) {
        @Override
        void refill(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
          // EXISTS is true when any row came back, and NOT flips it; for example, rows with not
          // set give false.
          boolean any = taskResult.iterator().hasNext();
          target.replaceBy(treeBuilder.literal(target.pt, any != not));
        }
      });
      return ctx.pop();
    }, ctx);
  }

  /**
   * The query of a sub-query (the data of CREATE MODEL, a table argument of a machine learning
   * function) is written by a task of its own into a temporary table, which then takes the
   * query's place.
   */
  void convertQueryToTableSinkDataTask(SubQuery sub, CompilerContext compilerContext,
                                       DataTaskGen.Context ctx, DataTaskViewScope viewScope) {
    // Use the query's own table type when it has one, otherwise the sub-query's.
    TableType type = TreeExt.tableType(sub.getQuery()) != null ? TreeExt.tableType(sub.getQuery())
        : TreeExt.tableType(sub);
    String project = compilerContext.getDefaultProject();
    String instanceId = compilerContext.getCompileCommand().getProperty("odps.task.instance.name", "");
    // Arrays, so the callback can assign them. They are read after genSubQueryTask returns, so
    // this relies on the callback having run by then.
    String[] tableName = {null};
    TableTypeInfo[] info = {null};
    gen.genSubQueryTask(sub, "__query_sink", taskId -> {
      // The task id and instance name together give one table per task and instance.
      tableName[0] = taskId + "_" + instanceId;
      info[0] = new TableTypeInfo(type.replaceTableName(tableName[0]));
      // If the metadata cannot be generated, info keeps no table and the sink is built from the
      // type alone.
      try {
        info[0].table = MetaInfoGen.generate(project, tableName[0], null, info[0], new HashMap<>());
      } catch (RuntimeException e) {
        // the temporary table stays known by its type only
      }
      gen.scan(sub.getQuery(), ctx);
      DataOp query = ctx.pop();
      TableSinkOp sink = new TableSinkOp(sub.pt, new SelectOp(sub.pt, query), project, tableName[0],
          info[0], true, true, null, null);
      TreeExt.setTableTypeInfo(sink, info[0]);
      // The sink is also recorded in the view scope when one is given.
      if (viewScope != null) {
        viewScope.sinks.add(sink);
      }
      return new CreateTableAsOp(sub.pt, project, tableName[0], false, 1L, null, sink, false, false,
          null, null);
    }, ctx);
    TableNameRef ref = new TableNameRef(new QualifiedName(project, tableName[0]));
    TreeExt.setTableTypeInfo(ref, info[0]);
    TreeExt.setType(ref, info[0].type.replaceTableName(ref, tableName[0]));
    // The sub-query now reads the temporary table instead of running its query inline.
    sub.setQuery(ref);
    TreeExt.setType(sub, TreeExt.type(ref));
  }
}
