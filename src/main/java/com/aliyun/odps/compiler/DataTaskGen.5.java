package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.type.Type;
import com.google.common.collect.Lists;
import java.util.Iterator;
import java.util.List;

public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

  private final CompilerContext compilerContext;
  private final TreeBuilder treeBuilder;
  private final SetOp2DataOp setOperationsConverter;

  @Override
  public Void visit(Join t, Context v) {
    // Before the inputs are built, every correlated subquery in the join condition is marked to
    // prefer a data task.
    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(SubQuery t, Void v) {
        CorrelationContext correlation = TreeExt.correlation(t);
        if (correlation != null) {
          correlation.preferDataTask = true;
        }

        return null;
      }
    }.scan(t.getCondition(), null);
    super.visit(t, v);
    // Children push their DataOps left then right, so the right side is popped first; swapping
    // these pops would mirror the join inputs.
    DataOp rhs = v.pop();
    DataOp lhs = v.pop();
    boolean lhsSmall = TreeExt.smallTable(t.getLHS());
    boolean rhsSmall = TreeExt.smallTable(t.getRHS());

    JoinType joinType = t.getJoinType();
    // A nested join on the left counts as small when both of its own inputs are small and the join
    // type allows a small left side; the flag is also written back to the nested join.
    if (!lhsSmall && t.getLHS() instanceof Join && joinType.leftTableCanBeSmall()) {
      boolean lSmall = TreeExt.smallTable(((Join) t.getLHS()).getLHS());
      boolean rSmall = TreeExt.smallTable(((Join) t.getLHS()).getRHS());

      if (lSmall && rSmall) {
        TreeExt.setSmallTable(t.getLHS(), true);
        lhsSmall = true;
      }
    }
    if (!rhsSmall && t.getRHS() instanceof Join && joinType.rightTableCanBeSmall()) {
      boolean lSmall = TreeExt.smallTable(((Join) t.getRHS()).getLHS());
      boolean rSmall = TreeExt.smallTable(((Join) t.getRHS()).getRHS());

      if (lSmall && rSmall) {
        TreeExt.setSmallTable(t.getRHS(), true);
        rhsSmall = true;
      }
    }

    // The left side's dynamic filter id wins; the right side's id is consulted only when the left
    // has none.
    Long dfId = TreeExt.dynamicFilterId(t.getLHS());
    if (dfId == null) {
      dfId = TreeExt.dynamicFilterId(t.getRHS());
    }

    Long lhProducer = TreeExt.dynamicFilterProducer(t.getLHS());
    Long rhProducer = TreeExt.dynamicFilterProducer(t.getRHS());
    Long lhConsumer = TreeExt.dynamicFilterConsumer(t.getLHS());
    Long rhConsumer = TreeExt.dynamicFilterConsumer(t.getRHS());

    DynamicFilterInfo dynamicFilterInfo = null;
    // Sides are encoded as 0 for left and 1 for right. If both sides carry a producer, left is
    // chosen. Consumers must carry the same id as dfId; e.g. dfId 7 with left consumer 7 and right
    // consumer 9 yields consumers [0].
    if (dfId != null) {
      Integer producer = null;
      if (lhProducer != null) {
        producer = 0;
      } else if (rhProducer != null) {
        producer = 1;
      }

      List<Integer> consumers = Lists.newArrayList();
      if (lhConsumer != null && lhConsumer.longValue() == dfId.longValue()) {
        consumers.add(0);
      }
      if (rhConsumer != null && rhConsumer.longValue() == dfId.longValue()) {
        consumers.add(1);
      }
      // Info is attached only when there is a producer and at least one matching consumer;
      // otherwise the join gets no dynamic filter.
      if (producer != null && !consumers.isEmpty()) {
        dynamicFilterInfo = new DynamicFilterInfo(dfId, producer, consumers);
        TreeExt.setDynamicFilterParticipant(t, null, dfId);
      }
    }

    JoinOp joinOp = new JoinOp(
        t.pt, lhs, lhsSmall, rhs, rhsSmall, joinType,
        t.getCondition(),
        t.getUserDefinedJoin(),
        dynamicFilterInfo);
    if (TreeExt.hasUserMapjoinHint(t)) {
      TreeExt.setUserMapjoinHint(joinOp);
    }
    setSkewJoinInfo(t, joinOp);

    v.push(joinOp);

    // Condition and user-defined-join subtrees are scanned only after the JoinOp is pushed, so any
    // op they produce sits above the JoinOp on the stack.
    scan(t.getCondition(), v);
    scan(t.getUserDefinedJoin(), v);

    // select for using cols
    if (t.getUsingCols() != null) {
      TableType lType = TreeExt.tableType(t.getLHS());
      TableType rType = TreeExt.tableType(t.getRHS());

      SyntaxTreeNodeList<ExpressionColumnSpec> cols = new SyntaxTreeNodeList<>();
      for (Identifier usingCol : t.getUsingCols()) {
        // A right outer join takes the key from the right input. A full outer join takes the left
        // key, or the right key when the left is null. Any other join takes the left key.
        if (t.getJoinType() == JoinType.RIGHT_OUTER) {
          ColumnType lookup = rType.lookup(usingCol);
          cols.add(treeBuilder.columnSpec(treeBuilder.colRef(lookup), usingCol.name()));
        } else if (t.getJoinType() == JoinType.FULL_OUTER) {
          ColumnVariableFactor lRef = treeBuilder.colRef(lType.lookup(usingCol));
          ColumnVariableFactor rRef = treeBuilder.colRef(rType.lookup(usingCol));
          cols.add(treeBuilder.columnSpec(
              treeBuilder.caseWhen(
                  treeBuilder.isNull(TreeExt.clone(lRef)),
                  lRef, rRef), usingCol.name()));
        } else {
          ColumnType lookup = lType.lookup(usingCol);
          cols.add(treeBuilder.columnSpec(treeBuilder.colRef(lookup), usingCol.name()));
        }
      }
      List<ColumnType> outputType = TreeExt.tableType(t).columnTypes;
      // The join's output type is taken to list the USING columns first, so the copy starts after
      // them; e.g. 2 USING columns in 5 outputs copies positions 2 to 4.
      for (int i = t.getUsingCols().size(); i < outputType.size(); ++i) {
        cols.add(treeBuilder.columnSpec(treeBuilder.colRef(outputType.get(i)), outputType.get(i).columnName));
      }

      SelectOp selectOp = new SelectOp(Token.EOF, v.pop(), false, cols);
      v.push(selectOp);
    }
    return null;
  }

  /**
   * Each skew join hint is copied from the tree node to the JoinOp only when it is set.
   */
  private void setSkewJoinInfo(Join t, JoinOp joinOp) {
    if (TreeExt.getUserSkewJoinTableNameLHS(t) != null) {
      TreeExt.setUserSkewJoinTableNameLHS(joinOp, TreeExt.getUserSkewJoinTableNameLHS(t));
    }
    if (TreeExt.getUserSkewJoinTableNameRHS(t) != null) {
      TreeExt.setUserSkewJoinTableNameRHS(joinOp, TreeExt.getUserSkewJoinTableNameRHS(t));
    }
    if (TreeExt.getUserSkewJoinColumnsLHS(t) != null) {
      TreeExt.setUserSkewJoinColumnsLHS(joinOp, TreeExt.getUserSkewJoinColumnsLHS(t));
    }
    if (TreeExt.getUserSkewJoinColumnsRHS(t) != null) {
      TreeExt.setUserSkewJoinColumnsRHS(joinOp, TreeExt.getUserSkewJoinColumnsRHS(t));
    }
    if (TreeExt.getUserSkewJoinValuesLHS(t) != null) {
      TreeExt.setUserSkewJoinValuesLHS(joinOp, TreeExt.getUserSkewJoinValuesLHS(t));
    }
    if (TreeExt.getUserSkewJoinValuesRHS(t) != null) {
      TreeExt.setUserSkewJoinValuesRHS(joinOp, TreeExt.getUserSkewJoinValuesRHS(t));
    }
  }

  @Override
  public Void visit(SetOperation t, Context ctx) {
    super.visit(t, ctx);
    DataOp rhs = ctx.pop();
    DataOp lhs = ctx.pop();
    DataOp op = SetOp2DataOp.dataOp(t.pt, lhs, rhs, t.operator, t.all);
    // Only top-level set operations are converted further; the cast to UnionAllOp needs dataOp to
    // return one for such nodes.
    if (TreeExt.topLevel(t)) {
      op = setOperationsConverter.convert((UnionAllOp) op);
    }

    ctx.push(op);
    return null;
  }

  @Override
  public Void visit(Select t, Context v) {
    computeFrom(t.getFrom(), v);
    computeSelectLot(t.getPreSelect(), t.getSelect(), t.getPostSelect(), v);
    return null;
  }

  /**
   * Three sources in order: the FROM clause, then the shared source of a multi-insert, then a
   * one-row values table with no columns standing in for a query without FROM.
   */
  private void computeFrom(From from, Context v) {
    if (from != null) {
      scan(from, v);
    } else if (v.multiInsertFromOp != null) {
      v.push(v.multiInsertFromOp);
    } else {
      // from dual
      SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> rows = new SyntaxTreeNodeList<>(1);
      rows.add(new SyntaxTreeNodeList<>());
      ValuesTable values = new ValuesTable(Token.EOF, rows);
      TreeExt.setType(values, TableType.EMPTY);
      values.accept(this, v);
    }
  }

  @Override
  public Void visit(TableScanOp t, DataTaskGen.Context v) {
    super.visit(t, v);
    return null;
  }

  @Override
  public Void visit(Filter t, Context v) {
    // Partition-pruning candidates are handled against the op beneath, before the filter
    // expression is scanned.
    handlePprCandidates(v.op(), t.getExpression(), v);
    super.visit(t, v);
    handleScalarSubQureyExpre(t.getExpression());
    v.push(new FilterOp(t.pt, v.pop(), t.getExpression()));
    return null;
  }

  private void handleScalarSubQureyExpre(Expression expression) {
    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(BinaryExpression t, Void v) {
        super.visit(t, v);

        Expression lhs = t.getLHS();
        Expression rhs = t.getRHS();
        // A comparison between two tuples is rewritten as a comparison between two structs built
        // from their values.
        if (lhs instanceof TupleExpression && rhs instanceof TupleExpression){
          TupleExpression lhsTupleExp = (TupleExpression) lhs;
          TupleExpression rhsTupleExp = (TupleExpression) rhs;

          SyntaxTreeNodeList<Expression> lvalueList = lhsTupleExp.getValueList();
          SyntaxTreeNodeList<Expression> rvalueList = rhsTupleExp.getValueList();
          t.replaceBy(treeBuilder.expression(
              treeBuilder.struct(lvalueList), treeBuilder.struct(rvalueList), t.getOperator()));
        }

        return null;
      }
    }.scan(expression, null);
  }

  /**
   * Order: FROM input, lateral view, WHERE, aggregation with HAVING, windows, apply, scalar
   * subqueries, projection, then ordering or distribute/sort and finally LIMIT. Each step pops the
   * current op and pushes its result.
   */
  void computeSelectLot(PreSelectClauses preSelect, SelectClause select, PostSelectClauses postSelect, Context v) {
    // preselect
    if (preSelect != null) {
      if (preSelect.getLateralView() != null) {
        scan(preSelect.getLateralView(), v);
      }
      if (preSelect.getWhere() != null) {
        scan(preSelect.getWhere(), v);
      }
    }

    // aggregate
    GroupByClause groupBy = preSelect != null ? preSelect.getGroupBy() : null;
    Filter having = preSelect != null ? preSelect.getHaving() : null;
    computeAggregateLot(groupBy, having, select, v);

    // select
    scan(select, v);
    computeWindowLot(select, v);
    computeApplyLot(select, v);
    computeScalarSubqueryLot(select, v);
    SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs = getExpressionColumns(select);
    v.push(new SelectOp(select.pt, v.pop(), false, columnSpecs, select.getHints()));

    // postselect
    if (postSelect != null) {
      GroupWindowUtils.substTimeAttr(treeBuilder, groupBy, postSelect);
      // ORDER BY excludes DISTRIBUTE/SORT/CLUSTER BY handling. An explicit DISTRIBUTE or SORT BY
      // wins over CLUSTER BY.
      if (postSelect.getOrderBy() != null) {
        computeOrderLot(postSelect.getOrderBy(), v);
      } else {
        DistributeByClause distributeBy = null;
        SortByClause sortBy = null;
        if (postSelect.getDistributeBy() != null || postSelect.getSortBy() != null) {
          distributeBy = postSelect.getDistributeBy();
          sortBy = postSelect.getSortBy();
        } else if (postSelect.getClusterBy() != null) {
          // CLUSTER BY becomes DISTRIBUTE BY plus SORT BY on the same columns, with false passed
          // for every sort key.
          distributeBy = new DistributeByClause(
              postSelect.getClusterBy().pt, postSelect.getClusterBy().getColumns());
          SyntaxTreeNodeList<OrderByExpression> clusterOrderKeys = new SyntaxTreeNodeList<>(
              postSelect.getClusterBy().getColumns().size());
          for (Expression key : postSelect.getClusterBy().getColumns()) {
            OrderByExpression orderKey = new OrderByExpression(key, false);
            clusterOrderKeys.add(orderKey);
          }
          sortBy = new SortByClause(postSelect.getClusterBy().pt, clusterOrderKeys);
        }
        if (postSelect.getZorderBy() != null) {
          ZorderByClause zorderByClause = postSelect.getZorderBy();
          // Z-order is stored as a tag on the clause over the current op and then cleared from the
          // clause, so no other step sees it.
          postSelect.setTag("zorder.by", new ZorderOp(zorderByClause.pt, v.op(), zorderByClause.getColumns()));
          postSelect.setZorderBy(null);
        }
        if (distributeBy != null || sortBy != null) {
          computeDistributeSortLot(distributeBy, sortBy, v);
        }
      }

      if (postSelect.getLimit() != null) {
        long limit = ((Number) TreeExt.value(postSelect.getLimit().getLimit())).longValue();
        // A missing offset means 0. Both values are read as constants through Number.
        long offset = postSelect.getLimit().getOffset() == null ?
            0 : ((Number) TreeExt.value(postSelect.getLimit().getOffset())).longValue();
        v.push(new LimitOp(postSelect.getLimit().pt, v.pop(), limit, offset));
      }
    }
  }

  private SyntaxTreeNodeList<ExpressionColumnSpec> getExpressionColumns (SelectClause select) {
    //handle multi-columns query, e.g. select(col0, col1) = (col2, col3)
    SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs = new SyntaxTreeNodeList<>();
    // A tuple column is split into one column per value, each taking the alias at the same
    // position; the tuple must not have more values than aliases. Column specs that are not
    // expression specs are dropped.
    for (ColumnSpec col : select.getColumns()) {
      if (col instanceof ExpressionColumnSpec) {
        ExpressionColumnSpec multiExp = (ExpressionColumnSpec) col;
        Expression expression = multiExp.getExpression();
        if (expression instanceof TupleExpression) {
          TupleExpression tupleExpre = (TupleExpression) expression;
          int idx = 0;
          for (Expression exp : tupleExpre.getValueList()) {
            columnSpecs.add(new ExpressionColumnSpec(exp,
                new SyntaxTreeNodeList<>(multiExp.getAliases().get(idx++))));
          }
        } else {
          columnSpecs.add(new ExpressionColumnSpec(expression, multiExp.getAliases()));
        }
      }
    }

    return columnSpecs;
  }

  private void computeScalarSubqueryLot(SelectClause select, Context v) {
    SyntaxTreeNodeList<ColumnSpec> columns = select.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      ColumnSpec columnSpec = columns.get(i);
      if (columnSpec instanceof ExpressionColumnSpec) {
        ExpressionColumnSpec expressionColumnSpec = (ExpressionColumnSpec) columnSpec;
        Expression expression = expressionColumnSpec.getExpression();
        SyntaxTreeNodeList<Expression> newTuples = new SyntaxTreeNodeList<>();

        // Each tuple value is cast to the matching column type of the spec's table type when the
        // types differ; the table type is expected to have at least as many columns as the tuple.
        if (expression instanceof TupleExpression) {
          Type type = TreeExt.type(columnSpec);
          assert type instanceof TableType;
          TableType destType = (TableType) type;
          Iterator<ColumnType> iterator = destType.iterator();

          SyntaxTreeNodeList<Expression> valueList = ((TupleExpression) expression).getValueList();
          for (Expression column : valueList) {
            Type destColType = iterator.next().getType();
            if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(column), destColType)) {
              newTuples.add(treeBuilder.cast(column, destColType));
            } else {
              newTuples.add(column);
            }
          }
          expressionColumnSpec.setExpression(new TupleExpression(columnSpec.pt, newTuples));

        } else {
          handleScalarSubQureyExpre(expression);
        }
      }
    }
  }


}
