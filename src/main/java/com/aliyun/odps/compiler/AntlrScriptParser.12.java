package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.type.AnyType;
import java.util.Properties;
import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Handle parse tree events and build AST.
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  Properties macros;

  @Override
  public void exitMathExpressionListInParentheses(
      OdpsParser.MathExpressionListInParenthesesContext ctx) {
    // The list node is stored on the list context by exitMathExpressionList, which fires earlier.
    SyntaxTreeNodeList<Expression> exps = ast(ctx.mathExpressionList());
    // A parenthesized list of math expressions becomes a tuple expression.
    setAst(ctx, new TupleExpression(pt(ctx), exps));
  }

  @Override
  public void exitMathExpressionList(OdpsParser.MathExpressionListContext ctx) {
    setAst(ctx, ast(ctx.mathExpression()));
  }

  @Override
  public void exitExpressionsInParenthese(
      OdpsParser.ExpressionsInParentheseContext ctx) {
    SyntaxTreeNodeList<Expression> exps = ast(ctx.expressionsNotInParenthese());
    // The list is wrapped in a new list rather than reused, so the parenthesized node does not
    // share the inner context's list.
    SyntaxTreeNodeList<Expression> ast = new SyntaxTreeNodeList<Expression>(exps);
    setAst(ctx, ast);
  }

  @Override
  public void exitExpressionsNotInParenthese(
      OdpsParser.ExpressionsNotInParentheseContext ctx) {
    SyntaxTreeNodeList<Expression> ast = new SyntaxTreeNodeList<Expression>();
    for (OdpsParser.ExpressionContext expCtx : ctx.expression()) {
      ast.add((Expression) ast(expCtx));
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitSubQueryExpression(OdpsParser.SubQueryExpressionContext ctx) {
    TableExpression query = ast(ctx.query);
    SubQuery ast = new SubQuery(pt(ctx), query);
    setAst(ctx, ast);
  }

  @Override
  public void exitMathExpression(OdpsParser.MathExpressionContext ctx) {
    Expression ast = null;
    if (ctx.exp != null) {
      ast = ast(ctx.exp);
    } else if (ctx.op.getType() == 421) {
      // '||' is string concatenation; chained concatenations are merged into one CONCAT call.
      SyntaxTreeNode expression = ast(ctx.lhs);
      // Only a built-in CONCAT on the left is extended in place, so "a || b || c" becomes one call
      // with three arguments; a user function that happens to be named CONCAT gets wrapped in a
      // new call instead.
      if (expression instanceof FunctionCall) {
        FunctionCall call = (FunctionCall) expression;
        if (TreeExt.requireBuiltIn(call) && call.getName().getName().name.equals("CONCAT")) {
          call.getArguments().add((Expression) ast(ctx.rhs));
          ast = call;
        }
      }
      // Reached when the left side is not a built-in CONCAT call, which gives a fresh two-argument
      // CONCAT.
      if (ast == null) {
        ast = function(ctx, "CONCAT",
                        (Expression) ast(ctx.lhs),
                        (Expression) ast(ctx.rhs));
      }
    } else {
      Expression lhs = (Expression) ast(ctx.lhs);
      Expression rhs = (Expression) ast(ctx.rhs);
      OperatorType opType;
      switch (ctx.op.getType()) {
        case 413:
          opType = OperatorType.ADD;
          break;
        case 414:
          opType = OperatorType.SUBTRACT;
          break;
        case 415:
          opType = OperatorType.MULTIPLY;
          break;
        case 412:
          opType = OperatorType.DIVIDE;
          break;
        case 416:
          opType = OperatorType.MOD;
          break;
        case 417:
          opType = OperatorType.DIV;
          break;
        case 418:
          opType = OperatorType.BITAND;
          break;
        case 420:
          opType = OperatorType.BITOR;
          break;
        case 422:
          opType = OperatorType.BITXOR;
          break;
        // An unmapped operator token leaves opType null when assertions are disabled, and the
        // Operator is still built with it.
        default:
          assert false;
          opType = null;
      }

      Operator op = new Operator(pt(ctx.op), opType);
      ast = new BinaryExpression(pt(ctx), lhs, rhs, op);
    }

    setAst(ctx, ast);
  }

  @Override
  public void exitUnarySuffixExpression(OdpsParser.UnarySuffixExpressionContext ctx) {
    Expression ast;
    if (ctx.exp != null) {
      ast = (Expression) ast(ctx.exp);
    } else {
      Expression operand = (Expression) ast(ctx.operand);
      // The boolean records whether NOT was written, as in "IS NOT NULL".
      ast = new IsNull(operand, ctx.op.not != null);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitUnaryPrefixExpression(OdpsParser.UnaryPrefixExpressionContext ctx) {
    Expression ast;
    if (ctx.exp != null) {
      ast = (Expression) ast(ctx.exp);
    } else {
      Operator op;
      // A prefix form without an operator token has no AST mapping and aborts the build.
      if (ctx.op == null) {
        // Syntax not supported.
        throw new MissingAstPartException();
      }

      OperatorType opType;
      switch (ctx.op.getType()) {
        case 413:
          opType = OperatorType.PLUS;
          break;
        case 414:
          opType = OperatorType.NEG;
          break;
        case 419:
          opType = OperatorType.BITNOT;
          break;
        default:
          assert false;
          opType = null;
      }

      op = new Operator(pt(ctx.op), opType);
      Expression operand = (Expression) ast(ctx.operand);
      ast = new UnaryExpression(operand, op);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitClassNameOrArrayDecl(OdpsParser.ClassNameOrArrayDeclContext ctx) {
    // The number of bracket pairs after the class name becomes the array dimension count; with
    // none it is 0.
    UdtTypeNameRef ref = new UdtTypeNameRef((UdtTypeNameRef) ast(ctx.classNameWithPackage()),
                                            ctx.arr.size());
    setAst(ctx, new UdtTypeDeclaration(pt(ctx), ref));
  }

  @Override
  public void exitFieldExpression(OdpsParser.FieldExpressionContext ctx) {
    Expression ast;
    if (ctx.exp != null) {
      ast = (Expression) ast(ctx.exp);
    } else {
      Expression operand = (Expression) ast(ctx.operand);
      if (ctx.member != null) {
        Identifier field = (Identifier) ast(ctx.member.field);
        // An unqualified column followed by ".field" is rebuilt as a column qualified by the first
        // name, so "t.c" reads as table t, column c. Any other operand, or a deeper chain, becomes
        // a FieldExpression.
        if (operand instanceof ColumnVariableFactor &&
            ((ColumnVariableFactor) operand).getTableName() == null) {
          ast = new ColumnVariableFactor(operand.pt, ((ColumnVariableFactor) operand).getName(),
                                         field);
        } else {
          ast = new FieldExpression(pt(ctx), operand, field);
        }
      } else if (ctx.method != null) {
        Identifier field = (Identifier) ast(ctx.method.field);

        // The method name takes the field's own position, not the whole expression's position.
        ast = new UdtMethodCall(operand, null,
                                new QualifiedName(field.pt, field),
                                astOrNull(ctx.method.arguments),
                                astOrNull(ctx.method.types));
      } else {
        // This is the remaining alternative, "operand[index]". The INDEX operator is placed at the
        // opening bracket token.
        Expression index = (Expression) ast(ctx.index);
        Operator op = new Operator(pt(ctx.ls), OperatorType.INDEX);
        ast = new BinaryExpression(pt(ctx), operand, index, op);
      }
    }

    setAst(ctx, ast);
  }

  @Override
  public void exitNewExpression(OdpsParser.NewExpressionContext ctx) {
    UdtTypeNameRef udtName = (UdtTypeNameRef) ast(ctx.classNameWithPackage());
    // Array creation. A length list wins over an element list. When neither is given, a single
    // zero length is used, so the array declared with no size or elements has one dimension of
    // length 0.
    if (ctx.arr != null && !ctx.arr.isEmpty()) {
      udtName = new UdtTypeNameRef(udtName, ctx.arr.size());
      SyntaxTreeNodeList<Expression> elems = (SyntaxTreeNodeList<Expression>) astOrNull(ctx.elem);
      SyntaxTreeNodeList<Expression> len = astOrNull(ctx.len);
      if (len != null) {
        // The last argument is the number of sized dimensions; it is 0 when the array is built
        // from initializer elements.
        setAst(ctx, new NewExpression(pt(ctx), udtName, len, len.size()));
      } else if (elems == null) {
        elems = new SyntaxTreeNodeList<Expression>(new IntLiteral(Token.EOF, 0));
        setAst(ctx, new NewExpression(pt(ctx), udtName, elems, 1));
      } else {
        setAst(ctx, new NewExpression(pt(ctx), udtName, elems, 0));
      }
    } else {
      SyntaxTreeNodeList<Expression> args = (SyntaxTreeNodeList<Expression>) astOrNull(ctx.args);
      setAst(ctx, new NewExpression(pt(ctx), udtName, args));
    }
  }

  @Override
  public void exitClassNameWithPackage(OdpsParser.ClassNameWithPackageContext ctx) {
    SyntaxTreeNodeList<Identifier> packages = astOrNull(ctx.packages);
    SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs
        = (SyntaxTreeNodeList<UdtTypeDeclaration>) astOrNull(ctx.types);
    Identifier className = (Identifier) ast(ctx.className);
    setAst(ctx, new UdtTypeNameRef(pt(ctx), packages, className, typeArgs));
  }

  @Override
  public void exitClassNameList(OdpsParser.ClassNameListContext ctx) {
    setAst(ctx, ast(ctx.cn));
  }

  @Override
  public void exitExistsExpression(OdpsParser.ExistsExpressionContext ctx) {
    ExistsExpression ast = new ExistsExpression(pt(ctx), (SubQuery) ast(ctx.query), false);
    setAst(ctx, ast);
  }

  @Override
  public void exitScalarSubQueryExpression(OdpsParser.ScalarSubQueryExpressionContext ctx) {
    ScalarSubQuery ast = new ScalarSubQuery(pt(ctx), (SubQuery) ast(ctx.subQuery));
    setAst(ctx, ast);
  }

  @Override
  public void exitAtomExpression(OdpsParser.AtomExpressionContext ctx) {
    Expression ast;
    // NULL is checked first because it has no child node; otherwise exactly one child alternative
    // is expected to carry the AST.
    if (ctx.KW_NULL() != null) {
      ast = new Null(pt(ctx.start));
    } else {
      // The order of alternatives does not matter, because the grammar yields only one of them.
      ast = (Expression) ast(ctx.con, ctx.caseExp, ctx.whenExp, ctx.castExp, ctx.fun, ctx.col,
                             ctx.exp, ctx.var,
                             ctx.varFun,
                             ctx.newExp, ctx.exists, ctx.subQuery);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitFunctionArgument(OdpsParser.FunctionArgumentContext ctx) {
    // A function argument may be any one of three forms; the result is null when none is present.
    setAst(ctx, astOrNull(ctx.f, ctx.s, ctx.l));
  }

  @Override
  public void exitSelectExpression(OdpsParser.SelectExpressionContext ctx) {
    setAst(ctx, astOrNull(ctx.exp));
  }

  @Override
  public void exitCaseExpression(OdpsParser.CaseExpressionContext ctx) {
    // A simple CASE with a value compares that value against each WHEN. The searched form passes
    // null as the value. Conditions and results are paired by index.
    Expression valueExp = (Expression) ast(ctx.caseExp);
    SyntaxTreeNodeList<Expression> conditions = (SyntaxTreeNodeList<Expression>)toAstList(ctx.whenExp);
    SyntaxTreeNodeList<Expression> results = (SyntaxTreeNodeList<Expression>)toAstList(ctx.thenExp);
    Expression elseResult = (Expression) astOrNull(ctx.elseExp);
    CaseWhen ast = new CaseWhen(pt(ctx.start), valueExp, conditions, results, elseResult);
    setAst(ctx, ast);
  }

  @Override
  public void exitWhenExpression(OdpsParser.WhenExpressionContext ctx) {
    SyntaxTreeNodeList<Expression> conditions = (SyntaxTreeNodeList<Expression>)toAstList(ctx.whenExp);
    SyntaxTreeNodeList<Expression> results = (SyntaxTreeNodeList<Expression>)toAstList(ctx.thenExp);
    Expression elseResult = (Expression) astOrNull(ctx.elseExp);
    CaseWhen ast = new CaseWhen(pt(ctx.start), null, conditions, results, elseResult);
    setAst(ctx, ast);
  }

  @Override
  public void exitCastExpression(OdpsParser.CastExpressionContext ctx) {
    Expression exp = (Expression) ast(ctx.exp);
    TypeDeclaration targetType = (TypeDeclaration) ast(ctx.typeDecl);
    CastFunction ast = new CastFunction(pt(ctx.start), exp, targetType);
    setAst(ctx, ast);
  }

  @Override
  public void exitIdentifier(OdpsParser.IdentifierContext ctx) {
    Identifier ast;
    ast = handleIdentifier(ctx);
    setAst(ctx, ast);
  }

  @Override
  public void exitAliasIdentifier(OdpsParser.AliasIdentifierContext ctx) {
    if (ctx.identifier() != null) {
      setAst(ctx, ast(ctx.identifier()));
    } else {
      // A double-quoted alias is turned into an identifier holding the literal's value.
      StringLiteral str = ast(ctx.doubleQuoteStringLiteral());
      setAst(ctx, new Identifier(pt(ctx), str.value()));
    }
  }

  @Override
  public void exitAllIdentifiers(OdpsParser.AllIdentifiersContext ctx) {
    Identifier ast;

    ast = handleIdentifier(ctx);
    setAst(ctx, ast);
  }

  @Override
  public void exitIdentifierWithoutSql11(OdpsParser.IdentifierWithoutSql11Context ctx) {
    setAst(ctx, handleIdentifier(ctx));
  }

  Identifier handleIdentifier(ParserRuleContext ctx) {
    String name = ctx.getText();
    // Strip enclosing backticks and unescape doubled ones.
    if (name.startsWith("`")) {
      name = name.substring(1, name.length() - 1);
      name = name.replace("``", "`");
    }
    // Macro substitution runs after unquoting, so quoted names are substituted as well.
    if (macros != null && !macros.isEmpty()) {
      name = replaceMacros(name).toString();
    }
    // An identifier can be empty after unquoting ("``") or after macro replacement; this reports
    // an error and still returns the node.
    if (name.length() == 0) {
      error(ctx, "empty.identifier");
    }

    return new Identifier(pt(ctx), name);
  }

  @Override
  public void exitFunctionParameters(OdpsParser.FunctionParametersContext ctx) {
    SyntaxTreeNodeList<ParameterDefinition> ast = ast(ctx.param);
    setAst(ctx, ast);
  }

  @Override
  public void exitParameterDefinition(OdpsParser.ParameterDefinitionContext ctx) {
    Variable var = (Variable) ast(ctx.var);
    TypeDeclaration decl = (TypeDeclaration) ast(ctx.decl);
    Expression defaultValue = (Expression) astOrNull(ctx.init);
    StringLiteral comment = (StringLiteral) astOrNull(ctx.comment);
    ParameterDefinition ast = new ParameterDefinition(var, decl, defaultValue, comment);
    setAst(ctx, ast);
  }

  @Override
  public void exitTypeDeclaration(OdpsParser.TypeDeclarationContext ctx) {
    TypeDeclaration ast;
    if (ctx.singleType != null) {
      ast = (TypeDeclaration) ast(ctx.singleType);
    } else {
      // Without a single type, the grammar must have produced a column list, which becomes a table
      // type.
      assert ctx.columnsType != null;
      SyntaxTreeNodeList<NameType> columnsType
          = (SyntaxTreeNodeList<NameType>) ast(ctx.columnsType);
      ast = new TableTypeDeclaration(pt(ctx.start), columnsType);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitParameterTypeDeclaration(OdpsParser.ParameterTypeDeclarationContext ctx) {
    TypeDeclaration ast;
    // A single type or a function type is used as it stands. Otherwise this is a table parameter
    // whose column list and variable type may each be absent.
    if (ctx.singleType != null || ctx.funType != null) {
      ast = (TypeDeclaration) ast(ctx.singleType, ctx.funType);
    } else {
      SyntaxTreeNodeList<NameType> columnsType
          = (SyntaxTreeNodeList<NameType>) astOrNull(ctx.columnsType);

      TypeDeclaration td = astOrNull(ctx.var);
      ast = new TableTypeDeclaration(pt(ctx.start), columnsType, td);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitFunctionTypeDeclaration(OdpsParser.FunctionTypeDeclarationContext ctx) {
    SyntaxTreeNodeList<TypeDeclaration> paramTypes = astOrNull(ctx.argType);
    TypeDeclaration returnType = (TypeDeclaration) ast(ctx.ret);
    setAst(ctx, new FunctionTypeDeclaration(pt(ctx), paramTypes, returnType));
  }

  @Override
  public void exitParameterTypeDeclarationList(OdpsParser.ParameterTypeDeclarationListContext ctx) {
    setAst(ctx, astOrNull(ctx.parameterTypeDeclaration()));
  }

  @Override
  public void exitVariableCall(OdpsParser.VariableCallContext ctx) {
    Variable var = (Variable) ast(ctx.variableName());
    SyntaxTreeNodeList<Expression> params
        = (SyntaxTreeNodeList<Expression>) astOrNull(ctx.expressionList());
    setAst(ctx, new VariableCall(pt(ctx), var, params));
  }

  @Override
  public void exitFunNameRef(OdpsParser.FunNameRefContext ctx) {
    Identifier projectName = (Identifier) ast(ctx.db);
    Identifier funName = (Identifier) ast(ctx.fn);

    setAst(ctx, new FunctionNameReference(pt(ctx),
                                          new QualifiedName(pt(ctx), projectName, funName)));
  }

  @Override
  public void exitLambdaExpression(OdpsParser.LambdaExpressionContext ctx) {
    SyntaxTreeNodeList<ParameterDefinition> params = astOrNull(ctx.p);
    ParseTreeInfo pt = pt(ctx);
    Variable ret = (Variable) astOrNull(ctx.retvar);
    TypeDeclaration retType = (TypeDeclaration) astOrNull(ctx.retType);
    // Each lambda gets a synthetic name made from the parse context's identity hash. This name is
    // not guaranteed to be unique across contexts. The body is either a compound statement, or a
    // query or expression.
    FunctionDefinition def =
        getFunDef(pt, new QualifiedName(pt, "lamda" + System.identityHashCode(ctx)),
                  params, null, ret, retType, (CompoundStatement) astOrNull(ctx.c),
                  (Expression) astOrNull(ctx.q, ctx.e));
    setAst(ctx, new LambdaExpression(pt, def));
  }

  @Override
  public void exitLambdaParameter(OdpsParser.LambdaParameterContext ctx) {
    Variable v = astOrNull(ctx.v);
    // A bare identifier parameter becomes a Variable with the same name and position, passing
    // false to the constructor.
    if (v == null) {
      Identifier i = (Identifier) ast(ctx.i);
      v = new Variable(i.pt, i.name(), false);
    }
    ParameterDefinition p = new ParameterDefinition(v,
                                                         (TypeDeclaration) astOrNull(ctx.p),
                                                         null,
                                                         null);
    setAst(ctx, p);
  }

  @Override
  public void exitVarSizeParam(OdpsParser.VarSizeParamContext ctx) {
    setAst(ctx, ast(ctx.any));
  }

  @Override
  public void exitParameterColumnNameTypeList(OdpsParser.ParameterColumnNameTypeListContext ctx) {
    SyntaxTreeNodeList<NameType> ast = ast(ctx.parameterColumnNameType());
    setAst(ctx, ast);
  }

  @Override
  public void exitParameterColumnNameType(OdpsParser.ParameterColumnNameTypeContext ctx) {
    Identifier name = (Identifier) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);
    NameType ast = new NameType(name, type, comment);
    setAst(ctx, ast);
  }

  @Override
  public void exitAnyType(OdpsParser.AnyTypeContext ctx) {
    TypeDeclaration td = astOrNull(ctx.t);
    // When no explicit type follows, the type defaults to ANY.
    if (td == null) {
      td = new PrimitiveTypeDeclaration(pt(ctx), AnyType.ANY);
    }
    setAst(ctx, td);
  }

  @Override
  public void exitOutOfLineConstraints(OdpsParser.OutOfLineConstraintsContext ctx) {
    PrimaryKeySpec primaryKeySpec = new PrimaryKeySpec(pt(ctx),
                                                       (Identifier) astOrNull(ctx.n),
                                                       (SyntaxTreeNodeList<ColumnPath>)ast(ctx.c),
                                                       (BooleanLiteral) astOrNull(ctx.e),
                                                       (BooleanLiteral) astOrNull(ctx.v),
                                                       (BooleanLiteral) astOrNull(ctx.r));
    // An out-of-line constraint holds only a primary key; the other constraint slots stay null.
    setAst(ctx, new ConstraintsSpec(primaryKeySpec.pt, null, null, primaryKeySpec));
  }

  @Override
  public void exitEnableSpec(OdpsParser.EnableSpecContext ctx) {
    // Each spec is true when its positive keyword is present and false otherwise, including for
    // the negated form.
    setAst(ctx, new BooleanLiteral(pt(ctx), ctx.KW_ENABLE() != null));
  }

  @Override
  public void exitValidateSpec(OdpsParser.ValidateSpecContext ctx) {
    setAst(ctx, new BooleanLiteral(pt(ctx), ctx.KW_VALIDATE() != null));
  }

  @Override
  public void exitRelySpec(OdpsParser.RelySpecContext ctx) {
    setAst(ctx, new BooleanLiteral(pt(ctx), ctx.KW_RELY() != null));
  }

  @Override
  public void exitColumnNameTypeConstraintList(OdpsParser.ColumnNameTypeConstraintListContext ctx) {
    setAst(ctx, ast(ctx.columnNameTypeConstraint()));
  }

  @Override
  public void exitColumnNameTypeConstraint(OdpsParser.ColumnNameTypeConstraintContext ctx) {
    Identifier name = (Identifier) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);
    ConstraintsSpec constraintsSpec = combineConstraints(astOrNull(ctx.n));
    NameType ast = new NameType(name, type, comment, constraintsSpec);
    setAst(ctx, ast);
  }

  @Override
  public void exitMultipartIdentifier(OdpsParser.MultipartIdentifierContext ctx) {
    SyntaxTreeNodeList<Identifier> ast = ast(ctx.parts);
    // Multi-part column paths like "a.b" are rejected unless schema evolution 2 is enabled; single
    // names are always accepted.
    if (!isSchemaEvolution2Enabled() && ast.size() > 1) {
      unsupported(ctx, "ALTER TABLE with SCHEMA EVOLUTION");
    }
    setAst(ctx, new ColumnPath(ast.pt, ast));
  }

  @Override
  public void exitAlterStatementSuffixDropCol(OdpsParser.AlterStatementSuffixDropColContext ctx) {
    super.exitAlterStatementSuffixDropCol(ctx);
  }

  @Override
  public void exitColumnNameTypeConstraintWithPosList(
      OdpsParser.ColumnNameTypeConstraintWithPosListContext ctx) {
    setAst(ctx, ast(ctx.columnNameTypeConstraintWithPos()));
  }

  @Override
  public void exitColumnNameTypeConstraintWithPos(
      OdpsParser.ColumnNameTypeConstraintWithPosContext ctx) {
    ColumnPath name = (ColumnPath) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);
    ConstraintsSpec constraintsSpec = combineConstraints(astOrNull(ctx.n));
    boolean changePosition = false;
    Identifier afterColumn = null;

    // A position clause sets changePosition even when no AFTER column is given, which is the case
    // for a move to first.
    if (ctx.alterStatementChangeColPosition() != null) {
      changePosition = true;
      afterColumn = (Identifier) astOrNull(ctx.alterStatementChangeColPosition().identifier());
    }

    NameType ast = new ColumnOperationDesc(name.pt, name,
                                           type, comment, constraintsSpec,
                                           afterColumn == null ? null
                                                               : new ColumnPath(afterColumn.pt,
                                                                                afterColumn),
                                           changePosition);
    setAst(ctx, ast);
  }
}
