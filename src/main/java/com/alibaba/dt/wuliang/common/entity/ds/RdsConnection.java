/*
 * Data source of type RDS that reuses the JDBC fields.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

/**
 * 托管关系数据库数据源 (MySQL 协议)
 */
public class RdsConnection extends JdbcConnection {

    public RdsConnection() {
        super(DataSourceType.RDS);
    }

    @Override
    public String getDriverClassName() {
        // When no driver is set, it falls back to the same MySQL driver class as MysqlConnection.
        return super.getDriverClassName() != null ? super.getDriverClassName() : "com.mysql.cj.jdbc.Driver";
    }
}
