/*
 * Specializes the JDBC-to-ODPS loader for MySQL sources. The constructor accepts only a
 * MysqlConnection and builds jdbcTool from that connection's URL, namespace, driver class and
 * credentials. Any other connection type is rejected with UnsupportedOperationException after the
 * parent constructor has already run.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.MysqlConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;

public class Mysql2OdpsLoader extends Jdbc2OdpsLoader {

    public Mysql2OdpsLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig);
        // Connection 必须要求是MySql类型
        if (connection instanceof MysqlConnection) {
            MysqlConnection mysqlConnection = (MysqlConnection)connection;
            // Assigned after super(...) returns, so this MySQL-specific tool is the one held once
            // construction ends.
            jdbcTool = new JdbcTool(mysqlConnection.getJdbcUrl(), mysqlConnection.getNameSpace(), mysqlConnection.getDriverClassName(),
                mysqlConnection.getUsername(), mysqlConnection.getPassword());
        } else {
            throw new UnsupportedOperationException("Connection 必须要求是MySql类型");
        }
    }
}
