/*
 * Decides how types convert in the compiler under Hive-style rules: implicit assignment, explicit
 * casts, common types for comparisons, unions and arithmetic, and decimal precision and scale for
 * arithmetic and aggregates. initialize must run first. It loads the built-in converter functions,
 * named TO_ plus the target type name, and the operator functions into two resolvers, and it
 * builds the numeric priority order that most checks depend on. getConverter looks up and caches
 * function-based converters and builds array, map, struct and function-type converters from
 * converters of their parts. It hands user-defined types to a language extension. Operator
 * resolution first narrows the operand types to a common type, and resolveOverloads0 breaks
 * ambiguous overload ties by category affinity and then by the lowest numeric priority.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.AmbiguousOverloadException;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionParametersInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodScalarFunction;
import com.aliyun.odps.compiler.function.ModifierType;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInArithmeticOperators;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInBitOperators;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInComparisonOperators;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInConverters;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeConverters;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInIndexers;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInLogicalOperators;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInStringOperators;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.AbstractPrimitiveType;
import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.AbstractTypeConversion;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.JavaLanguageExtension;
import com.aliyun.odps.compiler.type.LanguageExtension;
import com.aliyun.odps.compiler.type.NumericType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TemporalType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeParameterConstraint;
import com.aliyun.odps.compiler.type.UdtStructType;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VoidType;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Struct;
import com.aliyun.odps.type.StructTypeInfo;
import com.google.common.collect.Lists;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HiveTypeConversion extends AbstractTypeConversion implements TypeConversion {
  // TODO: using enum type
  private List<AbstractPrimitiveType> NUMERIC_TYPES;
  /**
   * Reverse lookup from type to its index in NUMERIC_TYPES, for example TINYINT to 0, INT to 2,
   * DOUBLE to 5 and STRING to 7. Decimals of any precision and scale are looked up through
   * getNumericPriority, which maps them to the single unknown-precision decimal key.
   */
  private Map<AbstractPrimitiveType, Integer> NUMERIC_TYPE_CONVERSION_PRIORITIES;

  /**
   * Converter function names are this prefix plus the upper-cased target type name, so a target
   * whose getName returns bigint is searched as TO_BIGINT.
   */
  private static final String CONVERT_FUNCTION_PREFIX = "TO_";

  /**
   * Caches only the raw function-based converters built by resolveConverter, keyed by the (from,
   * to) pair. Failed lookups are not stored, so they are retried on every call. Composite and
   * wrapped converters are rebuilt on each call.
   */
  private final HashMap<Pair<Type, Type>, TypeConverter> cachedConverters =
      new HashMap<Pair<Type, Type>, TypeConverter>();

  /**
   * Holds only the functions of BuiltInConverters and BuiltInDateTimeConverters and is searched by
   * TO_ names, so a converter lookup never sees operator functions.
   */
  private SimpleFunctionResolver converterResolver;
  /**
   * Holds the arithmetic, bit, comparison, logical, string and indexer functions, searched by the
   * operator type's string form.
   */
  private SimpleFunctionResolver operatorResolver;

  /**
   * Cached result of getDefaultDecimalType in non-legacy mode, built on the first call.
   */
  protected DecimalType defaultDecimalType;
  /**
   * Copied from the context in initialize. While true, every decimal query returns DECIMAL_LEGACY
   * or its precision and scale, and the inference formulas are skipped.
   */
  private boolean useLegacyDecimalType = true;

  private JavaLanguageExtension javaLanguageExtension;

  @Override
  public void initialize(FunctionExecutionContext ctx) {
    // The superclass is initialized before the inherited context is read below.
    super.initialize(ctx);
    
    // The Java extension keeps a back-reference to this conversion; equalsTo, canAssignTo and
    // getConverter hand Java user-defined types to it.
    javaLanguageExtension = new JavaLanguageExtension();
    javaLanguageExtension.setTypeConversion(this);

    useLegacyDecimalType = context.usingLegacyDecimal();

    // Every loaded method becomes a JavaMethodScalarFunction, whatever its name or annotation,
    // with both boolean flags passed as true.
    JavaMethodFunctionLoader.FunctionFactory functionCreator = new JavaMethodFunctionLoader.FunctionFactory() {
      @Override
      public Function create(String fullFuncName, Class funcClass,
                             Method method, Annotation traits) {
        return new JavaMethodScalarFunction(funcClass, method, true, true);
      }
    };

    converterResolver = new SimpleFunctionResolver();
    converterResolver.initialize(ctx);
    JavaMethodFunctionLoader.load(converterResolver, BuiltInConverters.class, null, functionCreator);
    JavaMethodFunctionLoader.load(converterResolver, BuiltInDateTimeConverters.class, null, functionCreator);

    operatorResolver = new SimpleFunctionResolver();
    operatorResolver.initialize(ctx);

    JavaMethodFunctionLoader.load(operatorResolver, BuiltInArithmeticOperators.class, null, functionCreator);
    JavaMethodFunctionLoader.load(operatorResolver, BuiltInBitOperators.class, null, functionCreator);
    JavaMethodFunctionLoader.load(operatorResolver, BuiltInComparisonOperators.class, null, functionCreator);
    JavaMethodFunctionLoader.load(operatorResolver, BuiltInLogicalOperators.class, null, functionCreator);
    JavaMethodFunctionLoader.load(operatorResolver, BuiltInStringOperators.class, null, functionCreator);
    JavaMethodFunctionLoader.load(operatorResolver, BuiltInIndexers.class, null, functionCreator);

    // the order of this list decides the conversion priority of the numeric types,
    // so FLOAT has to stay before DOUBLE
    NUMERIC_TYPES = Arrays.asList(PrimitiveTypes.TINYINT, PrimitiveTypes.SMALLINT,
        PrimitiveTypes.INT, PrimitiveTypes.BIGINT,
        PrimitiveTypes.FLOAT, PrimitiveTypes.DOUBLE, DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE,
        PrimitiveTypes.STRING);

    // Builds the index map, for example BIGINT to 3, FLOAT to 4 and the decimal entry to 6.
    NUMERIC_TYPE_CONVERSION_PRIORITIES = new HashMap<AbstractPrimitiveType, Integer>(NUMERIC_TYPES.size());
    for (int i = 0; i < NUMERIC_TYPES.size(); ++i) {
      NUMERIC_TYPE_CONVERSION_PRIORITIES.put(NUMERIC_TYPES.get(i), i);
    }
  }

  @Override
  protected Map<ModifierType, RequirementLevel> getExpectedModifiers(
      ResolvedFunctionSignature signature) {
    // Modifier requirements declared in the target signature win. Otherwise STAR is optional for
    // every function, and DISTINCT is optional only for aggregators and forbidden for all other
    // categories.
    FunctionSignature sig = signature.getTarget().getSignature();
    FunctionCategory category = signature.getTarget().getCategory();
    if (sig != null && sig.getParametersInfo() != null
        && sig.getParametersInfo().getModifierRequirements() != null) {
      return sig.getParametersInfo().getModifierRequirements();
    }

    Map<ModifierType, RequirementLevel> requiredModifiers = new HashMap<ModifierType, RequirementLevel>();
    requiredModifiers.put(ModifierType.STAR, RequirementLevel.OPTIONAL);
    requiredModifiers.put(ModifierType.DISTINCT,
        category == FunctionCategory.AGGREGATOR ? RequirementLevel.OPTIONAL : RequirementLevel.FORBIDDEN);
    return requiredModifiers;
  }

  /**
   * Returns the widening rank, or null for types outside NUMERIC_TYPES such as DATE. Every
   * DecimalType, whatever its precision and scale, is ranked as the unknown-precision decimal, so
   * DECIMAL(5,2) and DECIMAL(20,10) both get 6.
   */
  private Integer getNumericPriority(AbstractPrimitiveType type) {
    if (type instanceof DecimalType) {
      type = DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE;
    }
    return NUMERIC_TYPE_CONVERSION_PRIORITIES.get(type);
  }

  /**
   * Builds a one-argument call against the TO_<target> overloads and lets overload resolution pick
   * one. It returns null when no such function exists, or when resolution reports any error,
   * including an ambiguity, even if a signature came back. A successful result costs 1 and carries
   * hasDataLoss(from, to).
   */
  TypeConverter resolveConverter(Type from, Type to) {
    String converterFunctionName = CONVERT_FUNCTION_PREFIX + to.getName().toUpperCase();
    List<? extends Function> overloads = converterResolver.lookupFunction("", converterFunctionName, FunctionCategory.SCALAR);
    if (overloads == null) {
      return null;
    }

    Type argType;
    if (from instanceof CharType) {
      // Always using the max-length CHAR or VARCHAR as argument for choosing
      // the proper converter
      argType = CharType.CHAR_MAX;
    } else if (from instanceof VarCharType) {
      argType = VarCharType.VAR_CHAR_MAX;
    } else {
      argType = from;
    }
    List<FunctionArgumentInfo> argInfos = new ArrayList<FunctionArgumentInfo>();
    argInfos.add(new SimpleFunctionArgumentInfo(argType, false, null));
    // The expected return type steers resolution toward the overload producing the target. An
    // unknown-precision decimal target is replaced by the default decimal type: DECIMAL_LEGACY in
    // legacy mode, otherwise precision 38 and scale 18.
    FunctionArgumentsInfo argsInfo = new SimpleFunctionArgumentsInfo(argInfos, false, false) {
      @Override
      public Type getExpectedReturnType() {
        return to == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE
            ? HiveTypeConversion.this.getDefaultDecimalType() : to;
      }
    };

    List<FunctionResolveException> resolveExceptions = new ArrayList<FunctionResolveException>();
    ResolvedFunctionSignature resolvedSig = resolveOverloads(overloads, argsInfo, true, resolveExceptions);
    // Any collected exception counts as failure, so an ambiguous choice between converters yields
    // no converter rather than an arbitrary one.
    if (resolvedSig == null || !resolveExceptions.isEmpty()) {
      return null;
    }

    // Every function-based converter costs 1. Array, map and struct costs are derived from it, for
    // example an array of such elements costs 2.
    return new FunctionTypeConverter(resolvedSig, from, to, 1, hasDataLoss(from, to));
  }

  @Override
  public boolean isEnabled(Type type) {
    // Every type is enabled here, so filterFunction keeps every operator overload and
    // resolveOperator rejects no signature for its types. An override returning false narrows
    // both.
    return true;
  }

  @Override
  public boolean isNumeric(Type type) {
    // STRING and VOID are treated as numeric, so getArithmeticOpTargetType and
    // getCommonNumericType accept string and VOID operands.
    return type.isNumeric() || type == PrimitiveTypes.STRING || type == PrimitiveTypes.VOID;
  }

  @Override
  public boolean isExactNumeric(Type type) {
    // ErrorType.Err counts as exact, so an operand that already failed does not push an expression
    // onto the non-exact arithmetic path.
    return ErrorType.Err == type || (type.isNumeric() && ((NumericType) type).isExact());
  }

  @Override
  public boolean isComparable(Type type) {
    return type.isComparable();
  }

  @Override
  public boolean isEqualityComparable(Type type) {
    return type.isEqualityComparable();
  }

  /**
   * User-defined types are first mapped to their built-in counterpart through their language's
   * extension. The two types then match by identity or equals. Instances of the same generic
   * definition match argument by argument, recursively, so ARRAY<INT> equals ARRAY<INT> even when
   * the instances differ.
   */
  @Override
  public boolean equalsTo(Type from, Type to) {
    if (from.isUdtType()) {
      from = getLanguageExtension(TypeConversion.Language.valueOf(((UdtStructType)from).getLanguage())).getBuiltinType(from);
    }
    if (to.isUdtType()) {
      to = getLanguageExtension(TypeConversion.Language.valueOf(((UdtStructType)to).getLanguage())).getBuiltinType(to);
    }

    if (from == to || from.equals(to)) {
      return true;
    }
    if (from.isGenericType() && to.isGenericType()
        && from.getGenericTypeDefinition() == to.getGenericTypeDefinition()) {
      List<Type> fromArgs = from.getTypeArguments();
      List<Type> toArgs = to.getTypeArguments();
      if (fromArgs.size() != toArgs.size()) {
        return false;
      }
      for (int i = 0; i < fromArgs.size(); ++i) {
        if (!equalsTo(fromArgs.get(i), toArgs.get(i))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Decides implicit assignment, checked in this order: error type, equality, VOID source, ANY
   * target, function types, primitives, tables, element-wise generics and structs, and finally the
   * language extension for user-defined types. The first matching rule decides.
   */
  public boolean canAssignTo(Type from, Type to) {
    // Err on either side passes, so an expression already in error does not produce a second type
    // error.
    if (to == ErrorType.Err || from == ErrorType.Err) {
      return true;
    }
    if (equalsTo(from, to)) {
      return true;
    }

    // void type can assign to any type except table, struct and function types
    if (from == PrimitiveTypes.VOID && !(to instanceof TableType) && !(to instanceof StructType) && !(to instanceof FunctionType)) {
      return true;
    }

    // ANY can convert to all non functional types
    if (to == PrimitiveTypes.ANY && !(from instanceof TableType) && !(from instanceof FunctionType)) {
      return true;
    }

    // A function type assigns only to another function type; mixing a function type with anything
    // else fails.
    if (from instanceof FunctionType || to instanceof FunctionType) {
      if (from instanceof FunctionType && to instanceof FunctionType) {
        return canAssignTo((FunctionType)from, (FunctionType)to);
      }
      return false;
    }

    // Primitive pairs go to the rule set below, for example INT to DOUBLE passes because rank 2 is
    // not above rank 5.
    if (from.isPrimitive() && to.isPrimitive()) {
      return canAssignTo((AbstractPrimitiveType) from, (AbstractPrimitiveType) to);
    }
    
    // table value type
    if (from instanceof TableType && to instanceof TableType) {
      return canAssignTo((TableType) from, (TableType) to);
    }
    
    // neither is udt
    if (!(from.isUdtType() || to.isUdtType())) {
      // Type arguments of the same generic type, or struct fields,
      // are checked element-wise
      List<Type> fromSubTypes, toSubTypes;
      if (from.isGenericType() && to.isGenericType()
          && from.getGenericTypeDefinition() == to.getGenericTypeDefinition()) {
        fromSubTypes = from.getTypeArguments();
        toSubTypes = to.getTypeArguments();
      } else if (from instanceof StructType && to instanceof StructType) {
        // Struct fields are compared by position and type only. Field names play no part, so
        // STRUCT<a:INT> assigns to STRUCT<b:BIGINT> when INT assigns to BIGINT.
        fromSubTypes = ((StructType) from).getFieldTypes();
        toSubTypes = ((StructType) to).getFieldTypes();
      } else {
        return false;
      }

      // A size mismatch, such as a two-field struct against a three-field one, fails before any
      // element is checked.
      if (fromSubTypes.size() != toSubTypes.size()) {
        return false;
      }

      for (int i = 0; i < fromSubTypes.size(); ++i) {
        if (!canAssignTo(fromSubTypes.get(i), toSubTypes.get(i))) {
          return false;
        }
      }

      return true;
    }

    if (!from.isUdtType() && !to.isUdtType()) {
      if (from instanceof StructType || to instanceof StructType) {
        return false;
      }
      if (from instanceof TupleType && to instanceof TupleType) {
        return canAssignTo((TupleType) from, (TupleType) to);
      }
      if (from instanceof TypeParameter && to instanceof TypeParameter) {
        return canAssignTo((TypeParameter) from, (TypeParameter) to);
      }
      // Other unknown general types
      return false;
    }

    // Every pair where neither side is user-defined has returned above, so at least one side here
    // is a user-defined type. Its language selects the extension.
    LanguageExtension fromExt = (from.isUdtType() ? getLanguageExtension(TypeConversion.Language.valueOf(((UdtStructType)from).getLanguage())) : null);
    LanguageExtension toExt = (to.isUdtType() ? getLanguageExtension(TypeConversion.Language.valueOf(((UdtStructType)to).getLanguage())) : null);
    if (fromExt == null && toExt == null) {
      return false;
    }

    // VOID assigns to any user-defined target whose language has an extension.
    if (from == PrimitiveTypes.VOID && toExt != null) {
      return true;
    }

    // Types from different language extensions never assign to each other. The source's extension
    // decides when the source is user-defined; otherwise the target's extension decides.
    if (fromExt != null && toExt != null && fromExt != toExt) {
      return false;
    }

    if (fromExt != null) {
      return fromExt.canAssignTo(from, to);
    } else {
      return toExt.canAssignTo(from, to);
    }
  }

  /**
   * Return types are checked covariantly and argument types contravariantly. For example, (DOUBLE)
   * returning INT assigns to (INT) returning DOUBLE: INT assigns to DOUBLE for the return, and the
   * target's INT argument assigns to the source's DOUBLE.
   */
  private boolean canAssignTo(FunctionType from, FunctionType to) {
    if (!canAssignTo(from.getReturnType(), to.getReturnType())) {
      return false;
    }

    List<Type> fromArgs = from.getTypeArguments();
    List<Type> toArgs = to.getTypeArguments();
    // When both argument lists are null, neither side declares arguments and only the return types
    // matter. When just one side is null, the check fails.
    if (fromArgs == null && toArgs == null) {
      return true;
    }
    if ((fromArgs == null && toArgs != null) || (fromArgs != null && toArgs == null)) {
      return false;
    }

    if (fromArgs.size() != toArgs.size()) {
      return false;
    }

    // Argument types are checked in the reverse direction:
    // each target argument type must be assignable to the source argument type
    for (int i = 0; i < fromArgs.size(); i++) {
      if (!canAssignTo(toArgs.get(i), fromArgs.get(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Primitive rules, tried in order. A string goes to DOUBLE or any decimal. Temporal and numeric
   * values go to any string type. Any string type goes to any other, whatever the lengths. Decimal
   * to decimal needs a lossless converter. Otherwise the rank may only grow: BIGINT to FLOAT
   * passes (3 to 4), DOUBLE to BIGINT fails (5 to 3), and types without a rank fail.
   */
  private boolean canAssignTo(AbstractPrimitiveType from, AbstractPrimitiveType to) {
    if (from instanceof AbstractStringType
        && (to == PrimitiveTypes.DOUBLE || to instanceof DecimalType)) {
      return true;
    }
    if (from instanceof TemporalType && to instanceof AbstractStringType) {
      return true;
    }
    if (from.isNumeric() && to instanceof AbstractStringType) {
      return true;
    }
    if (from instanceof AbstractStringType && to instanceof AbstractStringType) {
      return true;
    }
    // An unknown-precision target accepts any decimal. Otherwise the converter's loss flag
    // decides, and resolveConverter sets it from hasDataLoss: DECIMAL(10,2) to DECIMAL(12,2)
    // passes, while DECIMAL(10,4) to DECIMAL(12,2) fails because scale 4 exceeds 2.
    if (from instanceof DecimalType && to instanceof DecimalType) {
      if (to == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE) {
        return true;
      }
      TypeConverter converter = getConverter(from, to);
      return converter != null && converter.hasDataLoss() == false;
    }

    Integer fromNumericPriority = getNumericPriority(from);
    if (fromNumericPriority == null) {
      return false;
    }

    Integer toNumericPriority = getNumericPriority(to);
    if (toNumericPriority == null) {
      return false;
    }

    return fromNumericPriority <= toNumericPriority;
  }

  /**
   * Tuples must have the same field count, and each field must assign to the field at the same
   * position.
   */
  private boolean canAssignTo(TupleType from, TupleType to) {
    int fieldCount = from.getFieldCount();
    if (fieldCount != to.getFieldCount()) {
      return false;
    }
    for (int i = 0; i < fieldCount; ++i) {
      if (!canAssignTo(from.getFieldType(i), to.getFieldType(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * ANY_TABLE accepts every table. Otherwise columns are matched by count and then by position,
   * and column names are not compared.
   */
  private boolean canAssignTo(TableType from, TableType to) {
    if (to == TableType.ANY_TABLE) {
      return true;
    }

    int colCount = from.getColumnCount();
    if (colCount != to.getColumnCount()) {
      return false;
    }
    for (int i = 0; i < colCount; ++i) {
      Type fromType = from.getColumn(i).getType();
      Type toType = to.getColumn(i).getType();
      if (!canAssignTo(fromType, toType)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A target parameter without constraints accepts any source parameter. Otherwise the source must
   * carry every target constraint. The size check rejects a source with fewer constraints before
   * containsAll runs.
   */
  private boolean canAssignTo(TypeParameter from, TypeParameter to) {
    Set<TypeParameterConstraint> targetConstraints = to
        .getConstraints();
    if (targetConstraints == null || targetConstraints.isEmpty()) {
      return true;
    }
    Set<TypeParameterConstraint> fromConstraints = from
        .getConstraints();
    if (fromConstraints == null || fromConstraints.isEmpty() || 
        fromConstraints.size() < targetConstraints.size()) {
      return false;
    }
    return fromConstraints.containsAll(targetConstraints);
  }

  /**
   * A cast needs only some converter to exist, so lossy conversions that canAssignTo rejects, such
   * as DOUBLE to BIGINT when a TO_BIGINT overload takes it, are castable. Err on either side
   * passes.
   */
  public boolean canCastTo(Type from, Type to) {
    if (equalsTo(from, to)) {
      return true;
    }

    if (to == ErrorType.Err || from == ErrorType.Err) {
      return true;
    }

    TypeConverter converter = getConverter(from, to);
    return (converter != null);
  }

  /**
   * Inserting follows exactly the cast rule.
   */
  public boolean canInsertTo(Type from, Type to) {
    return canCastTo(from, to);
  }

  /**
   * Returns the converter's cost, or -1 when no converter exists. For example, ARRAY<INT> to
   * ARRAY<BIGINT> with a function-based element converter costs 2 times 1, which is 2.
   */
  int getConversionCost(Type from, Type to) {
    TypeConverter converter = getConverter(from, to);
    if (converter != null) {
      return converter.getCost();
    }
    return -1;
  }

  /**
   * Passes a VOID-typed value through unchanged at zero cost and without loss. getConverter uses
   * it for every target except tables and functions.
   */
  static class FromVoidConverter implements TypeConverter {
    Type to;

    FromVoidConverter(Type to) {
      super();
      this.to = to;
    }

    @Override
    public Type getFrom() {
      return PrimitiveTypes.VOID;
    }

    @Override
    public Type getTo() {
      return to;
    }

    @Override
    public int getCost() {
      return 0;
    }

    @Override
    public boolean hasDataLoss() {
      return false;
    }

    @Override
    public Object convert(Object src) {
      return src;
    }

    @Override
    public List<Object> getConvertMethod() {
      return null;
    }
  }

  /**
   * Passes the value through unchanged. It costs 1, so keeping a value's own type, which costs 0
   * through NopConverter, still ranks better.
   */
  static class ToAnyTypeConverter implements TypeConverter {
    final Type from;

    ToAnyTypeConverter(Type from) {
      this.from = from;
    }

    @Override
    public Type getFrom() {
      return from;
    }

    @Override
    public Type getTo() {
      return PrimitiveTypes.ANY;
    }

    @Override
    public int getCost() {
      return 1;
    }

    @Override
    public boolean hasDataLoss() {
      return false;
    }

    @Override
    public Object convert(Object src) {
      return src;
    }

    @Override
    public List<Object> getConvertMethod() {
      return null;
    }
  }

  /**
   * Converts each element with the element converter into a new list. A null array stays null, and
   * the cost is twice the element cost.
   */
  static class ArrayConverter implements TypeConverter {
    private TypeConverter elementConverter;
    private Type from, to;

    ArrayConverter(TypeConverter elementConverter, Type from, Type to) {
      super();
      this.elementConverter = elementConverter;
      this.from = from;
      this.to = to;
    }

    @Override
    public Type getFrom() {
      return from;
    }

    @Override
    public Type getTo() {
      return to;
    }

    @Override
    public int getCost() {
      return 2 * elementConverter.getCost();
    }

    @Override
    public boolean hasDataLoss() {
      return elementConverter.hasDataLoss();
    }

    @Override
    public Object convert(Object src) {
      if (src == null) {
        return null;
      }
      // Runtime array values are expected to be Lists.
      List<Object> src1 = (List<Object>) src;
      List<Object> res = new ArrayList<Object>(src1.size());
      for (Object o : src1) {
        res.add(elementConverter.convert(o));
      }
      return res;
    }

    @Override
    public List<Object> getConvertMethod() {
      return elementConverter.getConvertMethod();
    }
  }

  /**
   * Converts keys and values separately into a new HashMap. A conversion loses data if either part
   * does.
   */
  static class MapConverter implements TypeConverter {
    private TypeConverter keyConverter, valConverter;
    private Type from, to;

    MapConverter(TypeConverter keyConverter, TypeConverter valConverter,
        Type from, Type to) {
      super();
      this.keyConverter = keyConverter;
      this.valConverter = valConverter;
      this.from = from;
      this.to = to;
    }

    @Override
    public Type getFrom() {
      return from;
    }

    @Override
    public Type getTo() {
      return to;
    }

    @Override
    public int getCost() {
      // Each part's cost is halved with integer shifts before adding. Key cost 1 plus value cost 1
      // gives 0 plus 0, which is 0; key cost 2 plus value cost 4 gives 1 plus 2, which is 3.
      return (keyConverter.getCost() >> 1)
          + (valConverter.getCost() >> 1);
    }

    @Override
    public boolean hasDataLoss() {
      return (keyConverter.hasDataLoss() || valConverter.hasDataLoss());
    }

    @Override
    public Object convert(Object src) {
      if (src == null) {
        return null;
      }
      Map<Object, Object> src1 = (Map<Object, Object>) src;
      Map<Object, Object> res = new HashMap<Object, Object>(src1.size());
      // If two source keys convert to equal keys, the entry put last wins, following the source
      // map's iteration order.
      for (Object o : src1.entrySet()) {
        Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) o;
        res.put(keyConverter.convert(entry.getKey()),
            valConverter.convert(entry.getValue()));
      }
      return res;
    }

    @Override
    public List<Object> getConvertMethod() {
      // Unlike the element converters, this concatenation never returns null: null method lists
      // are skipped.
      List<Object> methods = Lists.newArrayList();
      if (keyConverter.getConvertMethod() != null) {
        methods.addAll(keyConverter.getConvertMethod());
      }
      if (valConverter.getConvertMethod() != null) {
        methods.addAll(valConverter.getConvertMethod());
      }
      return methods;
    }
  }

  /**
   * Holds one converter per field, matched by position. The cost is their sum, and data is lost if
   * any field converter loses data.
   */
  static class StructConverter implements TypeConverter {
    private List<TypeConverter> converters;
    private StructType from, to;

    StructConverter(List<TypeConverter> converters, StructType from, StructType to) {
      super();
      this.converters = converters;
      this.from = from;
      this.to = to;
    }

    @Override
    public Type getFrom() {
      return from;
    }

    @Override
    public Type getTo() {
      return to;
    }

    @Override
    public int getCost() {
      int sum = 0;
      for (TypeConverter c : converters) {
        sum += c.getCost();
      }
      return sum;
    }

    @Override
    public boolean hasDataLoss() {
      for (TypeConverter c : converters) {
        if (c.hasDataLoss()) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Object convert(Object src) {
      if (src == null) {
        return null;
      }
      Struct struct = (Struct) src;
      List<Object> fieldValues = ((Struct) src).getFieldValues();
      List<Object> converted = new ArrayList<Object>(fieldValues.size());
      for (int i = 0; i < fieldValues.size(); ++i) {
        // The field value count decides the loop, so the struct must have exactly as many values
        // as there are converters.
        converted.add(converters.get(i).convert(fieldValues.get(i)));
      }
      // The result is a new struct typed as the target struct through TypeUtil, not the source
      // struct's type info.
      return new SimpleStruct((StructTypeInfo) TypeUtil.toOdpsTypeInfo(to), converted);
    }

    @Override
    public List<Object> getConvertMethod() {
      List<Object> methods = Lists.newArrayList();
      for (TypeConverter c : converters) {
        if (c.getConvertMethod() != null) {
          methods.addAll(c.getConvertMethod());
        }
      }
      return methods;
    }
  }

  /**
   * Used when both types are equal: zero cost, no loss, and the value is returned as is.
   */
  static class NopConverter implements TypeConverter {
    private Type type;

    NopConverter(Type type) {
      super();
      this.type = type;
    }

    @Override
    public Type getFrom() {
      return type;
    }

    @Override
    public Type getTo() {
      return type;
    }

    @Override
    public int getCost() {
      return 0;
    }

    @Override
    public boolean hasDataLoss() {
      return false;
    }

    @Override
    public Object convert(Object src) {
      return src;
    }

    @Override
    public List<Object> getConvertMethod() {
      return null;
    }
  }

  /**
   * Tries these steps in order: equality, VOID source, ANY target, function types, cache or TO_
   * lookup, array and map composition, struct composition, the wrapped function converter, and
   * finally the user-defined type extension. A TO_ converter found by the lookup is still bypassed
   * when array or struct composition applies.
   */
  public TypeConverter getConverter(Type from, Type to) {
    assert from != null && to != null;
    if (equalsTo(from, to)) {
      return new NopConverter(from);
    }

    // void type can convert to any type except table and function types
    if (from == PrimitiveTypes.VOID && !(to instanceof TableType) && !(to instanceof FunctionType)) {
      // Unlike canAssignTo, this accepts a struct target.
      return new FromVoidConverter(to);
    }

    // ANY can convert to all non functional types
    if (to == PrimitiveTypes.ANY && !(from instanceof TableType) && !(from instanceof FunctionType)) {
      return new ToAnyTypeConverter(from);
    }

    if (from instanceof FunctionType || to instanceof Function) {
      if (from instanceof FunctionType && to instanceof FunctionType) {
        return getConverter((FunctionType)from, (FunctionType)to);
      }
      return null;
    }

    // Only the raw function converter is cached. It is wrapped in HiveTypeConverter further down
    // on each call that uses it.
    Pair<Type, Type> fromTo = new Pair<Type, Type>(from, to);
    TypeConverter converter = cachedConverters.get(fromTo);
    if (converter == null) {
      converter = resolveConverter(from, to);
      if (converter != null) {
        cachedConverters.putIfAbsent(fromTo, converter);
      }
    }

    // converting between generic type c<a> and c<b>
    if (from.isGenericType() && to.isGenericType()
        && !from.isUdtType() && !to.isUdtType()
        && from.getGenericTypeDefinition() == to.getGenericTypeDefinition()) {
      // The element converter overwrites the function converter found above. An array whose
      // element types have no converter therefore ends with null, since it is neither a struct nor
      // a user-defined type.
      if (from.getGenericTypeDefinition() == BuiltInArrayTypeDefinition.getInstance()) {
        converter = getConverter(from.getTypeArguments().get(0),
            to.getTypeArguments().get(0));
        if (converter != null) {
          return new ArrayConverter(converter, from, to);
        }
      } else if (from.getGenericTypeDefinition() == BuiltInMapTypeDefinition.getInstance()) {
        // Both key and value need a converter. If either is missing, control continues below,
        // where a TO_ converter found above, if any, is still returned.
        TypeConverter keyConverter = getConverter(from.getTypeArguments().get(0),
            to.getTypeArguments().get(0));
        TypeConverter valConverter = getConverter(from.getTypeArguments().get(1),
            to.getTypeArguments().get(1));
        if (keyConverter != null && valConverter != null) {
          return new MapConverter(keyConverter, valConverter, from, to);
        }
      } else {
        // Any other generic definition has no converter, even if a TO_ function matched.
        return null;
      }
    }

    // Fields are converted by position and names are ignored. For STRUCT<a:INT,b:STRING> to
    // STRUCT<x:BIGINT,y:STRING>, the cost is 1 for the function-based INT to BIGINT plus 0 for the
    // equal STRING fields, so 1. One field without a converter makes the whole result null.
    if (!from.isUdtType() && !to.isUdtType()
        && from instanceof StructType && to instanceof StructType) {
      StructType f = (StructType) from;
      StructType t = (StructType) to;
      List<Type> fTypes = f.getFieldTypes();
      List<Type> tTypes = t.getFieldTypes();
      if (fTypes.size() != tTypes.size()) {
        return null;
      }
      List<TypeConverter> converters = new ArrayList<TypeConverter>(fTypes.size());
      for (int i = 0; i < fTypes.size(); i++) {
        TypeConverter conv = getConverter(fTypes.get(i), tTypes.get(i));
        if (conv == null) {
          return null;
        }
        converters.add(conv);
      }
      return new StructConverter(converters, f, t);
    }

    if (converter != null) {
      // Each use wraps the cached converter in a fresh HiveTypeConverter, which adds the
      // null-on-error behaviour for string-to-numeric and to-temporal conversions.
      return getConverter(converter);
    }

    // Only user-defined types reach the extension. Two extensions that differ give null, as in
    // canAssignTo.
    LanguageExtension fromExt = (from.isUdtType() ? getLanguageExtension(TypeConversion.Language.valueOf(((UdtStructType)from).getLanguage())) : null);
    LanguageExtension toExt = (to.isUdtType() ? getLanguageExtension(TypeConversion.Language.valueOf(((UdtStructType)to).getLanguage())) : null);
    if (fromExt == null && toExt == null) {
      return null;
    }

    if (fromExt != null && toExt != null && fromExt != toExt) {
      return null;
    }

    if (fromExt != null) {
      return fromExt.getConverter(from, to);
    } else {
      return toExt.getConverter(from, to);
    }
  }

  /**
   * The cost and loss of a function-type conversion add up the return converter and each parameter
   * converter. For example, an INT to BIGINT return costing 1 plus one equal parameter costing 0
   * gives 1. When exactly one side has a parameter list, the conversion fails.
   */
  private TypeConverter getConverter(FunctionType from, FunctionType to) {
    TypeConverter retConverter = getConverter(from.getReturnType(), to.getReturnType());
    if (retConverter == null) {
      return null;
    }

    int cost = retConverter.getCost();
    boolean loss = retConverter.hasDataLoss();

    List<Type> fromParams = from.getParams();
    List<Type> toParams = to.getParams();
    if ((fromParams == null) ^ (toParams == null)) {
      return null;
    }

    if (toParams != null) {
      if (toParams.size() > fromParams.size()) {
        return null;
      }
      for (int i = 0; i < toParams.size(); ++i) {
        // Parameter converters run from target to source, matching the contravariant assignment
        // check; a target with more parameters than the source is not convertible.
        TypeConverter subConverter = getConverter(toParams.get(i), fromParams.get(i));
        if (subConverter == null) {
          return null;
        }
        cost += subConverter.getCost();
        loss = loss || subConverter.hasDataLoss();
      }
    }

    return new FunctionTypeTypeConverter(from, to, cost, loss);
  }

  /**
   * Wraps a function-based converter and forwards every call to it. The only change is that
   * conversion errors become null results when the flag below is set.
   */
  class HiveTypeConverter implements TypeConverter {
    final TypeConverter converter;

    // Turns on if the source type is STRING category and the target type
    // is numeric, or if the target type is temporal
    boolean returnNullForRuntimeException;

    HiveTypeConverter(TypeConverter converter) {
      super();
      this.converter = converter;
      // For example, a string-category source with a numeric target, or any temporal target, turns
      // the flag on. A numeric-to-string conversion leaves it off, so its errors still propagate.
      returnNullForRuntimeException =
          (isStringCategory(converter.getFrom()) && converter.getTo().isNumeric())
              || isTemporalCategory(converter.getTo());
    }

    @Override
    public Type getFrom() {
      return converter.getFrom();
    }

    @Override
    public Type getTo() {
      return converter.getTo();
    }

    @Override
    public int getCost() {
      return converter.getCost();
    }

    @Override
    public boolean hasDataLoss() {
      return converter.hasDataLoss();
    }

    @Override
    public Object convert(Object src) {
      try {
        // Only RuntimeException is caught. With the flag off it is rethrown unchanged.
        return converter.convert(src);
      } catch (RuntimeException nfe) {
        if (returnNullForRuntimeException) {
          return null;
        }
        throw nfe;
      }
    }

    @Override
    public List<Object> getConvertMethod() {
      return converter.getConvertMethod();
    }
  }

  /**
   * Compares the exact category class reported by the type, not an instanceof check on the type
   * itself.
   */
  static boolean isStringCategory(Type t) {
    return t.isPrimitive()
        && ((AbstractPrimitiveType) t).getCategoryClass() == AbstractStringType.class;
  }

  static boolean isTemporalCategory(Type t) {
    return t.isPrimitive()
        && ((AbstractPrimitiveType) t).getCategoryClass() == TemporalType.class;
  }

  TypeConverter getConverter(TypeConverter c) {
    return new HiveTypeConverter(c);
  }

  /**
   * Finds the common type for two values. Equal types give the first one, VOID yields the other
   * side, and non-primitives give null. Two string-category types, or a temporal and a
   * string-category type, give STRING. Two exact DecimalType instances merge through
   * getCommonType. Otherwise the higher rank wins: INT with DOUBLE gives DOUBLE, and equal ranks
   * give b.
   */
  public Type getTargetType(Type a, Type b) {
    if (equalsTo(a, b)) {
      return a;
    }

    if (a == PrimitiveTypes.VOID) {
      return b;
    }

    if (b == PrimitiveTypes.VOID) {
      return a;
    }

    if (!a.isPrimitive() || !b.isPrimitive()) {
      return null;
    }

    AbstractPrimitiveType pa = (AbstractPrimitiveType) a;
    AbstractPrimitiveType pb = (AbstractPrimitiveType) b;

    Class classA = pa.getCategoryClass(), classB = pb.getCategoryClass();

    if (classA == AbstractStringType.class && classB == AbstractStringType.class) {
      return PrimitiveTypes.STRING;
    } else if ((classA == TemporalType.class && classB == AbstractStringType.class)
        || (classB == TemporalType.class && classA == AbstractStringType.class)) {
      return PrimitiveTypes.STRING;
    } else if (a.getClass() == DecimalType.class && b.getClass() == DecimalType.class) {
      return getCommonType(pa, pb, pa);
    } else {
      Integer priA = getNumericPriority(pa);
      if (priA == null) {
        return null;
      }

      Integer priB = getNumericPriority(pb);
      if (priB == null) {
        return null;
      }

      return priA > priB ? a : b;
    }
  }

  /**
   * Finds the type both sides of a comparison are converted to. It differs from getTargetType in
   * several ways. Types of the same class merge by length or precision. TIMESTAMP against a
   * numeric compares as DOUBLE, against DATE as TIMESTAMP, and against DATETIME has no common
   * type. Temporal against string keeps the temporal side. Other pairs use the first entry of
   * NUMERIC_TYPES that both reach.
   */
  public Type getComparisonTargetType(Type a, Type b) {
    if (equalsTo(a, b)) {
      return a;
    }

    if (!a.isPrimitive() || !b.isPrimitive()) {
      return null;
    }


    if (a == PrimitiveTypes.VOID) {
      return b;
    }

    if (b == PrimitiveTypes.VOID) {
      return a;
    }

    AbstractPrimitiveType pa = (AbstractPrimitiveType) a;
    AbstractPrimitiveType pb = (AbstractPrimitiveType) b;

    if (pa.getClass() == pb.getClass()) {
      // The side the other assigns to serves as the template, so VARCHAR(5) against VARCHAR(10)
      // gives VARCHAR(10) through getCommonType's maximum length.
      return getCommonType(pa, pb, canAssignTo(pa, pb) ? pb : pa);
    }
    Class categoryClassA = pa.getCategoryClass(), categoryClassB = pb.getCategoryClass();

    if (categoryClassA == categoryClassB && categoryClassA == AbstractStringType.class) {
      return PrimitiveTypes.STRING;
    } else if (a == PrimitiveTypes.TIMESTAMP || b == PrimitiveTypes.TIMESTAMP) {
      if (a.isNumeric() || b.isNumeric()) {
        return PrimitiveTypes.DOUBLE;
      }
      if (a == PrimitiveTypes.DATE || b == PrimitiveTypes.DATE) {
        return PrimitiveTypes.TIMESTAMP;
      }
      if (a == PrimitiveTypes.DATETIME || b == PrimitiveTypes.DATETIME) {
        return null;
      }
    }

    if ((categoryClassA == TemporalType.class || categoryClassB == TemporalType.class)
        && (categoryClassA == AbstractStringType.class || categoryClassB == AbstractStringType.class)) {
      return categoryClassA == TemporalType.class ? a : b;
    }

    // Takes the lowest-ranked entry both sides assign to. For operands INT and FLOAT, the first
    // such entry is FLOAT, since ranks 2 and 4 are both no greater than 4.
    for (AbstractPrimitiveType nt : NUMERIC_TYPES) {
      if (canAssignTo(pa, nt) && canAssignTo(pb, nt)) {
        return getCommonType(pa, pb, nt);
      }
    }
    return null;
  }

  /**
   * The template's class decides the result. CHAR and VARCHAR take the longer length of the two,
   * where STRING counts as Integer.MAX_VALUE and non-strings count as 0. Decimals keep the larger
   * scale and the larger integer part: DECIMAL(10,2) with DECIMAL(8,4) gives scale 4, integer part
   * max(8,4) = 8, so DECIMAL(12,4). Any other class returns the template itself.
   */
  AbstractPrimitiveType getCommonType(AbstractPrimitiveType a, AbstractPrimitiveType b,
      AbstractPrimitiveType targetType) {
    Class targetClass = targetType.getClass();

    if (targetClass == CharType.class) {
      long lenA = getCharLength(a);
      long lenB = getCharLength(b);
      return new CharType(lenA > lenB ? lenA : lenB);
    } else if (targetClass == VarCharType.class) {
      long lenA = getCharLength(a);
      long lenB = getCharLength(b);
      return new VarCharType(lenA > lenB ? lenA : lenB);
    } else if (targetClass == DecimalType.class) {
      // Non-decimal operands are widened through getDecimalType first. In legacy mode both become
      // DECIMAL_LEGACY.
      DecimalType aDec = getDecimalType(a);
      DecimalType bDec = getDecimalType(b);
      int precA = aDec.getPrecision();
      int scaleA = aDec.getScale();

      int precB = bDec.getPrecision();
      int scaleB = bDec.getScale();

      int scale = (scaleA > scaleB) ? scaleA : scaleB;
      int intPartA = precA - scaleA;
      int intPartB = precB - scaleB;
      int intPart = intPartA > intPartB ? intPartA : intPartB;
      int prec = intPart + scale;

      // Over the cap, the integer digits are kept and the scale shrinks: DECIMAL(38,10) with
      // DECIMAL(30,20) gives scale 20, integer part 28 and precision 48. The precision is capped
      // at 38, which leaves scale 10.
      if (prec > getMaxDecimalPrecision()) {
        prec = getMaxDecimalPrecision();
        scale = prec - intPart;
      }
      return DecimalType.create(prec, scale);
    } else {
      return targetType;
    }
  }

  /**
   * Gives the declared length of CHAR and VARCHAR and 0 for anything else, so a non-string never
   * raises the merged length.
   */
  private static long getCharLength(Type t) {
    if (t == PrimitiveTypes.STRING) {
      // Treat string as MAX chars
      return Integer.MAX_VALUE;
    } else if (t instanceof CharType) {
      return ((CharType) t).getLength();
    } else if (t instanceof VarCharType) {
      return ((VarCharType) t).getLength();
    } else {
      return 0;
    }
  }

  /**
   * Reports possible loss when a decimal's precision or scale shrinks, when the rank drops (DOUBLE
   * to INT, 5 to 2), when STRING narrows to CHAR or VARCHAR, and when a temporal value becomes
   * floating-point. Equal types and VOID sources never lose data.
   */
  boolean hasDataLoss(Type from, Type to) {
    if (from.equals(to)) {
      return false;
    }

    if (from == PrimitiveTypes.VOID) {
      return false;
    }

    if (from instanceof DecimalType && to instanceof DecimalType) {
      DecimalType fromDecimalType = (DecimalType) from;
      DecimalType toDecimalType = (DecimalType) to;
      // DECIMAL(12,2) to DECIMAL(10,4) loses data on precision (12 over 10) even though its scale
      // grows.
      if (fromDecimalType.getPrecision() > toDecimalType.getPrecision()) {
        return true;
      }
      if (fromDecimalType.getScale() > toDecimalType.getScale()) {
        return true;
      }
    }

    if (from instanceof AbstractPrimitiveType && to instanceof AbstractPrimitiveType) {
      Integer fromPri = getNumericPriority((AbstractPrimitiveType) from);
      Integer toPri = getNumericPriority((AbstractPrimitiveType) to);
      if (fromPri != null && toPri != null && fromPri > toPri) {
        return true;
      }
    }

    if (from == PrimitiveTypes.STRING && (to instanceof VarCharType || to instanceof CharType)) {
      return true;
    }

    if (from instanceof TemporalType && to instanceof FloatingPointType) {
      return true;
    }

    return false;
  }

  @Override
  public Type getArithmeticExpressionTargetType(Type operandType, OperatorType opType) {
    if (operandType == PrimitiveTypes.VOID) {
      switch (opType) {
        case BITNOT:
          return getDefaultIntegerType();
      }
    } else if (operandType == PrimitiveTypes.STRING) {
      switch (opType) {
        case NEG:
          return PrimitiveTypes.DOUBLE;
      }
    }
    return operandType;
  }

  /**
   * Normalizes the operand type as getArithmeticExpressionTargetType does, then resolves it
   * against the overloads named by the operator's string form, with disabled overloads removed.
   */
  private ResolvedFunctionSignature resolveUnaryOperator(OperatorType opType, Type operandType,
                                                          List<FunctionResolveException> resolveExceptions) {
    switch (opType) {
      case BITNOT:
        if (operandType == PrimitiveTypes.VOID) {
          operandType = getDefaultIntegerType();
        }
        break;
      case NEG:
      case PLUS:
        operandType = getArithmeticExpressionTargetType(operandType, opType);
        break;
    }
    List<? extends Function> opFunctions = operatorResolver.lookupFunction("", opType.toString(), FunctionCategory.SCALAR);
    opFunctions = filterFunction(opFunctions);
    List<FunctionArgumentInfo> argInfos = new ArrayList<FunctionArgumentInfo>(1);
    argInfos.add(new SimpleFunctionArgumentInfo(operandType));
    FunctionArgumentsInfo argsInfo = new SimpleFunctionArgumentsInfo(argInfos, false, false);

    return resolveOverloads0(opFunctions, argsInfo, resolveExceptions);
  }

  /**
   * Removes overloads whose return type or any parameter type is not enabled, and copies the list
   * only once the first removal happens. If index 2 is the first to be removed, the copy starts
   * with entries 0 and 1, and later kept entries are appended. When nothing is removed, the input
   * list itself is returned.
   */
  private List<? extends Function> filterFunction(List<? extends Function> opFunctions) {
    List<Function> functions = null;
    for (int i = 0; i < opFunctions.size(); i++) {
      Function opFunction = opFunctions.get(i);

      boolean notSupported = !isEnabled(opFunction.getSignature().getReturnType().getType());
      if (!notSupported) {
        for (FunctionParameterInfo param : opFunction.getSignature().getParametersInfo().getParameters()) {
          notSupported = !isEnabled(param.getType());
          if (notSupported) {
            break;
          }
        }
      }

      if (notSupported && functions == null) {
        functions = new ArrayList<Function>(opFunctions.size());
        functions.addAll(opFunctions.subList(0, i));
      } else if (!notSupported && functions != null) {
        functions.add(opFunction);
      }
    }
    return functions == null ? opFunctions : functions;
  }

  @Override
  public Type getArithmeticExpressionTargetType(Type lhsType, Type rhsType, OperatorType opType) {
    List<FunctionResolveException> resolveExceptions = new ArrayList<FunctionResolveException>();
    ResolvedFunctionSignature resolvedSig = resolveBinaryOperator(opType, lhsType, rhsType, resolveExceptions);
    if (resolvedSig == null) {
      // no such operators
      return null;
    }
    if (!resolveExceptions.isEmpty()) {
      // compatibility check failed
      return null;
    }
    return resolvedSig.getReturnType();
  }

  /**
   * Only two VOID operands are pinned, to the default integer type. For any other pair it returns
   * null, and the operand types stay as they are.
   */
  Type getBitOpTargetType(OperatorType opType, Type lhsType, Type rhsType) {
    if (lhsType == PrimitiveTypes.VOID && rhsType == PrimitiveTypes.VOID) {
      return getDefaultIntegerType();
    }
    return null;
  }

  /**
   * Two VOID operands are first treated as DOUBLE, or as BIGINT for DIV. A common type is returned
   * only when both operands pass isNumeric and at least one is not exact, for example INT with
   * DOUBLE gives DOUBLE. Two exact operands return null and are left to overload resolution.
   */
  Type getArithmeticOpTargetType(OperatorType opType, Type lhsType, Type rhsType) {
    if (lhsType == PrimitiveTypes.VOID && rhsType == PrimitiveTypes.VOID) {
      switch (opType) {
        case ADD:
        case SUBTRACT:
        case MULTIPLY:
        case DIVIDE:
        case MOD:
        case PMOD:
          lhsType = rhsType = PrimitiveTypes.DOUBLE;
          break;
        case DIV:
          lhsType = rhsType = PrimitiveTypes.BIGINT;
          break;
        default:
          assert (false);
      }
    }
    if (isNumeric(lhsType) && isNumeric(rhsType)
        && (!isExactNumeric(lhsType) || !isExactNumeric(rhsType))) {
      AbstractPrimitiveType commonType = getNonExactArithmeticExpressionTargetType((AbstractPrimitiveType) lhsType,
          (AbstractPrimitiveType) rhsType);
      return commonType;
    }
    return null;
  }

  /**
   * Except for INDEX, operand types are first narrowed to a common type chosen by operator family:
   * arithmetic, bit or comparison. When one is found, both operands take it. Operators outside
   * these families, or pairs without a common type, only have a VOID side replaced by the other
   * side's type. Overload resolution then runs on the adjusted pair.
   */
  public ResolvedFunctionSignature resolveBinaryOperator(OperatorType opType, Type lhsType, Type rhsType,
                                                          List<FunctionResolveException> resolveExceptions) {
    if (opType != OperatorType.INDEX) {
      // Search for exact conversion for hive
      Type commonType = null;
      switch (opType) {
        case ADD:
        case SUBTRACT:
        case MULTIPLY:
        case DIVIDE:
        case MOD:
        case PMOD:
          commonType = getArithmeticOpTargetType(opType, lhsType, rhsType);
          break;
        case BITAND:
        case BITOR:
        case BITXOR:
          commonType = getBitOpTargetType(opType, lhsType, rhsType);
            break;
        case EQUAL:
        case EQUAL_NS:
        case NE:
        case LT:
        case LE:
        case GE:
        case GT:
          commonType = getComparisonTargetType(lhsType, rhsType);
          break;
      }

      if (commonType != null) {
        lhsType = rhsType = commonType;
      }

      // if one of the input parameter is VOID, choose the other side
      if (lhsType == PrimitiveTypes.VOID) {
        lhsType = rhsType;
      } else if (rhsType == PrimitiveTypes.VOID) {
        rhsType = lhsType;
      }
    }

    List<? extends Function> opFunctions = operatorResolver.lookupFunction("", opType.toString(), FunctionCategory.SCALAR);
    opFunctions = filterFunction(opFunctions);
    List<FunctionArgumentInfo> argInfos = new ArrayList<FunctionArgumentInfo>(2);
    argInfos.add(new SimpleFunctionArgumentInfo(lhsType));
    argInfos.add(new SimpleFunctionArgumentInfo(rhsType));
    FunctionArgumentsInfo argsInfo = new SimpleFunctionArgumentsInfo(argInfos, false, false);

    return resolveOverloads0(opFunctions, argsInfo, resolveExceptions);
  }

  @Override
  public ResolvedFunctionSignature resolveOperator(OperatorType opType, Type... operandTypes) {
    List<FunctionResolveException> resolveExceptions = new ArrayList<FunctionResolveException>();
    ResolvedFunctionSignature resolvedSig = null;
    switch (opType.getMode()) {
      case BINARY:
        resolvedSig = resolveBinaryOperator(opType, operandTypes[0], operandTypes[1], resolveExceptions);
        break;
      case UNARY:
      case UNARY_SUFFIX:
        resolvedSig = resolveUnaryOperator(opType, operandTypes[0], resolveExceptions);
        break;
      default:
        assert (false);
    }
    if (!resolveExceptions.isEmpty()) {
      return null;
    }

    FunctionSignature sig = resolvedSig.getTarget().getSignature();
    if (sig != null) {
      FunctionParametersInfo paramsInfo = sig.getParametersInfo();
      for (FunctionParameterInfo paramInfo : paramsInfo.getParameters()) {
        Type paramType = paramInfo.getType();
        if (!isEnabled(paramType)) {
          return null;
        }
      }
      FunctionParameterInfo returnParam = sig.getReturnType();
      if (returnParam != null) {
        Type returnType = returnParam.getType();
        if (!isEnabled(returnType)) {
          return null;
        }
      }
    }

    return resolvedSig;
  }

  /**
   * Used for bit operations on VOID operands.
   */
  protected IntegerType getDefaultIntegerType() {
    return PrimitiveTypes.INT;
  }

  protected AbstractPrimitiveType getNonExactArithmeticExpressionTargetType(AbstractPrimitiveType lhsType,
      AbstractPrimitiveType rhsType) {
    // any string operand is parsed as double
    if (lhsType instanceof AbstractStringType || rhsType instanceof AbstractStringType) {
      return PrimitiveTypes.DOUBLE;
    }

    // Decimals are demoted to DOUBLE. For DECIMAL(10,2) with FLOAT, a decimal does not rank below
    // DOUBLE (6 over 5), so the first shared entry is the decimal one, and the result becomes
    // DOUBLE.
    AbstractPrimitiveType type = getCommonNumericType(lhsType, rhsType);
    if (type instanceof DecimalType) {
      type = PrimitiveTypes.DOUBLE;
    }

    return type;
  }

  /**
   * Finds the type a union of two types takes. Types of the same class merge through
   * getCommonType. A string-category pair that includes STRING gives STRING. A decimal with any
   * numeric merges around the decimal. Otherwise the side the other assigns to wins, so INT with
   * DOUBLE gives DOUBLE, and the last resort is the common numeric type, which may be null.
   */
  public Type getUnionTargetType(Type lhsType, Type rhsType) {
    if (lhsType.equals(rhsType)) {
      return lhsType;
    }

    if (lhsType == PrimitiveTypes.VOID) {
      return rhsType;
    }

    if (rhsType == PrimitiveTypes.VOID) {
      return lhsType;
    }

    if (!lhsType.isPrimitive() || !rhsType.isPrimitive()) {
      return null;
    }

    AbstractPrimitiveType a = (AbstractPrimitiveType) lhsType;
    AbstractPrimitiveType b = (AbstractPrimitiveType) rhsType;

    if (a.getClass() == b.getClass()) {
      return getCommonType(a, b, canAssignTo(a, b) ? b : a);
    } else if (a.getCategoryClass() == b.getCategoryClass()
        && (a == PrimitiveTypes.STRING || b == PrimitiveTypes.STRING)) {
      return PrimitiveTypes.STRING;
    } else if (a instanceof DecimalType && b.isNumeric()) {
      return getCommonType(a, b, a);
    } else if (a.isNumeric() && b instanceof DecimalType) {
      return getCommonType(a, b, b);
    } else if (canAssignTo(a, b)) {
      return b;
    } else if (canAssignTo(b, a)) {
      return a;
    } else {
      return getCommonNumericType(a, b);
    }
  }

  /**
   * Returns null unless both types pass isNumeric, which includes STRING and VOID. Otherwise it
   * returns the first NUMERIC_TYPES entry both assign to, refined by getCommonType.
   */
  AbstractPrimitiveType getCommonNumericType(AbstractPrimitiveType a, AbstractPrimitiveType b) {
    if (!isNumeric(a) || !isNumeric(b)) {
      return null;
    }

    for (AbstractPrimitiveType nt : NUMERIC_TYPES) {
      if (canAssignTo(a, nt) && canAssignTo(b, nt)) {
        return getCommonType(a, b, nt);
      }
    }
    return null;
  }

  /**
   * Built-in scalar PMOD calls take the operator path, so their operands are narrowed like the
   * PMOD operator's. Every other call goes straight to resolveOverloads0.
   */
  public ResolvedFunctionSignature resolveOverloads(List<? extends Function> overloads, FunctionArgumentsInfo argumentsInfo,
      List<FunctionResolveException> exceptions) {
    ResolvedFunctionSignature resolvedSig = tryResolveOperator(overloads, argumentsInfo, exceptions);
    if (resolvedSig != null) {
      return resolvedSig;
    }

    return resolveOverloads0(overloads, argumentsInfo, exceptions);
  }

  /**
   * Gives the decimal type that holds a value of the input type. VOID needs only DECIMAL(1,0). An
   * integer of precision p becomes DECIMAL(p,0), and a floating type of precision p becomes
   * DECIMAL(2p,p). A null input, or any type not listed, gets the default decimal type.
   */
  @Override
  public DecimalType getDecimalType(Type inputType) {
    if (useLegacyDecimalType) {
      return DecimalType.DECIMAL_LEGACY;
    }
    if (inputType == null) {
      return getDefaultDecimalType();
    }
    if (inputType == VoidType.VOID) {
      return DecimalType.create(1, 0);
    }

    if (inputType instanceof DecimalType) {
      return (DecimalType) inputType;
    } else if (inputType instanceof IntegerType) {
      return DecimalType.create(((IntegerType)inputType).getPrecision(), 0);
    } else if (inputType instanceof FloatingPointType) {
      return DecimalType.create(((FloatingPointType)inputType).getPrecision() * 2,
          ((FloatingPointType)inputType).getPrecision());
    }

    return getDefaultDecimalType();
  }

  @Override
  public DecimalType getDefaultDeclaredDecimalType() {
    // Returns DECIMAL(10,0) in both legacy and non-legacy mode.
    return DecimalType.create(10, 0);
  }

  @Override
  public DecimalType getDefaultDecimalType() {
    // Non-legacy mode gives DECIMAL(38,18), built once and reused.
    if (useLegacyDecimalType) {
      return DecimalType.DECIMAL_LEGACY;
    }
    if (defaultDecimalType == null) {
      defaultDecimalType = DecimalType.create(getMaxDecimalPrecision(), getDefaultDecimalScale());
    }
    return defaultDecimalType;
  }

  /*
    Numeric Type Coercions
    The following rules govern precision, scale, and bounds of arithmetic operations.
      We use the following notation:
    p1, s1         The precision and scale of the left operand
    p2, s2         The precision and scale of the right operand
                   The maximum precision mp, which is 38.
                   The maximum scale msc.
    p, s           The precision and scale of the result
  */

  @Override
  public DecimalType inferAddDecimalType(DecimalType a, DecimalType b) {
    // For example, DECIMAL(10,2) plus DECIMAL(5,3): scale max(2,3) = 3 and integer part max(8,2) =
    // 8. The precision is 3 + 8 + 1 = 12, so the result is DECIMAL(12,3).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    // Add or subtract:
    //   * p = min(mp, max(s1,s2) + max(p1-s1,p2-s2) + 1)
    //   * s = min(msc, max(s1, s2))
    int p1 = a.getPrecision();
    int p2 = b.getPrecision();
    int s1 = a.getScale();
    int s2 = b.getScale();
    int precision = Math.min(context.getTypeConversion().getMaxDecimalPrecision(),  Math.max(s1, s2) + Math.max(p1 - s1, p2 - s2) + 1);
    int scale = Math.min(context.getTypeConversion().getMaxDecimalScale(), Math.max(s1, s2));
    return DecimalType.create(precision, scale);
  }

  @Override
  public DecimalType inferMultiplyDecimalType(DecimalType a, DecimalType b) {
    // For example, DECIMAL(10,2) times DECIMAL(5,3) gives precision 10 + 5 + 1 = 16 and scale 2 +
    // 3 = 5.
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    //   * p = min(mp, p1+p2+1)
    //   * s = min(msc, s1+s2)
    int p1 = a.getPrecision();
    int p2 = b.getPrecision();
    int s1 = a.getScale();
    int s2 = b.getScale();
    int precision = Math.min(context.getTypeConversion().getMaxDecimalPrecision(), p1 + p2 + 1);
    int scale = Math.min(context.getTypeConversion().getMaxDecimalScale(), s1 + s2);
    return DecimalType.create(precision, scale);
  }

  @Override
  public DecimalType inferDivideDecimalType(DecimalType a, DecimalType b) {
    // For example, DECIMAL(10,2) divided by DECIMAL(5,3): s1 + p2 + 1 = 8 beats 6, so the scale is
    // 8. The precision is 10 - 2 + 3 + 8 = 19, giving DECIMAL(19,8).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    //   * p = min(mp, p1-s1+s2+max(6, s1+p2+1))
    //   * s = min(msc, max(6, s1+p2+1))
    int p1 = a.getPrecision();
    int p2 = b.getPrecision();
    int s1 = a.getScale();
    int s2 = b.getScale();
    int precision = Math.min(context.getTypeConversion().getMaxDecimalPrecision(),
        p1 - s1 + s2 + Math.max(6, s1 + p2 + 1));
    int scale = Math.min(context.getTypeConversion().getMaxDecimalScale(),
        Math.max(6, s1 + p2 + 1));
    return DecimalType.create(precision, scale);
  }

  @Override
  public DecimalType inferModDecimalType(DecimalType a, DecimalType b, boolean pMod) {
    // For example, DECIMAL(5,3) mod DECIMAL(10,2) gives min(2,8) + 3 = 5, so DECIMAL(5,3). PMOD
    // uses the divisor's integer part instead: 8 + 3 = 11, giving DECIMAL(11,3).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    //   * p = min(mp, (pmod ? p2-s2 : min(p1-s1, p2-s2)) + max(s1, s2))
    //   * s = max(s1, s2)
    int p1 = a.getPrecision();
    int p2 = b.getPrecision();
    int s1 = a.getScale();
    int s2 = b.getScale();
    int precision = (pMod ? p2 - s2 : Math.min(p1 - s1, p2 - s2)) + Math.max(s1, s2);
    precision = Math.min(context.getTypeConversion().getMaxDecimalPrecision(), precision);
    int scale = Math.max(s1, s2);
    assert scale <= context.getTypeConversion().getMaxDecimalScale();
    return DecimalType.create(precision, scale);
  }

  @Override
  public DecimalType inferSumDecimalReturnType(DecimalType argType) {
    // Adds ten integer digits up to the maximum precision and keeps the scale, so DECIMAL(10,2)
    // sums as DECIMAL(20,2).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    return DecimalType.create(
        Math.min(getMaxDecimalPrecision(), argType.getPrecision() + 10),
        argType.getScale());
  }

  @Override
  public DecimalType inferAvgDecimalReturnType(DecimalType argType) {
    // Keeps the integer digits and adds up to four scale digits within the precision and scale
    // limits. DECIMAL(10,2) has 8 integer digits and scale min(6, 30) = 6, so the result is
    // DECIMAL(14,6).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    int precision = argType.getPrecision();
    int scale = argType.getScale();
    int intDigits = precision - scale;
    scale = Math.min(scale + 4, getMaxDecimalPrecision() - intDigits);
    scale = Math.min(scale, getMaxDecimalScale());
    return DecimalType.create(intDigits + scale, scale);
  }

  @Override
  public DecimalType inferAvgDecimalSumType(DecimalType argType) {
    // The running sum for an average keeps the scale and adds up to ten integer digits, so
    // DECIMAL(10,2) becomes DECIMAL(20,2).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    int precision = argType.getPrecision();
    int scale = argType.getScale();
    int intDigits = precision - scale;
    intDigits = Math.min(intDigits + 10, getMaxDecimalPrecision() - scale);
    return DecimalType.create(intDigits + scale, scale);
  }

  @Override
  public DecimalType inferMedianDecimalReturnType(DecimalType argType) {
    // Adds one scale digit where precision allows, so DECIMAL(10,2) gives DECIMAL(11,3).
    if (useLegacyDecimalType) {
      return getDefaultDecimalType();
    }
    int precision = argType.getPrecision();
    int scale = argType.getScale();
    int intDigits = precision - scale;
    scale = Math.min(scale + 1, context.getTypeConversion().getMaxDecimalPrecision() - intDigits);
    scale = Math.min(scale, context.getTypeConversion().getMaxDecimalScale());
    return DecimalType.create(intDigits + scale, scale);
  }

  @Override
  public int getMaxDecimalPrecision() {
    // In legacy mode the limits come from DECIMAL_LEGACY. Otherwise precision goes up to 38 and
    // scale may use all of it.
    if (useLegacyDecimalType) {
      return DecimalType.DECIMAL_LEGACY.getPrecision();
    }
    return 38;
  }

  @Override
  public int getMaxDecimalScale() {
    if (useLegacyDecimalType) {
      return DecimalType.DECIMAL_LEGACY.getScale();
    }
    return getMaxDecimalPrecision();
  }

  @Override
  public int getMinDecimalScale() {
    if (useLegacyDecimalType) {
      return DecimalType.DECIMAL_LEGACY.getScale();
    }
    return 0;
  }

  @Override
  public int getDefaultDecimalScale() {
    return 18;
  }

  /**
   * Runs the superclass resolution and returns its result unless the only error is a single
   * ambiguity. For an ambiguity, the candidate with the most arguments in the same primitive
   * category as its parameter wins. If that ties, the candidate whose highest-ranked numeric
   * parameter ranks lowest wins. A winner has its errors cleared and its modifiers validated
   * again.
   */
  public ResolvedFunctionSignature resolveOverloads0(List<? extends Function> overloads, FunctionArgumentsInfo argumentsInfo,
      List<FunctionResolveException> exceptions) {
    ResolvedFunctionSignature resolvedSig = super.resolveOverloads(overloads, argumentsInfo, false, exceptions);
    if (resolvedSig != null && exceptions.isEmpty()) {
      return resolvedSig;
    }

    if (exceptions.size() != 1 || !(exceptions.get(0) instanceof AmbiguousOverloadException)) {
      return resolvedSig;
    }
    // try to disambiguate

    AmbiguousOverloadException ambiguousOverloadException = (AmbiguousOverloadException) exceptions.get(0);
    List<ResolvedFunctionSignature> candidates = ambiguousOverloadException.getCandidates();

    // find the candidate with most matched signatures
    int maxAffinityScore = -1;
    for (ResolvedFunctionSignature candidate : candidates) {
      int affinityScore = getAffinityScore(candidate, argumentsInfo);

      // A tie clears the choice, but a later higher score still wins. Scores 2, 2, 3 pick the
      // third candidate, while 3, 2, 3 leave none.
      if (affinityScore > maxAffinityScore) {
        maxAffinityScore = affinityScore;
        resolvedSig = candidate;
      } else if (affinityScore == maxAffinityScore) {
        resolvedSig = null;
      }
    }

    if (resolvedSig != null) {
      exceptions.clear();
      validateModifiers(resolvedSig, argumentsInfo, exceptions);
      return resolvedSig;
    }

    // find the signature with the lowest maximum numeric priority
    int lowestMaxNumericPriority = Integer.MAX_VALUE;
    // Non-numeric parameters of every candidate must equal those of the first candidate. Any
    // difference, or a VOID argument where the first candidate's parameter is not VOID, ends
    // resolution with null.
    List<Type> refTypes = candidates.get(0).getExpectedArgumentTypes();
    for (ResolvedFunctionSignature candidate : candidates) {
      int maxNumericPriority = 0;

      // Both iterators advance only when a parameter has no numeric rank, while ranked parameters
      // are skipped without consuming an argument.
      Iterator<Type> refTypeIt = refTypes.iterator();
      Iterator<FunctionArgumentInfo> actualArgumentIt = argumentsInfo.getArguments().iterator();
      for (Type expectedArgumentType : candidate.getExpectedArgumentTypes()) {
        Integer numericPriority = null;
        if (expectedArgumentType.isPrimitive()
            && (numericPriority = getNumericPriority((AbstractPrimitiveType)expectedArgumentType)) != null) {
          if (numericPriority > maxNumericPriority) {
            maxNumericPriority = numericPriority;
          }
          continue;
        }

        Type actualArg = actualArgumentIt.next().getType();
        Type refType = refTypeIt.next();
        if ((refType != PrimitiveTypes.VOID && actualArg == PrimitiveTypes.VOID)
            || !equalsTo(expectedArgumentType, refType)) {
          return null;
        }
      }

      // For example, a candidate with parameters (INT, INT) has highest rank 2 and beats one with
      // (DOUBLE, DOUBLE), whose highest rank is 5. Equal lowest values clear the choice.
      if (maxNumericPriority < lowestMaxNumericPriority) {
        lowestMaxNumericPriority = maxNumericPriority;
        resolvedSig = candidate;
      } else if (maxNumericPriority == lowestMaxNumericPriority) {
        resolvedSig = null;
      }
    }

    if (resolvedSig != null) {
      exceptions.clear();
      validateModifiers(resolvedSig, argumentsInfo, exceptions);
    }

    return resolvedSig;
  }

  /**
   * Requires a non-empty overload list. Only a built-in scalar named PMOD, in any case, called
   * with exactly two arguments, is resolved as the PMOD operator. Every other call returns null so
   * that normal overload resolution runs.
   */
  private ResolvedFunctionSignature tryResolveOperator(List<? extends Function> overloads,
      FunctionArgumentsInfo argumentsInfo, List<FunctionResolveException> exceptions) {
    assert !overloads.isEmpty();
    Function fun = overloads.get(0);
    if (!fun.isBuiltIn() || fun.getCategory() != FunctionCategory.SCALAR) {
      return null;
    }
    String funName = fun.getName();

    // built-in functions that are resolved as operators
    if (funName.equalsIgnoreCase("PMOD")) {
      OperatorType opType = OperatorType.PMOD;
      List<FunctionArgumentInfo> argInfos = argumentsInfo.getArguments();
      if (argInfos.size() != 2) {
        return null;
      }
      Type lhsType = argInfos.get(0).getType();
      Type rhsType = argInfos.get(1).getType();
      return resolveBinaryOperator(opType, lhsType, rhsType, exceptions);
    } else {
      return null;
    }

  }

  /**
   * Counts the arguments whose primitive category equals the category of the parameter at the same
   * position. The candidate must expect at least as many parameters as there are arguments.
   */
  private static int getAffinityScore(ResolvedFunctionSignature resolvedSig, FunctionArgumentsInfo argumentsInfo) {
    int affinityScore = 0;
    List<FunctionArgumentInfo> args = argumentsInfo.getArguments();
    List<Type> params = resolvedSig.getExpectedArgumentTypes();
    Iterator<Type> paramIter = params.iterator();
    for (FunctionArgumentInfo arg : args) {
      Type argType = arg.getType();
      Type paramType = paramIter.next();
      if (isSamePrimitiveCategory(argType, paramType)) {
        ++affinityScore;
      }
    }
    return affinityScore;
  }

  /**
   * Non-primitive types never share a category, so they add nothing to the affinity score.
   */
  private static boolean isSamePrimitiveCategory(Type a, Type b) {
    return a.isPrimitive() && b.isPrimitive() &&
        ((AbstractPrimitiveType)a).getCategoryClass() == ((AbstractPrimitiveType)b).getCategoryClass();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T, R> LanguageExtension<T, R> getLanguageExtension(final Language<T, R> lang) {
    if (lang == Language.JAVA) {
      return (LanguageExtension<T, R>) javaLanguageExtension;
    }
    return null;
  }
}
