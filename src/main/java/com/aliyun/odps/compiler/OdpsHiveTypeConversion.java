/*
 * Adjusts the inherited Hive type-conversion rules to ODPS behaviour, using flags that initialize
 * sets: strict mode, a legacy or standard type set, and widening to every type when the context is
 * Hive-compatible. Under legacy types, canAssignTo also accepts a few extra pairs before deferring
 * to the parent: string to datetime or bigint, double to bigint, and decimal to double or bigint.
 * Converters passed through getConverter are wrapped, so a failed or overflowing conversion yields
 * null or an error depending on strict mode. Target-type rules are also changed for implicit
 * conversion, VOID operands, string-versus-temporal comparison, unions and enabled types.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ModifierType;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.AbstractPrimitiveType;
import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.TemporalType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConverter;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Revised odps semantics for HiveCompiler
 */
public class OdpsHiveTypeConversion extends HiveTypeConversion {
  public static enum  TypesMode {
    LEGACY, // only the legacy primitive types allowed.
    STANDARD, // all build in data types allowed.
    ALL // all types in hive permitted
  }
  private boolean isStrict;
  private IntegerType defaultIntType;
  private boolean useLegacyTypes;
  private TypesMode enabledTypesMode;
  @Override
  public void initialize(FunctionExecutionContext ctx) {
    super.initialize(ctx);
    // Boolean.parseBoolean returns false for a missing property or any text other than "true"
    // (ignoring case), so strict mode is off unless it is set explicitly.
    isStrict = Boolean.parseBoolean(context.getProperties().getProperty("odps.sql.udf.strict.mode"));
    useLegacyTypes = ctx.usingLegacyTypes();

    // Legacy sessions default integer literals to BIGINT and allow only the LEGACY primitive set.
    // Other sessions use INT and STANDARD.
    if (useLegacyTypes) {
      defaultIntType = PrimitiveTypes.BIGINT;
      enabledTypesMode = TypesMode.LEGACY;
    } else {
      defaultIntType = PrimitiveTypes.INT;
      enabledTypesMode = TypesMode.STANDARD;
    }
    // This check runs after the legacy branch, so Hive compatibility widens only the type mode to
    // ALL. defaultIntType keeps the value chosen above.
    if (ctx.isHiveCompatible()) {
      enabledTypesMode = TypesMode.ALL;
    }
  }

  @Override
  public boolean canAssignTo(com.aliyun.odps.compiler.type.Type from,
                             com.aliyun.odps.compiler.type.Type to) {
    // The legacy pairs only add to what the parent accepts. When this check is false, the parent
    // decides as usual.
    if (useLegacyTypes && odpsOddCanAssignTo(from, to)) {
      return true;
    }

    return super.canAssignTo(from, to);
  }

  @Override
  public boolean canInsertTo(com.aliyun.odps.compiler.type.Type from, com.aliyun.odps.compiler.type.Type to) {
    // Insertion follows exactly the assignment rules, including the legacy-only pairs.
    return canAssignTo(from, to);
  }

  /**
   * Passes every call straight to the wrapped converter except getCost and convert. Because it is
   * an inner class, it reads the outer isStrict flag on each conversion.
   */
  class OdpsTypeConverter implements TypeConverter {
    final TypeConverter converter;

    OdpsTypeConverter(TypeConverter converter) {
      this.converter = converter;
    }

    @Override
    public com.aliyun.odps.compiler.type.Type getFrom() {
      return converter.getFrom();
    }

    @Override
    public com.aliyun.odps.compiler.type.Type getTo() {
      return converter.getTo();
    }

    @Override
    public int getCost() {
      // This check is not gated on useLegacyTypes, so the legacy-only pairs report cost 2 in every
      // mode.
      if (odpsOddCanAssignTo(converter.getFrom(), converter.getTo())) {
        return 2;
      }
      return converter.getCost();
    }

    @Override
    public boolean hasDataLoss() {
      return converter.hasDataLoss();
    }

