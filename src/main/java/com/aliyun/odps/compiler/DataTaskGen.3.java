package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.lot.cbo.rel.TransactionDesc;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lowers DELETE, UPDATE and MERGE INTO statements into data operators and collects the resulting
 * table sinks in sinks; each visit leaves its sinks there rather than on the context stack.
 */
public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {
    private SyntaxTreeNodeList<DataOp> sinks = new SyntaxTreeNodeList<>();
    private final CompilerContext compilerContext;
    private final TreeBuilder treeBuilder;
    /**
     * Pairs the insert half and delete half of one row update: both TransactionDesc objects built
     * for a single UPDATE or MERGE action share the same id, and each action takes a fresh one.
     */
    private final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    @Override
    public Void visit(DeleteFromStatement t, Context ctx) {
        TableRef table = t.getTablePartition().getTable();
        TableTypeInfo info = TreeExt.tableTypeInfo(table);
        String fileName = "$file_name$";
        String rowId = "$row_id$";
        // The source is read with two extra virtual columns, file name and row id, so each matched
        // row can be located for deletion; they are appended after the table columns.
        List<ColumnType> virtualColTypes = new ArrayList<>(2);
        virtualColTypes.add(new ColumnType(null, fileName, PrimitiveTypes.STRING, false));
        virtualColTypes.add(new ColumnType(null, rowId, PrimitiveTypes.BIGINT, false));
        TableType virtualTableType = new TableType(virtualColTypes);
        // The clone gets the widened type so the original table reference keeps its own type info
        // and can still serve as a sink target elsewhere.
        TableRef source = TreeExt.<TableRef>clone(table);
        TableType tableWithVirtualCols = info.columnsType.join(virtualTableType);
        TreeExt.setTableTypeInfo(source, new TableTypeInfo(info.table, tableWithVirtualCols, info.partitionsType));
        scan(source, ctx);
        scan(t.getFilter(), ctx);

        SyntaxTreeNodeList<Expression> distributeCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<OrderByExpression> sortCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<ExpressionColumnSpec> partitionOutCols = new SyntaxTreeNodeList<>();
        if (info.getPartitionsType() != null) {
            for (ColumnType columnType : info.getPartitionsType()) {
                distributeCols.add(treeBuilder.colRef(columnType));
                partitionOutCols.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType), columnType.getName()));
                sortCols.add(new OrderByExpression(treeBuilder.colRef(columnType), false));
            }
        }
        // If there is a simple delete then don't need to shuffle $file_column.
        if (!distributeCols.isEmpty() || !simpleDelete(ctx.op())) {
            distributeCols.add(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING));
            sortCols.add(new OrderByExpression(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), false));
        }

        // Empty here means an unpartitioned simple delete, and then no distribute or sort operator
        // is added at all.
        if (!distributeCols.isEmpty()) {
            DistributeByClause distribute = new DistributeByClause(Token.EOF, distributeCols);
            SortByClause sort = new SortByClause(Token.EOF, sortCols);
            computeDistributeSortLot(distribute, sort, ctx);
        }

        // The delete sink receives only file name and row id followed by the partition columns,
        // matching the order of mockedTableType built below.
        SyntaxTreeNodeList<ExpressionColumnSpec> outCols = new SyntaxTreeNodeList<>();
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), fileName));
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(rowId), PrimitiveTypes.STRING), rowId));

        outCols.addAll(partitionOutCols);
        // ctx.pop consumes whatever op the distribute step or the filter scan left on top.
        SelectOp selectOp = new SelectOp(t.pt, ctx.pop(), false, outCols);

        // Target type is partition columns then the two virtual columns, with no partition type of
        // its own, so the sink writes delete markers rather than table rows.
        TableType mockedTableType = virtualTableType;
        if (info.partitionsType != null) {
            mockedTableType = info.partitionsType.join(mockedTableType);
        }

        TableRef target = TreeExt.<TableRef>clone(table);
        TableTypeInfo targetInfo = new TableTypeInfo(info.table, mockedTableType, null);
        TreeExt.setTableTypeInfo(target, targetInfo);

        // Every partition column is listed without a value, so partitions are dynamic and taken
        // from the output columns.
        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<>();
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }

        TableSinkOp sink = createSink(t.pt, selectOp, (TableNameRef) target, false, false, partition,
                null, null, new TransactionDesc(true, false, null));
        IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);

        return null;
    }

    @Override
    public Void visit(UpdateTableStatement t, Context ctx) {
        TableRef table =  t.getTablePartition().getTable();
        TableTypeInfo info = TreeExt.tableTypeInfo(table);

        String fileName = "$file_name$";
        String rowId = "$row_id$";

        List<ColumnType> virtualColTypes = new ArrayList<>(2);
        virtualColTypes.add(new ColumnType(null, fileName, PrimitiveTypes.STRING, false));
        virtualColTypes.add(new ColumnType(null, rowId, PrimitiveTypes.BIGINT, false));
        TableType virtualTableType = new TableType(virtualColTypes);
        TableRef source = TreeExt.<TableRef>clone(table);
        TableType tableWithVirtualCols = info.columnsType.join(virtualTableType);
        TreeExt.setTableTypeInfo(source, new TableTypeInfo(info.table, tableWithVirtualCols, info.partitionsType));

        scan(source, ctx);
        scan(t.getFilter(), ctx);
        // Kept so the delete half can later be built from the same filtered source after the
        // insert half has popped it.
        DataOp sourceOp = ctx.op();

        SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols = new SyntaxTreeNodeList<>(info.columnsType.columnTypes.size());
        Map<String, Expression> mappings = new HashMap<>();
        for (ColumnAssignmentClause a : t.getAssignments()) {
            if (a.getColumnNames().size() == 1) {
                // Column names are lower-cased so assignments match table columns
                // case-insensitively; a later assignment to the same column overwrites an earlier
                // one.
                mappings.put(a.getColumnNames().get(0).name().toLowerCase(), a.getValue());
            } else {
                // MULTIPLE_ASSIGNMENTS
                Expression value = a.getValue();
                if (value instanceof ScalarSubQuery) {
                    // A scalar subquery is scanned so its operator is built; the code then still
                    // requires the value to be a tuple.
                    scan(value, ctx);
                }
                assert a.getValue() instanceof TupleExpression;
                TupleExpression tupleExpression = (TupleExpression) a.getValue();
                SyntaxTreeNodeList<Expression> valueList = tupleExpression.getValueList();

                // Tuple values are matched to column names by position, so the tuple must have at
                // least as many values as names.
                for (int i = 0; i < a.getColumnNames().size(); i++) {
                    mappings.put(a.getColumnNames().get(i).name().toLowerCase(), valueList.get(i));
                }
            }
        }

        // Unassigned columns pass through unchanged; assigned ones are cast when their type
        // differs from the column type.
        for (ColumnType columnType : info.getType()) {
            String key = columnType.columnName.toLowerCase();
            Expression expr = mappings.get(key);
            if (expr == null) {
                updatedCols.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType)));
            } else {
                if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(expr), columnType.type)) {
                    expr = treeBuilder.cast(expr, columnType.type);
                }
                updatedCols.add(treeBuilder.columnSpec(expr, key));
            }
        }

        scan(updatedCols, ctx);
        SelectOp updatedSel = new SelectOp(t.pt, ctx.pop(), false, updatedCols);
        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<>();;
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }
        // The same id goes to the insert sink and the delete sink below, with delete set on the
        // latter.
        Integer id = ID_GENERATOR.getAndIncrement();
        TableSinkOp insertSink = createSink(t.pt, updatedSel, (TableNameRef) table, false, false, partition, null, null, new TransactionDesc(false, true, id));
        IfOpConstructor.tryAddConditionalTableSink(sinks, insertSink, ctx.ifStatementScope);

        // REDISTRIBUTE_SORT_OP
        ctx.push(sourceOp);
        SyntaxTreeNodeList<Expression> distributeCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<OrderByExpression> sortCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<ExpressionColumnSpec> partitionOutCols = new SyntaxTreeNodeList<>();
        if (info.getPartitionsType() != null) {
            for (ColumnType columnType : info.getPartitionsType()) {
                distributeCols.add(treeBuilder.colRef(columnType));
                partitionOutCols.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType), columnType.getName()));
                sortCols.add(new OrderByExpression(treeBuilder.colRef(columnType), false));
            }
        }
        // If there is a simple delete then don't need to shuffle $file_column.
        if (!distributeCols.isEmpty() || !simpleDelete(ctx.op())) {
            distributeCols.add(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING));
            sortCols.add(new OrderByExpression(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), false));
        }

        if (!distributeCols.isEmpty()) {
            DistributeByClause distribute = new DistributeByClause(Token.EOF, distributeCols);
            SortByClause sort = new SortByClause(Token.EOF, sortCols);
            computeDistributeSortLot(distribute, sort, ctx);
        }

        SyntaxTreeNodeList<ExpressionColumnSpec> outCols = new SyntaxTreeNodeList<>();
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), fileName));
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(rowId), PrimitiveTypes.STRING), rowId));

        // Output partition columns.
        outCols.addAll(partitionOutCols);
        SelectOp selectOp = new SelectOp(t.pt, ctx.pop(), false, outCols);

        TableType mockedTableType = virtualTableType;
        if (info.partitionsType != null) {
            mockedTableType = info.partitionsType.join(mockedTableType);
        }

        TableRef target = TreeExt.<TableRef>clone(table);
        TableTypeInfo targetInfo = new TableTypeInfo(info.table, mockedTableType, null);
        TreeExt.setTableTypeInfo(target, targetInfo);

        // Reuses the partition list built for the insert sink, since both target the same table.
        TableSinkOp deleteSink = createSink(t.pt, selectOp, (TableNameRef) target, false, false, partition, null, null, new TransactionDesc(true, true, id));
        IfOpConstructor.tryAddConditionalTableSink(sinks, deleteSink, ctx.ifStatementScope);

        return null;
    }

    @Override
    public Void visit(MergeIntoStatement t, Context ctx) {
        TableFactor target = t.getTarget();
        TableExpression source = t.getSource();

        TableExpression tableExp = target.getTable();

        TableRef table = (TableRef) tableExp;
        TableTypeInfo info = TreeExt.tableTypeInfo(table);
        String fileName = "$file_name$";
        String rowId = "$row_id$";

        List<ColumnType> virtualColTypes = new ArrayList<>(2);
        virtualColTypes.add(new ColumnType(null, fileName, PrimitiveTypes.STRING, false));
        virtualColTypes.add(new ColumnType(null, rowId, PrimitiveTypes.BIGINT, false));
        TableType virtualTableType = new TableType(virtualColTypes);

        TableRef targetTable = TreeExt.<TableRef>clone(table);
        TableType tableWithVirtualCols = info.columnsType.join(virtualTableType);
        TreeExt.setTableTypeInfo(targetTable, new TableTypeInfo(info.table, tableWithVirtualCols, info.partitionsType));
        target.setTable(targetTable);
        scan(target, ctx);

        // Popped so the source scan cannot consume it; it becomes the left side of the join.
        DataOp targetOp = ctx.pop();

        scan(source, ctx);
        String sourceName = null;
        DataOp sourceOp = ctx.pop();
        if (sourceOp instanceof TableAliasOp) {
            sourceName = ((TableAliasOp) sourceOp).alias;
        }

        // source join
        Expression condition = t.getCondition();
        // Source columns named in the join condition become group-by keys, and every other source
        // column is wrapped in AT_MOST_ONE_ROW, so each key value joins at most one source row.
        SyntaxTreeNodeList<ColumnVariableFactor> gbKeys = getSourceTableColumnFromCondition(condition, TreeExt.tableType(source));
        SyntaxTreeNodeList<FunctionCall> aggList = new SyntaxTreeNodeList<>();
        List<String> aggNames = Lists.newArrayList();
        List<ColumnInfo> columns = sourceOp.columns();
        for (int i=0; i<columns.size(); ++i) {
            ColumnVariableFactor columnVariableFactor = colRef(sourceOp, i);
            if (!gbKeys.contains(columnVariableFactor)) {
                FunctionCall agg = treeBuilder.functionCall(treeBuilder.qName("AT_MOST_ONE_ROW"),
                    new SyntaxTreeNodeList<Expression>(columnVariableFactor), FunctionCategory.AGGREGATOR, true);
                aggList.add(agg);
                aggNames.add(columnVariableFactor.getName().name);
            }
        }

        sourceOp = new AggOp(Token.EOF, sourceOp, gbKeys, aggList, aggNames, null);
        // Re-aliased with the source's original alias, or null if it had none, so the join
        // condition's column references still resolve.
        sourceOp = new TableAliasOp(Token.EOF, sourceOp, sourceName);
        // A right outer join keeps every source row; matched and not-matched actions are told
        // apart by the conditions from getMergeIntoMatchedAndNotMatchedCondition.
        DataOp joinOp = new JoinOp(t.pt, targetOp, false, sourceOp, false, JoinType.RIGHT_OUTER, t.getCondition(), null, null);

        TableType targetTableType = TreeExt.tableType(target);
        Pair<Expression, Expression> pair = getMergeIntoMatchedAndNotMatchedCondition(condition, targetTableType);

        SyntaxTreeNodeList<MergeActionExpression> mergeActionExpressions = t.getMergeActionExpressions();
        Identifier targetTableAlias = target.getAlias();
        // Holds the extra condition of the first matched action that has one, so later matched
        // actions can exclude rows it already claimed.
        List<Expression> matchedFirstAdditionalConditionContainer = new ArrayList<>();
        for (MergeActionExpression action : mergeActionExpressions) {
            if (action.isDeleteAction()) {
                Expression matchedCondition = pair.first;
                matchedCondition = genActionMatchedCondition(matchedCondition, action.getCondition(), matchedFirstAdditionalConditionContainer);
                FilterOp filterOp = new FilterOp(action.pt, joinOp, matchedCondition);
                ctx.push(filterOp);
                genDeleteSink(ctx, table, info, fileName, rowId, virtualTableType, targetTableAlias, new TransactionDesc(true, false, null));
            } else if (action.getAssigns() != null) {
                Expression matchedCondition = pair.first;
                matchedCondition = genActionMatchedCondition(matchedCondition, action.getCondition(), matchedFirstAdditionalConditionContainer);

                FilterOp filterOp = new FilterOp(action.pt, joinOp, matchedCondition);
                ctx.push(filterOp);
                SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols = new SyntaxTreeNodeList<>(info.columnsType.columnTypes.size());
                Map<String, Expression> mappings = new HashMap<>();
                for (MergeColumnAssignmentClause a : action.getAssigns()) {
                    mappings.put(a.getColumn().getName().name.toLowerCase(), a.getValue());
                }
                for (ColumnType columnType : info.getType()) {
                    String key = columnType.columnName.toLowerCase();
                    Expression expr = mappings.get(key);

                    if (expr == null) {
                        // When the target has an alias, pass-through columns are qualified with it
                        // so they resolve against the join output.
                        ColumnType newColumnType = columnType;
                        if (targetTableAlias != null) {
                            newColumnType = new ColumnType(columnType.pt, columnType.type, columnType.columnName, targetTableAlias.name, true);
                        }
                        updatedCols.add(treeBuilder.columnSpec(treeBuilder.colRef(newColumnType)));
                    } else {
                        if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(expr), columnType.type)) {
                            expr = treeBuilder.cast(expr, columnType.type);
                        }
                        updatedCols.add(treeBuilder.columnSpec(expr, key));
                    }
                }
                Integer id = ID_GENERATOR.getAndIncrement();
                // Insert before delete; both filter on the same pushed FilterOp, and genDeleteSink
                // consumes it.
                genInsertSink(t, ctx, (TableNameRef) table, info, updatedCols, new TransactionDesc(false, true, id));
                genDeleteSink(ctx, table, info, fileName, rowId, virtualTableType, targetTableAlias, new TransactionDesc(true, true, id));
            } else if (action.getValues() != null) {
                Expression notMatchedCondition = pair.second;
                if (action.getCondition() != null) {
                    notMatchedCondition = treeBuilder.and(notMatchedCondition, action.getCondition());
                }
                FilterOp filterOp = new FilterOp(action.pt, joinOp, notMatchedCondition);
                ctx.push(filterOp);
                SyntaxTreeNodeList<Expression> expressions = action.getValues().getValues();
                SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols = new SyntaxTreeNodeList<>(info.columnsType.columnTypes.size());
                List<ColumnType> types = info.getType();

                // VALUES are matched to table columns by position, so the list must have at least
                // as many values as the table has columns.
                for (int i = 0; i < types.size(); i++) {
                    ColumnType columnType = types.get(i);
                    Expression expression = expressions.get(i);
                    if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(expression), columnType.type)) {
                        expression = treeBuilder.cast(expression, columnType.type);
                    }
                    updatedCols.add(treeBuilder.columnSpec(expression, columnType.columnName));
                }
                // Null TransactionDesc: a not-matched insert is a plain insert with no paired
                // delete.
                genInsertSink(t, ctx, (TableNameRef) table, info, updatedCols, null);
            }
        }
        return null;
    }

    // visit all action matched condition, if first one, should tag first additional condition
    // if not first one, should combine " (1) and not first additional condition"
    private Expression genActionMatchedCondition(
            Expression matchedCondition,
            Expression originActionCondition,
            List<Expression> matchedFirstAdditionalConditionContainer) {

        // The container is empty until some matched action carries a condition, so the first
        // action to contribute stays first.
        boolean isFirst = matchedFirstAdditionalConditionContainer.isEmpty();

        if (originActionCondition != null) {
            matchedCondition = treeBuilder.and(matchedCondition, originActionCondition);
            if (isFirst) {
                matchedFirstAdditionalConditionContainer.add(originActionCondition);
            }
        }

        // Every later action adds NOT(first <=> true). With the null-safe equality, a first
        // condition that is null or false still lets the row through, while a row the first
        // condition accepted is excluded.
        if (!isFirst) {
            // gen condition: not (first additional condition <=> true)
            assert matchedFirstAdditionalConditionContainer.size() == 1;
            matchedCondition = treeBuilder.and(matchedCondition,
                    treeBuilder.not(treeBuilder.expression(
                                matchedFirstAdditionalConditionContainer.get(0),
                                treeBuilder.literal(true),
                                new Operator(Token.EOF, OperatorType.EQUAL_NS))));
        }

        return matchedCondition;
    }

    /**
     * The table qualifier is kept only when the column carries one.
     */
    private ColumnVariableFactor colRef(ParseTreeInfo pt, ColumnInfo c) {
        return treeBuilder.colRef(c.tableName == null ? null : treeBuilder.identifier(pt, c.tableName),
                treeBuilder.identifier(pt, c.name), c.type);
    }

    private ColumnVariableFactor colRef(DataOp op, int offset) {
        return colRef(op.pt, op.columns().get(offset));
    }

    private void genInsertSink(MergeIntoStatement t, Context ctx, TableNameRef table, TableTypeInfo info, SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols, TransactionDesc desc) {
        scan(updatedCols, ctx);
        // Uses ctx.op without popping so the same filter stays on the stack for the genDeleteSink
        // call that follows in an update action.
        SelectOp updatedSel = new SelectOp(t.pt, ctx.op(), false, updatedCols);
        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<>();
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }
        TableSinkOp insertSink = createSink(t.pt, updatedSel, table, false, false, partition, null, null, desc);
        IfOpConstructor.tryAddConditionalTableSink(sinks, insertSink, ctx.ifStatementScope);
    }


}
