/*
 * Maps a type to a Java class through a visitor whose Boolean argument chooses between the
 * writable wrapper and the plain value class. The static entry points build a new visitor for each
 * call, and the one-argument form asks for the plain class. VOID, ANY, error types and Java class
 * types ignore the flag. Generic instances defer to their definition, and type parameters yield
 * null.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.io.ArrayWritable;
import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.ByteWritable;
import com.aliyun.odps.io.BytesWritable;
import com.aliyun.odps.io.CharWritable;
import com.aliyun.odps.io.DateWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.FloatWritable;
import com.aliyun.odps.io.IntWritable;
import com.aliyun.odps.io.IntervalDayTimeWritable;
import com.aliyun.odps.io.IntervalYearMonthWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.MapWritable;
import com.aliyun.odps.io.ShortWritable;
import com.aliyun.odps.io.StructWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.TimestampWritable;
import com.aliyun.odps.io.VarcharWritable;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Maps a language type to its Java class, either the plain value class or its writable counterpart.
 *
 */
public class Type2Java implements UdtTypeVisitor<Class<?>, Boolean> {

  public static Class<?> javaType(Type type) {
    return javaType(type, false);
  }

  public static Class<?> javaType(Type type, boolean isWritable) {
    // The boolean is boxed for the visitor's Boolean parameter, so it is never null on this path.
    return type.accept(new Type2Java(), isWritable);
  }

  @Override
  public Class<?> visit(IntegerType t, Boolean isWritable) {
    // Chooses by bit count, not by identity: an IntegerType reporting 64 yields LongWritable.class
    // when isWritable is true, and Long.class otherwise.
    switch (t.getBitCount()) {
      case 8:
        return isWritable ? ByteWritable.class : Byte.class;
      case 16:
        return isWritable ? ShortWritable.class : Short.class;
      case 32:
        return isWritable ? IntWritable.class : Integer.class;
      case 64:
        return isWritable ? LongWritable.class : Long.class;
      default:
        // With assertions off, an unexpected width returns null instead of failing.
        assert false;
        return null;
    }
  }

  @Override
  public Class<?> visit(FloatingPointType t, Boolean isWritable) {
    if (t == FloatingPointType.FLOAT) {
      return isWritable ? FloatWritable.class : Float.class;
    } else if (t == FloatingPointType.DOUBLE) {
      return isWritable ? DoubleWritable.class : Double.class;
    } else {
      // Unlike the integer case, this matches only the FLOAT and DOUBLE constants, by reference.
      assert false;
      return null;
    }
  }

  @Override
  public Class<?> visit(DecimalType t, Boolean isWritable) {
    return isWritable ? BigDecimalWritable.class : BigDecimal.class;
  }

  @Override
  public Class<?> visit(StringType t, Boolean isWritable) {
    return isWritable ? Text.class : String.class;
  }

  @Override
  public Class<?> visit(CharType t, Boolean arg) {
    return arg ? CharWritable.class : Char.class;
  }

  @Override
  public Class<?> visit(VarCharType t, Boolean arg) {
    return arg ? VarcharWritable.class : Varchar.class;
  }

  @Override
  public Class<?> visit(BooleanType t, Boolean isWritable) {
    return isWritable ? BooleanWritable.class : Boolean.class;
  }

  @Override
  public Class<?> visit(BinaryType t, Boolean isWritable) {
    return isWritable ? BytesWritable.class : Binary.class;
  }

  @Override
  public Class<?> visit(VoidType t, Boolean isWritable) {
    return Void.class;
  }

  @Override
  public Class<?> visit(AnyType t, Boolean isWritable) {
    return Object.class;
  }

  @Override
  public Class<?> visit(SimpleStructType t, Boolean isWritable) {
    return isWritable ? StructWritable.class : SimpleStruct.class;
  }

  @Override
  public Class<?> visit(DateType t, Boolean isWritable) {
    // DATE maps to java.sql.Date, while DATETIME below maps to java.util.Date, so the two never
    // share a plain class.
    return isWritable ? DateWritable.class : Date.class;
  }

  @Override
  public Class<?> visit(DateTimeType t, Boolean isWritable) {
    return isWritable ? DatetimeWritable.class : java.util.Date.class;
  }

  @Override
  public Class<?> visit(TimestampType t, Boolean isWritable) {
    return isWritable ? TimestampWritable.class : Timestamp.class;
  }

  @Override
  public Class<?> visit(IntervalYearMonthType t, Boolean isWritable) {
    return isWritable ? IntervalYearMonthWritable.class : IntervalYearMonth.class;
  }

  @Override
  public Class<?> visit(IntervalDayTimeType t, Boolean isWritable) {
    return isWritable ? IntervalDayTimeWritable.class : IntervalDayTime.class;
  }

  @Override
  public Class<?> visit(TypeParameter t, Boolean isWritable) {
    // Type parameters map to null, so callers must handle a missing class.
    return null;
  }

  @Override
  public Class<?> visit(BuiltInArrayTypeDefinition t, Boolean isWritable) {
    // The plain class comes from the definition's own javaType method rather than being named
    // here.
    return isWritable ? ArrayWritable.class : BuiltInArrayTypeDefinition.javaType();
  }

  @Override
  public Class<?> visit(BuiltInMapTypeDefinition t, Boolean isWritable) {
    return isWritable ? MapWritable.class : BuiltInMapTypeDefinition.javaType();
  }

  @Override
  public Class<?> visit(InstantiatedGenericType t, Boolean isWritable) {
    // Only the definition is visited, so an array of INT and an array of STRING map to the same
    // class; the type arguments are dropped.
    return t.getGenericTypeDefinition().accept(this, isWritable);
  }

  @Override
  public Class<?> visit(ErrorType t, Boolean aBoolean) {
    // Returns the ErrorType class itself for both values of the flag.
    return ErrorType.class;
  }

  @Override
  public Class<?> visit(JavaClassType t, Boolean arg) {
    // Returns the wrapped class for both values of the flag.
    return t.getJavaClassObject();
  }

}
