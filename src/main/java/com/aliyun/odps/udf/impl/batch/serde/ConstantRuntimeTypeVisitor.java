/*
 * Converts a protobuf Constant into the Java object used for a given runtime type, with one visit
 * method per type. Scalars are read from the matching Constant field, and dates and timestamps are
 * rebuilt from epoch seconds. Struct, map and array visits recurse by calling accept on each
 * element type with this visitor, so nested values convert through the same methods, and a field,
 * item or map value flagged as null becomes a Java null.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import alsario.odps.ExpressionProtos.ArrayAny.ArrayItem;
import alsario.odps.ExpressionProtos.Constant;
import alsario.odps.ExpressionProtos.ConstantMap;
import alsario.odps.ExpressionProtos.ConstantStruct;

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
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.type.StructTypeInfo;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.udf.impl.batch.RuntimeTypeVisitor;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ConstantRuntimeTypeVisitor extends RuntimeTypeVisitor<Object, Constant> {

  @Override
  public Object visit(DateType dateType, Constant constant) {
    // The date arrives as epoch seconds at UTC midnight; the UTC calendar extracts its year, month
    // and day, and the local calendar rebuilds midnight of that day in the project time zone. For
    // 86400 seconds and a UTC+8 zone the result is 86400000 - 28800000 = 57600000 ms.
    Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // date value is given in seconds according to utc+0
    utcCalendar.setTimeInMillis(constant.getDate() * 1000L);
    Calendar localCalendar = Calendar.getInstance(ProjectTimezone.get());
    // fill back according to the project time zone
    localCalendar.clear();
    localCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH),
        utcCalendar.get(Calendar.DAY_OF_MONTH));
    return new java.sql.Date(localCalendar.getTimeInMillis());
  }

  @Override
  public Object visit(DateTimeType dateTimeType, Constant constant) {
    // Datetime is taken as epoch milliseconds with no time-zone adjustment, unlike the date visit.
    return new java.util.Date(constant.getDatetime());
  }

  @Override
  public Object visit(TimestampType timestampType, Constant constant) {
    // Whole seconds times 1000 leave no sub-second part, so setNanos supplies the entire fraction;
    // seconds 5 with nanos 250000000 yields 5.25 seconds.
    Timestamp timestamp = new java.sql.Timestamp(constant.getTimestamp().getSeconds() * 1000L);
    timestamp.setNanos(constant.getTimestamp().getNanos());
    return timestamp;
  }

  @Override
  public Object visit(IntervalYearMonthType intervalYearMonthType, Constant constant) {
    return new IntervalYearMonth(constant.getIntervalYearMonth());
  }

  @Override
  public Object visit(IntervalDayTimeType intervalDayTimeType, Constant constant) {
    return new IntervalDayTime(constant.getIntervalDayTime().getSeconds(), constant.getIntervalDayTime().getNanos());
  }

  @Override
  public Object visit(StringType stringType, Constant constant) {
    return constant.getString();
  }

  @Override
  public Object visit(CharType charType, Constant constant) {
    return new Char(constant.getChar());
  }

  @Override
  public Object visit(VarCharType varCharType, Constant constant) {
    return new Varchar(constant.getVarChar());
  }

  @Override
  public Object visit(BooleanType booleanType, Constant constant) {
    return constant.getBool();
  }

  @Override
  public Object visit(BinaryType binaryType, Constant constant) {
    return new Binary(constant.getBinary().toByteArray());
  }

  @Override
  public Object visit(SimpleStructType simpleStructType, Constant constant) {
    // Field i of the constant is converted with field type i of the struct type, so the constant's
    // fields must be in the struct's declared order.
    List<ConstantStruct.Field> fieldsList = constant.getStruct().getFieldsList();
    List<Object> fieldsValue = new ArrayList<>(fieldsList.size());
    for (int i = 0; i < fieldsList.size(); i++) {
      ConstantStruct.Field field = fieldsList.get(i);
      if (field.hasNull()) {
        fieldsValue.add(null);
      } else {
          fieldsValue.add(simpleStructType.getFieldType(i).accept(this, field.getValue()));
      }
    }
    TypeInfo typeInfo = OdpsTypeInfoConverter.convert(simpleStructType);
    return new SimpleStruct((StructTypeInfo) typeInfo, fieldsValue);
  }

  @Override
  protected Object visitBigint(Constant constant) {
    return constant.getBigInt();
  }

  @Override
  protected Object visitInt(Constant constant) {
    return constant.getInt();
  }

  @Override
  protected Object visitSmallInt(Constant constant) {
    // The cast makes the result box as Short instead of Integer; values outside the short range
    // wrap.
    return (short) constant.getSmallInt();
  }

  @Override
  protected Object visitTinyint(Constant constant) {
    // Boxed as Byte; out-of-range values wrap, so 300 becomes 44.
    return (byte) constant.getTinyInt();
  }

  @Override
  protected Object visitFloat(Constant constant) {
    return constant.getFloat();
  }

  @Override
  protected Object visitDouble(Constant constant) {
    return constant.getDouble();
  }

  @Override
  public Object visit(DecimalType decimalType, Constant constant) {
    return new BigDecimal(constant.getDecimal());
  }

  @Override
  protected Object visitMap(Type keyType, Type valType, Constant constant) {
    Map<Object, Object> m = new HashMap<Object, Object>();
    // Keys and values come from parallel lists at the same index; a repeated key overwrites the
    // earlier entry in the HashMap, and only values, not keys, are checked for the null flag.
    for (int i = 0; i < constant.getMap().getKeysCount(); i++) {
      ConstantMap.Value value = constant.getMap().getValues(i);
      m.put(keyType.accept(this, constant.getMap().getKeys(i)), value.hasNull() ? null : valType.accept(this, value.getValue()));
    }
    return m;
  }

  @Override
  protected Object visitArray(Type eleType, Constant constant) {
    List<Object> list = new ArrayList<Object>(constant.getArray().getItemCount());
    // Items keep their positions, with a null-flagged item stored as a null element rather than
    // skipped.
    for (ArrayItem arrayItem : constant.getArray().getItemList()) {
      if (arrayItem.hasArrayNull()) {
        list.add(null);
        continue;
      }
      list.add(eleType.accept(this, arrayItem.getValue()));
    }
    return list;
  }
}
