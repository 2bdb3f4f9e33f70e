/*
 * Wraps a Druid connection pool built from a JdbcConnection and turns a query into a RecordReader
 * over its results. The constructor configures and starts the pool and keeps the connection's
 * table and columns, which runQuerySql later uses to look up column types. Each query borrows one
 * pooled connection that the returned reader keeps. close shuts the whole pool, so it belongs
 * after every reader is done.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.JdbcConnection;
import com.alibaba.dt.wuliang.common.util.JdbcUtil;
import com.alibaba.dt.wuliang.core.split.record.reader.JdbcRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcPoolTool  {
    private static final Logger LOG = LoggerFactory.getLogger(JdbcPoolTool.class);
    private DruidDataSource dataSource = null;
    protected String inputTable;
    protected List<String> columns;
    /**
     * The pool opens DATA_SOURCE_MIN_IDLE (10) connections at start and lends at most 20 at once,
     * so a twenty-first open reader makes the next borrow wait.
     */
    private final static Integer DATA_SOURCE_MAX_ACTIVE = 20;
    private final static Integer DATA_SOURCE_MIN_IDLE = 10;
    public JdbcPoolTool(JdbcConnection conn) {
        String mergeUrl = JdbcUtil.mergeUrl(conn.getJdbcUrl(), conn.getNameSpace());
        LOG.info("create jdbc pool, jdbcUrl:{} database:{} mergeUrl:{}", conn.getJdbcUrl(), conn.getNameSpace(), mergeUrl);
        dataSource = new DruidDataSource();
        dataSource.setUrl(mergeUrl);
        dataSource.setUsername(conn.getUsername());
        dataSource.setPassword(conn.getPassword());
        dataSource.setDriverClassName(conn.getDriverClassName());
        dataSource.setValidationQuery("SELECT 1");
        dataSource.setTestOnBorrow(false);
        dataSource.setTestOnReturn(false);
        // Connections are tested with SELECT 1 only while idle, on the eviction runs every 60000
        // ms, so borrowing and returning skip that round trip.
        dataSource.setTestWhileIdle(true);
        dataSource.setTimeBetweenEvictionRunsMillis(60000);
        dataSource.setMaxActive(DATA_SOURCE_MAX_ACTIVE);
        dataSource.setMinIdle(DATA_SOURCE_MIN_IDLE);
        dataSource.setInitialSize(DATA_SOURCE_MIN_IDLE);

        // Borrowed connections are not reclaimed by the pool, so long-lived readers keep their
        // connection until they close it.
        dataSource.setRemoveAbandoned(false);
        // The one-second timeout has no effect while abandoned removal is off.
        dataSource.setRemoveAbandonedTimeout(1);

        this.inputTable = conn.getTable();
        this.columns = conn.getColumns();
        try {
            // A failed init is only logged; the constructor still returns a tool.
            dataSource.init();
        } catch (SQLException e) {
            LOG.error("error ", e);
            LOG.error("init jdbc connection pool error", e);
        }
    }

    /**
     * The connection is handed to JdbcRecordReader and is not closed here unless setup fails, so the
     * reader owns it;
     * the column types come from describing inputTable and columns, not from the query result.
     */
    public RecordReader runQuerySql(String querySql, String... params) throws WuliangException {
        // Declared outside the try so the catch can return the connection to the pool when any
        // step fails.
        DruidPooledConnection conn = null;
        try {
            conn = dataSource.getConnection();
            JdbcTool jdbcTool = new JdbcTool(conn);
            ResultSet resultSet = jdbcTool.runQuerySql(querySql, params);
            // Runs after the query on the same connection, so a failing describe also lands in the
            // catch and closes it.
            Map<String, JDBCType> jdbcTypeMap = jdbcTool.describe(inputTable, columns);
            JdbcRecordReader jdbcRecordReader = new JdbcRecordReader(resultSet, conn, jdbcTypeMap);
            jdbcRecordReader.init();
            return jdbcRecordReader;
        } catch (SQLException e) {
            LOG.error("query sql commit error", e);
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException closeEx) {
                    LOG.warn("close jdbc connection error", closeEx);
                }
            }
            // Every SQLException becomes a WuliangException; the original is kept only in the log.
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "查询请求提交失败");
        }
    }

    /**
     * An error while closing the pool is logged rather than thrown.
     */
    public void close() {
        try {
            dataSource.close();
        } catch (Exception e) {
            LOG.error("close jdbc connection pool error", e);
        }
    }
}
