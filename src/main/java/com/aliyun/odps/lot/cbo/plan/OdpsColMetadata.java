/*
 * Mutable container for per-column optimizer statistics: name and Calcite type, length figures,
 * distinct, null, true and false counts, top-K and frequency maps, a value boundary, raw and
 * compressed sizes, a value count, a stats timestamp and a version. Numeric statistics start at -1
 * and keep that value until a constructor or setter supplies a real figure. The full constructors
 * assign every statistic at once. The two-argument and no-argument constructors fill only name and
 * type and leave the rest to setters. toString assembles a single-line summary.
 */
package com.aliyun.odps.lot.cbo.plan;

import com.aliyun.odps.lot.cbo.exec.Boundary;

import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;

public class OdpsColMetadata {
  private String colName;
  private RelDataType colType; //使用Calcite的类型系统来标注，BIGINT、DOUBLE。。。
  /**
   * -1 marks a statistic that has not been supplied, so code doing arithmetic on these fields has
   * to check for it first.
   */
  private double avgColLen = -1;
  private double maxColLen = -1;
  private double countDistinct = -1;
  private double numNulls = -1;
  private double numTrues = -1;
  private double numFalses = -1;
  private boolean isPrimaryKey;
  /**
   * There is no initializer, so statsTime is 0 until it is set.
   */
  private long statsTime;
  /**
   * topK and frequencyHistogram stay null rather than empty when unset, so readers must null-check
   * them.
   */
  private Map<Object, Double> topK = null;

  private Boundary boundary;

  private double rawSize = -1;
  private double compressedSize = -1;
  private long valueCount = -1;
  private Map<Object, Long> frequencyHistogram = null;

  /**
   * Boxed so that null can mean no version; the 15-argument constructor passes null here.
   */
  private Integer version;

  public OdpsColMetadata(String name, RelDataType colType) {
    setColumnName(name);
    setColumnType(colType);
    // Explicitly clears the primary-key flag; the full constructors never touch it, so there it
    // keeps its false default.
    setPrimaryKey(false);
  }

  public OdpsColMetadata(String name, RelDataType colType,
      double avgLen, double maxLen,
      Boundary boundary,
      double countDistinct, double numNull, double numTrue, double numFalse,
      long statsTime, Map<Object, Double> topK,
      double rawSize, double compressedSize, long valueCount,
      Map<Object, Long> frequencyHistogram) {
    // Delegates to the full constructor with a null version.
    this(name, colType, avgLen, maxLen, boundary, countDistinct, numNull, numTrue, numFalse, statsTime,
        topK, rawSize, compressedSize, valueCount, frequencyHistogram, null);
  }

  public OdpsColMetadata(String name, RelDataType colType,
      double avgLen, double maxLen,
      Boundary boundary,
      double countDistinct, double numNull, double numTrue, double numFalse,
      long statsTime, Map<Object, Double> topK,
      double rawSize, double compressedSize, long valueCount,
      Map<Object, Long> frequencyHistogram, Integer version) {
    // Every argument is stored as given, without validation; maps are kept by reference, so later
    // edits by the caller are visible here.
    super();
    this.colName = name;
    this.colType = colType;
    this.avgColLen = avgLen;
    this.maxColLen = maxLen;
    this.boundary = boundary;
    this.countDistinct = countDistinct;
    this.numNulls = numNull;
    this.numTrues = numTrue;
    this.numFalses = numFalse;
    this.statsTime = statsTime;
    this.topK = topK;

    this.rawSize = rawSize;
    this.compressedSize = compressedSize;
    this.valueCount = valueCount;
    this.frequencyHistogram = frequencyHistogram;
    this.version = version;
  }

  public OdpsColMetadata() {
    // Leaves name and type null and every statistic at its field default.
    this(null, null);
  }

  public String getColumnName() {
    return colName;
  }

  public void setColumnName(String name) {
    this.colName = name;
  }

  public RelDataType getColumnType() {
    return colType;
  }

  public void setColumnType(RelDataType colType) {
    this.colType = colType;
  }

  public double getAvgColLen() {
    return avgColLen;
  }

  public void setAvgColLen(double len) {
    this.avgColLen = len;
  }

  public double getMaxColLen() {
    return maxColLen;
  }

  public void setMaxColLen(double len) {
    this.maxColLen = len;
  }

  public double getCountDistinct() {
    return countDistinct;
  }

  public void setCountDistinct(double countDistinct) {
    this.countDistinct = countDistinct;
  }

  public double getNumNulls() {
    return numNulls;
  }

  public void setNumNulls(double numNull) {
    this.numNulls = numNull;
  }

  public double getNumTrues() {
    return numTrues;
  }

  public void setNumTrues(double numTrue) {
    this.numTrues = numTrue;
  }

  public double getNumFalses() {
    return numFalses;
  }

  public void setNumFalses(double numFalse) {
    this.numFalses = numFalse;
  }

  public long getStatsTime() {
    return statsTime;
  }

  public void setStatsTime(long statTime) {
    this.statsTime = statTime;
  }

  public Map<Object,Double> getTopK() {
    return topK;
  }

  public void setTopK(Map<Object, Double> topK) {
    this.topK = topK;
  }

  public Map<Object, Long> getFrequencyHistogram() {
    return frequencyHistogram;
  }

  public void setFrequencyHistogram(Map<Object, Long> frequencyHistogram) {
    this.frequencyHistogram = frequencyHistogram;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  /**
   * Prints core statistics in a fixed order. valueCount, version, topK and frequencyHistogram are
   * not included, and the boundary appears only when non-null, using its own toString.
   */
  public String toString() {
    final StringBuilder buf = new StringBuilder();

    buf.append(" colName: ").append(colName)
        .append(" colType: ").append(colType)
        .append(" avgColLen: ").append(avgColLen)
        .append(" maxColLen: ").append(maxColLen);

    if (boundary != null) {
      buf.append(" ").append(boundary);
    }

    buf.append(" countDistincts: ").append(countDistinct)
        .append(" numNulls: ").append(numNulls)
        .append(" numTrues: ").append(numTrues)
        .append(" numFalses: ").append(numFalses)
        .append(" isPrimaryKey: ").append(isPrimaryKey)
        .append(" statTime: ").append(statsTime)
        .append(" rawSize: ").append(rawSize)
        .append(" compressedSize: ").append(compressedSize);

    return buf.toString();
  }

  public boolean isPrimaryKey() {
    return isPrimaryKey;
  }

  public void setPrimaryKey(boolean isPrimaryKey) {
    this.isPrimaryKey = isPrimaryKey;
  }

  public void setBoundary(Boundary boundary) {
    this.boundary = boundary;
  }

  public Boundary getBoundary() {
    return boundary;
  }

  /**
   * Takes a boxed Double that is unboxed into the primitive field, so passing null throws
   * NullPointerException; the same holds for setCompressedSize and setValueCount.
   */
  public void setRawSize(Double size) {
    this.rawSize = size;
  }

  public void setCompressedSize(Double size) {
    this.compressedSize = size;
  }

  public void setValueCount(Long valueCount) {
    this.valueCount = valueCount;
  }

  public double getRawSize() {
    return rawSize;
  }

  public double getCompressedSize() {
    return compressedSize;
  }

  public long getValueCount() {
    return valueCount;
  }

}
