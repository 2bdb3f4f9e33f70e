/*
 * Builds compiler syntax-tree nodes from code rather than from parsed text, and attaches to each
 * one the type, constant value, resolved signature or converter that TreeExt stores for later
 * passes. Operators, functions, field access, UDT methods and constructors are resolved through
 * the TypeConversion and function resolvers of the CompilerContext. Where a resolved signature
 * expects another argument type, the operand is wrapped in a generated cast. The context is only
 * set by initialize, so that call must come before any builder that resolves types or logs
 * warnings. Nodes built without a caller-given position use Token.EOF.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.ArrayConstructionContext;
import com.aliyun.odps.compiler.function.ConverterResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.UdtExecutable;
import com.aliyun.odps.compiler.function.builtin.odps.DecimalUtil;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.type.UdtStructType;
import com.aliyun.odps.data.IntervalDayTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.aliyun.odps.compiler.TreeExt.setConverter;
import static com.aliyun.odps.compiler.TreeExt.setGenerated;
import static com.aliyun.odps.compiler.TreeExt.setSig;
import static com.aliyun.odps.compiler.TreeExt.setTableTypeInfo;
import static com.aliyun.odps.compiler.TreeExt.setType;
import static com.aliyun.odps.compiler.TreeExt.setValue;
import static com.aliyun.odps.compiler.TreeExt.tableType;
import static com.aliyun.odps.compiler.TreeExt.type;

/**
 * Stateless factory apart from the compiler context: every builder returns a fresh node whose
 * TreeExt annotations are already filled in, so callers can splice it into a tree without running
 * type analysis again.
 */
class TreeBuilder implements CompilerComponent {

  /**
   * Null until initialize runs; operator, function, decimal, cast and UDT builders all dereference
   * it.
   */
  CompilerContext context;

  /**
   * Uses Token.EOF as the position, for names that have no source text behind them.
   */
  Identifier identifier(String name) {
    return identifier(Token.EOF, name);
  }

  Identifier identifier(ParseTreeInfo pt, String name) {
    return new Identifier(pt, name);
  }

  ColumnVariableFactor colRef(ParseTreeInfo pt, Identifier tableName, Identifier name, Type type) {
    ColumnVariableFactor t = new ColumnVariableFactor(pt, tableName, name);
    setType(t, type);
    return t;
  }

  ColumnVariableFactor colRef(Identifier tableName, Identifier name, Type type) {
    // The position comes from the table qualifier when there is one, otherwise from the column
    // name, so name must be non-null when tableName is null.
    ColumnVariableFactor t = new ColumnVariableFactor(tableName == null ? name.pt : tableName.pt, tableName, name);
    setType(t, type);
    return t;
  }

  ColumnVariableFactor colRef(Identifier name, Type type) {
    // The null is cast to QualifiedName to pick that constructor overload; the reference stays
    // unqualified.
    ColumnVariableFactor t = new ColumnVariableFactor(name.pt, (QualifiedName) null, name);
    setType(t, type);
    return t;
  }

  ColumnVariableFactor colRef(ColumnType colType) {
    // A null table name on the column type gives an unqualified reference instead of an Identifier
    // wrapping null.
    return colRef(
        colType.pt,
        colType.tableName == null ? null : identifier(colType.tableName),
        identifier(colType.columnName),
        colType.type);
  }

  /**
   * Produces a single-column spec whose TableType holds one ColumnType, typed as the expression
   * and named by the alias, so alias must be non-null while aliasTableName may be null.
   */
  ExpressionColumnSpec columnSpec(ParseTreeInfo pt,
                                  Expression exp,
                                  Identifier alias,
                                  Identifier aliasTableName) {
    ExpressionColumnSpec t = new ExpressionColumnSpec(
        pt,
        exp,
        new SyntaxTreeNodeList<>(alias));
    ColumnType colType = new ColumnType(
        pt,
        type(exp),
        alias.name(),
        aliasTableName == null ? null : aliasTableName.name(),
        true);
    setType(t, new TableType(Collections.singletonList(colType)));
    return t;
  }

  ExpressionColumnSpec columnSpec(ParseTreeInfo pt, Expression exp, Identifier alias) {
    return columnSpec(pt, exp, alias, null);
  }

  ExpressionColumnSpec columnSpec(Expression exp, Identifier alias) {
    return columnSpec(exp.pt, exp, alias);
  }

  ExpressionColumnSpec columnSpec(Expression exp, String alias) {
    return columnSpec(exp.pt, exp, identifier(exp.pt, alias));
  }

  /**
   * Re-exposes a column under its own name and table, so the reference must be table-qualified:
   * getTableName().name() is read without a null check.
   */
  ExpressionColumnSpec columnSpec(ColumnVariableFactor colRef) {
    return columnSpec(
        colRef.pt,
        colRef,
        identifier(colRef.pt, colRef.getName().name()),
        identifier(colRef.pt, colRef.getTableName().name()));
  }

  Select select(ParseTreeInfo pt, TableExpression dataSource) {
    // Selects every source column, i.e. the range [0, column count).
    return select(pt, dataSource, 0);
  }

  /**
   * Selects the columns from offset up to the last source column; for a 5-column source and offset
   * 2 that is columns 2, 3 and 4.
   */
  Select select(ParseTreeInfo pt, TableExpression dataSource, int offset) {
    TableType srcTableType = tableType(dataSource);
    int srcColCount = srcTableType.getColumnCount();
    return select(pt, dataSource, offset, srcColCount);
  }