    @Override
    public Object convert(Object src) {
      Object result = null;
      try {
        result = converter.convert(src);
      } catch (RuntimeException nfe) {
        com.aliyun.odps.compiler.type.Type from = converter.getFrom();
        com.aliyun.odps.compiler.type.Type to = converter.getTo();
        // In strict mode the text is parsed as a decimal and truncated toward zero: "12.7" becomes
        // 12 and "-3.9" becomes -3. Text that cannot be parsed, or a value outside the long range,
        // rethrows the original exception. In non-strict mode any failed string-to-bigint
        // conversion becomes 0L.
        if (from == PrimitiveTypes.STRING && to == PrimitiveTypes.BIGINT) {
          if (isStrict) {
            try {
              return new BigDecimal(src.toString()).toBigInteger().longValueExact();
            } catch (NumberFormatException | ArithmeticException ae) {
              throw nfe;
            }
          } else {
            return 0L;
          }
        }
        // By operator precedence, this reads as isStrict || (target is not a non-decimal numeric
        // && target is not temporal). Strict mode always rethrows. Non-strict mode returns null
        // only for non-decimal numeric or temporal targets, and rethrows for everything else.
        if (isStrict || !(to.isNumeric() && !(to instanceof DecimalType)) && !HiveTypeConversion.isTemporalCategory(to)) {
          throw nfe;
        }
        return null;
      }
      // A null result returns here, so the unboxing casts below never see null.
      if (result == null) {
        return null;
      }
      com.aliyun.odps.compiler.type.Type to = converter.getTo();
      if (to == PrimitiveTypes.DOUBLE) {
        // An infinite double, such as a string too large for double range, throws in strict mode
        // and becomes null otherwise. A result equal to -Double.MAX_VALUE becomes null in both
        // modes.
        if (((Double) result).isInfinite()) {
          if (isStrict) {
            throw new ArithmeticException("data overflow");
          }
          return null;
        } else if ((Double) result == -Double.MAX_VALUE) {
          return null;
        }

      } else if (to == PrimitiveTypes.FLOAT) {
        if (((Float) result).isInfinite()) {
          if (isStrict) {
            throw new ArithmeticException("data overflow");
          }
          return null;
        }
      } else if (to == PrimitiveTypes.BIGINT && (Long) result == Long.MIN_VALUE) {
        if (isStrict) {
          throw new ArithmeticException("data overflow");
        }
        return null;
      }

      return result;
    }

    @Override
    public List<Object> getConvertMethod() {
      return converter.getConvertMethod();
    }
  }

  @Override
  TypeConverter getConverter(TypeConverter c) {
    // Each converter the parent resolves through this hook gets the ODPS cost and the failure
    // handling above.
    return new OdpsTypeConverter(c);
  }

