package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.UdtExecutable;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.operator.OperatorTypeMapper;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.LanguageExtension;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.type.UDTConverter;
import com.aliyun.odps.compiler.type.UdtArrayType;
import com.aliyun.odps.compiler.type.UdtStructType;
import com.aliyun.odps.compiler.value.NullValue;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.type.CompileType2RelDataTypeConverter;
import com.aliyun.odps.lot.cbo.rel.LambdaParamRef;
import com.aliyun.odps.lot.cbo.rel.OdpsLambdaRexCall;
import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexNode;

public class RelNodeExpressionBuilder extends TreeScanner<Void, ColumnResolver> {

  String defaultProject;

  private Map<DataOp, String> op2Id;

  private Odps odps;

  private TreeBuilder treeBuilder;

  private OdpsRelBuilder relBuilder;

  private OdpsRexBuilder rexBuilder;

  private RelDataTypeFactory relDataTypeFactory;

  private int inputCount;

  private boolean hiveCompatible;

  private TypeConversion typeConversion;

  private CompileType2RelDataTypeConverter type2RelDataTypeConvertor;

  private CompilerContext compilerContext;

  public RexNode build(Expression exp, ColumnResolver columnResolver) {
    return build(exp, columnResolver, 1);
  }

  public RexNode build(Expression exp,
                       ColumnResolver columnResolver, int inputCount) {
    this.inputCount = inputCount;
    scan(exp, columnResolver);
    return rex(exp);
  }

  RelNodeExpressionBuilder(
      CompilerContext ctx,
      Map<DataOp, String> op2Id,
      OdpsRelBuilder relBuilder) {
    this.defaultProject = ctx.getDefaultProject();
    this.op2Id = op2Id;
    this.odps = ctx.getOdps();
    this.hiveCompatible = ctx.isHiveCompatible();
    this.typeConversion = ctx.getTypeConversion();
    this.relBuilder = relBuilder;
    this.rexBuilder = (OdpsRexBuilder) relBuilder.getRexBuilder();
    this.relDataTypeFactory = relBuilder.getTypeFactory();
    this.treeBuilder = new TreeBuilder();
    this.treeBuilder.initialize(ctx);
    this.type2RelDataTypeConvertor = new CompileType2RelDataTypeConverter(
        relDataTypeFactory, ctx.usingLegacyDecimal(),
        Boolean.parseBoolean(
            ctx.getProperties().getProperty("odps.sql.decimal2.scale.cap", "true")));
    this.compilerContext = ctx;
  }

  @Override
  public Void visit(BinaryExpression t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);

    Type type = TreeExt.type(t.getLHS());
    if (t.getOperator().type() == OperatorType.INDEX && type instanceof UdtArrayType) {
      setRex(t,
             functionRex(defaultProject, "INDEX#" + type, false,
                         Arrays.asList(t.getLHS(), t.getRHS()),
                         TreeExt.type(t), Arrays.asList(type, TreeExt.type(t.getRHS())),
                         evaluator(TreeExt.sig(t)),
                         UdtExecutable.UdtProperties.getUdtProperties(((UdtArrayType) type).getLanguage(),
                                                                      type.getName(), "[]", false), null));
      return null;
    }

    String functionName = op2LotFunctionName(t.getOperator());
    assert functionName != null;

    ResolvedFunctionSignature sig = TreeExt.sig(t);
    RexNode rex = builtInFunctionRex(
        functionName, sig,
        ExpressionBuilderUtil.getFunctionProperties(hiveCompatible, t.pt, functionName, sig, relBuilder.cluster),
        t.getLHS(), t.getRHS());

