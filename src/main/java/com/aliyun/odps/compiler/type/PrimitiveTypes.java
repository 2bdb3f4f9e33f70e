/*
 * Gathers the shared singleton instances of the built-in primitive types under one set of
 * constants, and keeps an ordered list of them that backs both iteration and lookup by name. Every
 * instance iterates the same static list. valueOf searches that list in order, compares names
 * without regard to case and returns the first hit.
 */
package com.aliyun.odps.compiler.type;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PrimitiveTypes implements Iterable<AbstractPrimitiveType> {

  /* integer types */

  public static final IntegerType TINYINT = IntegerType.TINYINT;

  public static final IntegerType SMALLINT = IntegerType.SMALLINT;

  public static final IntegerType INT = IntegerType.INT;

  public static final IntegerType BIGINT = IntegerType.BIGINT;

  /* floating point types */

  public static final FloatingPointType FLOAT = FloatingPointType.FLOAT;

  public static final FloatingPointType DOUBLE = FloatingPointType.DOUBLE;

  /* textual types */

  public static final StringType STRING = StringType.STRING;

  /* date time types */

  public static final DateType DATE = DateType.DATE;

  public static final DateTimeType DATETIME = DateTimeType.DATETIME;

  public static final TimestampType TIMESTAMP = TimestampType.TIMESTAMP;

  public static final IntervalYearMonthType INTERVAL_YEAR_MONTH = IntervalYearMonthType.INTERVAL_YEAR_MONTH;

  public static final IntervalDayTimeType INTERVAL_DAY_TIME = IntervalDayTimeType.INTERVAL_DAY_TIME;

  /* boolean and binary types */

  public static final BooleanType BOOLEAN = BooleanType.BOOLEAN;

  public static final BinaryType BINARY = BinaryType.BINARY;

  /* other types */

  public static final VoidType VOID = VoidType.VOID;

  public static final AnyType ANY = AnyType.ANY;

  /**
   * Aliases the widest CHAR instance, so iteration or a name lookup that lands on CHAR yields this
   * one object; VARCHAR below does the same for its widest instance.
   */
  public static final CharType CHAR = CharType.CHAR_MAX;

  public static final VarCharType VARCHAR = VarCharType.VAR_CHAR_MAX;

  private static final List<AbstractPrimitiveType> PRIMITIVE_TYPES;

  static {
    // Arrays.asList gives a fixed-size list, so the iterator's remove throws
    // UnsupportedOperationException; this order is also the order in which valueOf tries names.
    PRIMITIVE_TYPES = Arrays.asList(
        TINYINT,
        SMALLINT,
        INT,
        BIGINT,
        FLOAT,
        DOUBLE,
        STRING,
        DATE,
        DATETIME,
        TIMESTAMP,
        INTERVAL_YEAR_MONTH,
        INTERVAL_DAY_TIME,
        BINARY,
        BOOLEAN,
        VOID,
        CHAR,
        VARCHAR,
        ANY);
  }

  @Override
  public Iterator<AbstractPrimitiveType> iterator() {
    return PRIMITIVE_TYPES.iterator();
  }

  public static AbstractPrimitiveType valueOf(String name) {
    // The assert only runs with assertions enabled; otherwise a null name throws
    // NullPointerException at equalsIgnoreCase.
    assert name != null;

    for (AbstractPrimitiveType t : PRIMITIVE_TYPES) {
      if (name.equalsIgnoreCase(t.getName())) {
        return t;
      }
    }

    // An unknown name gives null rather than an exception.
    return null;
  }
}
