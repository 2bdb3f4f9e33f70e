package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {


    @Override
    public void exitGroupByClause(OdpsParser.GroupByClauseContext ctx) {
        SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSetsResult
                = new SyntaxTreeNodeList<>();
        boolean supportHiveStyleGroupingId = true;

        List<SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>> advanceGroupByItems
                = new ArrayList<>();

        for (OdpsParser.GroupByKeyContext it : ctx.groupByKey()) {
            advanceGroupByItems.add(ast(it));
        }

        SyntaxTreeNodeList<Expression> groupKeys = null;

        // Any key written as a GROUPING SETS item switches to the grouping-sets path; there the
        // group keys are the union of all set members, kept in first-seen order with duplicates
        // dropped.
        if (advanceGroupByItems.stream().anyMatch(TreeExt::getGroupingSetGroupBy)) {
            context.getCompileCommand().setCompiling2dot0OnlyFeature();

            LinkedHashSet<Expression> dedupedGroupKeys = new LinkedHashSet<>();
            // CUBE or ROLLUP mixed with grouping-set items is reported as an error, and parsing
            // then goes on with the grouping-set result.
            if (ctx.cube != null || ctx.rollup != null) {
                error(ctx.cube == null ? ctx.rollup : ctx.cube,
                        "group.by.groupingsets.expression");
            }
            groupingSetsResult = GroupingSetsUtil.getGroupByWithGroupingSets(advanceGroupByItems);

            for (SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> it : advanceGroupByItems) {
                for (SyntaxTreeNodeList<Expression> i : it) {
                    dedupedGroupKeys.addAll(i);
                }
            }
            // The Hive-style grouping id is kept only when the clause holds exactly one item; with
            // several items the flag is set to false.
            supportHiveStyleGroupingId = advanceGroupByItems.size() == 1;
            // The deduped keys are cloned so the group-key list does not share nodes with the
            // grouping-set lists.
            groupKeys = TreeExt.clone(new SyntaxTreeNodeList<>(dedupedGroupKeys));

        } else {

            // Plain keys: every key from every item is cloned into one flat list, keeping
            // duplicates and order.
            groupKeys = new SyntaxTreeNodeList<>();
            for (SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> it
                    : advanceGroupByItems) {
                for (SyntaxTreeNodeList<Expression> i : it) {
                    groupKeys.addAll(TreeExt.clone(i));
                }
            }

            if (ctx.cube != null) {
                int maxCubeCount = GroupingSetsUtil
                        .getMaxCubeItemCount(context.getCompileCommand().getProperties());
                // When there are more CUBE keys than the configured maximum, the first extra key
                // is reported and the list is cut to the maximum. Example: max 3 and keys a,b,c,d
                // gives an error on d, and the cube is built from a,b,c.
                if (maxCubeCount < groupKeys.size()) {
                    error(groupKeys.get(maxCubeCount), "group.by.groupingsets.cube.max.item",
                            maxCubeCount);
                    groupKeys = new SyntaxTreeNodeList<>(groupKeys.subList(0, maxCubeCount));
                }

                groupingSetsResult = GroupingSetsUtil
                        .getGroupingSetsForCubeSimple(groupKeys);
                context.getCompileCommand().setCompiling2dot0OnlyFeature();
            }

            // These checks are not exclusive, so when several are present the later one overwrites
            // groupingSetsResult: an explicit GROUPING SETS wins over ROLLUP, and ROLLUP wins over
            // CUBE.
            if (ctx.rollup != null) {
                groupingSetsResult = GroupingSetsUtil
                        .getGroupingSetsForRollupSimple(groupKeys);
                context.getCompileCommand().setCompiling2dot0OnlyFeature();
            }

            if (ctx.groupingset != null) {
                groupingSetsResult = ast(ctx.groupingset);
                context.getCompileCommand().setCompiling2dot0OnlyFeature();
            }

            if (groupKeys == null) {
                throw new MissingAstPartException();
            }
        }

        // The limit comes from a property with a default of 8192 and is capped at 1048576. A
        // non-numeric value throws NumberFormatException.
        int maxGroupingSetsCount = Integer.parseInt(
                context.getCompileCommand().getProperty("odps.sql.groupingsets.count.max", "8192"));
        if (maxGroupingSetsCount > 1048576) {
            maxGroupingSetsCount = 1048576;
        }

        // Sets are counted before dedupe, so duplicates count toward the limit. The node at index
        // max is the first one over the limit, so it is the one reported.
        if (groupingSetsResult.size() > maxGroupingSetsCount) {
            error(groupingSetsResult.get(maxGroupingSetsCount),
                    "group.by.groupingsets.maxgroupkeys", groupingSetsResult.size(),
                    maxGroupingSetsCount);
        } else {
            groupingSetsResult = GroupingSetsUtil.dedupe(groupingSetsResult);
        }

        GroupByClause ast = null;
        // An empty set list means a plain GROUP BY. Only a non-empty list marks the query as
        // having grouping sets.
        if (groupingSetsResult.isEmpty()) {
            ast = new GroupByClause(pt(ctx.start), groupKeys);
        } else {
            ast = new GroupByClause(pt(ctx.start), groupKeys, TreeExt.clone(groupingSetsResult));
            context.getProperties().setProperty("odps.sql.has.groupingsets", "true");
        }
        // The tag is written as the string "true" or "false".
        ast.setTag("supportHiveStyleGroupingId", String.valueOf(supportHiveStyleGroupingId));
        setAst(ctx, ast);
    }

    @Override
    public void exitHavingClause(OdpsParser.HavingClauseContext ctx) {
        Expression condition = ast(ctx.havingCondition());
        Filter ast = new Filter(pt(ctx), condition, true);
        setAst(ctx, ast);
    }

    @Override
    public void exitHavingCondition(OdpsParser.HavingConditionContext ctx) {
        Expression ast = ast(ctx.expression());
        setAst(ctx, ast);
    }

    @Override
    public void exitDistributeByClause(OdpsParser.DistributeByClauseContext ctx) {
        SyntaxTreeNodeList<Expression> exps = ast(ctx.expsParen != null
                ? ctx.expsParen : ctx.expsNoParen);
        DistributeByClause ast = new DistributeByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }

    @Override
    public void exitSortByClause(OdpsParser.SortByClauseContext ctx) {
        SyntaxTreeNodeList<OrderByExpression> exps = ast(ctx.expsNoParen != null
                ? ctx.expsNoParen : ctx.expsParen);
        SortByClause ast = new SortByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }

    @Override
    public void exitClusterByClause(OdpsParser.ClusterByClauseContext ctx) {
        SyntaxTreeNodeList<Expression> exps = ast(ctx.expsParen != null
                ? ctx.expsParen : ctx.expsNoParen);
        ClusterByClause ast = new ClusterByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }

    @Override
    public void exitColumnNameOrIndexNotInParenthese(OdpsParser.ColumnNameOrIndexNotInParentheseContext ctx) {
        SyntaxTreeNodeList<Expression> cols = ast(ctx.col);
        setAst(ctx, cols);
    }

    @Override
    public void exitColumnNameOrIndexInParenthese(OdpsParser.ColumnNameOrIndexInParentheseContext ctx) {
        SyntaxTreeNodeList<Expression> cols = ast(ctx.columnNameOrIndexNotInParenthese());
        setAst(ctx, cols);
    }

    @Override
    public void exitColumnNameOrIndex(OdpsParser.ColumnNameOrIndexContext ctx) {
        Expression exp = ast(ctx.col, ctx.index);
        setAst(ctx, exp);
    }

    @Override
    public void exitZorderByClause(OdpsParser.ZorderByClauseContext ctx) {
        SyntaxTreeNodeList<Expression> exps = ast(ctx.expsParen != null
                ? ctx.expsParen : ctx.expsNoParen);
        ZorderByClause ast = new ZorderByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }

    @Override
    public void exitColumnRefOrderInParenthese(OdpsParser.ColumnRefOrderInParentheseContext ctx) {
        setAst(ctx, ast(ctx.columnRefOrderNotInParenthese()));
    }

    @Override
    public void exitColumnRefOrderNotInParenthese(OdpsParser.ColumnRefOrderNotInParentheseContext ctx) {
        SyntaxTreeNodeList<OrderByExpression> ast = ast(ctx.columnRefOrder());
        setAst(ctx, ast);
    }

    /**
     * nullFirst stays null unless NULLS FIRST or NULLS LAST is written, so "not specified" can be
     * told apart from an explicit choice.
     */
    @Override
    public void exitColumnRefOrder(OdpsParser.ColumnRefOrderContext ctx) {
        Expression exp = ast(ctx.expression());
        boolean desc = (ctx.desc != null);

        // explicit NULLS FIRST / NULLS LAST, otherwise null
        Boolean nullFirst = null;
        if (ctx.first != null) {
            checkStreamlineV2Enabled(ctx);
            nullFirst = true;
        } else if (ctx.last != null) {
            checkStreamlineV2Enabled(ctx);
            nullFirst = false;
        }

        OrderByExpression ast = new OrderByExpression(exp, desc, nullFirst);
        setAst(ctx, ast);
    }

    @Override
    public void exitOrderByClause(OdpsParser.OrderByClauseContext ctx) {
        SyntaxTreeNodeList<OrderByExpression> exps = ast(ctx.exp);
        OrderByClause ast = new OrderByClause(pt(ctx), exps, false);
        setAst(ctx, ast);
    }

    @Override
    public void exitLimitClause(OdpsParser.LimitClauseContext ctx) {
        LimitClause ast = new LimitClause(pt(ctx.start), ast(ctx.exp), astOrNull(ctx.offset));
        setAst(ctx, ast);
    }

    /**
     * The alias is chosen in this order: the main alias, then the extra alias, then a string
     * literal turned into an identifier that uses the literal's position.
     */
    @Override
    public void exitTableSource(OdpsParser.TableSourceContext ctx) {
        Identifier alias = astOrNull(ctx.alias);
        if (alias == null) {
            alias = astOrNull(ctx.extra);
        }
        if (alias == null) {
            StringLiteral s = astOrNull(ctx.l);
            if (s != null) {
                alias = new Identifier(pt(ctx.l), s.value);
            }
        }
        SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(ctx.props);
        SyntaxTreeNodeList<Identifier> cols = astOrNull(ctx.col);
        TableNameRef tableNameRef = ast(ctx.tableName());
        // Table properties replace the reference with a new one that keeps the same qualified
        // name.
        if (props != null) {
            tableNameRef = new TableNameRef(tableNameRef.getName(), props);
            context.getCompileCommand().setCompiling2dot0OnlyFeature();
        }
        TableFactor ast = new TableFactor(pt(ctx.start), tableNameRef, alias, cols,
                astOrNull(ctx.ts));
        setAst(ctx, ast);
    }

    @Override
    public void exitAvailableSql11KeywordsForOdpsTableAlias(OdpsParser.AvailableSql11KeywordsForOdpsTableAliasContext ctx) {
        setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
    }

    @Override
    public void exitTableSample(OdpsParser.TableSampleContext ctx) {
        TableSampleExp ast = new TableSampleExp(pt(ctx), ctx.tableBucketSample() != null,
                ctx.splitSample() != null);
        setAst(ctx, ast);
    }

    @Override
    public void exitVirtualTableSource(OdpsParser.VirtualTableSourceContext ctx) {
        context.getCompileCommand().setCompiling2dot0OnlyFeature();
        ValuesTable values = ast(ctx.values);
        Identifier tableName = ast(ctx.tableDecl.table);

        SyntaxTreeNodeList<Identifier> cols = ast(ctx.tableDecl.col);
        ValuesTable ast = new ValuesTable(pt(ctx), values.getValues(), tableName, cols);
        setAst(ctx, ast);
    }

    @Override
    public void exitTableVariableSource(OdpsParser.TableVariableSourceContext ctx) {
        TableNameWithCols alias = astOrNull(ctx.alias);
        // An alias whose text is null, "left" or "right" is reported, since those words are join
        // keywords. The node is still built with that alias.
        if (alias != null && alias.table != null && (alias.table.pt.text() == null
                || alias.table.pt.text().equalsIgnoreCase("left")
                || alias.table.pt.text().equalsIgnoreCase("right"))) {
            error(alias, "sql11.keyword.as.alias", alias.table.name());
        }

        TableVariableRef tableVariableRef = new TableVariableRef(ast(ctx.var));

        TableFactor ast = new TableFactor(tableVariableRef.pt, tableVariableRef,
                alias == null ? null : alias.table, alias == null ? null : alias.cols, null);
        setAst(ctx, ast);
    }

    @Override
    public void exitTableFunctionSource(OdpsParser.TableFunctionSourceContext ctx) {
        TableNameWithCols alias = astOrNull(ctx.alias);

        TableFunctionRef tableFunctionRef = new TableFunctionRef(pt(ctx),
                ast(ctx.fun));

        TableFactor ast = new TableFactor(tableFunctionRef.pt, tableFunctionRef,
                alias == null ? null : alias.table, alias == null ? null : alias.cols, null);
        setAst(ctx, ast);
    }

    /**
     * The string is split at the first dot only. Example: "p.m.x" gives project "p" and name
     * "m.x". A leading dot, as in ".m", or no dot at all gives no project and keeps the whole
     * string as the name.
     */
    private QualifiedName parseQualifiedName(StringLiteral modelName) {
        String project;
        String name;
        int dotPos = modelName.value.indexOf('.');
        if (dotPos > 0) {
            project = modelName.value.substring(0, dotPos);
            name = modelName.value.substring(dotPos + 1);
        } else {
            project = null;
            name = modelName.value;
        }
        return new QualifiedName(modelName.pt, project == null ? null :
                new Identifier(modelName.pt, project),
                new Identifier(modelName.pt, name));
    }

    @Override
    public void exitCreateMachineLearningModelStatment(OdpsParser.CreateMachineLearningModelStatmentContext ctx) {
        QualifiedName modelName = ((TableNameRef) ast(ctx.model)).getName();
        StringLiteral algoName = null;
        SyntaxTreeNodeList<KeyValueProperty> properiesList = ast(ctx.tablePropertiesList());
        SyntaxTreeNodeList<KeyValueProperty> newProperiesList = new SyntaxTreeNodeList<>();
        for (KeyValueProperty it : properiesList) {
            // model_type is taken out of the property list and becomes the algorithm name. When it
            // appears more than once, the last one wins; all other properties pass through
            // unchanged.
            if ("model_type".equalsIgnoreCase(it.getKey().value())) {
                algoName = it.getValue();
            } else {
                newProperiesList.add(it);
            }
        }
        // After the missing-property error, an empty literal stands in so the statement node can
        // still be built.
        if (algoName == null) {
            error(properiesList.pt, "machine.learning.property.missing", "model_type");
            algoName = new StringLiteral("");
        }
        CreateModelStatement ast = new CreateModelStatement(pt(ctx),
                modelName,
                parseQualifiedName(algoName),
                ast(ctx.dataSource), newProperiesList);
        setAst(ctx, ast);
    }

    @Override
    public void exitCallStatement(OdpsParser.CallStatementContext ctx) {
        QualifiedName name = ast(ctx.name);
        SyntaxTreeNodeList<Expression> paramExps = new SyntaxTreeNodeList<>();
        // A star argument is reported, as unsupported when it is table-qualified and as an error
        // otherwise, and it is left out of the parameter list.
        for (OdpsParser.FunctionArgumentContext param : ctx.arg) {
            if (param.s != null && param.s.wildcardCol != null) {
                if (param.s.wildcardCol.table != null) {
                    unsupported(ctx, "wildcard function parameter");
                } else {
                    error(ctx, "star.context");
                }
                continue;
            }
            Expression paramExp = ast(param);
            paramExps.add(paramExp);
        }
        FunctionCall func = new FunctionCall(name, paramExps, false, false);
        setAst(ctx, new CallStatement(pt(ctx), func));
    }

    @Override
    public void exitPartitionedTableFunction(OdpsParser.PartitionedTableFunctionContext ctx) {
        unsupported(ctx, "partitioned table source");
    }

    /**
     * This node carries a table alias and its optional column list from exitTableAliasWithCols to
     * the table-source rules. cols may be null.
     */
    private static class TableNameWithCols extends SyntaxTreeNode {
        Identifier table;
        SyntaxTreeNodeList<Identifier> cols;

        TableNameWithCols(Identifier tableName, SyntaxTreeNodeList<Identifier> cols) {
            super(tableName.pt);
            this.table = tableName;
            this.cols = cols;
        }
    }

    @Override
    public void exitTableAliasWithCols(OdpsParser.TableAliasWithColsContext ctx) {
        Identifier alias = ast(ctx.table);
        SyntaxTreeNodeList<Identifier> cols = astOrNull(ctx.col);
        setAst(ctx, new TableNameWithCols(alias, cols));
    }

    @Override
    public void exitSubQuerySource(OdpsParser.SubQuerySourceContext ctx) {
        TableNameWithCols aliasWithCols = astOrNull(ctx.alias);
        SubQuery subQuery = ast(ctx.subQuery);
        Identifier alias;
        SyntaxTreeNodeList<Identifier> cols = null;
        if (aliasWithCols != null) {
            alias = aliasWithCols.table;
            cols = aliasWithCols.cols;
        } else {
            // Subqueries without an alias get a generated name built from the subquery's position,
            // which keeps names distinct among subqueries that start at different places.
            alias = new Identifier(Token.EOF, "__auto_generated_subquery_name_" + subQuery.pt.pos().getPos());
        }

        TableFactor ast = new TableFactor(subQuery.pt, subQuery, alias, cols, null);

        setAst(ctx, ast);
    }

    @Override
    public void exitTableName(OdpsParser.TableNameContext ctx) {
        Identifier project = astOrNull(ctx.db);
        Identifier table = ast(ctx.tab);
        Identifier schemaName = astOrNull(ctx.sch);
        // The node's position is that of the first part that is present: the project, then the
        // schema, then the table.
        QualifiedName fullTableName = new QualifiedName(project != null ? project.pt : schemaName != null ? schemaName.pt : table.pt, project, schemaName, table);
        setAst(ctx, new TableNameRef(fullTableName));
    }


    @Override
    public void exitVariableName(OdpsParser.VariableNameContext ctx) {
        Variable ast = new Variable(pt(ctx.start));
        setAst(ctx, ast);
    }

    @Override
    public void exitExpression(OdpsParser.ExpressionContext ctx) {
        setAst(ctx, ast(ctx.logicalExpression()));
    }

    @Override
    public void exitLogicalExpression(OdpsParser.LogicalExpressionContext ctx) {
        Expression ast;
        if (ctx.exp != null) {
            ast = ast(ctx.exp);
        } else {
            Expression lhs = ast(ctx.lhs);
            Expression rhs = ast(ctx.rhs);

            OperatorType opType;
            // The case labels are parser token types for AND and OR. Any other token trips the
            // assertion, or leaves opType null when assertions are off.
            switch (ctx.op.getType()) {
                case 5:
                    opType = OperatorType.AND;
                    break;
                case 6:
                    opType = OperatorType.OR;
                    break;
                default:
                    assert false;
                    opType = null;
                    break;
            }
            Operator op = new Operator(pt(ctx), opType);
            ast = new BinaryExpression(lhs.pt, lhs, rhs, op);
        }
        setAst(ctx, ast);
    }

    @Override
    public void exitNotExpression(OdpsParser.NotExpressionContext ctx) {
        Expression ast;
        if (ctx.exp != null) {
            ast = ast(ctx.exp);
        } else {
            ast = ast(ctx.operand);

            // exists not
            if (ast instanceof ExistsExpression) {
                ExistsExpression exists = (ExistsExpression)ast;
                exists.setNot(!exists.isNot());
            } else if (ast instanceof InSubQuery) {
                InSubQuery inSubQuery = (InSubQuery)ast;
                inSubQuery.setNot(!inSubQuery.isNot());
            } else {
                Operator notOp = new Operator(pt(ctx.op), OperatorType.NOT);
                ast = new UnaryExpression(ast, notOp);
            }
        }
        setAst(ctx, ast);
    }

    @Override
    public void exitEqualExpression(OdpsParser.EqualExpressionContext ctx) {
        Expression ast;
        if (ctx.exp != null) {
            ast = ast(ctx.exp);
        } else if (ctx.expIn != null) {
            ast = ast(ctx.expIn);
        } else {
            Expression lhs = ast(ctx.lhs);
            if (ctx.in != null) {
                SubQuery subQuery = null;
                SyntaxTreeNodeList<Expression> exps = null;
                if (ctx.in.subQuery != null) {
                    subQuery = ast(ctx.in.subQuery);
                    ast = new InSubQuery(pt(ctx.in), lhs, subQuery, ctx.in.not != null);
                } else {
                    exps = ast(ctx.in.exp);
                    ast = new InExpression(lhs, exps);
                    // not in
                    if (ctx.in.not != null) {
                        Operator op = new Operator(pt(ctx.in.not), OperatorType.NOT);
                        ast = new UnaryExpression(ast, op);
                    }
                }
            } else if (ctx.between != null) {
                // BETWEEN is rewritten as lhs >= min AND lhs <= max. The second comparison uses a
                // clone of lhs so that no node has two parents.
                Expression rhs = ast(ctx.between.min);
                Operator op = new Operator(pt(ctx.between.KW_BETWEEN()), OperatorType.GE);
                Expression lowerBound = new BinaryExpression(lhs.pt, lhs, rhs, op);

                rhs = ast(ctx.between.max);
                op = new Operator(pt(ctx.between.KW_BETWEEN()), OperatorType.LE);
                Expression upperBound = new BinaryExpression(lhs.pt, TreeExt.clone(lhs), rhs, op);

                op = new Operator(pt(ctx.between.KW_AND()), OperatorType.AND);
                ast = new BinaryExpression(lhs.pt, lowerBound, upperBound, op);
                if (ctx.between.not != null) {
                    op = new Operator(pt(ctx.between.not), OperatorType.NOT);
                    ast = new UnaryExpression(ast, op);
                }
            } else {
                assert ctx.op != null && ctx.rhs != null;
                boolean not = ctx.not != null;
                Expression rhs = ast(ctx.rhs);
                OperatorType opType;
                // The case labels are parser token types. Type 23 maps to null-safe equality with
                // the negation flipped, which gives NOT over EQUAL_NS; when an explicit NOT is
                // also present, the two cancel.
                switch (ctx.op.getType()) {
                    case 405:
                        opType = OperatorType.EQUAL;
                        break;
                    case 406:
                        opType = OperatorType.EQUAL_NS;
                        break;
                    case 23:
                        opType = OperatorType.EQUAL_NS;
                        not = !not;
                        break;
                    case 407:
                        opType = OperatorType.NE;
                        break;
                    case 408:
                        opType = OperatorType.LE;
                        break;
                    case 409:
                        opType = OperatorType.LT;
                        break;
                    case 410:
                        opType = OperatorType.GE;
                        break;
                    case 411:
                        opType = OperatorType.GT;
                        break;
                    case 8:
                        opType = OperatorType.LIKE;
                        break;
                    case 137:
                    case 138:
                        opType = OperatorType.RLIKE;
                        break;
                    default:
                        assert false;
                        opType = null;
                }

                Operator op = new Operator(pt(ctx), opType);
                ast = new BinaryExpression(lhs.pt, lhs, rhs, op);

                if (not) {
                    ParseTreeInfo pt;
                    // When the negation comes only from the operator token, the NOT takes the
                    // comparison's own position.
                    if (ctx.not != null) {
                        pt = pt(ctx.not);
                    } else {
                        pt = ast.pt;
                    }
                    op = new Operator(pt, OperatorType.NOT);
                    ast = new UnaryExpression(ast, op);
                }
            }
        }
        setAst(ctx, ast);
    }


    CompilerContext context;

}