  /**
   * begin and end form a half-open range of source column indexes; for a 4-column source, begin 1
   * and end 3 select columns 1 and 2. The range checks are asserts, so they run only with
   * assertions enabled.
   */
  Select select(ParseTreeInfo pt, TableExpression dataSource, int begin, int end) {
    assert begin >= 0 && end >= 0;
    assert begin < end;

    TableType srcTableType = tableType(dataSource);
    int srcColCount = srcTableType.getColumnCount();

    assert begin < srcColCount && end <= srcColCount;

    SyntaxTreeNodeList<ColumnSpec> colSpecs = new SyntaxTreeNodeList<>(end - begin);

    // Each column is referenced by its own table and column name and keeps its type, so the
    // projection passes the columns through unchanged.
    for (int i = begin; i < end; i++) {
      ColumnType colType = srcTableType.getColumn(i);
      ColumnVariableFactor colRef = colRef(
          colType.pt,
          identifier(colType.pt, colType.getTableName()),
          identifier(colType.pt, colType.getName()),
          colType.getType());
      colSpecs.add(columnSpec(colRef));
    }

    return select(pt, dataSource, colSpecs);
  }

  Select select(ParseTreeInfo pt, TableExpression dataSource, SyntaxTreeNodeList<ColumnSpec> columnSpecs) {
    return select(pt, dataSource, columnSpecs, null, null);
  }

  Select select(ParseTreeInfo pt,
                TableExpression dataSource,
                SyntaxTreeNodeList<ColumnSpec> columnSpecs,
                PreSelectClauses preSelect,
                PostSelectClauses postSelect) {
    // A null data source gives a Select with no FROM clause; otherwise the From node reuses the
    // source's table type.
    From shimFrom = null;
    if (dataSource != null) {
      shimFrom = new From(dataSource.pt, dataSource, null);
      setType(shimFrom, tableType(dataSource));
    }
    // The clause is built as not distinct and with no hints, and its position is the select
    // position.
    SelectClause shimSelectClause = new SelectClause(pt, false, null, columnSpecs);
    return select(pt, shimFrom, shimSelectClause, preSelect, postSelect);
  }

  Select select(ParseTreeInfo pt,
                From from,
                SelectClause selectClause,
                PreSelectClauses preSelect,
                PostSelectClauses postSelect) {
    Select t = new Select(pt, from, preSelect, selectClause, postSelect);
    // The result type concatenates the columns of every spec in order; a spec may add more than
    // one column, so the list size is only a starting capacity.
    List<ColumnType> columnTypes = new ArrayList<>(selectClause.getColumns().size());
    for (ColumnSpec columnSpec : selectClause.getColumns()) {
      columnTypes.addAll(tableType(columnSpec).columnTypes);
    }
    TableType tableType = new TableType(columnTypes);
    setType(t, tableType);
    return t;
  }

  SubQuery subQuery(ParseTreeInfo pt, TableExpression dataSource) {
    SubQuery subQuery = new SubQuery(pt, dataSource);
    setType(subQuery, type(dataSource));
    return subQuery;
  }

  TableFactor tableFactor(ParseTreeInfo pt, TableExpression dataSource, Identifier alias) {
    TableFactor t = new TableFactor(pt, dataSource, alias);
    // The columns take the alias as their table name, so later references qualified by the alias
    // resolve against this factor; alias must be non-null.
    TableType srcType = tableType(dataSource).replaceTableName(alias.name());
    setType(t, srcType);
    return t;
  }

  /**
   * Resolves the operator on both operand types, then casts each side to the argument type the
   * signature expects. For example, if the signature wants DOUBLE on both sides and lhs is BIGINT,
   * lhs is wrapped in a cast while rhs is left alone. The node's type is the signature's return
   * type.
   */
  BinaryExpression expression(ParseTreeInfo pt, Expression lhs, Expression rhs, Operator op) {
    Type lhsType = type(lhs);
    Type rhsType = type(rhs);
    ResolvedFunctionSignature sig = context.getTypeConversion().resolveOperator(op.type(), lhsType, rhsType);
    lhs = genCastIfNecessary(lhs, lhsType, sig.getExpectedArgumentTypes().get(0));
    rhs = genCastIfNecessary(rhs, rhsType, sig.getExpectedArgumentTypes().get(1));
    BinaryExpression exp = new BinaryExpression(pt, lhs, rhs, op);
    setType(exp, sig.getReturnType());
    setSig(exp, sig);
    return exp;
  }

  BinaryExpression expression(Expression lhs, Expression rhs, Operator op) {
    return expression(lhs.pt, lhs, rhs, op);
  }

  UnaryExpression expression(Expression exp, Operator op) {
    Type srcType = type(exp);
    // Unlike the binary form, no cast is inserted: the assert requires the operand to already have
    // the expected type.
    ResolvedFunctionSignature sig = context.getTypeConversion().resolveOperator(op.type(), srcType);
    assert context.getTypeConversion().equalsTo(srcType, sig.getExpectedArgumentTypes().get(0));
    UnaryExpression uexp = new UnaryExpression(exp, op);
    setType(uexp, sig.getReturnType());
    setSig(uexp, sig);
    return uexp;
  }

  /**
   * Returns exp unchanged when the types already match. A VOID-typed operand, such as an untyped
   * NULL, is retyped in place instead of being wrapped, which mutates the passed node. Any other
   * mismatch goes through cast.
   */
  public Expression genCastIfNecessary(Expression exp, Type srcType, Type destType) {
    if (!context.getTypeConversion().equalsTo(srcType, destType)) {
      if (srcType == PrimitiveTypes.VOID) {
        setType(exp, destType);
      } else {
        exp = cast(exp, destType);
      }
    }
    // Holds only when cast produced a converter; cast returns its input unchanged when no
    // converter exists, so this assert can fail for an unconvertible pair.
    assert context.getTypeConversion().equalsTo(type(exp), destType);
    return exp;
  }

  IsNull isNull(Expression exp) {
    return isNull(exp, false);
  }

  IsNull isNotNull(Expression exp) {
    return isNull(exp, true);
  }

