/*
 * Holds the distinct-value count for a group of columns, decoded from the UTF-8 JSON stats bytes
 * of a Hive metastore ColumnStatisticsObj. create reads only countDistinct and does not set
 * columnNames. It keeps the result only when isValid finds a non-null count, and any exception is
 * logged and turned into null.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;

public class CorrelativeColumnMetaData implements com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData{

    private static final Log LOG = LogFactory.getLog(CorrelativeColumnMetaData.class);
    List<String> columnNames;
    Double distinctNum;


    public CorrelativeColumnMetaData(){

    }

    /**
     * @return the distinctNum
     */
    @Override
    public Double getDistinctNum() {
        return distinctNum;
    }


    @Override
    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Mirrors the JSON stats document; only countDistinct is read.
     */
    static class StatsDetail {
        public Double countDistinct;
    }

    /**
     * Returns null both when the count is absent and when decoding throws, so callers cannot tell
     * the two cases apart.
     */
    static CorrelativeColumnMetaData create(ColumnStatisticsObj columnStats) {
        CorrelativeColumnMetaData correlativeColumnMetaData = new CorrelativeColumnMetaData();
        try {
            StatsDetail statsDetail =
                    (StatsDetail) JsonUtils.fromJson(new String(columnStats.getStatsData(), Charset.forName("UTF-8")), new TypeToken<StatsDetail>() {
                    }
                                    .getType());
            correlativeColumnMetaData.distinctNum = statsDetail.countDistinct;
            if (isValid(correlativeColumnMetaData)) {
                return correlativeColumnMetaData;
            }
            return null;
        } catch (Exception e) {
            LOG.warn(String.format("Invalid Stats: %s", columnStats));
            return null;
        }
    }

    public static boolean isValid(com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData metaData) {
        if (metaData.getDistinctNum() != null) {
            return true;
        }
        return false;
    }



}
