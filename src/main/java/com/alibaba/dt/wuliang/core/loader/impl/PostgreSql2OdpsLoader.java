/*
 * Reads PostgreSQL data into ODPS through the JDBC loader, replacing the base class's jdbcTool
 * with one built from the PostgreSQL connection's URL, namespace, driver and credentials.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.PostgreSqlConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;

public class PostgreSql2OdpsLoader extends Jdbc2OdpsLoader {

    public PostgreSql2OdpsLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig);
        // The base constructor has already run with the untyped connection; only after it returns
        // is a non-PostgreSQL connection rejected.
        if (!(connection instanceof PostgreSqlConnection)) {
            throw new UnsupportedOperationException("Connection 必须要求是PostgreSQL类型");
        }
        PostgreSqlConnection pgConnection = (PostgreSqlConnection) connection;
        jdbcTool = new JdbcTool(pgConnection.getJdbcUrl(), pgConnection.getNameSpace(),
                pgConnection.getDriverClassName(), pgConnection.getUsername(), pgConnection.getPassword());

    }
}