  /**
   * Compares against singleton type instances by identity. Decimals match by instanceof, so every
   * precision and scale qualifies.
   */
  static boolean odpsOddCanAssignTo(com.aliyun.odps.compiler.type.Type from,
                                    com.aliyun.odps.compiler.type.Type to) {
    if (from == PrimitiveTypes.STRING) {
      if (to == PrimitiveTypes.DATETIME || to == PrimitiveTypes.BIGINT) {
        return true;
      }
    } else if (from == PrimitiveTypes.DOUBLE) {
      if (to == PrimitiveTypes.BIGINT) {
        return true;
      }
    } else if (from instanceof DecimalType) {
      if (to == PrimitiveTypes.DOUBLE || to == PrimitiveTypes.BIGINT) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Type getTargetType(Type a, Type b) {
    Type targetType = super.getTargetType(a, b);

    // A cost of -1 marks a direction that canAssignTo rejects. If both directions work, the
    // cheaper one wins: with a2bCost 3 and b2aCost 1, b converts to a, so the target is a. Equal
    // costs pick b.
    if (targetType == null) {
      // 没有implicitly module target type的時候, 我們允許在2個參數之間互相的conversion.
      // todo: warning maybe data loss
      int a2bCost = canAssignTo(a, b) ? getConversionCost(a, b) : -1;
      int b2aCost = canAssignTo(b, a) ? getConversionCost(b, a) : -1;

      // a->b
      if (a2bCost == -1) {
        // can't convert a to b
        if (b2aCost == -1) {
          return null;
        }
        // only b2a
        targetType = a;
      } else if (b2aCost == -1) {
        // only a2b
        targetType = b;
      } else {
        // both OK, choose the lower cost.
        targetType = a2bCost > b2aCost ? a : b;
      }
    }

    return targetType;
  }

  @Override
  public Type getArithmeticExpressionTargetType(Type operandType,
      OperatorType opType) {
    //         Operator type    *
    // Operand type   void     Negative(bigint)
    if (operandType == PrimitiveTypes.VOID) {
      // Negating a VOID operand gives BIGINT. Every other unary operator on VOID falls through to
      // the parent.
      switch (opType) {
        case NEG:
          return PrimitiveTypes.BIGINT;
      }
    }
    return super.getArithmeticExpressionTargetType(operandType, opType);
  }

  @Override
  public Type getArithmeticExpressionTargetType(Type lhsType, Type rhsType,
      OperatorType opType) {
    // Only the bitwise AND, OR and XOR of two VOID operands are forced to BIGINT. Other operators,
    // or a VOID paired with a typed operand, use the parent's rules.
    if (lhsType == PrimitiveTypes.VOID && rhsType == PrimitiveTypes.VOID) {
      //           Operator type        &|^
      // LHS type   \   RHS type      void
      // void  void                bigint
      switch (opType) {
        case BITAND:
        case BITOR:
        case BITXOR:
          return PrimitiveTypes.BIGINT;
      }
    }
    return super.getArithmeticExpressionTargetType(lhsType, rhsType, opType);
  }

  @Override
  public Type getComparisonTargetType(Type a, Type b) {
    if (equalsTo(a, b)) {
      return a;
    }

    // Unequal non-primitive types, such as two different arrays, are never comparable here.
    if (!a.isPrimitive() || !b.isPrimitive()) {
      return null;
    }

    // Special handling for VOID
    if (a == PrimitiveTypes.VOID) {
      return b;
    }
    if (b == PrimitiveTypes.VOID) {
      return a;
    }

    // 在ODPS里允许 a = '20131212' 这样的语法，即字符串和时间类型之间的比较
    AbstractPrimitiveType pa = (AbstractPrimitiveType) a;
    AbstractPrimitiveType pb = (AbstractPrimitiveType) b;
    Class categoryClassA = pa.getCategoryClass();
    Class categoryClassB = pb.getCategoryClass();
    // If either side is temporal, the other side must be a string, and the temporal type wins:
    // DATETIME compared with STRING gives DATETIME. Two different temporal types, or a temporal
    // type with a number, give null.
    if (categoryClassA == TemporalType.class || categoryClassB == TemporalType.class) {
      if (!(categoryClassA == AbstractStringType.class || categoryClassB == AbstractStringType.class)) {
        return null;
      }

      // Use the time type
      return categoryClassA == TemporalType.class ? a : b;
    }

    return super.getComparisonTargetType(a, b);
  }

  @Override
  public Type getUnionTargetType(Type lhsType,
          Type rhsType) {
    if (lhsType.equals(rhsType)) {
      return lhsType;
    }

    // A string type unions only with another string type or with VOID. STRING with BIGINT returns
    // null here and never reaches the parent.
    if (lhsType instanceof AbstractStringType && rhsType != PrimitiveTypes.VOID && !(rhsType instanceof AbstractStringType)) {
      return null;
    }

    if (rhsType instanceof AbstractStringType && lhsType != PrimitiveTypes.VOID && !(lhsType instanceof AbstractStringType)) {
      return null;
    }

    return super.getUnionTargetType(lhsType, rhsType);
  }

  @Override
  protected AbstractPrimitiveType getNonExactArithmeticExpressionTargetType(
      AbstractPrimitiveType lhsType, AbstractPrimitiveType rhsType) {
    // With no string operand, the usual common numeric type applies. A string paired with a
    // decimal widens the decimal against the default decimal type. A string with any other
    // operand, including two strings, gives DOUBLE.
    if (!(lhsType instanceof AbstractStringType) && !(rhsType instanceof AbstractStringType)) {
      return getCommonNumericType(lhsType, rhsType);
    }
    if (lhsType instanceof DecimalType) {
      return getCommonNumericType(lhsType, getDefaultDecimalType());
    }
    if (rhsType instanceof DecimalType) {
      return getCommonNumericType(getDefaultDecimalType(), rhsType);
    }
    return PrimitiveTypes.DOUBLE;
  }

  @Override
  protected IntegerType getDefaultIntegerType() {
    // Null until initialize has run.
    return defaultIntType;
  }

  @Override
  public DecimalType getDefaultDeclaredDecimalType() {
      return getDefaultDecimalType();
  }

  @Override
  public int getMaxDecimalScale() {
    // Legacy sessions cap the scale at the legacy decimal's scale. Others use the parent's limit.
    return useLegacyTypes ? DecimalType.DECIMAL_LEGACY.getScale() : super.getMaxDecimalScale();
  }

  @Override
  public boolean isEnabled(Type type) {
    // ErrorType.Err is always accepted.
    if (type == ErrorType.Err) {
      return true;
    }

    if (type.isPrimitive()) {
      return isEnabled(type, enabledTypesMode);
    } else if (type.isTypeParameter() || type.isUdtType()) {
      // UDT is not checked and are permitted in any mode.
      return true;
    } else if (type instanceof InstantiatedGenericType) {
      InstantiatedGenericType genericType = (InstantiatedGenericType) type;
      // Arrays and maps are accepted only if their element, key and value types are all accepted,
      // checked recursively. Any other generic definition falls through to false.
      if (genericType.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) {
        assert genericType.getTypeArguments().size() == 1;
        Type elementType = type.getTypeArguments().get(0);
        return isEnabled(elementType);
      } else if (genericType.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition) {
        Type keyType = genericType.getTypeArguments().get(0);
        Type valueType = genericType.getTypeArguments().get(1);
        return isEnabled(keyType) && isEnabled(valueType);
      }
    } else if (type instanceof TupleType) {
      for (Type fieldType : ((TupleType) type).getFieldTypes()) {
        if (!isEnabled(fieldType)) {
          return false;
        }
      }
      return true;
    }
    // Reached by generic types that are neither array nor map, and by any other kind of type not
    // handled above.
    return false;
  }

  /**
   * STANDARD and ALL accept every primitive, so they differ only in how initialize chooses them.
   * LEGACY accepts only the listed types, plus decimals of any precision.
   */
  public static boolean isEnabled(Type type, TypesMode mode) {
    switch (mode) {
      case ALL:
      case STANDARD:
        return true;
      case LEGACY:
        return type == PrimitiveTypes.BIGINT ||
          type == PrimitiveTypes.DOUBLE ||
          type instanceof DecimalType||
          type == PrimitiveTypes.STRING ||
          type == PrimitiveTypes.BOOLEAN ||
          type == PrimitiveTypes.DATETIME ||
          type == PrimitiveTypes.ANY ||
          type == PrimitiveTypes.BINARY ||
          type == PrimitiveTypes.VOID;
      default:
        // With assertions disabled, an unexpected mode falls out of the switch and returns false.
        assert false;
    }
    return false;
  }

  @Override
  protected Map<ModifierType, RequirementLevel> getExpectedModifiers(ResolvedFunctionSignature signature) {
    FunctionSignature sig = signature.getTarget().getSignature();
    // Returns null when the resolved target has no signature or no parameter info.
    return sig != null && sig.getParametersInfo() != null ? sig.getParametersInfo().getModifierRequirements() : null;
  }
}
