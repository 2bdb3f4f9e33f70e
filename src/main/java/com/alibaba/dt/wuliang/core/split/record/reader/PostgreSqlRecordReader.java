/*
 * Reads JDBC rows like JdbcRecordReader but builds a PostgreSqlJdbcRecord for each row. The
 * constructors forward unchanged, so connection ownership, null-split handling and close() come
 * from the parent. This class changes only how a row becomes a Record.
 */
package com.alibaba.dt.wuliang.core.split.record.reader;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.PostgreSqlJdbcRecord;
import com.alibaba.dt.wuliang.core.split.record.Record;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgreSqlRecordReader extends JdbcRecordReader {
    private Logger LOG = LoggerFactory.getLogger(PostgreSqlRecordReader.class);

    public PostgreSqlRecordReader(InputSplit inputSplit, ResultSet resultSet, Map<String, JDBCType> jdbcTypeMap) {
        super(inputSplit, resultSet, jdbcTypeMap);
    }

    public PostgreSqlRecordReader(ResultSet resultSet, Connection conn, Map<String, JDBCType> jdbcTypeMap) {
        super(resultSet, conn, jdbcTypeMap);
    }

    @Override
    public Record next() throws WuliangException {
        try {
            // Null signals that the ResultSet is exhausted. A SQLException is logged here and
            // surfaces as a WuliangException with a fixed message.
            if (resultSet.next()) {
                return new PostgreSqlJdbcRecord(resultSet, jdbcTypeMap);
            }
        } catch (SQLException e) {
            LOG.error("Read sql record error", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Read sql record error");
        }
        return null;
    }
}
