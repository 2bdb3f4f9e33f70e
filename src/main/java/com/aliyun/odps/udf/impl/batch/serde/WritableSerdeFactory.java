/*
 * Builds the binary serde for a compiler Type by visiting it. Scalar types map to shared
 * singletons, and parameterized types such as char, varchar, decimal and date get a new serde.
 * Struct, map and array types recursively build serdes for their children. create wraps its result
 * in NullableWritableSerde, and children are always built through create, so nested fields, keys,
 * values and elements are nullable. createNotNull leaves only its own level unwrapped. The forUdf
 * flag is passed down every recursive call and changes only how dates pick a timezone.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.util.OdpsTypeInfoConverter;
import com.aliyun.odps.type.StructTypeInfo;
import com.aliyun.odps.udf.impl.batch.RuntimeTypeVisitor;
import com.aliyun.odps.udf.impl.batch.WritableSerde;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import java.util.TimeZone;

public class WritableSerdeFactory {

  /**
   * Defaults to UDF mode, so dates use the project timezone.
   */
  public static WritableSerde create(Type type) {
    return create(type, true);
  }

  public static WritableSerde create(Type type, final boolean forUdf) {
    return NullableWritableSerde.of(createNotNull(type, forUdf));
  }

  /**
   * Only this level is unwrapped; child serdes for structs, maps and arrays still go through
   * create and get the null wrapper.
   */
  public static WritableSerde createNotNull(Type type, final boolean forUdf) {

    return type.accept(
        new RuntimeTypeVisitor<WritableSerde, Void>() {

          @Override
          public WritableSerde visit(DateType dateType, Void aVoid) {
            // Only UDFs use the project timezone
            TimeZone tz = forUdf ? ProjectTimezone.get() : null;
            return DateWritableBinary.of(tz);
          }

          @Override
          public WritableSerde visit(DateTimeType dateTimeType, Void aVoid) {
            return DatetimeWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(TimestampType timestampType, Void aVoid) {
            return TimestampWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(IntervalYearMonthType intervalYearMonthType, Void aVoid) {
            return IntervalYearMonthWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(IntervalDayTimeType intervalDayTimeType, Void aVoid) {
            return IntervalDayTimeWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(StringType stringType, Void aVoid) {
            return TextBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(CharType charType, Void aVoid) {
            // The declared length is narrowed to int and passed on as the serde's maximum length,
            // as with varchar below.
            return CharWritableBinary.of((int)charType.getLength());
          }

          @Override
          public WritableSerde visit(VarCharType varCharType, Void aVoid) {
            return VarcharWritableBinary.of((int)varCharType.getLength());
          }

          @Override
          public WritableSerde visit(BooleanType booleanType, Void aVoid) {
            return BooleanWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(BinaryType binaryType, Void aVoid) {
            return BinaryWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(SimpleStructType simpleStructType, Void aVoid) {
            // The struct's type info is converted once and shared by every SimpleStruct this serde
            // later builds.
            StructTypeInfo typeInfo = (StructTypeInfo) OdpsTypeInfoConverter.convert(simpleStructType);
            WritableSerde[] serdes = new WritableSerde[simpleStructType.getFieldCount()];
            for (int i = 0; i < serdes.length; i++) {
              // Fields go through create rather than createNotNull, so any field may be null; for
              // example struct<a:int,b:string> yields a struct serde over nullable int and
              // nullable text serdes.
              serdes[i] = WritableSerdeFactory.create(simpleStructType.getFieldType(i), forUdf);
            }
            return StructWritableBinary.of(typeInfo, serdes);
          }

          @Override
          public WritableSerde visitBigint(Void aVoid) {
            return LongWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visitInt(Void aVoid) {
            return IntWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visitSmallInt(Void aVoid) {
            return ShortWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visitTinyint(Void aVoid) {
            return ByteWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visitFloat(Void o) {
            return FloatWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visitDouble(Void o) {
            return DoubleWritableBinary.INSTANCE;
          }

          @Override
          public WritableSerde visit(DecimalType t, Void o) {
            // Precision up to 38 gets a per-type serde: a variable-length one when the engine flag
            // is on, otherwise BigDecimal2WritableBinary. For example, decimal(10,2) with the flag
            // off gets BigDecimal2WritableBinary(10, 2). Larger precisions share one singleton.
            // The flag is read when the serde is built, so later changes do not affect existing
            // serdes.
            if (t.getPrecision() <= 38) {
              if (ExecutionEngineFlags.getEnableVariableLengthDecimal()) {
                return new BigDecimalVarLenWritableBinary(t);
              }
              return new BigDecimal2WritableBinary(t.getPrecision(), t.getScale());
            } else {
              return BigDecimalWritableBinary.INSTANCE;
            }
          }

          @Override
          public WritableSerde visitMap(Type keyType, Type valType, Void o) {
            // Key and value serdes are both nullable and inherit the same forUdf setting.
            return MapWritableBinary.of(
                WritableSerdeFactory.create(keyType, forUdf),
                WritableSerdeFactory.create(valType, forUdf));
          }

          @Override
          public WritableSerde visitArray(Type eleType, Void aVoid) {
            // Element serdes are nullable and inherit forUdf, so an array of dates follows the
            // same timezone rule as a single date.
            return ArrayWritableBinary.of(WritableSerdeFactory.create(eleType, forUdf));
          }

        },
        null
    );
  }
}
