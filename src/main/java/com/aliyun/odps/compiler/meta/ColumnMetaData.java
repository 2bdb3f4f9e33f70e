/*
 * Statistics for one column: sizes, distinct, null and row counts, min and max, boolean counts,
 * top-k values and a frequency histogram, with the time they were gathered. Return types are
 * boxed, so each statistic can be null.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.compiler.type.Type;

import java.util.Date;
import java.util.Map;

public interface ColumnMetaData {

  Type getColumnType();

  String getColumnName();

  Double getAvgLength();

  Double getMaxLength();

  Double getDistinctNum();

  Double getNullNum();

  Double getCntRows();

  Comparable getMaxValue();

  Comparable getMinValue();

  Double getFalseNum();

  Double getTrueNum();

  Date getStatTime();

  Map<Object, Double> getTopK();

  Double getDensity();

  Double getRawSize();

  Double getCompressedSize();

  Long getValueCount();

  Map<Object, Long> getFrequencyHistogram();

  Integer getVersion();
}
