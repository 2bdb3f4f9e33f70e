/*
 * Builds the serdes that write typed column values into binary buffers and read them back, chosen
 * by a type-name string. createWritableSerde lower-cases the name and looks it up in a static
 * table. If that fails, it tries a one-level map<k,v> or array<e> form whose parts must themselves
 * be table names, then wraps the result for reused or non-reused writables. createJavaObjectSerde
 * only does the table lookup, with no lower-casing, and wraps the result in JavaObjectSerde.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.impl.batch.serde.DateWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.FloatWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.IntWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.IntervalDayTimeWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.IntervalYearMonthWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.NullableWritableSerde;
import com.aliyun.odps.udf.impl.batch.serde.ShortWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.StructWritableBinary;
import com.aliyun.odps.udf.impl.batch.serde.TimestampWritableBinary;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SerdeFactory {
  /**
   * Several names share one class: tinyint and smallint both use ShortWritableBinary, and string,
   * char and varchar all use TextBinary. All keys are lower case, so lookups need lower-cased
   * input.
   */
  private static HashMap<String, Class<? extends WritableSerde>> str2Writable =
      new HashMap<String, Class<? extends WritableSerde>>();
  static {
    str2Writable.put("bigint", LongWritableBinary.class);
    str2Writable.put("string", TextBinary.class);
    str2Writable.put("double", DoubleWritableBinary.class);
    str2Writable.put("boolean", BooleanWritableBinary.class);
    str2Writable.put("decimal", BigDecimalWritableBinary.class);
    str2Writable.put("datetime", DatetimeWritableBinary.class);
    str2Writable.put("binary", BinaryBytes.class);
    str2Writable.put(
        "map",
        MapWritableBinary.class);
    str2Writable.put(
        "array",
        ArrayWritableBinary.class);
    str2Writable.put("void", NullableWritableSerde.class);
    str2Writable.put("tinyint", ShortWritableBinary.class);
    str2Writable.put("smallint", ShortWritableBinary.class);
    str2Writable.put("int", IntWritableBinary.class);
    str2Writable.put("float", FloatWritableBinary.class);
    str2Writable.put("char", TextBinary.class);
    str2Writable.put("varchar", TextBinary.class);
    str2Writable.put("date", DateWritableBinary.class);
    str2Writable.put("timestamp", TimestampWritableBinary.class);
    str2Writable.put("interval_day_time", IntervalDayTimeWritableBinary.class);
    str2Writable.put("interval_year_month", IntervalYearMonthWritableBinary.class);
    str2Writable.put("struct", StructWritableBinary.class);
  }

  /**
   * \w+ matches only word characters, so "map<string, bigint>" (space after the comma) or a nested
   * "map<string,array<int>>" does not match. find() ignores any text around the match.
   */
  private static Pattern PT_MAP = Pattern.compile("map<(\\w+),(\\w+)>");
  private static Pattern PT_ARRAY = Pattern.compile("array<(\\w+)>");

  /**
   * Creates a fresh instance on every call through the no-argument constructor. Returns null for
   * an unknown name so callers can try other forms. A reflection failure becomes InternalError.
   */
  private static WritableSerde createPrimitiveWritableSerder(String typeString) {
    Class<? extends WritableSerde> serdeClass = str2Writable.get(typeString);
    if (serdeClass != null) {
      try {
        return serdeClass.newInstance();
      } catch (Exception e) {
        throw new com.aliyun.odps.InternalError(e);
      }
    }
    return null;
  }

  public static ObjectBinarySerde createWritableSerde(String typeString, boolean isWritableReused) {
    // Lower-casing first lets "BIGINT" or "Map<String,Bigint>" resolve, because the table keys and
    // the patterns are all lower case.
    typeString = typeString.toLowerCase();
    WritableSerde serde = createPrimitiveWritableSerder(typeString);
    if (serde == null) {
      // Example: "map<string,bigint>" misses the table, matches with groups "string" and "bigint",
      // and becomes MapWritableBinary(TextBinary, LongWritableBinary). A bad key or value name
      // fails here instead of producing a half-built map.
      Matcher matcher = PT_MAP.matcher(typeString);
      if (matcher.find()) {
        String keyType = matcher.group(1);
        String valueType = matcher.group(2);
        WritableSerde key = createPrimitiveWritableSerder(keyType);
        if (key == null) {
          throw new UnretryableInternalError("Invalid key type for map: \"" + keyType + "\"");
        }
        WritableSerde value = createPrimitiveWritableSerder(valueType);
        if (value == null) {
          throw new UnretryableInternalError("Invalid value type for map: \"" + valueType + "\"");
        }
        serde = new MapWritableBinary(key, value);
      } else if ((matcher = PT_ARRAY.matcher(typeString)).find()) {
        String elementType = matcher.group(1);
        WritableSerde eleType = createPrimitiveWritableSerder(elementType);
        if (eleType == null) {
          throw new UnretryableInternalError("Invalid element type for array: \"" + elementType + "\"");
        }
        serde = new ArrayWritableBinary(eleType);
      } else {
        throw new UnretryableInternalError("Invalid type description: \"" + typeString + "\"");
      }
    }
    // The same inner serde is wrapped either way; only the wrapper class depends on
    // isWritableReused.
    return isWritableReused ? new ReusedWritableSerde(serde) : new NonReusedWritableSerde(serde);
  }

  /**
   * Unlike createWritableSerde, the name is not lower-cased and no map or array form is tried; an
   * unknown name raises RuntimeException.
   */
  public static ObjectBinarySerde createJavaObjectSerde(String typeString) {
    WritableSerde serde = createPrimitiveWritableSerder(typeString);
    if (serde == null) {
      throw new RuntimeException("Not-supported type: " + typeString);
    }

    return new JavaObjectSerde(serde);
  }
}
