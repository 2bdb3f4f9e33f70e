/*
 * MySQL data source of type MYSQL.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

/**
 * MySQL 数据源
 */
public class MysqlConnection extends JdbcConnection {

    public MysqlConnection() {
        super(DataSourceType.MYSQL);
    }

    @Override
    public String getDriverClassName() {
        // When no driver is set, the MySQL Connector/J class name is returned; a value that is set
        // always wins.
        return super.getDriverClassName() != null ? super.getDriverClassName() : "com.mysql.cj.jdbc.Driver";
    }
}
