/*
 * Object-storage transport for a MySQL engine whose own logic only looks up column JDBC types
 * through a JdbcTool, built from either a MysqlConnection or a MySqlEngineConfig. Everything not
 * overridden here, such as upload, is inherited from BaseOssTransport; createUri does nothing,
 * while download and clean throw UnsupportedOperationException.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.MysqlConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.MySqlEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;
import com.alibaba.dt.wuliang.core.transport.BaseOssTransport;

import java.sql.JDBCType;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssTransport4MysqlEngine extends BaseOssTransport {

    private static final Logger LOG = LoggerFactory.getLogger(OssTransport4MysqlEngine.class);

    /**
     * Set by whichever constructor runs; getJdbcType relies on it.
     */
    private JdbcTool jdbcTool;

    /**
     * The superclass is built before the type check, so a non-MySQL connection throws only after
     * super has run.
     */
    public OssTransport4MysqlEngine(TransportConfig transportConfig, Connection connection) throws WuliangException {
        super(transportConfig, connection);
        if (!(connection instanceof MysqlConnection)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Error create Mysql InputRead with connection " + connection);
        }
        MysqlConnection mySqlConnection = (MysqlConnection) connection;
        LOG.info("开始清空数据库数据，jdbcUrl :{}",mySqlConnection.getJdbcUrl());
        jdbcTool = new JdbcTool(mySqlConnection.getJdbcUrl(), mySqlConnection.getNameSpace(),
                mySqlConnection.getDriverClassName(), mySqlConnection.getUsername(), mySqlConnection.getPassword());
    }

    /**
     * Same as the connection constructor, but the database, driver name and credentials come from
     * the engine config.
     */
    public OssTransport4MysqlEngine(TransportConfig transportConfig, EngineConfig engineConfig) throws WuliangException {
        super(transportConfig, engineConfig);
        if (!(engineConfig instanceof MySqlEngineConfig)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Error create Mysql InputRead with connection " + engineConfig);
        }
        MySqlEngineConfig mySqlConnection = (MySqlEngineConfig)engineConfig;
        LOG.info("开始清空数据库数据，jdbcUrl :{}",mySqlConnection.getJdbcUrl());
        jdbcTool = new JdbcTool(mySqlConnection.getJdbcUrl(), mySqlConnection.getDatabase(),
                mySqlConnection.getDriverName(), mySqlConnection.getUsername(), mySqlConnection.getPassword());
    }

    @Override
    protected Map<String, JDBCType> getJdbcType(String inputTable, List<String> columns) throws WuliangException {
        // Delegates the column-to-JDBC-type lookup for the given table and columns to the JDBC
        // tool.
        return jdbcTool.describe(inputTable, columns);
    }

    @Override
    public void createUri(SetLocation location) throws WuliangException {
    }

    @Override
    public boolean download(SubTaskContext subTaskContext, SetLocation remoteLocation, SetLocation localLocation) throws WuliangException {
        // Downloads are not supported for this engine; calling this always throws.
        throw new UnsupportedOperationException("暂时不支持的下载类型");
    }

    @Override
    public boolean clean(SubTaskContext subTaskContext) {
        throw new UnsupportedOperationException("暂时不支持的下载类型");
    }
}
