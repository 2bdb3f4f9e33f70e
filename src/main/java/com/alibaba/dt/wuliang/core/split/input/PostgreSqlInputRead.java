/*
 * Reads a PostgreSQL table in splits on top of the connection, table and column state held by
 * JdbcInputRead. getIndex looks for a btree index on an integer column whose row count equals max
 * − min + 1, so splits can filter on value ranges. generateQuerySql adds either that range filter
 * or an order-by with offset and limit. createRecordReader runs the query and wraps the ResultSet
 * together with the column types.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.split.record.reader.PostgreSqlRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.google.gson.Gson;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgreSqlInputRead extends JdbcInputRead{

    private static final Logger LOG = LoggerFactory.getLogger(PostgreSqlInputRead.class);

    /**
     * Lookarounds capture the text between '(' and the next ')' without the parentheses, so an
     * indexdef ending "USING btree (id)" yields "id".
     */
    Pattern pattern = Pattern.compile("(?<=\\()(.+?)(?=\\))");

    public PostgreSqlInputRead(Connection connection) throws WuliangException {
        super(connection);
    }

    public PostgreSqlInputRead(Connection connection, boolean usePool) throws WuliangException {
        super(connection, usePool);
    }

    public PostgreSqlInputRead(EngineConfig engineConfig) throws WuliangException {
        super(engineConfig);
    }

    @Override
    public RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException {
        // Offset, count and the optional index column all come from the split, so one split yields
        // either a range query or an offset page.
        String querySql = generateQuerySql(
                inputTable,
                columns,
                inputSplit.getOffset(),
                inputSplit.getCount(),
                inputSplit.getOrderKey(),
                inputSplit.getIdx()
        );
        Map<String, JDBCType> jdbcTypeMap = jdbcTool.describe(inputTable, columns);
        LOG.info("jdbcTypeMap {}", jdbcTypeMap);
        ResultSet resultSet = jdbcTool.runQuerySql(querySql, inputSplit.getSplitCount());
        PostgreSqlRecordReader jdbcRecordReader = new PostgreSqlRecordReader(inputSplit, resultSet, jdbcTypeMap);
        jdbcRecordReader.init();
        return jdbcRecordReader;
    }


    @Override
    InputSplit getIndex() {
        // Returns a template split holding the index column and its min and max only when the row
        // count equals max − min + 1; min 5, max 104 and 100 rows qualify, while 99 rows do not.
        // Any other case, or any exception, yields null.
        try {
            // 转义单引号，避免表名破坏 sql 字面量
            String getIdxDefSql = " select indexdef from pg_indexes where tablename ='" + inputTable.replace("'", "''") + "';";
            String indexdef = jdbcTool.getString(getIdxDefSql);
            LOG.info("indexdef is {}", indexdef);
            // Only these integer types qualify, since the bounds are read back as Long.
            List<JDBCType> numberType = Arrays.asList(JDBCType.TINYINT, JDBCType.SMALLINT, JDBCType.INTEGER, JDBCType.BIGINT);
            if (StringUtils.isNotEmpty(indexdef) && indexdef.toLowerCase().contains("btree")) {
                Map<String, JDBCType> map = jdbcTool.describe(inputTable);
                LOG.info("column info {}", new Gson().toJson(map));
                Matcher matcher = pattern.matcher(indexdef);
                while (matcher.find()) {
                    String col = matcher.group();
                    // The captured text must match a described column of an integer type; a list
                    // like "a, b" matches no single column name.
                    if (col != null && map.get(col) != null && numberType.contains(map.get(col.trim()))) {
                        Long maxIdxVal = jdbcTool.getLongValue("select max(" + col + ") from " + inputTable + ";");
                        Long minIdxVal = jdbcTool.getLongValue("select min(" + col + ") from " + inputTable + ";");
                        Long range = maxIdxVal - minIdxVal + 1;
                        Long count = getRecordCount();
                        LOG.info("min {}, max {}range {},count {}", minIdxVal, maxIdxVal, range, count);
                        if (count.equals(range)) {
                            InputSplit inputSplit = new InputSplit();
                            LOG.info("set idx info");
                            inputSplit.setMaxIdxVal(maxIdxVal);
                            inputSplit.setMinIdxVal(minIdxVal);
                            inputSplit.setIdx(col);
                            return inputSplit;
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            LOG.error("get index info error ", e);
        }
        return null;
    }

    @Override
    public String generateQuerySql(String tableName, List<String> columnNames, Long offset, Long limit, String sortKey, String idx) {
        String querySql = generateQuerySql(tableName, columnNames);
        if (offset != null && limit != null && idx != null) {
            Long max = offset + limit;
            Long min = offset;
            querySql = querySql + " where " + idx + ">=" + min + " and " + idx + "<" + max;
        }
        if (offset != null && limit != null && idx == null) {
            querySql = querySql + " order by " + sortKey + " ";
            String limitStr = " offset " + offset + " limit " + limit;
            querySql = querySql + limitStr;
        }
        return querySql;
    }
}
