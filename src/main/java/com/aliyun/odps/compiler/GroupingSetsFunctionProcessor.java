/*
 * Rewrites grouping-set functions in the current query's expressions into bit arithmetic over the
 * hidden `__grouping__id_` column. A grouping-id column reference becomes a GROUPING_ID call over
 * all group-by keys and is processed at once. GROUPING_ID(k1..kn) expands to a BITOR chain of
 * `SHIFTLEFT(GROUPING(ki), n-1-i)`. Each GROUPING(k) becomes a bit test on `__grouping__id_` at
 * the reversed key position. Only calls tagged through GroupingSetsUtil are rewritten.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;

class GroupingSetsFunctionProcessor extends TreeCurrentQueryExpressionScanner<Void, Void> {
    /**
     * The query's group-by keys; their order fixes the bit positions, with the last key at bit 0.
     */
    SyntaxTreeNodeList<ColumnVariableFactor>
            groupBy;
    TreeBuilder treeBuilder;

    GroupingSetsFunctionProcessor(SyntaxTreeNodeList<ColumnVariableFactor> groupByKeys,
            TreeBuilder treeBuilder) {
        this.groupBy = groupByKeys;
        this.treeBuilder = treeBuilder;
    }

    @Override
    public Void visit(ColumnVariableFactor e, Void aVoid) {
        boolean isGroupingIdCol = GroupingSetsUtil.isGroupingIdColumn(e);
        if (isGroupingIdCol) {
            // 需要替换为GROUPING_ID函数
            SyntaxTreeNodeList<Expression> groupingIdParams = new SyntaxTreeNodeList<Expression>();
            for (int i = 0; i < groupBy.size(); i++) {
                // Keys are cloned so the new call does not share nodes with the GROUP BY list.
                groupingIdParams.add(TreeExt.clone(groupBy.get(i)));
            }
            FunctionCall f = treeBuilder.functionCall(new QualifiedName(e.pt, "GROUPING_ID"),
                    groupingIdParams, FunctionCategory.SCALAR, true);
            GroupingSetsUtil.setGroupingSetsFunction(f);
            e.replaceBy(f);
            // The new call is already tagged as a grouping-sets function, so visiting it expands
            // it right away.
            visit(f, aVoid);
        }
        return null;
    }

    @Override
    public Void visit(FunctionCall t, Void aVoid) {
        // Arguments are processed before the call itself, so nested grouping calls are rewritten
        // first.
        super.visit(t, aVoid);
        if (GroupingSetsUtil.isGroupingSetsFunction(t)) {
            // 替换GROUPING相关的function,把GROUPING,GROUPING_ID 替换为shift*操作
            ColumnVariableFactor
                    preSelCol =
                    new ColumnVariableFactor(t.pt, null, "__grouping__id_");
            // Typed with the grouping-id type; it supplies the position used for the column nodes
            // built for each GROUPING call.
            TreeExt.setType(preSelCol, GroupingSetsUtil.groupingIdType);

            this.groupingFunctionsReplace(t, groupBy, preSelCol);

        }
        return null;
    }

    private void groupingFunctionsReplace(FunctionCall t,
            SyntaxTreeNodeList<? extends Expression> groupByKeys,
            ColumnVariableFactor preSelCol) {
        String functionName = TreeExt.sig(t).getTarget().getName();
        if (functionName.equals("GROUPING_ID")) {
            // 递归已经replace完毕的函数
            Factor left = treeBuilder.literal(0L);

            // Shift amounts come from the call's own argument list, not the group-by keys, e.g.
            // for `GROUPING_ID(a, b)`, a shifts by 1 and b by 0.
            for (Expression groupByKey : t.getArguments()) {
                // 把当前参数扩展为一个Grouping函数
                Factor
                        right =
                        generateShiftLeft(generateGroupingFunction(groupByKey),
                                getGroupByKeyReverseIndex(t.getArguments(), groupByKey));
                left = generateBITOR(left, right);
            }

            t.replaceBy(left);
            // The BITOR chain is walked again, and its SHIFTLEFT calls lead to the new GROUPING
            // calls, which the branch below then rewrites.
            groupingFunctionsReplace((FunctionCall) left, groupByKeys, preSelCol);
        } else if (functionName.equals("GROUPING")) {
            // GetGroupByKey index 并且进行reverse
            Long groupByKeyIndex = getGroupByKeyIndex(groupByKeys, t.getArguments().get(0));
            // 反转
            groupByKeyIndex = groupByKeys.size() - 1 - groupByKeyIndex;
            ColumnVariableFactor
                    groupingIdCol =
                    new ColumnVariableFactor(preSelCol.pt, null, "__grouping__id_");
            TreeExt.setType(groupingIdCol, GroupingSetsUtil.groupingIdType);
            FunctionCall
                    bitAnd =
                    GroupingSetsUtil.generateBITAND(groupingIdCol, 1 << groupByKeyIndex, treeBuilder);
            FunctionCall functionCall = GroupingSetsUtil.generateBitMap2Grouping(bitAnd, treeBuilder);
            t.replaceBy(functionCall);

            // The keys and the original argument are attached as a tag on the replacement call so
            // they stay reachable after the GROUPING call is gone.
            GroupingSetsUtil.GroupingIdReplaceParameters
                    parameters =
                    new GroupingSetsUtil.GroupingIdReplaceParameters();
            parameters.groupKeys = this.groupBy;
            parameters.originalParameters = t.getArguments().get(0);

            GroupingSetsUtil.setGroupingSetsReplaceParameter(functionCall, parameters);
        } else {
            // Other calls are searched through their arguments for GROUPING and GROUPING_ID calls.
            for (Expression expression : t.getArguments()) {
                if (expression instanceof FunctionCall) {
                    groupingFunctionsReplace((FunctionCall) expression, groupByKeys, preSelCol);
                }
            }
        }
    }

    private FunctionCall generateGroupingFunction(Expression exp) {
        return treeBuilder.functionCall(
                treeBuilder.qName(new Identifier("GROUPING")),
                new SyntaxTreeNodeList<Expression>(exp),
                FunctionCategory.SCALAR,
                true
        );
    }


    private Long getGroupByKeyReverseIndex(SyntaxTreeNodeList<Expression> groupByKeys,
            Expression key) {
        // Example: two arguments with the key at index 0 give a shift of 1.
        return groupByKeys.size() - 1 - getGroupByKeyIndex(groupByKeys, key);
    }

    private Long getGroupByKeyIndex(SyntaxTreeNodeList<? extends Expression> groupByKeys,
            Expression key) {
        return (long) groupByKeys.indexOf(key);
    }

    private FunctionCall generateShiftLeft(Expression base, Long shiftNumber) {
        return GroupingSetsUtil.generateShiftFunction("SHIFTLEFT", base, shiftNumber, treeBuilder);
    }

    /**
     * Wraps the int as a literal before building the BITOR call.
     */
    private FunctionCall generateBITOR(Expression left, Integer right) {
        return GroupingSetsUtil
                .generateBitFunction("BITOR", left, treeBuilder.literal(right.intValue()),
                        treeBuilder);
    }

    private FunctionCall generateBITOR(Expression left, Expression right) {
        return GroupingSetsUtil.generateBitFunction("BITOR", left, right, treeBuilder);
    }
}
