/*
 * Carries per-column statistics as a mutable bean filled through setters, including null and
 * distinct counts, lengths, min/max values, top-K and a frequency histogram. The column type is
 * stored as a TypeModel and unwrapped to a Type on read. copy() duplicates the statistics with
 * only the type deep-cloned. merge() fills statistics that are still null from another
 * ColumnMetaData without overwriting values already present.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.meta2.serde.SerDeUtil;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class ColumnMetaDataModel implements ColumnMetaData, Model<ColumnMetaDataModel>, Mergable<ColumnMetaData> {
    /**
     * Shared instance with every field null; changing it through a setter changes it for every
     * holder of this constant.
     */
    public static final ColumnMetaDataModel EMPTY_COLUMN_METADATA = new ColumnMetaDataModel();

    private String columnName;
    /**
     * Kept as a TypeModel wrapper; getColumnType unwraps it, and setColumnType accepts only the
     * wrapper, not a Type.
     */
    private TypeModel columnType;
    private Double avgLength;
    private Double maxLength;
    private Double distinctNum;
    private Double nullNum;
    @Deprecated
    private String maxValue;
    @Deprecated
    private String minValue;
    private Double falseNum;
    private Double trueNum;
    private Date statTime;
    private Map<Object, Double> topK;
    private Double cntRows;
    private Double density;
    private byte[] ndvStorageBytes;
    private byte[] topKStorageBytes;
    /**
     * These Comparable fields, not the deprecated strings above, back getMaxValue/setMaxValue and
     * getMinValue/setMinValue.
     */
    private Comparable max;
    private Comparable min;
    private Double rawSize;
    private Double compressedSize;
    private Long valueCount;
    // (label, counts of label)
    private Map<Object, Long> frequencyHistogram;
    private Integer version;

    public void setTopKStorageBytes(byte[] topKStorageBytes) {
        this.topKStorageBytes = topKStorageBytes;
    }

    public void setNdvStorageBytes(byte[] ndvStorageBytes) {
        this.ndvStorageBytes = ndvStorageBytes;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public Type getColumnType() {
        // Returns null when no type has been set, instead of dereferencing the wrapper.
        if (columnType == null) {
            return null;
        }
        return columnType.getType();
    }

    public void setColumnType(TypeModel columnType) {
        this.columnType = columnType;
    }

    @Override
    public Double getAvgLength() {
        return avgLength;
    }

    public void setAvgLength(Double avgLength) {
        this.avgLength = avgLength;
    }

    @Override
    public Double getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Double maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public Double getDistinctNum() {
        return distinctNum;
    }

    public void setDistinctNum(Double distinctNum) {
        this.distinctNum = distinctNum;
    }

    @Override
    public Double getNullNum() {
        return nullNum;
    }

    public void setNullNum(Double nullNum) {
        this.nullNum = nullNum;
    }

    @Override
    public Comparable getMaxValue() {
        return max;
    }

    /**
     * Any Comparable is accepted; its type is not checked against columnType.
     */
    public void setMaxValue(Comparable maxValue) {
        this.max = maxValue;
    }

    @Override
    public Comparable getMinValue() {
        return min;
    }

    public void setMinValue(Comparable minValue) {
        this.min = minValue;
    }

    public void setRawSize(Double rawSize) {
        this.rawSize = rawSize;
    }

    public void setCompressedSize(Double compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setValueCount(Long valueCount) {
        this.valueCount = valueCount;
    }

    @Override
    public Double getRawSize() {
        return rawSize;
    }

    @Override
    public Double getCompressedSize() {
        return compressedSize;
    }

    @Override
    public Long getValueCount() {
        return valueCount;
    }

    @Override
    public Map<Object, Long> getFrequencyHistogram() {
        return frequencyHistogram;
    }

    public void setFrequencyHistogram(Map<Object, Long> frequencyHistogram) {
        this.frequencyHistogram = frequencyHistogram;
    }

    @Override
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public Double getFalseNum() {
        return falseNum;
    }

    public void setFalseNum(Double falseNum) {
        this.falseNum = falseNum;
    }

    @Override
    public Double getTrueNum() {
        return trueNum;
    }

    @Override
    public Date getStatTime() {
        return statTime;
    }

    public void setStatTime(Date statTime) {
        this.statTime = statTime;
    }

    public void setTrueNum(Double trueNum) {
        this.trueNum = trueNum;
    }

    @Override
    public Map<Object, Double> getTopK() {
        return topK;
    }

    public void setTopK(Map<Object, Double> topK) {
        this.topK = topK;
    }

    @Override
    public Double getCntRows() {
        return cntRows;
    }

    public void setCntRows(Double cntRows) {
        this.cntRows = cntRows;
    }

    @Override
    public Double getDensity() {
        return density;
    }

    public void setDensity(Double density) {
        this.density = density;
    }

    @Override
    public ColumnMetaDataModel copy() {

        // Scalars and references are carried over as they are, so topK, the frequency histogram,
        // statTime and the min/max values are shared with the original; only columnType is cloned
        // through SerDeUtil.
        ColumnMetaDataModel n = new ColumnMetaDataModel();

        n.columnName = columnName;
        n.columnType = SerDeUtil.cloneValue(columnType);
        n.avgLength = avgLength;
        n.maxLength = maxLength;
        n.distinctNum = distinctNum;
        n.nullNum = nullNum;
        n.max = max;
        n.min = min;
        n.falseNum = falseNum;
        n.trueNum = trueNum;
        n.statTime = statTime;
        n.topK = topK;
        n.cntRows = cntRows;
        n.density = density;
        n.rawSize = rawSize;
        n.compressedSize = compressedSize;
        n.frequencyHistogram = frequencyHistogram;
        n.version = version;

        // The two storage byte arrays and valueCount are not carried over, so they are null on the
        // copy.
        return n;
    }

    /**
     * Requires a non-null o, since every line reads from it; columnName, columnType, valueCount
     * and the storage byte arrays are left untouched.
     */
    @Override
    public void merge(ColumnMetaData o) {

        // Each field keeps its own value when it is non-null and takes o's otherwise. For example,
        // a null avgLength with o's 4.5 becomes 4.5, while a nullNum of 0.0 with o's 10.0 stays
        // 0.0; when both are null, the field stays null.
        avgLength = ObjectUtils.firstNonNull(avgLength, o.getAvgLength());
        maxLength = ObjectUtils.firstNonNull(maxLength, o.getMaxLength());
        distinctNum = ObjectUtils.firstNonNull(distinctNum, o.getDistinctNum());
        nullNum = ObjectUtils.firstNonNull(nullNum, o.getNullNum());
        min = ObjectUtils.firstNonNull(min, o.getMinValue());
        max = ObjectUtils.firstNonNull(max, o.getMaxValue());
        falseNum = ObjectUtils.firstNonNull(falseNum, o.getFalseNum());
        trueNum = ObjectUtils.firstNonNull(trueNum, o.getTrueNum());
        // statTime is taken from o only when this one is null, so the merged statistics can
        // combine values from two instances while reporting this instance's time.
        statTime = ObjectUtils.firstNonNull(statTime, o.getStatTime());
        // Maps are adopted whole by reference, not merged entry by entry: a non-null topK here
        // hides all of o's entries.
        topK = ObjectUtils.firstNonNull(topK, o.getTopK());
        cntRows = ObjectUtils.firstNonNull(cntRows, o.getCntRows());
        density = ObjectUtils.firstNonNull(density, o.getDensity());
        rawSize = ObjectUtils.firstNonNull(rawSize, o.getRawSize());
        compressedSize = ObjectUtils.firstNonNull(compressedSize, o.getCompressedSize());
        frequencyHistogram = ObjectUtils.firstNonNull(frequencyHistogram, o.getFrequencyHistogram());
        version = ObjectUtils.firstNonNull(version, o.getVersion());
    }
}