  /**
   * isNot true builds IS NOT NULL. The type is fixed to BOOLEAN and the signature comes from the
   * built-in ISNULL or ISNOTNULL scalar function.
   */
  IsNull isNull(Expression exp, boolean isNot) {
    IsNull isNull = new IsNull(exp, isNot);
    setType(isNull, BooleanType.BOOLEAN);
    setSig(isNull, resolveIsNotNull(isNull));
    return isNull;
  }

  ResolvedFunctionSignature resolveIsNotNull(IsNull isNull) {
    String name = isNull.isNot() ? "ISNOTNULL" : "ISNULL";
    return resolveFunction("",
        name,
        Collections.singletonList(isNull.getExpression()),
        FunctionCategory.SCALAR,
        true,
        false,
        false);
  }

  BigintLiteral literal(ParseTreeInfo pt, long v) {
    return literal(pt, v, false);
  }

  /**
   * The type and constant value come from the literal itself; obmitSurface is passed through as
   * given, and cast sets it to true for literals it widens.
   */
  BigintLiteral literal(ParseTreeInfo pt, long v, boolean obmitSurface) {
    BigintLiteral literal = new BigintLiteral(pt, v, obmitSurface);
    setType(literal, literal.type());
    setValue(literal, literal.value());
    return literal;
  }

  BigintLiteral literal(long v) {
    return literal(Token.EOF, v);
  }

  StringLiteral literal(ParseTreeInfo pt, String v) {
    StringLiteral literal = new StringLiteral(pt, v);
    setType(literal, PrimitiveTypes.STRING);
    setValue(literal, v);
    return literal;
  }

  StringLiteral literal(String v) {
    return literal(Token.EOF, v);
  }

  DecimalLiteral literal(ParseTreeInfo pt, BigDecimal bd) {
    // The value is first normalized and rounded against the context's decimal limits, so the
    // literal's type reflects the normalized precision and scale rather than the raw input.
    DecimalLiteral literal = new DecimalLiteral(pt, normalizeDecimal(bd, true));
    setValue(literal, literal.value());
    // The literal's own type goes through getDecimalType so that it matches the context's decimal
    // settings.
    setType(literal, context.getTypeConversion().getDecimalType(literal.type()));
    return literal;
  }

  BooleanLiteral literal(boolean v) {
    return literal(Token.EOF, v);
  }

  BooleanLiteral literal(ParseTreeInfo pt, boolean v) {
    BooleanLiteral literal = new BooleanLiteral(pt, v);
    setType(literal, literal.type());
    setValue(literal, literal.value());
    return literal;
  }

  IntervalDayTimeLiteral literal(IntervalDayTime dt) {
    IntervalDayTimeLiteral literal = new IntervalDayTimeLiteral(Token.EOF, dt);
    setType(literal, IntervalDayTimeType.INTERVAL_DAY_TIME);
    setValue(literal, literal.value());
    return literal;
  }

  /**
   * A NULL carries no type of its own, so the caller picks one; the constant value is still taken
   * from the node.
   */
  Null nul(ParseTreeInfo pt, Type type) {
    Null nul = new Null(pt);
    setType(nul, type);
    setValue(nul, nul.value());
    return nul;
  }

  Null nul(Type type) {
    return nul(Token.EOF, type);
  }

  /**
   * Delegates to DecimalUtil with the maximum precision and the scale bounds configured in the
   * type conversion, so literals built here obey the same limits as the rest of the compiler.
   */
  private BigDecimal normalizeDecimal(BigDecimal bd, boolean rounding) {
    return DecimalUtil.normalize(
        bd,
        rounding,
        context.getTypeConversion().getMaxDecimalPrecision(),
        context.getTypeConversion().getMaxDecimalScale(),
        context.getTypeConversion().getMinDecimalScale());
  }

  QualifiedName qName(ParseTreeInfo pt, Identifier project, Identifier name) {
    return new QualifiedName(pt, project, name);
  }

  QualifiedName qName(Identifier project, Identifier name) {
    return qName(project.pt, project, name);
  }

  QualifiedName qName(ParseTreeInfo pt, String name) {
    return qName(identifier(pt, name));
  }

  QualifiedName qName(String name) {
    return qName(identifier(name));
  }

  QualifiedName qName(Identifier name) {
    // An unqualified name: the project is null and the position comes from the name.
    return qName(name.pt, null, name);
  }

  /**
   * The operand must be struct-typed. Field names are compared case-insensitively, and the loop
   * does not stop at a match, so if two names differ only in case the later field's type wins. A
   * missing field is caught only by the assert.
   */
  FieldExpression field(ParseTreeInfo pt, Expression operand, Identifier fieldName) {
    Type type = type(operand);
    assert type instanceof StructType;

    Type fieldType = null;
    List<String> fieldNames = ((StructType) type).getFieldNames();

    for (int i = 0; i < fieldNames.size(); i++) {
      if (fieldNames.get(i).equalsIgnoreCase(fieldName.name())) {
        fieldType = ((StructType) type).getFieldType(i);
      }
    }
    assert fieldType != null;

    FieldExpression exp = new FieldExpression(
        pt,
        operand,
        fieldName);
    setType(exp, fieldType);
    setSig(exp, resolveField(exp));
    return exp;
  }

  /**
   * Resolved as the built-in FIELD scalar over the operand and a string literal holding the field
   * name, so the field name reaches resolution as a constant argument.
   */
  ResolvedFunctionSignature resolveField(FieldExpression exp) {
    return resolveFunction("",
        "FIELD",
        Arrays.asList(exp.getOperand(), literal(exp.getField().name())),
        FunctionCategory.SCALAR,
        true,
        false,
        false);
  }

  FunctionCall functionCall(QualifiedName name, SyntaxTreeNodeList<Expression> args, FunctionCategory category, boolean isBuiltIn) {
    // Not distinct and not star, with the position taken from the name.
    return functionCall(name.pt, name, args, false, false, category, isBuiltIn);
  }

