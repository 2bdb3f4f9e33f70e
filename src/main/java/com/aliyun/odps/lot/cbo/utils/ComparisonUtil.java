/*
 * Compares mixed values in which the ClusteredByDesc GLOBAL_MIN and GLOBAL_MAX sentinels count as
 * below and above everything, and values of unlike types are compared as BigDecimal.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;

import java.math.BigDecimal;

public class ComparisonUtil {
  
  /**
   * Only BigDecimal and Long are accepted; any other type throws.
   */
  public static <T extends Comparable<T>> BigDecimal toBigDecimal(Comparable<T> value) {
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    } else if (value instanceof Long) {
      return new BigDecimal((Long) value);
    } else {
      throw new UnsupportedOperationException("converting to big decimal is not supported for type "
                                              + value.getClass());
    }
  }
  
  /**
   * Sentinels are checked by identity before any compareTo, so they never reach the conversion.
   * Example: Long 5 against BigDecimal 5.00 converts both and returns 0, since BigDecimal
   * compareTo ignores scale.
   */
  public static <S extends Comparable<S>, T extends Comparable<T>> int compareSafe(S value1, T value2) {
    // fast path for reference equality
    if (value1 == value2) {
      return 0;
    }
    
    // Handle special values first
    if (value1 == ClusteredByDesc.GLOBAL_MIN || value2 == ClusteredByDesc.GLOBAL_MAX) {
      return -1;
    }
    
    if (value1 == ClusteredByDesc.GLOBAL_MAX || value2 == ClusteredByDesc.GLOBAL_MIN) {
      return 1;
    }
    
    // fast path if types match
    if (value1.getClass() == value2.getClass()) {
      return value1.compareTo((S) value2);
    }
    
    // fallback converting both values to BigDecimal
    return toBigDecimal(value1).compareTo(toBigDecimal(value2));
  }
}
