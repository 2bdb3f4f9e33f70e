/*
 * Turns a JDBC ResultSet into a stream of Record objects. Each call to next() moves the cursor
 * forward one row and builds a JdbcRecord from the ResultSet and the column-type map. One
 * constructor ties the reader to an InputSplit and leaves conn null. The other has no split and
 * keeps a Connection, so that close() also closes it. init() does no work, and subclasses override
 * only next() to build a different record type.
 */
package com.alibaba.dt.wuliang.core.split.record.reader;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.JdbcRecord;
import com.alibaba.dt.wuliang.core.split.record.Record;

import java.io.IOException;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads rows from a JDBC ResultSet; a connection handed in is closed with the reader.
 */
public class JdbcRecordReader extends RecordReader {
    private Logger LOG = LoggerFactory.getLogger(JdbcRecordReader.class);

    protected ResultSet resultSet;

    protected Connection conn;

    protected Map<String, JDBCType> jdbcTypeMap;


    /**
     * conn stays null here, so close() releases only the ResultSet and leaves the connection to
     * its owner.
     */
    public JdbcRecordReader(InputSplit inputSplit, ResultSet resultSet, Map<String, JDBCType> jdbcTypeMap) {
        super(inputSplit);
        this.resultSet = resultSet;
        this.jdbcTypeMap = jdbcTypeMap;
    }

    /**
     * The parent gets a null split. The connection is kept so that close() can close it after the
     * ResultSet.
     */
    public JdbcRecordReader(ResultSet resultSet, Connection conn, Map<String, JDBCType> jdbcTypeMap) {
        super(null);

        this.resultSet = resultSet;
        this.conn = conn;
        this.jdbcTypeMap = jdbcTypeMap;
    }

    @Override
    public Record next() throws WuliangException {
        try {
            // The record is built while the cursor sits on the new row. Once next() reports no
            // more rows, null marks the end of input.
            if (resultSet.next()) {
                return new JdbcRecord(resultSet, jdbcTypeMap);
            }
        } catch (SQLException e) {
            LOG.error("Read sql record error", e);
            // The SQLException is only logged. The thrown WuliangException carries a fixed message
            // and not the cause.
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Read sql record error");
        }
        return null;
    }

    @Override
    public void init() throws WuliangException {

    }

    /**
     * The ResultSet is closed, and the connection held in conn, if any, is closed (given back).
     */
    @Override
    public void close() throws IOException {
        // The ResultSet is closed before the connection. A failure in either close is printed and
        // swallowed, so the second close still runs and close() never throws for SQL errors.
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
    }

    public Connection getConn() {
        return conn;
    }
}
