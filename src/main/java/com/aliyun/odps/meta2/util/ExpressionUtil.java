/*
 * Converts protobuf expression constants into plain Java values and uses them to order
 * column-statistics values. convertConstant takes the first field it finds set, checked in a fixed
 * order, and recurses into map keys and values. convertValue unwraps a statistics value to a
 * Comparable or null, and compareValue orders two such values with nulls first.
 */
package com.aliyun.odps.meta2.util;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.ColumnStats;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionUtil {
  private static final Logger LOG = LoggerFactory.getLogger(ExpressionUtil.class);

  /**
   * Only the first field found in this chain is used, so the order of the has-checks decides the
   * result when several are set. A constant with none of these fields set is logged and throws
   * UnsupportedOperationException.
   */
  public static Object convertConstant(ExpressionProtos.Constant constant) {
    Object o;
    if (constant.hasBool()) {
      o = constant.getBool();
    } else if (constant.hasDatetime()) {
      o = Long.valueOf(constant.getDatetime()).longValue();
    } else if (constant.hasDate()) {
      o = Long.valueOf(constant.getDate()).longValue();
    } else if (constant.hasDecimal()) {
      o = new BigDecimal(constant.getDecimal());
    } else if (constant.hasDouble()) {
      o = constant.getDouble();
    } else if (constant.hasFloat()) {
      o = constant.getFloat();
    } else if (constant.hasInt()) {
      o = constant.getInt();
    } else if (constant.hasSmallInt()) {
      o = constant.getSmallInt();
    } else if (constant.hasBigInt()) {
      o = constant.getBigInt();
    } else if (constant.hasInteger()) {
      o = constant.getInteger();
    } else if (constant.hasTinyInt()) {
      o = constant.getTinyInt();
    } else if(constant.hasString()) {
      o = constant.getString();
    } else if (constant.hasChar()) {
      o = constant.getChar();
    } else if (constant.hasVarChar()) {
      o = constant.getVarChar();
    } else if (constant.hasBinary()) {
      // The bytes become a String decoded with the platform default charset.
      o = new String(constant.getBinary().toByteArray());
    } else if (constant.hasIntervalDayTime()) {
      long seconds = constant.getIntervalDayTime().getSeconds();
      int nanos = constant.getIntervalDayTime().getNanos();
      // The result is total nanoseconds: seconds 3 and nanos 5 become 3 scaled by 10^9 plus 5,
      // that is 3000000005.
      o = new BigDecimal(seconds).scaleByPowerOfTen(9).add(new BigDecimal(nanos));
    } else if (constant.hasIntervalYearMonth()) {
      o = new BigDecimal(constant.getIntervalYearMonth());
    } else if (constant.hasTimestamp()) {
      // Seconds times 1000 gives milliseconds, and setNanos then replaces the fractional part, so
      // seconds 5 and nanos 250000000 give 5.25 s.
      Timestamp ts = new Timestamp(constant.getTimestamp().getSeconds() * 1000);
      ts.setNanos(constant.getTimestamp().getNanos());
      o = ts;
    } else if (constant.hasMap()) {
      ExpressionProtos.ConstantMap mapPb = constant.getMap();
      Map<Object, Object> map = new LinkedHashMap<>();
      // Keys and values are parallel lists, so every key index needs a value at the same index. A
      // later duplicate key overwrites an earlier one, and LinkedHashMap keeps the keys in their
      // original order.
      for (int i = 0; i < mapPb.getKeysCount(); i++) {
        Object k = convertConstant(mapPb.getKeys(i));
        Object v = mapPb.getValues(i).hasNull() ? null : convertConstant(mapPb.getValues(i).getValue());
        map.put(k, v);
      }
      o = map;
    } else {
      LOG.info("Scalar expression (type):" + constant + " unsupported");
      throw new UnsupportedOperationException(
          "Scalar expression (type):" + constant + " unsupported");
    }
    return o;
  }

  public static Comparable convertValue(ColumnStats.ColumnStat.Value value) {
    // A set null flag wins over any constant, and the converted constant must implement Comparable
    // for the cast to succeed.
    if (!value.hasNull() && value.hasConstant()) {
      return (Comparable) convertConstant(value.getConstant());
    } else {
      return null;
    }
  }

  public static int compareValue(ColumnStats.ColumnStat.Value value1, ColumnStats.ColumnStat.Value value2) {
    Comparable comparable1 = convertValue(value1);
    Comparable comparable2 = convertValue(value2);
    // Nulls sort before any value and equal each other, so (null, 5) gives -1 and (5, null) gives
    // 1. Two non-null values must be of mutually comparable types.
    if (comparable1 == null) {
      if (comparable2 == null) {
        return 0;
      } else {
        return -1;
      }
    } else if (comparable2 == null) {
      return 1;
    } else {
      return comparable1.compareTo(comparable2);
    }
  }
}
