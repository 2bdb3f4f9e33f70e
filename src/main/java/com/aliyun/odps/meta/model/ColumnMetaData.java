/*
 * Holds one column's statistics, decoded from the UTF-8 JSON stats bytes of a Hive metastore
 * ColumnStatisticsObj. create decodes that JSON into the nested StatsDetail, copies its values
 * onto a new instance, and parses the type string and the millisecond stats time. It returns the
 * instance only when isValid finds a column name; any exception is logged as a warning and turned
 * into null. The getters return the copied values, and getColumnType converts the parsed TypeInfo
 * to the compiler Type on first use and caches it. Density, frequency histogram and version are
 * never filled.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoParser;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;

public class ColumnMetaData implements com.aliyun.odps.compiler.meta.ColumnMetaData {
    private static final Log LOG = LogFactory.getLog(ColumnMetaData.class);
    String columnName;
    TypeInfo columnType;
    Double avgLength;
    Double maxLength;
    Double distinctNum;
    Double nullNum;
    String maxValue;
    String minValue;
    Double falseNum;
    Double trueNum;
    Date statTime;
    Map<Object, Double> topK;
    Double cntRows;
    
    private Double rawSize;
    private Double compressedSize;
    private Long valueCount;

    /**
     * Cache for getColumnType, derived from columnType; transient, so it is skipped when the
     * object is serialized and rebuilt on the next call.
     */
    transient Type columnTypeInternal;

    /**
     * Mirrors the JSON stats document decoded in create, which copies each value onto the matching
     * outer field.
     */
    static class StatsDetail {
        public String colType;
        /**
         * Text holding a millisecond count; create reads it with Long.parseLong and turns it into
         * statTime.
         */
        public String statsTime;
        public Double cntRows;
        public Double avgColLen;
        public Double maxColLen;
        public String minValue;
        public String maxValue;
        public Double countDistinct;
        public Double numNulls;
        public Double numFalses;
        public Double numTrues;
        
        public Double rawSize;
        public Double compressedSize;
        public Long valueCount;

        public Map<Object, Double> topK;
    }

    /**
     * Returns the same field as getFalseNum.
     */
    public Double getFalseNumber() {
        return falseNum;
    }

    /**
     * Returns the same field as getTrueNum.
     */
    public Double getTrueNumber() {
        return trueNum;
    }

    /**
     * @return the statTime
     */
    @Override
    public Date getStatTime() {
        return statTime;
    }

    /**
     * @return the maxValue
     */
    @Override
    public String getMaxValue() {
        return maxValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getMinValue()
     */
    @Override
    public String getMinValue() {
        return minValue;
    }

    /**
     * @return the falseNum
     */
    @Override
    public Double getFalseNum() {
        return falseNum;
    }

    /**
     * @return the trueNum
     */
    @Override
    public Double getTrueNum() {
        return trueNum;
    }

    /**
     * @return the cntRows
     */
    @Override
    public Double getCntRows() {
        return cntRows;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getTopK()
     */
    @Override
    public Map<Object, Double> getTopK() {
        return this.topK;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getAvgLength()
     */
    @Override
    public Double getAvgLength() {
        return avgLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getMaxLength()
     */
    @Override
    public Double getMaxLength() {
        return maxLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getDistinctNum()
     */
    @Override
    public Double getDistinctNum() {
        return distinctNum;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getNullNum()
     */
    @Override
    public Double getNullNum() {
        return nullNum;
    }

    @Override
    public Double getRawSize(){
        return rawSize;
    }

    @Override
    public Double getCompressedSize(){
        return compressedSize;
    }

    @Override
    public Long getValueCount() {
        return valueCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getDensity()
     */
    @Override
    public Double getDensity() {
        // No density is kept, so this always returns null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getFrequencyHistogram()
     */
    @Override
    public Map<Object, Long> getFrequencyHistogram() {
        // No frequency histogram is kept (topK is a separate map), so this always returns null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getVersion()
     */
    @Override
    public Integer getVersion() {
        // No version is kept, so this always returns null.
        return null;
    }

    @Override
    public String toString() {
        return "ColumnMetaData {" + "columnName='" + columnName + '\'' + ", columnType=" + columnType + ", avgLength=" + avgLength
                + ", maxLength=" + maxLength + ", distinctNum=" + distinctNum + ", nullNum=" + nullNum + ", maxValue='" + maxValue + '\''
                + ", minValue='" + minValue + '\'' + ", falseNum=" + falseNum + ", trueNum=" + trueNum + ", startTime='" + statTime + '\'' + ", topK=" + topK
                + ", cntRows=" + cntRows + ", rawSize=" + rawSize + ", compressedSize=" + compressedSize + ", valueCount=" + valueCount + '}';
    }

    static ColumnMetaData create(ColumnStatisticsObj columnStats) {
        ColumnMetaData columnMetaData = new ColumnMetaData();
        try {
            // Any failure here, such as null stats bytes or malformed JSON, jumps to the catch
            // below, so the caller gets null rather than an exception.
            StatsDetail statsDetail =
                    (StatsDetail) JsonUtils.fromJson(new String(columnStats.getStatsData(), Charset.forName("UTF-8")), new TypeToken<StatsDetail>() {}
                            .getType());
            columnMetaData.columnName = columnStats.getColName();
            // A null or empty type only logs a warning and leaves columnType null, so the rest of
            // the statistics are still kept.
            if (StringUtils.isEmpty(statsDetail.colType)) {
                LOG.warn(String.format("Unknown colType: %s", String.valueOf(statsDetail.colType)));
            } else {
                // The type text is upper-cased before parsing, so "bigint" and "BIGINT" give the
                // same TypeInfo.
                columnMetaData.columnType = TypeInfoParser.getTypeInfoFromTypeString(statsDetail.colType.toUpperCase());
            }
            columnMetaData.avgLength = statsDetail.avgColLen;
            columnMetaData.maxLength = statsDetail.maxColLen;
            columnMetaData.distinctNum = statsDetail.countDistinct;
            columnMetaData.nullNum = statsDetail.numNulls;
            columnMetaData.trueNum = statsDetail.numTrues;
            columnMetaData.falseNum = statsDetail.numFalses;

            // A missing time leaves statTime null; a non-numeric value such as "abc" makes
            // parseLong throw, which discards the whole result through the catch.
            if (StringUtils.isEmpty(statsDetail.statsTime)) {
                LOG.warn(String.format("Invalid Stats time: %s", String.valueOf(statsDetail.statsTime)));
            } else {
                columnMetaData.statTime = new Date(Long.parseLong(statsDetail.statsTime));
            }
            columnMetaData.topK = statsDetail.topK;
            columnMetaData.maxValue = statsDetail.maxValue;
            columnMetaData.minValue = statsDetail.minValue;
            columnMetaData.cntRows = statsDetail.cntRows;
            columnMetaData.rawSize = statsDetail.rawSize;
            columnMetaData.compressedSize = statsDetail.compressedSize;
            columnMetaData.valueCount = statsDetail.valueCount;
            // Validity depends only on the column name, so stats with a null getColName yield null
            // even when every other value decoded.
            if (isValid(columnMetaData)) {
                return columnMetaData;
            }
            return null;
        } catch (Exception e) {
            LOG.warn(String.format("Invalid Stats: %s", columnStats));
            return null;
        }
    }

    /**
     * Accepts any implementation of the interface and checks only that the column name is
     * non-null; an empty name still passes.
     */
    public static boolean isValid(com.aliyun.odps.compiler.meta.ColumnMetaData metaData) {
        if (metaData.getColumnName() != null) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getColumnName()
     */
    @Override
    public String getColumnName() {
        return columnName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.aliyun.odps.compiler.meta.ColumnMetaData#getColumnType()
     */
    @Override
    public Type getColumnType() {
        // The conversion runs on the first call and its result is reused; if TypeUtil returns
        // null, the conversion runs again on the next call.
        if (columnTypeInternal == null) {
            columnTypeInternal = TypeUtil.fromOdpsType(columnType);
        }
        return columnTypeInternal;
    }
}