  FunctionCall min(ParseTreeInfo pt, Expression arg) {
    return aggFunctionCall(pt, "MIN", arg);
  }

  FunctionCall max(ParseTreeInfo pt, Expression arg) {
    return aggFunctionCall(pt, "MAX", arg);
  }

  FunctionCall sum(ParseTreeInfo pt, Expression arg) {
    return aggFunctionCall(pt, "SUM", arg);
  }

  FunctionCall aggFunctionCall(ParseTreeInfo pt, String functionName, Expression... arg) {
    return aggFunctionCall(pt, functionName, new SyntaxTreeNodeList<>(arg));
  }

  FunctionCall aggFunctionCall(ParseTreeInfo pt, String functionName, SyntaxTreeNodeList<Expression> arg) {
    return functionCall(pt, qName(identifier(pt, functionName)), arg, false, false, FunctionCategory.AGGREGATOR, true);
  }

  FunctionCall count(ParseTreeInfo pt) {
    // COUNT(*) form: no arguments and the star flag set, which resolution receives through the
    // arguments info.
    return functionCall(pt, qName(identifier(pt, "COUNT")), SyntaxTreeNodeList.emptyList(), false, true, FunctionCategory.AGGREGATOR, true);
  }

  FunctionCall count(ParseTreeInfo pt, Expression arg) {
    return functionCall(pt, qName(identifier(pt, "COUNT")), new SyntaxTreeNodeList<>(arg), false, false, FunctionCategory.AGGREGATOR, true);
  }

  /**
   * A null pt falls back to the name's position. An unqualified name passes a null project to the
   * resolver. The call's type is the resolved return type.
   */
  FunctionCall functionCall(ParseTreeInfo pt,
                            QualifiedName name,
                            SyntaxTreeNodeList<Expression> args,
                            boolean isDistinct,
                            boolean isStar,
                            FunctionCategory category,
                            boolean isBuiltIn) {
    FunctionCall call = new FunctionCall(pt == null ? name.pt : pt, name, args, isDistinct, isStar);
    ResolvedFunctionSignature sig = resolveFunction(
        name.getProjectName() == null ? null : name.getProjectName().name(),
        name.getName().name(),
        args,
        category,
        isBuiltIn,
        isStar,
        isDistinct);
    setSig(call, sig);
    setType(call, sig.getReturnType());
    return call;
  }

  /**
   * Built-in and user functions use separate resolvers. Overloads are looked up by project, name
   * and category, then matched against argument types and literal values. Resolution reports
   * problems into a list rather than throwing, and only the first one is rethrown here.
   */
  private ResolvedFunctionSignature resolveFunction(String proj,
                                                    String name,
                                                    List<Expression> args,
                                                    FunctionCategory category,
                                                    boolean isBuiltIn,
                                                    boolean star,
                                                    boolean distinct) {
    List<FunctionResolveException> exceptions = new ArrayList<>();
    FunctionResolver functionResolver = isBuiltIn ? context.getBuiltInFunctionResolver() : context.getFunctionResolver();
    List<? extends Function> overloads = functionResolver.lookupFunction(proj, name, category);
    FunctionArgumentsInfo argsInfo = createArgumentsInfo(args, distinct, star);
    ResolvedFunctionSignature sig = context.getTypeConversion().resolveOverloads(overloads, argsInfo, exceptions);
    if (!exceptions.isEmpty()) {
      throw exceptions.get(0);
    }
    return sig;
  }

  /**
   * Resolves a built-in, non-distinct, non-star window function whose ORDER BY keys are all
   * ascending. Resolution errors are checked only by the assert, so callers must pass arguments
   * that resolve.
   */
  WindowFunctionCall windowFunctionCall(ParseTreeInfo pt,
                                        String name,
                                        SyntaxTreeNodeList<Expression> args,
                                        SyntaxTreeNodeList<Expression> partitionExps,
                                        SyntaxTreeNodeList<Expression> orderExps) {
    List<FunctionResolveException> exceptions = new ArrayList<>();
    WindowFunctionCall call = windowFunctionCall(
        pt,
        qName(identifier(pt, name)),
        args,
        false,
        false,
        true,
        partitionByClause(partitionExps),
        orderByClause(orderExps, true),
        exceptions);
    assert exceptions.isEmpty();
    return call;
  }

  /**
   * partitionBy must be non-null because the window spec takes its position from it, even though
   * partitionByClause returns null for a null list. Errors go into the caller's list, and the
   * signature is set without checking it.
   */
  WindowFunctionCall windowFunctionCall(ParseTreeInfo pt,
                                        QualifiedName name,
                                        SyntaxTreeNodeList<Expression> args,
                                        boolean isDistinct,
                                        boolean isStar,
                                        boolean isBuiltIn,
                                        PartitionByClause partitionBy,
                                        OrderByClause orderBy,
                                        List<FunctionResolveException> exceptions) {
    WindowFunctionCall call = new WindowFunctionCall(
        pt,
        name,
        isDistinct,
        isStar,
        args,
        new WindowSpec(partitionBy.pt, null, partitionBy, orderBy, null));
    FunctionResolver functionResolver = isBuiltIn ? context.getBuiltInFunctionResolver() : context.getFunctionResolver();
    List<? extends Function> overloads = functionResolver.lookupFunction(
        name.getProjectName() == null ? null : name.getProjectName().name(),
        name.getName().name(),
        FunctionCategory.WINDOW);

    FunctionArgumentsInfo argsInfo = createArgumentsInfo(args, isDistinct, isStar);
    ResolvedFunctionSignature sig = context.getTypeConversion().resolveOverloads(overloads, argsInfo, exceptions);
    assert exceptions.isEmpty();
    setSig(call, sig);
    setType(call, sig.getReturnType());
    return call;
  }

