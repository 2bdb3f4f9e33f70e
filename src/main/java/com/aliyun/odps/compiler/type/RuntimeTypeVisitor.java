/*
 * Adapts the general type visitor for code that handles concrete runtime values: most visits
 * forward to a narrower abstract hook. Integer and floating-point types are split by identity
 * against their shared constants into one hook per width, which is why those hooks receive no type
 * argument. VOID, ANY and the bare array and map definitions throw IllegalArgumentException. Type
 * parameters and error types yield null without calling any hook.
 */
package com.aliyun.odps.compiler.type;

/**
 * This visitor visits runtime types so that VoidType and AnyType are not acceptable.
 *
 */
public abstract class RuntimeTypeVisitor<R, P> implements TypeVisitor<R, P> {

  @Override
  public R visit(IntegerType t, P p) {
    // Compares by reference, so only the four singleton constants match; any other IntegerType
    // instance falls to the exception, even one whose bit count equals a constant's.
    if (t == IntegerType.TINYINT) {
      return visitTinyint(p);
    } else if (t == IntegerType.SMALLINT) {
      return visitSmallInt(p);
    } else if (t == IntegerType.INT) {
      return visitInt(p);
    } else if (t == IntegerType.BIGINT) {
      return visitBigint(p);
    } else {
      throw new IllegalArgumentException("Unsupported integer bit length: " + t.getBitCount());
    }
  }

  protected abstract R visitBigint(P p);

  protected abstract R visitInt(P p);

  protected abstract R visitSmallInt(P p);

  protected abstract R visitTinyint(P p);

  @Override
  public R visit(FloatingPointType t, P o) {
    // Same identity rule as the integer case: a FloatingPointType other than the DOUBLE and FLOAT
    // constants throws.
    if (t == FloatingPointType.DOUBLE) {
      return visitDouble(o);
    } else if (t == FloatingPointType.FLOAT) {
      return visitFloat(o);
    } else {
      throw new IllegalArgumentException("Unsupported floating point bit length: " +
                                         t.getBitCount());
    }
  }

  protected abstract R visitFloat(P p);

  protected abstract R visitDouble(P p);

  @Override
  public R visit(DecimalType t, P o) {
    return visitDecimal(t, o);
  }

  protected abstract R visitDecimal(DecimalType t, P o);

  @Override
  public R visit(DateType t, P p) {
    return visitDate(t, p);
  }

  protected abstract R visitDate(DateType t, P p);

  @Override
  public R visit(DateTimeType t, P p) {
    return visitDateTime(t, p);
  }

  protected abstract R visitDateTime(DateTimeType t, P p);

  @Override
  public R visit(TimestampType t, P p) {
    return visitTimestamp(t, p);
  }

  protected abstract R visitTimestamp(TimestampType t, P p);

  @Override
  public R visit(IntervalYearMonthType t, P p) {
    return visitIntervalYearMonth(t, p);
  }

  protected abstract R visitIntervalYearMonth(IntervalYearMonthType t, P p);

  @Override
  public R visit(IntervalDayTimeType t, P p) {
    return visitIntervalDayTime(t, p);
  }

  protected abstract R visitIntervalDayTime(IntervalDayTimeType t, P p);

  @Override
  public R visit(StringType t, P p) {
    return visitString(t, p);
  }

  protected abstract R visitString(StringType t, P p);

  @Override
  public R visit(CharType t, P p) {
    return visitChar(t, p);
  }

  protected abstract R visitChar(CharType t, P p);

  @Override
  public R visit(VarCharType t, P p) {
    return visitVarchar(t, p);
  }

  protected abstract R visitVarchar(VarCharType t, P p);

  @Override
  public R visit(BooleanType t, P p) {
    return visitBoolean(t, p);
  }

  protected abstract R visitBoolean(BooleanType t, P p);

  @Override
  public R visit(BinaryType t, P p) {
    return visitBinary(t, p);
  }

  protected abstract R visitBinary(BinaryType t, P p);

  @Override
  public R visit(SimpleStructType t, P p) {
    return visitStruct(t, p);
  }

  protected abstract R visitStruct(SimpleStructType t, P p);

  @Override
  public R visit(VoidType t, P o) {
    throw new IllegalArgumentException("Unsupported VOID type in runtime");
  }

  @Override
  public R visit(AnyType t, P o) {
    throw new IllegalArgumentException("Unsupported ANY type in runtime");
  }

  @Override
  public R visit(TypeParameter t, P o) {
    // Returns null instead of throwing, so callers get no result and no error for an unresolved
    // type parameter.
    return null;
  }

  @Override
  public R visit(BuiltInArrayTypeDefinition t, P o) {
    throw new IllegalArgumentException("Unsupported type declaration in runtime");
  }

  @Override
  public R visit(BuiltInMapTypeDefinition t, P o) {
    throw new IllegalArgumentException("Unsupported type declaration in runtime");
  }

  @Override
  public R visit(InstantiatedGenericType t, P o) {
    // Any definition that is not an array definition is treated as a map and must carry two type
    // arguments, or get(1) throws. An array instantiated with BIGINT calls visitArray(BIGINT, o),
    // and a map of STRING to BIGINT calls visitMap(STRING, BIGINT, o). Only the argument types are
    // passed on.
    if (t.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) {
      return visitArray(t.getTypeArguments().get(0), o);
    } else {
      return visitMap(t.getTypeArguments().get(0), t.getTypeArguments().get(1), o);
    }
  }

  protected abstract R visitArray(Type element, P o);

  protected abstract R visitMap(Type key, Type value, P o);

  @Override
  public R visit(ErrorType t, P o) {
    // Error types yield null, as type parameters do, instead of throwing.
    return null;
  }
}
