/*
 * Builds a JDBC-to-table loader that reads from a managed relational database. The parent
 * constructor first runs with the generic connection. The inherited jdbcTool is then replaced by
 * one built from the RDS connection's URL, namespace, driver class and credentials.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.RdsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;

/**
 * 托管关系数据库数据源加载到计算服务表
 */
public class Rds2OdpsLoader extends Jdbc2OdpsLoader {

    public Rds2OdpsLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig);
        // Connection 必须要求是Rds类型
        if (connection instanceof RdsConnection) {
            RdsConnection rdsConnection = (RdsConnection)connection;
            jdbcTool = new JdbcTool(rdsConnection.getJdbcUrl(), rdsConnection.getNameSpace(), rdsConnection.getDriverClassName(),
                rdsConnection.getUsername(), rdsConnection.getPassword());
        } else {
            throw new UnsupportedOperationException("Connection 必须要求是Rds类型");
        }
    }
}