  CaseWhen caseWhen(Expression... exprs) {
    return caseWhen(Arrays.asList(exprs));
  }

  CaseWhen caseWhen(List<Expression> exprs) {
    // Arguments alternate condition and value; a trailing odd element is the ELSE branch. For [c1,
    // v1, c2, v2, e] there are two pairs and ELSE e, while an even-sized list has no ELSE.
    SyntaxTreeNodeList<Expression> conditions = new SyntaxTreeNodeList<>(exprs.size() >> 1);
    SyntaxTreeNodeList<Expression> values = new SyntaxTreeNodeList<>(exprs.size() >> 1);
    for (int i = 0; i + 1 < exprs.size(); i += 2) {
      conditions.add(exprs.get(i));
      values.add(exprs.get(i + 1));
    }
    Expression elseBranch = null;
    if (exprs.size() % 2 > 0) {
      elseBranch = exprs.get(exprs.size() - 1);
    }
    CaseWhen caseWhen = new CaseWhen(
        Token.EOF,
        null,
        conditions,
        values,
        elseBranch);
    // The CASE type is the first value's type, so at least two elements are required and the other
    // branches are not cast to match it.
    setType(caseWhen, type(exprs.get(1)));
    return caseWhen;
  }

  UnaryExpression neg(Expression exp) {
    // The negation node takes the operand's position.
    return expression(exp,
                      new Operator(exp.pt, OperatorType.NEG));
  }

  BinaryExpression eq(Expression lhs, Expression rhs) {
    // The comparison helpers below take their operator position from the right-hand operand and go
    // through the casting binary builder.
    return expression(lhs,
                      rhs,
                      new Operator(rhs.pt, OperatorType.EQUAL));
  }

  BinaryExpression gt(Expression lhs, Expression rhs) {
    return expression(lhs,
                      rhs,
                      new Operator(rhs.pt, OperatorType.GT));
  }

  BinaryExpression minus(Expression lhs, Expression rhs) {
    return expression(lhs,
                      rhs,
                      new Operator(rhs.pt, OperatorType.SUBTRACT));
  }

  BinaryExpression div(Expression lhs, Expression rhs) {
    return expression(lhs,
                      rhs,
                      new Operator(rhs.pt, OperatorType.DIV));
  }

  BinaryExpression and(Expression lhs, Expression rhs) {
    return expression(lhs,
                      rhs,
                      new Operator(rhs.pt, OperatorType.AND));
  }

  /**
   * Left-folds the conjuncts: [a, b, c] becomes (a AND b) AND c. A single element is returned
   * unwrapped, and an empty iterable gives null.
   */
  Expression and(Iterable<? extends Expression> exps) {
    Expression result = null;
    for (Expression exp : exps) {
      if (result == null) {
        result = exp;
        continue;
      }
      result = and(result, exp);
    }
    return result;
  }

  BinaryExpression or(Expression lhs, Expression rhs) {
    return expression(lhs,
                      rhs,
                      new Operator(rhs.pt, OperatorType.OR));
  }

  /**
   * Built directly instead of through the unary builder, so nothing checks that the operand type
   * equals the signature's argument type. The type is fixed to BOOLEAN.
   */
  public UnaryExpression not(Expression exp) {
    UnaryExpression res = new UnaryExpression(exp, new Operator(
        Token.EOF,
        OperatorType.NOT
    ));
    setSig(res, context.getTypeConversion().resolveOperator(OperatorType.NOT, type(exp)));
    setType(res, PrimitiveTypes.BOOLEAN);
    return res;
  }

  <T extends SyntaxTreeNode, E extends T> SyntaxTreeNodeList<T> list(E... elements) {
    // Wraps the varargs into a node list so callers can build a list of a supertype from subtype
    // nodes.
    return new SyntaxTreeNodeList<T>(Arrays.asList(elements));
  }

  /**
   * Each argument passes its type and, for literals only, its constant value, so resolvers can
   * choose overloads that depend on constant arguments. A null parameter list yields an empty
   * argument list.
   */
  private static FunctionArgumentsInfo createArgumentsInfo(List<Expression> params, boolean isDistinct, boolean isStar) {
    List<FunctionArgumentInfo> arguments = new ArrayList<>();
    if (params != null) {
      for (Expression param : params) {
        Object value = null;
        boolean hasValue = false;
        if (param instanceof Literal) {
          value = ((Literal) param).value();
          hasValue = true;
        }
        SimpleFunctionArgumentInfo argument = new SimpleFunctionArgumentInfo(
            type(param),
            hasValue,
            value);
        arguments.add(argument);
      }
    }
    return new SimpleFunctionArgumentsInfo(arguments, isDistinct, isStar);
  }

  PartitionByClause partitionByClause(SyntaxTreeNodeList<Expression> exps) {
    // Lets callers pass an absent PARTITION BY straight through; the clause position comes from
    // the list.
    if (exps == null) {
      return null;
    }
    return new PartitionByClause(exps.pt, exps);
  }

