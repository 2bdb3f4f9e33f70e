/*
 * MySQL reader built on JdbcInputRead. A split is read by generating a SELECT that uses either a
 * range on an index column or a LIMIT clause, looking up column JDBC types, and handing the result
 * set to MysqlRecordReader. getIndex looks for a BTREE-indexed integer column whose min-to-max
 * span equals the row count, so splits can be cut as value ranges on that column.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.split.record.reader.MysqlRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MySqlInputRead extends JdbcInputRead {

    public MySqlInputRead(Connection connection) throws WuliangException {
        super(connection);
    }

    public MySqlInputRead(Connection connection, boolean usePool) throws WuliangException {
        super(connection,usePool);
    }

    public MySqlInputRead(EngineConfig engineConfig) throws WuliangException {
        super(engineConfig);
    }

    @Override
    public RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException {
        // The split's offset, count, orderKey and idx decide which of the two query forms is
        // produced.
        String querySql = generateQuerySql(this.inputTable, this.columns, inputSplit.getOffset(), inputSplit.getCount(), inputSplit.getOrderKey(), inputSplit.getIdx());
        Map<String, JDBCType> jdbcTypeMap = jdbcTool.describe(inputTable, this.columns);
        log.info("jdbcTypeMap {}", jdbcTypeMap);
        ResultSet resultSet = jdbcTool.runQuerySql(querySql, inputSplit.getSplitCount());
        MysqlRecordReader jdbcRecordReader = new MysqlRecordReader(inputSplit, resultSet, jdbcTypeMap);
        jdbcRecordReader.init();
        return jdbcRecordReader;
    }

    @Override
    InputSplit getIndex(){
        try{
            // SHOW INDEX returns one row per indexed column; each row is checked in order, and the
            // first column that passes is used.
            String sql = "SHOW INDEX FROM " + inputTable ;
            ResultSet resultSet = jdbcTool.runQuerySql(sql);
            List<JDBCType> numberType = Arrays.asList(JDBCType.TINYINT,
                    JDBCType.SMALLINT,
                    JDBCType.INTEGER,
                    JDBCType.BIGINT);
            // 遍历表的索引列
            while(resultSet.next()) {
                // The table's column types are fetched again on every index row, to test the
                // column's type.
                Map<String, JDBCType> map = jdbcTool.describe(inputTable);
                String col = resultSet.getString("column_name");
                String indexType = resultSet.getString("index_type");
                // Only BTREE indexes on TINYINT, SMALLINT, INTEGER or BIGINT columns qualify.
                if (indexType.equalsIgnoreCase("btree")){
                    if (numberType.contains(map.get(col.trim()))){
                        // 判断是否是连续的
                        Long maxIdxVal = jdbcTool.getLongValue("select max("+ col+") from " + inputTable + ";");
                        Long minIdxVal = jdbcTool.getLongValue("select min("+ col+") from " + inputTable + ";");
                        // For example, min 1 and max 1000 give a range of 1000; it matches only
                        // when the table has exactly 1000 rows.
                        Long range = maxIdxVal - minIdxVal + 1 ;
                        Long count = getRecordCount();
                        log.info("min {}, max {}"+
                                "range {},count {}", minIdxVal, maxIdxVal, range, count);
                        if (count.equals(range)){
                            // The returned split carries only the index column and its bounds.
                            InputSplit inputSplit = new InputSplit();
                            log.info("set idx info");
                            inputSplit.setMaxIdxVal(maxIdxVal);
                            inputSplit.setMinIdxVal(minIdxVal);
                            inputSplit.setIdx(col);
                            return inputSplit;
                        }
                    }
                }
            }

            // null means no usable column was found; any exception also returns null after
            // logging.
            return null;
        }catch (Exception e){
            log.error("get index info error ", e);
            return null;
        }

    }



    @Override
    public String generateQuerySql(String tableName, List<String> columnNames, Long offset,
                                   Long limit, String sortKey, String idx) {
        String querySql = generateQuerySql(tableName, columnNames);

        // With an index column, offset and limit are index values and form a half-open range:
        // offset 101 and limit 100 give idx>=101 and idx<201.
        if (offset!=null && limit!=null && idx!=null){
            Long max = offset + limit;
            Long min = offset;
            querySql = querySql + " where " + idx + ">=" + min + " and " + idx + "<" + max ;
        }

        // Without an index column, MySQL's LIMIT offset,count is used, with any sort key placed
        // first, e.g. " order by k limit 0,100;". If offset or limit is null, the base query is
        // returned unchanged.
        if (offset!=null && limit!=null && idx==null){
            String limitStr = " limit " + offset + "," + limit + ";";
            if (sortKey != null) {
                limitStr = " order by " + sortKey + limitStr;
            }
            querySql = querySql + limitStr;
        }
        return querySql;
    }


}