    setRex(t, rex);
    return null;
  }

  @Override
  public Void visit(UnaryExpression t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);

    RexNode rex;

    String functionName = op2LotFunctionName(t.getOperator());
    if (functionName != null) {
      rex = builtInFunctionRex(functionName, TreeExt.sig(t), t.getExpression());
    } else {
      rex = rex(t.getExpression());
    }

    setRex(t, rex);
    return null;
  }

  @Override
  public Void visit(ColumnVariableFactor t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);

    ColumnInfo col = DataOp.colRef(t);
    assert col != null;
    String fromId = op2Id.get(col.from);
    RexNode r = relBuilder.field(fromId, col.uniqueName, inputCount);

    setRex(t, r);
    return null;
  }

  public RexNode getRex(ColumnInfo col) {
    assert col != null;
    String fromId = op2Id.get(col.from);
    return relBuilder.field(fromId, col.uniqueName, 1);
  }

  Map<String, LambdaParamRef> namedParameters = new HashMap<>();
  int namedParametersIndex = 0;

  @Override
  public Void visit(LambdaExpression t, ColumnResolver columnResolver) {
    FunctionDefinition def = t.getDef();

    Map<String, LambdaParamRef> pre = namedParameters;
    namedParameters = new LinkedHashMap<>(namedParameters);
    for (int i = 0; i < def.getParameters().size(); i++) {
      ParameterDefinition parameter = def.getParameters().get(i);
      namedParameters.put(parameter.getVariable().name,
                          new LambdaParamRef(relDataType(TreeExt.type(parameter.getType())),
                                             namedParametersIndex++));
    }
    try {
      Expression impl = TreeExt.lambdaImpl(t.getDef());

      scan(impl, columnResolver);
      RexNode inner = rex(impl);

      assert inner != null;
      List<LambdaParamRef> params = new ArrayList<>();
      for (ParameterDefinition para : t.getDef().getParameters()) {
        params.add(namedParameters.get(para.getVariable().name));
      }
      setRex(t, new OdpsLambdaRexCall(ImmutableList.copyOf(params), inner));
    } finally {
      namedParameters = pre;
    }
    return null;
  }

  @Override
  public Void visit(VariableFactor t, ColumnResolver columnResolver) {
    RexNode rexNode = namedParameters.get(t.getVariable().name);
    setRex(t, rexNode);
    return null;
  }

  @Override
  public Void visit(FunctionCall t, ColumnResolver columnResolver) {
    if (tryConvertVoidParamFunction(t)) {
      return null;
    }

    GroupingSetsUtil.GroupingIdReplaceParameters groupingSetsReplaceParameter = GroupingSetsUtil
        .getGroupingSetsReplaceParameter(t);
    if (groupingSetsReplaceParameter != null) {
      SyntaxTreeNodeList<ColumnVariableFactor> groupKeys = groupingSetsReplaceParameter.groupKeys;
      Long groupByKeyIndex = GroupingSetsUtil
          .getGroupByKeyIndexByRelSequence(groupKeys,
                                           groupingSetsReplaceParameter.originalParameters);
      groupByKeyIndex = groupKeys.size() - 1 - groupByKeyIndex;

      FunctionCall bitAnd = (FunctionCall) ((BinaryExpression) t.getArguments().get(0)).getLHS();
      bitAnd.getArguments().get(1).replaceBy(
          getBigintLiteralAndVisit(1L << (int) groupByKeyIndex.longValue(), columnResolver));
    }

    super.visit(t, columnResolver);

    convertFunctionCall(t.getName().getName().name().toUpperCase(), t, null);

    return null;
  }

  private BigintLiteral getBigintLiteralAndVisit(long input, ColumnResolver columnResolver) {
    BigintLiteral literal = treeBuilder.literal(input);
    this.visit(literal, columnResolver);
    return literal;
  }

  private void convertFunctionCall(String functionName, FunctionCall t, Expression context) {
    ResolvedFunctionSignature sig = TreeExt.sig(t);
    Function target = sig.getTarget();
    if (target.getCategory() != FunctionCategory.SCALAR) {
      assert false;
      return;
    }

    String project = t.getName().getProjectName() == null ? defaultProject
                                                          : t.getName().getProjectName().name();
    boolean isBuiltIn = TreeExt.sig(t).getTarget().isBuiltIn();

    List<Expression> parameters = new ArrayList<>();
    if (context != null) {
      parameters.add(context);
    }
    if (t.getArguments() != null) {
      parameters.addAll(t.getArguments());
    }

    List<Type> argumentTypes;
    if (context == null) {
      argumentTypes = new ArrayList<>(sig.getExpectedArgumentTypes());
    } else {
      argumentTypes = new ArrayList<>(sig.getExpectedArgumentTypes().size() + 1);
      argumentTypes.add(TreeExt.type(context));
      argumentTypes.addAll(sig.getExpectedArgumentTypes());
    }
    Map<String, String> functionProperties = getFunctionProperties(t);


    if (isBuiltIn) {
      if (functionName.startsWith("@")) {
        functionName = sig.getTarget().getName();
      }
      if ("IP2REGION".equals(functionName)) {
        parameters = hackIp2RegionParams(t.getArguments(), argumentTypes);
      } else {
        String actualFunctionName = functionAliases.get(functionName);
        if (actualFunctionName != null) {
          functionName = actualFunctionName;
        }
      }
    } else {
      if (target.getSignature() != null
          && target instanceof UdfFunction
          && ((UdfFunction) target).getLanguage().equalsIgnoreCase("JAVA")) {
        functionProperties.put("is_var_arg", "false");
        List<FunctionParameterInfo> params = target.getSignature().getParametersInfo()
            .getParameters();
        if (params.size() > 0 && params.get(params.size() - 1).getMaxCount() > 1) {
          // the trailing variable arguments are passed as one array argument
          int paramCount = target.getSignature().getParametersInfo().getParameters().size();
          Type varType = params.get(paramCount - 1).getType();
          int argCount = argumentTypes.size();
          if (argCount < paramCount) {
            // most likely to happen when zero-argument
            if (varType == PrimitiveTypes.ANY || varType == PrimitiveTypes.VOID) {
              varType = PrimitiveTypes.STRING;
            }
          } else {
            varType = argumentTypes.get(argCount - 1);
            for (int i = 0; i < argCount - paramCount + 1; i++) {
              argumentTypes.remove(argumentTypes.size() - 1);
            }
          }
          argumentTypes.add(BuiltInArrayTypeDefinition.getInstance()
                                .instantiate(varType));
          functionProperties.put("is_var_arg", "true");
        }
      }
    }

    RexNode rex = functionRex(project,
                              functionName,
                              isBuiltIn,
                              parameters,
                              sig.getReturnType(),
                              argumentTypes,
                              evaluator(TreeExt.sig(t)),
                              functionProperties,
                              sig.getTarget());
    setRex(t, rex);
  }

  @Override
  public Void visit(UdtMethodCall t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);
    String funName = t.getName().getName().toString() + "@";
    if (t.getClassDecl() != null) {
      funName += TreeExt.type(t.getClassDecl()).getName();
    } else {
      funName += TreeExt.type(t.getContext()).getName();
    }
    convertFunctionCall(funName, t, t.getContext());
    return null;
  }

  @Override
  public Void visit(NewExpression t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);
    convertFunctionCall(t.getName().getName().toString() + "$" + t.getClassDecl(), t,
                        t.getContext());
    return null;
  }

  String[] ip2RegionHackingParams;

  List<Expression> hackIp2RegionParams(List<Expression> params, List<Type> argTypes) {
    if (ip2RegionHackingParams == null) {
      String location = null;
      String fieldDelim = "\u0001";
      String lineDelim = "\\n";
      String nullStr = "\\\\N";
      Project publicProject = this.odps.getProjects().get("public");
      if (publicProject != null) {
        Table table = publicProject.getTables().get("ip_region_dict");
        if (table != null) {
          StorageDescriptor sd = table.getStorageDescriptor();
          if (sd != null) {
            location = sd.getLocation();
            SerDeInfo serdeInfo = sd.getSerDeInfo();
            if (serdeInfo != null) {
              Map<String, String> props = serdeInfo.getParameters();
              if (props != null) {
                fieldDelim = props.get("field.delim");
                lineDelim = props.get("line.delim");
                nullStr = props.get("serialization.null.format");
              }
            }
          }
        }
      }
      if (fieldDelim == null) {
        fieldDelim = "\u0001";
      }
      if (lineDelim == null) {
        lineDelim = "\\n";
      }
      if (nullStr == null) {
        nullStr = "\\\\N";
      }
      ip2RegionHackingParams = new String[]{location, fieldDelim, lineDelim, nullStr};
    }

    List<Expression> hackedParams = new ArrayList<>(params);
    for (String s : ip2RegionHackingParams) {
      Expression param;
      if (s == null) {
        param = new Null(Token.EOF);
      } else {
        param = new StringLiteral(s);
      }
      TreeExt.setType(param, PrimitiveTypes.STRING);
      scan(param, null);
      hackedParams.add(param);
      argTypes.add(PrimitiveTypes.STRING);
    }
    return hackedParams;
  }

  /**
   * HACK FOR
   *   SELECT if(true, null, null);
   *   SELECT nvl(null, null);
   *   etc.
   */
  private boolean tryConvertVoidParamFunction(FunctionCall t) {
    ResolvedFunctionSignature sig = TreeExt.sig(t);
    if (!sig.getTarget().isBuiltIn()) {
      return false;
    }
    List<Type> argTypes = sig.getExpectedArgumentTypes();
    if (argTypes.isEmpty()) {
      return false;
    }
    for (Type type : argTypes) {
      if (type != PrimitiveTypes.VOID) {
        return false;
      }
    }
    try {
      Object result = sig.getTarget().invoke(sig, new Object[argTypes.size()]);
      if (result != null) {
        return false;
      }
    } catch (RuntimeException rte) {
      return false;
    }
    Type returnType = sig.getReturnType();
    Null nul = new Null(t.pt);
    TreeExt.setType(nul, returnType);
    RexNode rex = this.fromLiteral(nul);
    setRex(t, rex);
    return true;
  }

  @Override
  public Void visit(IsNull t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);

    String functionName = t.isNot() ? "ISNOTNULL" : "ISNULL";
    setRex(t, builtInFunctionRex(functionName, TreeExt.sig(t), t.getExpression()));
    return null;
  }

  @Override
  public Void visit(CastFunction t, ColumnResolver columnResolver) {
    // an untyped NULL operand takes the cast's target type (STRING for DATETIME)
    Type targetType = TreeExt.type(t.getTypeDeclaration());
    Type srcType = TreeExt.type(t.getExpression());
    if (srcType == PrimitiveTypes.VOID) {
      TreeExt.setType(t.getExpression(),
                      targetType == PrimitiveTypes.DATETIME ? PrimitiveTypes.STRING : targetType);
    }

    super.visit(t, columnResolver);

    TypeConverter converter = TreeExt.converter(t);
    if (converter instanceof UDTConverter) {
      String clzName = targetType.getName();
      if (!targetType.isUdtType()) {
        LanguageExtension<?, ?> extension = typeConversion.getLanguageExtension(
            TypeConversion.Language.valueOf(((UDTConverter) converter).getLanguage()));
        clzName = extension.getBoxingType(targetType).getName();
      }
      setRex(t,
             functionRex(defaultProject, "$CAST$", false, Collections.singletonList(t.getExpression()),
                         targetType, Collections.singletonList(srcType),
                         evaluator(TreeExt.sig(t)),
                         UdtExecutable.UdtProperties.getUdtProperties(((UDTConverter) converter).getLanguage(),
                                                                      clzName, "$CAST$", true), null));
      return null;
    }

    String functionName = getCastFunctionName(targetType);

    Map<String, String> props = null;
    if (TreeExt.isGenerated(t)) {
      props = new HashMap<>();
      props.put("compiler.generated", "true");
      props.put("parent.function", " parameter at [" + t.pos().getLine() + ','
                                          + t.pos().getCol() + ']');
    } else {
      props = ExpressionBuilderUtil.getFunctionProperties(hiveCompatible, t.pt, "CAST", TreeExt.sig(t),
                                                          relBuilder.cluster);
    }
    RexNode rex = builtInFunctionRex(functionName, TreeExt.sig(t), props, t.getExpression());
    this.setRex(t, rex);
    return null;
  }

  @Override
  public Void visit(InExpression t, ColumnResolver columnResolver) {
    List<Expression> expressions = new ArrayList<>();

    expressions.add(t.getValue());
    scan(t.getValue(), columnResolver);

    assert t.getValueList() != null;
    scan(t.getValueList(), columnResolver);
    expressions.addAll(t.getValueList());

    SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>();
    args.add(t.getValue());
    args.addAll(t.getValueList());

    FunctionCall inFunCall = treeBuilder.functionCall(
        treeBuilder.qName(new Identifier(t.pt, "IN")), args, FunctionCategory.SCALAR, true);
    inFunCall.accept(this, columnResolver);

    setRex(t, rex(inFunCall));
    return null;
  }

  @Override
  public Void visit(FieldExpression t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);
    Type type = TreeExt.type(t.getOperand());
    if (type.isUdtType()) {
      UdtStructType udt = (UdtStructType) type;
      Map<String, String> properties = new HashMap<>();
      List<Type> paramTypes = new ArrayList<>();
      List<Expression> params = new ArrayList<>();
      properties.put("UDF_VERSION", "UDT_V0");
      properties.put("676172722e66656e6740616c69626162612d696e632e636f6d",
                     udt.getLanguage());
      properties.put("64656a756e2e786965646a40616c69626162612d696e632e636f6d",
                     udt.getName());
      properties.put("UDT_FIELD_NAME", t.getField().name);
      if (t.getOperand() instanceof UdtTypeNameRef) {
        properties.put("UDT_STATIC", "true");
      } else {
        properties.put("UDT_STATIC", "false");
        params.add(t.getOperand());
        paramTypes.add(type);
      }

      setRex(t, functionRex(defaultProject, t.getField().name + "#" + udt.getName(), false, params,
                            TreeExt.type(t), paramTypes, evaluator(TreeExt.sig(t)), properties,
                            null));
    } else {
      StringLiteral fieldName = new StringLiteral(t.getField().pt,
                                                  t.getField().name.toLowerCase());
      TreeExt.setType(fieldName, StringType.STRING);
      TreeExt.setValue(fieldName, fieldName.value());
      scan(fieldName, columnResolver);
      ResolvedFunctionSignature sig = TreeExt.sig(t);
      setRex(t,
             builtInFunctionRex("FIELD", sig, t.getOperand(), fieldName));
    }
    return null;
  }

  @Override
  public Void visit(CaseWhen t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);
    int numOfBranches = t.getConditions().size();
    SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(numOfBranches + 1);

    Expression valueExp = t.getValueExp();
    for (int i = 0; i < numOfBranches; ++i) {
      Expression condition = t.getConditions().get(i);
      if (valueExp != null) {
        condition = treeBuilder.eq(valueExp, condition);
        condition.accept(this, columnResolver);
      }
      args.add(condition);
      args.add(t.getResults().get(i));
    }
    if (t.getElseResult() != null) {
      args.add(t.getElseResult());
    } else {
      Null nul = treeBuilder.nul(t.pt, TreeExt.type(t));
      nul.accept(this, null);
      args.add(nul);
    }

    FunctionCall when = treeBuilder.functionCall(
        treeBuilder.qName(treeBuilder.identifier(t.pt, "WHEN")), args, FunctionCategory.SCALAR, true);
    convertFunctionCall(when.getName().getName().name().toUpperCase(), when, null);
    setRex(t, rex(when));
    return null;
  }

  @Override
  public Void visit(Literal t, ColumnResolver columnResolver) {
    super.visit(t, columnResolver);
    setRex(t, makeLiteral(t));
    return null;
  }

  RexNode makeLiteral(Literal t) {
    Type type = t.type();
    Type expType = TreeExt.type(t);
    if (expType == null) {
      expType = type;
    }

    return fromLiteral(t);
  }

  @Override
  public Void visit(PlaceholderExpression t, ColumnResolver columnResolver) {
    final String posStr = t.pt.pos() == null ? "" : String.format("[%d,%d]",
                                                                  t.pt.pos().getLine(),
                                                                  t.pt.pos().getCol());
    throw new RuntimeException("FATAL: placeholder " + t.name + " at " + posStr + " is not replaced!");
  }

  private RexNode builtInFunctionRex(String name, ResolvedFunctionSignature sig,
      Expression... args) {
    return builtInFunctionRex(name, sig, null, args);
  }

  private RexNode builtInFunctionRex(
      String name,
      ResolvedFunctionSignature sig,
      Map<String, String> properties,
      Expression... args) {
    List<Type> paramTypes = new ArrayList<>(args.length);
    for (Expression arg : args) {
      paramTypes.add(TreeExt.type(arg));
    }
    return functionRex(defaultProject,
                       name,
                       true,
                       Arrays.asList(args),
                       sig.getReturnType(),
                       paramTypes,
                       evaluator(sig),
                       properties,
                       sig.getTarget());
  }

  private RexNode functionRex(
      String project,
      String name,
      boolean requireBuiltIn,
      List<Expression> args,
      Type resultType,
      List<Type> argTypes,
      java.util.function.Function<Object[], Object> evaluator,
      Map<String, String> properties, Function fun) {
    List<RexNode> rexArgs = new ArrayList<>(args.size());
    for (Expression arg : args) {
      RexNode argRex = rex(arg);
      rexArgs.add(argRex);
    }

    List<RelDataType> relArgTypes = new ArrayList<>(argTypes.size());
    for (Type paramType : argTypes) {
      relArgTypes.add(type2RelDataTypeConvertor.relDataType(paramType));
    }

    RelDataType relReturnType = type2RelDataTypeConvertor.relDataType(resultType);
    return OdpsRelOptUtils.functionRex(
        project, name, requireBuiltIn, rexArgs, relReturnType, relArgTypes,
        evaluator, properties, fun, relBuilder.cluster);
  }

  List<RelDataType> relDataTypes(List<? extends Type> types) {
    List<RelDataType> relDataTypes = new ArrayList<>(types.size());
    for (Type type : types) {
      relDataTypes.add(type2RelDataTypeConvertor.relDataType(type));
    }
    return relDataTypes;
  }

  Map<String, String> getFunctionProperties(FunctionCall funCall) {
    return ExpressionBuilderUtil.getFunctionProperties(hiveCompatible, funCall, relBuilder.cluster);
  }

  private static String propertyTypeString(Type type) {
    return (type == PrimitiveTypes.VOID ? PrimitiveTypes.STRING : type)
        .toString().toLowerCase();
  }

  static RexNode rex(SyntaxTreeNode t) {
    return (RexNode) t.getTag("rex");
  }

  static void setRex(SyntaxTreeNode t, RexNode exp) {
    t.setTag("rex", exp);
  }

  static String getCastFunctionName(Type type) {
    return "TO" + type.getName().split("<")[0];
  }

  RexNode fromLiteral(Literal t) {
    Object value = t.value();
    if (value == NullValue.NUL) {
      value = null;
    }

    Type type = TreeExt.type(t);
    if (type == null) {
      type = t.type();
    }

    if (type == DateTimeType.DATETIME) {
      value = value == null ? null : OdpsRexLiteral.fromOdpsDateValue((Date) value);
    } else if (type == DateType.DATE) {
      value = value == null ? null : OdpsRexLiteral.fromOdpsDateValue((java.sql.Date) value);
    } else if (type == IntervalYearMonthType.INTERVAL_YEAR_MONTH) {
      BigDecimal totalMonths = value == null ? null : OdpsRexLiteral.fromOdpsIntervalValue(
          (IntervalYearMonth) value);
      return rexBuilder.makeIntervalLiteral(totalMonths, ConvertUtils.YEARTOMONTH_QUALIFIER);
    } else if (type == IntervalDayTimeType.INTERVAL_DAY_TIME) {
      BigDecimal bd = value == null ? null : OdpsRexLiteral.fromOdpsIntervalValue(
          (IntervalDayTime) value);
      return rexBuilder.makeIntervalLiteral(bd, ConvertUtils.DAYTOSECOND_QUALIFIER);
    }

    RelDataType relDataType = type2RelDataTypeConvertor.relDataType(type);
    assert relDataType != null;
    return rexBuilder.makeLiteral(value,
                                  relDataTypeFactory.createTypeWithNullability(
                                      relDataType, value == null),
                                  false, t.pt.text());
  }

  private static java.util.function.Function<Object[], Object> evaluator(ResolvedFunctionSignature sig) {
    return OdpsRelOptUtils.evaluator(sig);
  }

  static String op2LotFunctionName(Operator op) {
    return OperatorTypeMapper.op2LotFunctionName(op.type());
  }

  protected static final Map<String, String> functionAliases = new HashMap<>();

  protected static final Map<String, String> functionForceNotRequireBuiltIn = new HashMap<>();

  static {
    functionAliases.put("RANDOM", "RAND");
    functionAliases.put("SUBSTRING", "SUBSTR");
    functionAliases.put("UPPER", "TOUPPER");
    functionAliases.put("LOWER", "TOLOWER");
    functionAliases.put("NEGATIVE", "NEG");
    functionAliases.put("POWER", "POW");
    functionAliases.put("NVL", "COALESCE");

    functionForceNotRequireBuiltIn.put("SEGMENT", "com.aliyun.odps.udf.UDFSegment");
    functionForceNotRequireBuiltIn.put("UDF_NORMALIZE", "com.aliyun.odps.udf.UDFNormalize");
    functionForceNotRequireBuiltIn.put("UNIFORM", "com.aliyun.odps.udf.UDFUniform");
    functionForceNotRequireBuiltIn.put("SYNONYM", "com.aliyun.odps.udf.UDFSynonym");
  }

  public RelDataType relDataType(Type type) {
    return relDataType(type, true);
  }

  public RelDataType relDataType(Type type, boolean nullability) {
    return type2RelDataTypeConvertor.relDataType(type, nullability);
  }
}