  PartitionByClause partitionByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> exps) {
    return new PartitionByClause(pt, exps);
  }

  OrderByClause orderByClause(SyntaxTreeNodeList<Expression> exps, boolean window) {
    if (exps == null) {
      return null;
    }
    // Every key is wrapped as ascending, since orderByExpression passes desc false.
    SyntaxTreeNodeList<OrderByExpression> orderExps = new SyntaxTreeNodeList<>(exps.size());
    for (Expression exp : exps) {
      orderExps.add(orderByExpression(exp));
    }
    return new OrderByClause(exps.pt, orderExps, window);
  }

  OrderByClause orderByClause(ParseTreeInfo pt, SyntaxTreeNodeList<OrderByExpression> orderExps, boolean window) {
    return new OrderByClause(pt, orderExps, window);
  }

  OrderByExpression orderByExpression(Expression exp) {
    return new OrderByExpression(exp.pt, exp, false);
  }

  OrderByExpression orderByExpression(ParseTreeInfo pt, Expression exp, boolean desc) {
    return new OrderByExpression(pt, exp, desc);
  }

  /**
   * The value is ConstantFolding.NAC rather than a literal value, so the placeholder is not
   * carried as a known constant.
   */
  PlaceholderExpression placeholder(ParseTreeInfo pt, String name, Type type) {
    PlaceholderExpression placeholder = new PlaceholderExpression(pt, name);
    setType(placeholder, type);
    setValue(placeholder, ConstantFolding.NAC);
    return placeholder;
  }

  /**
   * ANY and function-typed targets accept anything, so no cast is built for them.
   */
  Expression cast(Expression exp, Type targetType) {
    if (targetType == PrimitiveTypes.ANY
        || targetType instanceof FunctionType) {
      return exp;
    }

    // unwrap casts that sit at the same position as their operand
    while (exp instanceof CastFunction) {
      CastFunction castExp = (CastFunction) exp;
      if (castExp.pt != castExp.getExpression().pt) break;
      exp = castExp.getExpression();
    }

    Type srcType = type(exp);
    // A tuple literal is converted element by element, so each value gets its own cast; the target
    // must be a SimpleTupleType with at least as many field types as there are values.
    if (srcType instanceof SimpleTupleType
            && exp instanceof TupleExpression) {

      TupleExpression tupleExpression = (TupleExpression) exp;
      SimpleTupleType simpleTupleType = (SimpleTupleType) targetType;
      SyntaxTreeNodeList<Expression> valueList = tupleExpression.getValueList();

      List<Type> fieldTypes = simpleTupleType.getFieldTypes();
      SyntaxTreeNodeList list = new SyntaxTreeNodeList();

      for (int i = 0; i < valueList.size(); i++) {
        list.add(cast(valueList.get(i), fieldTypes.get(i)));
      }
      exp = new TupleExpression(exp.pt, list);
      setType(exp, targetType);
      return exp;
    }
    // A null value converts to any type by retyping. A column reference or function call of VOID
    // type is replaced by a fresh Null at the same position; other nodes are retyped in place.
    if (srcType == PrimitiveTypes.VOID || exp instanceof Null) {
      if (exp instanceof ColumnVariableFactor
          || exp instanceof FunctionCall) {
        exp = new Null(exp.parseTreeInfo());
      }
      setType(exp, targetType);
      return exp;
    }

    // Numeric literals aimed at DECIMAL are rewritten as decimal literals so that no runtime cast
    // is needed; srcType is refreshed because the rewritten node has a decimal type.
    if (targetType instanceof DecimalType) {
      Expression newExp = tryConvertToDecimalLiteral(exp);
      if (newExp != exp) {
        exp = newExp;
        srcType = type(exp);
      }
    } else if (targetType == PrimitiveTypes.BIGINT
               && exp instanceof Literal
               && srcType instanceof IntegerType
               && srcType != PrimitiveTypes.BIGINT) {
      return literal(exp.pt, ((Number) ((Literal) exp).value()).longValue(), true);
    }

    if (context.getTypeConversion().equalsTo(srcType, targetType)) {
      return exp;
    }
    // With no converter for the pair the expression is returned uncast and no error is raised
    // here.
    TypeConverter converter = context.getTypeConversion().getConverter(srcType, targetType);
    if (converter == null) {
      return exp;
    }
    // Only one warning is logged, checked in this order: data loss first, then conversion from
    // STRING, which can fail at run time, then conversion to STRING.
    if (converter.hasDataLoss()) {
      warning(exp.pt, "conversion.data.loss", srcType, targetType);
    } else if (srcType == PrimitiveTypes.STRING) {
      warning(exp.pt, "conversion.runtime.error", srcType, targetType);
    } else if (targetType == PrimitiveTypes.STRING) {
      warning(exp.pt, "conversion.to.string", srcType, targetType);
    }
    // The declaration node describing the target type is typed as well, so passes that read the
    // cast's declaration see the same type as the cast.
    TypeDeclaration decl = Type2Decl.fromType(targetType);
    setType(decl, targetType);

    CastFunction cast = new CastFunction(exp.pt, exp, decl);

    setConverter(cast, converter);
    setSig(cast, new ConverterResolvedFunctionSignature(converter));
    setType(cast, targetType);
    // Flagged as generated, which is also what the unwrapping loop above relies on, through the
    // shared position, to strip casts on later calls.
    setGenerated(cast, true);
    return cast;
  }

  /**
   * Returns exp itself when no rewrite applies. For a negation the operand is converted
   * recursively and a new NEG is built around the result.
   */
  Expression tryConvertToDecimalLiteral(Expression exp) {
    if (!(exp instanceof Literal)) {
      if (exp instanceof UnaryExpression) {
        UnaryExpression uexp = (UnaryExpression) exp;
        if (uexp.getOperator().type() == OperatorType.NEG) {
          Expression literal = tryConvertToDecimalLiteral(((UnaryExpression) exp).getExpression());
          if (literal != null) {
            return neg(literal);
          }
        }
      }
      return exp;
    }

    Literal literal = (Literal) exp;

    String text;
    // DOUBLE literals are parsed from their token text, so 0.1 becomes exactly 0.1 rather than the
    // binary expansion the double value holds. Integer literals use their value's decimal string.
    if (literal.type() == PrimitiveTypes.DOUBLE) {
      text = ((Literal) exp).pt.text();
    } else if (literal.type() instanceof IntegerType) {
      text = ((Number) literal.value()).toString();
    } else {
      return exp;
    }

    // Text BigDecimal cannot parse leaves the original literal, and the caller then falls back to
    // an ordinary cast.
    try {
      return literal(literal.pt, new BigDecimal(text));
    } catch (NumberFormatException nfe) {
      return exp;
    }
  }

  Filter filter(ParseTreeInfo pt, Expression expr) {
    // The flag is passed as false and the node is typed BOOLEAN.
    Filter filter = new Filter(pt, expr, false);
    setType(filter, PrimitiveTypes.BOOLEAN);
    return filter;
  }

  /**
   * Warnings are logged through the context logger under a message key plus parameters and do not
   * stop compilation.
   */
  private void warning(ParseTreeInfo pt, String key, Object... params) {
    context.getLogger().log(new TypeWarning(pt, key, params));
  }


  @Override
  public void initialize(CompilerContext context) {
    this.context = context;
  }


  /**
   * Only JavaClassType is handled; any other UDT type trips the assert, and with assertions
   * disabled null is returned.
   */
  UdtTypeNameRef udtType(ParseTreeInfo pt, UdtStructType type) {
    if (type instanceof JavaClassType) {
      return udtType(pt, ((JavaClassType) type).getJavaClassObject());
    } else {
      assert false;
      return null;
    }
  }

  /**
   * Splits the canonical name on dots: java.util.List gives packages [java, util] and name List,
   * and the type is resolved with package java.util and simple name List. A name without dots
   * resolves with a null package.
   */
  UdtTypeNameRef udtType(ParseTreeInfo pt, Class<?> clz) {
    String canonicalName = clz.getCanonicalName();
    String[] split = canonicalName.split("\\.");

    SyntaxTreeNodeList<Identifier> packages = new SyntaxTreeNodeList<>(
            Arrays.stream(split)
                    .limit(split.length - 1)
                    .map(Identifier::new)
                    .collect(Collectors.toList()));

    UdtTypeNameRef udtTypeNameRef = new UdtTypeNameRef(
            pt,
            packages,
            new Identifier(split[split.length - 1]),
            null,
            0);

    int lastDot = canonicalName.lastIndexOf(".");
    setType(udtTypeNameRef, context.getUdtResolver().resolve(
            lastDot < 0 ? null : canonicalName.substring(0, lastDot),
            canonicalName.substring(lastDot + 1)
    ));

    return udtTypeNameRef;
  }

  /**
   * Static-style call: there is no receiver expression, so the type reference supplies the
   * methods. Resolution errors are checked only by the assert.
   */
  UdtMethodCall udtCall(UdtTypeNameRef typeNameRef,
                               Identifier name,
                               SyntaxTreeNodeList<Expression> params) {
    List<FunctionResolveException> ex = new ArrayList<>();
    UdtMethodCall call = udtCall(null, typeNameRef, name, params, ex);
    assert ex.isEmpty();
    return call;
  }

  /**
   * Exactly one of ctx and typeNameRef may be non-null: ctx makes an instance call, typeNameRef a
   * static one. Errors are added to ex; when no signature resolves, the call is returned without a
   * type or signature.
   */
  UdtMethodCall udtCall(Expression ctx,
                               UdtTypeNameRef typeNameRef,
                               Identifier name,
                               SyntaxTreeNodeList<Expression> params,
                               List<FunctionResolveException> ex) {
    UdtMethodCall call = new UdtMethodCall(
            ctx,
            typeNameRef,
            new QualifiedName(name.pt, name),
            params,
            null);

    assert (ctx != null && typeNameRef == null)
            || (typeNameRef != null && ctx == null);

    Type type = ctx == null ? type(typeNameRef) : type(ctx);
    // A non-UDT receiver type is mapped to its boxed Java type so that its methods can be looked
    // up.
    if (!type.isUdtType()) type = context.getTypeConversion().getLanguageExtension(TypeConversion.Language.valueOf("JAVA")).getBoxingType(type);

    List<? extends UdtExecutable> methods = ((UdtStructType) type).getMethods(
            context,
            name.name,
            null);
    ResolvedFunctionSignature sig = context.getTypeConversion().resolveOverloads(
            methods,
            createArgumentsInfo(
                    params,
                    false,
                    false),
            ex);
    if (sig != null) {
      setSig(call, sig);
      setType(call, sig.getReturnType());
    }

    return call;
  }

  NewExpression newExp(ParseTreeInfo pt,
                              UdtTypeNameRef classRef,
                              SyntaxTreeNodeList<Expression> args,
                              List<FunctionResolveException> ex) {
    // The compiler context itself serves as the execution context for constructor lookup, with no
    // array length.
    return newExp(pt, classRef, args, ex, null, context);
  }
  /**
   * The context parameter shadows the field, so both the constructor list and the overload
   * resolution use the execution context given by the caller. When no constructor resolves, the
   * expression stays untyped and the errors are left in ex.
   */
  private NewExpression newExp(ParseTreeInfo pt,
                              UdtTypeNameRef classRef,
                              SyntaxTreeNodeList<Expression> args,
                              List<FunctionResolveException> ex, Integer arrayLength, FunctionExecutionContext context) {
    NewExpression exp = new NewExpression(pt, classRef, args, arrayLength);

    List<? extends UdtExecutable> constructors = ((UdtStructType) type(classRef)).getConstructors(context);
    ResolvedFunctionSignature resolved = context.getTypeConversion().resolveOverloads(
        constructors,
        createArgumentsInfo(
            args,
            false,
            false),
        ex);
    if (resolved != null) {
      setSig(exp, resolved);
      setType(exp, resolved.getReturnType());
    }

    return exp;
  }

    /**
     * Strips array dimensions first: int[][] gives dimension 2 and component int. The component
     * type is resolved, boxed if it is not a UDT, and then wrapped with getArrayType once per
     * dimension to give the two-dimensional array type.
     */
    NewExpression newArr(ParseTreeInfo pt,
                                Class<?> clz,
                                SyntaxTreeNodeList<Expression> args,
                                Integer arraySizeInParams,
                                ArrayList<FunctionResolveException> ex) {

      int dimension = 0;
      while (clz.isArray()) {
        dimension++;
        clz = clz.getComponentType();
      }
      UdtTypeNameRef ref = udtType(pt, clz);
        ref.setArrayDimension(dimension);

        Type type = type(ref);
        if (!type.isUdtType()) type = context.getTypeConversion()
          .getLanguageExtension(TypeConversion.Language.valueOf("JAVA"))
          .getBoxingType(type);

        for (int i = 0; i < dimension; i++) {
          type = ((UdtStructType) type).getArrayType();
        }

        setType(ref, type);

        // Array construction resolves its constructors through a context that knows which
        // parameter carries the array size, and the same value is stored on the node as its array
        // length.
        ArrayConstructionContext ctx = new ArrayConstructionContext(context, arraySizeInParams);
        return newExp(pt, ref, args, ex, arraySizeInParams, ctx);
    }

  /**
   * Builds one row per partition that has data, holding that partition's spec values for the used
   * columns as string literals. Rows keep first-seen order in the LinkedHashSet, and the table is
   * typed by the used columns in iteration order.
   */
  ValuesTable partitionValues(Set<ColumnType> usedPartitionCols, Iterable<Partition> partitions, Identifier alias) {
    List<ColumnType> cols = new ArrayList<>(usedPartitionCols);
    Set<SyntaxTreeNodeList<Expression>> values = new LinkedHashSet<>();
    for (Partition partition : partitions) {
      // Partitions whose metadata reports no data add no row.
      if (!partition.getMetaData().hasData()) {
        continue;
      }
      SyntaxTreeNodeList<Expression> row = new SyntaxTreeNodeList<>(cols.size());
      for (ColumnType col : cols) {
        row.add(new StringLiteral(Token.EOF, partition.getPartitionSpec().get(col.getName())));
      }
      values.add(row);
    }

      ValuesTable valuesTable = new ValuesTable(
        Token.EOF,
        new SyntaxTreeNodeList<>(values),
        alias,
        new SyntaxTreeNodeList<>(cols.stream()
                .map(a -> identifier(a.getName()))
                .collect(Collectors.toList())));
    setType(valuesTable, new TableType(cols));
    return valuesTable;
  }

  public Variable variable(String varName, Type type) {
    if (!varName.startsWith("@")) {
      varName = "@" + varName;
    }
    Variable var = new Variable(Token.EOF, varName, false);
    setType(var, type);
    return var;
  }

  public TableVariableRef tableVarRef(Variable variable) {
    TableVariableRef ref = new TableVariableRef(variable);
    setType(ref, type(variable));
    return ref;
  }

  public TableNameRef tableNameRef(QualifiedName name, TableTypeInfo tableTypeInfo) {
    // The reference takes both its type and its full table type info from the given info.
    TableNameRef ref = new TableNameRef(name);
    setType(ref, tableTypeInfo.type);
    setTableTypeInfo(ref, tableTypeInfo);
    return ref;
  }

  public AssignmentStatement assignment(Variable variable, Expression calibrated) {
    // The type is read before unwrapping, so the statement keeps the subquery's type while holding
    // the inner query as its value.
    Type type = type(calibrated);
    if (calibrated instanceof SubQuery) {
      calibrated = ((SubQuery) calibrated).getQuery();
    }
    AssignmentStatement assign = new AssignmentStatement(variable, Type2Decl.fromType(type), calibrated);
    setType(assign, type);
    return assign;
  }

  public InExpression inExpr(Expression valueExpr, SyntaxTreeNodeList<Expression> valueList) {
    // Typed BOOLEAN directly; no signature is resolved and the list values are not cast to the
    // tested value's type.
    InExpression inExpression = new InExpression(valueExpr, valueList);
    setType(inExpression, PrimitiveTypes.BOOLEAN);
    return inExpression;
  }

  public ScalarSubQuery scalar(SubQuery subQuery) {
    ScalarSubQuery scalarSubQuery = new ScalarSubQuery(Token.EOF, subQuery);
    // The scalar wrapper keeps the subquery's table type rather than a single column type.
    setType(scalarSubQuery, type(subQuery));
    return scalarSubQuery;
  }

  /**
   * With a table name, the column names come from the column types, so data rows must follow that
   * column order. Without one, an unnamed values table is built; either way the type is the given
   * column list.
   */
  public ValuesTable values(ParseTreeInfo pt, Identifier tableName, List<ColumnType> columnTypes, SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> data) {
    ValuesTable table;
    if (tableName != null) {
      SyntaxTreeNodeList<Identifier> colNames = new SyntaxTreeNodeList<>(columnTypes.size());
      columnTypes.forEach(a -> colNames.add(identifier(a.getName())));
      table = new ValuesTable(pt, data, tableName, colNames);
    } else {
      table = new ValuesTable(pt, data);
    }
    setType(table, new TableType(columnTypes));
    return table;
  }

  public FunctionCall struct(List<Expression> fields) {
    SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(fields);
    // Resolved as the built-in STRUCT scalar, and the name takes the argument list's position.
    return functionCall(qName(identifier(args.pt, "STRUCT")), args, FunctionCategory.SCALAR, true);
  }

  public FunctionCall ifCall(ParseTreeInfo pt, Expression condition, Expression a, Expression b) {
    SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(condition, a, b);
    // pt only positions the IF name; the call's position then comes from that name through the
    // short functionCall form.
    return functionCall(qName(identifier(pt, "IF")), args, FunctionCategory.SCALAR, true);
  }

  public SetOperation unionAll(Select branch1, Select branch2) {
    // UNION ALL with the all flag set, typed by the first branch, so both branches are expected to
    // produce matching columns.
    SetOperation setOp = new SetOperation(branch1.pt, branch1, branch2, SetOperation.Operator.UNION, true);
    setType(setOp, tableType(branch1));
    return setOp;
  }
}
