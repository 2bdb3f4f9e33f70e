package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import java.util.Collection;
import java.util.List;

/**
 * ANTLR协议解析器，负责将parser层构建的antlr语法树转换为ast语法树
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  CompilerContext context;

  @Override
  public void exitJoinSource(OdpsParser.JoinSourceContext ctx) {
    TableExpression ast = ast(ctx.lhs, TableNameRef.class);
    if (ctx.rhs.isEmpty()) { // FromSource :  T只有一个，没有Join
      setAst(ctx, ast);
      return;
    }

    // JoinSource
    List<OdpsParser.JoinRHSContext> rhsCtx = ctx.rhs;
    for (int r = 0; r < rhsCtx.size(); r++) {
      OdpsParser.JoinRHSContext joinRHS = rhsCtx.get(r);
      if (joinRHS.lv != null) {
        LateralView lv = astOrNull(joinRHS.lv);
        if (lv != null) {
          lv.setOperand(ast);
          // Check for condition
          SyntaxTreeNodeList<Expression> conditions = astOrNull(joinRHS.joinOn);

          if (conditions != null) {
            // Only the first ON condition is used; any further one is reported at the second
            // condition, and parsing goes on.
            if (conditions.size() > 1) {
              error(conditions.get(1), "multiple.on.not.supported");
            }

            // Check if we should insert before a join operand.
            LateralView parent = lv;
            // Walks down the chain of nested lateral views to the first operand that is not a
            // lateral view, keeping the last lateral view in parent so its operand can be swapped.
            TableExpression op = lv.getOperand();
            while (op instanceof LateralView) {
              parent = (LateralView) op;
              op = parent.getOperand();
            }

            // A lateral view with an ON clause is attached inside the nearest preceding join that
            // has no condition yet: the join takes the condition, and the lateral-view chain moves
            // to become that join's right side, wrapping the old right operand. The rebuilt join
            // then becomes the running left side.
            if (op instanceof Join && ((Join) op).getCondition() == null) {
              Join join = (Join) op;
              join.setCondition(conditions.get(0));
              parent.setOperand(join.getRHS());
              join.setRHS(lv);

              ast = join;
              continue;
            }
          }

          ast = lv;
        }
      } else {
        // token type 397 marks an implicit (comma) join
        boolean implicit = joinRHS.joinType != null &&
            joinRHS.joinType.start.getType() == 397;
        boolean natural = joinRHS.natural != null;

        TableExpression rhs = ast(joinRHS.joinTable);
        JoinType joinType = getJoinType(joinRHS.joinType);

        ParseTreeInfo joinTokenPt = pt(joinRHS.joinType);

        // This check runs only for the first right-hand side, when the left operand is still a
        // plain table. There a table alias that reads as a join keyword may be a keyword taken as
        // an alias.
        if (r == 0 && ast instanceof TableFactor) {
          TableFactor lhsTableFactor = (TableFactor) ast;
          if (lhsTableFactor.getAlias() != null) {
            String alias = lhsTableFactor.getAlias().name();

            // An alias "inner" followed by the token "join" is treated as part of the join
            // keyword. The alias is dropped and its position is used for the join token, so the
            // join still reports at the written word.
            if (!(lhsTableFactor.getTable() instanceof SubQuery)
                && alias.equalsIgnoreCase("inner")
                && joinRHS.joinType.getText().equalsIgnoreCase("join")) {
              joinTokenPt = lhsTableFactor.getAlias().pt;
              lhsTableFactor.setAlias(null);
            }

            if (alias.equalsIgnoreCase("left") || alias.equalsIgnoreCase("right")
                && joinRHS.joinTable.getText().equalsIgnoreCase("join")) {
              warning(lhsTableFactor.getAlias().pt, "token.used.as.alias", alias);
            }
          }
        }

        SyntaxTreeNodeList<Expression> conditions = astOrNull(joinRHS.joinOn);
        SyntaxTreeNodeList<Identifier> usingCols = astOrNull(joinRHS.commonCols);
        Expression condition = null;

        if (conditions != null) {
          if (conditions.size() > 1) {
            error(conditions.get(1), "multiple.on.not.supported");
          }
          condition = conditions.get(0);
        }

        // An implicit join cannot also carry ON, USING or NATURAL. After the error it is treated
        // as explicit, so the Join built below stays consistent.
        if (implicit && (condition != null || usingCols != null || natural)) {
          error(joinTokenPt, "implicit.join.with.explicit.condition");
          implicit = false;
        }

        UserDefinedJoin cj = null;
        if (joinRHS.cbn != null) {// 自定义join
          QualifiedName name = (QualifiedName) ast(joinRHS.cbn);
          Identifier tableAlias = null;
          SyntaxTreeNodeList<Expression> params = (SyntaxTreeNodeList<Expression>) astOrNull(joinRHS.exprs);
          SyntaxTreeNodeList<Identifier> aliases = astOrNull(joinRHS.alias);
          SyntaxTreeNodeList<KeyValueProperty> properties = null;
          OdpsParser.UserDefinedJoinPropertiesListContext userDefinedJoinPropertiesListContext = joinRHS.userDefinedJoinPropertiesList();
          if (userDefinedJoinPropertiesListContext != null
              && userDefinedJoinPropertiesListContext.keyValueProperty() != null
              && !userDefinedJoinPropertiesListContext.keyValueProperty().isEmpty()) {
            properties = ast(userDefinedJoinPropertiesListContext.keyValueProperty());
          }
          SyntaxTreeNodeList<OrderByExpression> columnList = null;

          if (joinRHS.tableAlias() != null) {
            tableAlias = (Identifier) astOrNull(joinRHS.tableAlias().aliasIdentifier());
          } else {
            // With no alias written, a name is generated from the current time in milliseconds.
            tableAlias =
                new Identifier("_UDJ_TBL_ALIAS_" + System.currentTimeMillis() );
          }

          if (joinRHS.sort != null) {
            OdpsParser.SortByClauseContext sort = joinRHS.sort;
            columnList =
                (SyntaxTreeNodeList<OrderByExpression>) astOrNull(sort.expsNoParen != null ?
                    sort.expsNoParen : sort.expsParen);
          }

          cj =
              new UserDefinedJoin(name, tableAlias, params, aliases, properties, columnList, null,
                  null, null, null);
          // A user-defined join may only be written with no join type or with INNER. Any other
          // type is reported, and the type is then forced to USER_DEFINED in every case.
          if (joinType != JoinType.INNER && joinType != JoinType.USER_DEFINED) {
            error(cj, "userdefinedjoin.redu.specifier", joinType);
          }
          joinType = JoinType.USER_DEFINED;

          // 多表join cn时将多表join转换为userdefined的形式
          if (ast instanceof Join) {
            convertUserDefined((Join) ast, cj);
            cj.setIsSubset(false);
          }
          // Only params and sort keys that name a table of this join replace the written lists. If
          // nothing matches, the lists as written are kept.
          SyntaxTreeNodeList<Expression> params2 = resolveUserDefinedJoinParams(cj, ast, rhs);
          SyntaxTreeNodeList<OrderByExpression> columnList2 =
              resloveUserDefinedJoinSortKey(cj, ast, rhs);
          if (!params2.isEmpty()) {
            cj.setParams(params2);
          }
          if (!columnList2.isEmpty()) {
            cj.setColumnList(columnList2);
          }
        }

        // Each right-hand side wraps the previous result as its left side, so "a JOIN b JOIN c"
        // becomes Join(Join(a, b), c).
        ast = new Join(pt(ctx), ast, rhs, new JoinToken(joinTokenPt, joinType), implicit,
            condition, cj, natural, usingCols);
      }
    }

    // With only lateral views and no joins, the result is the outermost lateral view.
    setAst(ctx, ast);
  }
  
  /**
   * 将CJ后面的Join都合并到最初的CJ中.
   * 具体过程是将已在一个Join里面的cn子句迁移出来，成为多个cn子句 
   * * 正确的连接: userdefined join. jointype only for decoration with inner join
   * * 错误的连接: userdefined with other jointype(inner decorator not included)
   * @param l
   * @param t
   */
  void convertUserDefined(Join l, UserDefinedJoin t) {

    // Stops the recursion at joins already converted. Any type other than INNER or USER_DEFINED is
    // an error, and the subtree is left as it is.
    if (JoinType.USER_DEFINED == l.getJoinType()) { // already converted
      return;
    } else if (JoinType.INNER != l.getJoinType()) {
      error(t, "userdefinedjoin.invalid.jointype", t.getName(), l.getJoinType());
      return;
    }

    // Each nested join gets its own clone, so changing its params, sort keys and aliases does not
    // touch the caller's definition.
    UserDefinedJoin u = TreeExt.clone(t);
    l.setUserDefinedJoin(u);
    l.setJoinType(JoinType.USER_DEFINED);
    if (l.getLHS() instanceof Join) {
      // The left side is converted before this level resolves its own params. The child's clone is
      // passed down, so deeper joins copy from this level's copy.
      convertUserDefined((Join) l.getLHS(), l.getUserDefinedJoin());
    }

    SyntaxTreeNodeList<Expression> params = resolveUserDefinedJoinParams(u, l.getLHS(), l.getRHS());
    SyntaxTreeNodeList<OrderByExpression> columnList =
        resloveUserDefinedJoinSortKey(u, l.getLHS(), l.getRHS());
    if (!params.isEmpty()) {
      u.setParams(params);
    }
    if (!columnList.isEmpty()) {
      u.setColumnList(columnList);
    }

    // Nested copies drop the output aliases and are marked as subsets. Only the outermost
    // definition names result columns.
    u.setAliases(null);
    u.setIsSubset(true);
  }
  
  /**
   * 解析<cn> 的 params 参数，可能从任一表中
   * 
   * @param cj
   * @param lhs
   * @param rhs
   * @return  所有本table的params list
   */
  SyntaxTreeNodeList<Expression> resolveUserDefinedJoinParams(UserDefinedJoin cj,
      TableExpression lhs, TableExpression rhs) {
    
    SyntaxTreeNodeList<Expression> param = new SyntaxTreeNodeList<Expression>();
    if (cj.getParams() != null) {
      SyntaxTreeNodeList<Expression> leftParams = null;
      SyntaxTreeNodeList<Expression> rightParams = null;
      // Each param must be a column qualified by a table name or alias. The first one that is not
      // stops resolving: it reports once and returns the params matched so far, and appendParams
      // is then skipped.
      for (Expression e : cj.getParams()) {
        if (e instanceof ColumnVariableFactor) {
          ColumnVariableFactor col = (ColumnVariableFactor) e;
          Identifier tableName = col.getTableName();
          if (null == tableName) {
            error(cj, "userdefinedjoin.invalid.param", e.toString());
            return param;
          }
          String tableRefName = col.getTableName() != null ? col.getTableName().name() : null;
          // Only a direct table operand is matched; a nested join or subquery side matches
          // nothing. An unaliased table is matched by its bare name. The comparison is
          // case-sensitive.
          if (lhs instanceof TableFactor) {
            TableFactor tf = (TableFactor) lhs;
            String tblName =
                (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                    : tf.getAlias().name());

            // A param naming a table that is on both sides, or on neither, is added twice or not
            // at all.
            if (tblName.equals(tableRefName)) {
              param.add(e);
              if (leftParams == null) {
                leftParams = new SyntaxTreeNodeList<Expression>();
              }
              leftParams.add(e);
            }
          }
          if (rhs instanceof TableFactor) {
            TableFactor tf = (TableFactor) rhs;
            String tblName =
                (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                    : tf.getAlias().name());
            if (tblName.equals(tableRefName)) {
              param.add(e);
              if (rightParams == null) {
                rightParams = new SyntaxTreeNodeList<Expression>();
              }
              rightParams.add(e);
            }
          }
        } else {
          error(cj, "userdefinedjoin.invalid.param", e.toString());
          return param;
        }
      }

      cj.appendParams(leftParams, rightParams);
    }
    return param;
  }
  
  /**
   * 解析<cn> 的 columnList 参数，可能从任一表中取排序列
   * 
   * @param cj
   * @param lhs
   * @param rhs
   * @return  所有本table的sort by list
   */
  SyntaxTreeNodeList<OrderByExpression> resloveUserDefinedJoinSortKey(UserDefinedJoin cj,
      TableExpression lhs, TableExpression rhs) {
    SyntaxTreeNodeList<OrderByExpression> columnList = new SyntaxTreeNodeList<OrderByExpression>();
    if (cj.getColumnList() != null && !cj.getColumnList().isEmpty()) {
      SyntaxTreeNodeList<OrderByExpression> leftSortByList = null;
      SyntaxTreeNodeList<OrderByExpression> rightSortByList = null;
      for (OrderByExpression orderByExpression : cj.getColumnList()) {
        // Every sort key is assumed to be a column reference. An unqualified column has a null
        // table name and matches neither side.
        ColumnVariableFactor col = (ColumnVariableFactor) orderByExpression.getExpression();

        String tableRefName = col.getTableName() != null ? col.getTableName().name() : null;
        if (lhs instanceof TableFactor) {
          TableFactor tf = (TableFactor) lhs;
          String tblName =
              (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                  : tf.getAlias().name());
          if (tblName.equals(tableRefName)) {
            if (leftSortByList == null) {
              leftSortByList = new SyntaxTreeNodeList<OrderByExpression>();
            }
            leftSortByList.add(orderByExpression);
            columnList.add(orderByExpression);
          }
        }
        if (rhs instanceof TableFactor) {
          TableFactor tf = (TableFactor) rhs;
          String tblName =
              (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                  : tf.getAlias().name());
          if (tblName.equals(tableRefName)) {
            if (rightSortByList == null) {
              rightSortByList = new SyntaxTreeNodeList<OrderByExpression>();
            }
            rightSortByList.add(orderByExpression);
            columnList.add(orderByExpression);
          }
        }
      }

      // The per-side lists are passed even when null, meaning that side had no matching key.
      cj.appendSortByList(leftSortByList, rightSortByList);
    }
    return columnList;
  }

  /**
   * Helper to get join type from JoinTokenContext.
   */
  JoinType getJoinType(OdpsParser.JoinTokenContext ctx) {
    JoinType joinType = null;

    // keyed by the type of the join clause's first token
    switch (ctx.start.getType()) {
      case 29:
        joinType = JoinType.INNER;
        break;
      case 30:
        // The semi and anti forms share their first token with the left outer join and are told
        // apart by the optional sub-tokens. Both mark the script as using a 2.0-only feature.
        if (ctx.semi != null) {
          joinType = JoinType.LEFT_SEMI;
          context.getCompileCommand().setCompiling2dot0OnlyFeature();
        } else if (ctx.anti != null) {
          joinType = JoinType.LEFT_ANTI;
          context.getCompileCommand().setCompiling2dot0OnlyFeature();
        } else {
          joinType = JoinType.LEFT_OUTER;
        }
        break;
      case 31:
        joinType = JoinType.RIGHT_OUTER;
        break;
      case 32:
        joinType = JoinType.FULL_OUTER;
        break;
      case 211:
        joinType = JoinType.INNER;
        break;
      case 264:
        joinType = JoinType.INNER;
        break;
      case 397:
        joinType = JoinType.INNER;
        break;
      default:
        // An unknown token fails only when assertions are enabled; otherwise null is returned.
        assert false;
    }
    return joinType;
  }

  @Override
  public void exitUniqueJoinSource(OdpsParser.UniqueJoinSourceContext ctx) {
    unsupported(ctx, "UNIQUEJOIN");
  }

  @Override
  public void exitFromSource(OdpsParser.FromSourceContext ctx) {
    // Exactly one of these alternatives is expected to be present for a given source.
    TableExpression ast = ast(ctx.t, ctx.sq, ctx.vt, ctx.tv, ctx.tf, ctx.js);
    setAst(ctx, ast);
  }

  @Override
  public void exitLateralView(OdpsParser.LateralViewContext ctx) {
    FunctionCall tableFunctionCall = ast(ctx.function());
    Identifier tableAlias =
        (Identifier) ast(ctx.tableAlias().aliasIdentifier());
    SyntaxTreeNodeList<Identifier> columnsAliases = ast(ctx.identifier());
    // The operand is left null here. exitJoinSource sets it once the preceding table expression is
    // known.
    LateralView lateralView =
        new LateralView(pt(ctx), null, tableFunctionCall, tableAlias, columnsAliases, ctx.outer != null);
    setAst(ctx, lateralView);
  }

  @Override
  public void exitWhereClause(OdpsParser.WhereClauseContext ctx) {
    Expression condition = ast(ctx.expression());
    Filter ast = new Filter(pt(ctx), condition, false);
    setAst(ctx, ast);
  }
  
  public void exitGroupingSetExpression(OdpsParser.GroupingSetExpressionContext ctx) {
    if(ctx.groupingSetExpressionMultiple() != null) {
      setAst(ctx, ast(ctx.groupingSetExpressionMultiple()));
    }
    
    // If both parts were present, the single expression would overwrite the multiple one.
    if(ctx.groupingExpressionSingle() != null) {
      setAst(ctx, ast(ctx.groupingExpressionSingle()));
    }
  }
  
  public void exitGroupingSetExpressionMultiple(OdpsParser.GroupingSetExpressionMultipleContext ctx) {
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    List<OdpsParser.ExpressionContext> expression = ctx.expression();
    SyntaxTreeNodeList<Expression> expressions;
    // An empty pair of parentheses yields the empty grouping set, i.e. the grand total.
    if(expression.isEmpty()) {
      expressions = new SyntaxTreeNodeList<Expression>();
    } else {
      expressions = GroupingSetsUtil.dedupe(ast(expression));
    }
    setAst(ctx, expressions);
  }
  
  public void exitGroupingExpressionSingle(OdpsParser.GroupingExpressionSingleContext ctx) {
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    Expression exp = ast(ctx.expression());
    setAst(ctx, new SyntaxTreeNodeList<Expression>(exp));
  }
  
  public void exitFunctionTypeCubeOrRollup(OdpsParser.FunctionTypeCubeOrRollupContext ctx) {
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets = null;
    List<SyntaxTreeNodeList<Expression>> items = ast(ctx.gs);
    
    if(ctx.c != null) {
      int maxCubeCount = GroupingSetsUtil.getMaxCubeItemCount(context.getCompileCommand().getProperties());
      // Extra CUBE items beyond the configured maximum are reported at the first excess item and
      // dropped. With a maximum of 3 and 5 items, the error points at item index 3 and the cube is
      // built from the first 3.
      if(maxCubeCount < items.size()) {
        error(items.get(maxCubeCount), "group.by.groupingsets.cube.max.item", maxCubeCount);
        items = items.subList(0, maxCubeCount);
      }
      
      // Items are deduplicated before expanding, so repeated columns do not multiply the generated
      // sets.
      groupingSets = GroupingSetsUtil.getGroupingSetsForCube(GroupingSetsUtil.dedupe(items));
    } else if(ctx.r != null) {
      groupingSets = GroupingSetsUtil.getGroupingSetsForRollup(GroupingSetsUtil.dedupe(items));
    }
    setAst(ctx, groupingSets);
  }
  
  public void exitGroupingSetsItem(OdpsParser.GroupingSetsItemContext ctx) {
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets =
        new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>();
    if(ctx.functionTypeCubeOrRollup() != null) {
      // A CUBE or ROLLUP inside a GROUPING SETS item contributes all of its generated sets,
      // flattened into this list.
      groupingSets.addAll((Collection) ast(ctx.functionTypeCubeOrRollup()));
    }
    if(ctx.groupingSetExpression() != null) {
      groupingSets.add(ast(ctx.groupingSetExpression()));
    }
    setAst(ctx, GroupingSetsUtil.dedupe(groupingSets));
  }
  
  public void exitGroupingSetsClause(OdpsParser.GroupingSetsClauseContext ctx) {
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets =
        new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>();
    if(!ctx.groupingSetsItem().isEmpty()) {
      for (OdpsParser.GroupingSetsItemContext it : ctx.groupingSetsItem()) {
        groupingSets.addAll((Collection) ast(it));
      }
    }
    setAst(ctx, GroupingSetsUtil.dedupe(groupingSets));
  }

  @Override
  public void exitGroupByKey(OdpsParser.GroupByKeyContext ctx) {
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> ast = null;
    if (ctx.cr != null) {
      ast = ast(ctx.cr);
      TreeExt.setGroupingSetGroupBy(ast);
    }
    if (ctx.gp != null) {
      ast = ast(ctx.gp);
      TreeExt.setGroupingSetGroupBy(ast);
    }
    // A plain expression key replaces any grouping-set result with one set holding that key. A key
    // that yields no tree leaves the earlier value.
    if (ctx.exp != null) {
      Expression groupKey = astOrNull(ctx.exp);
      if (groupKey != null) {
        ast = new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>(new SyntaxTreeNodeList<Expression>(
            groupKey));
      }
    }
    setAst(ctx, ast);
  }

}
