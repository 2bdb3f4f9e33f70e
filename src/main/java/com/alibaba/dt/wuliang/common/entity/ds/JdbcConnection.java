/*
 * JDBC data source settings. toString leaves out the password, while equals and hashCode also
 * include the parent's fields.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * JDBC 数据源; nameSpace 为库名
 */
@Data
@ToString(callSuper = true, exclude = "password")
@EqualsAndHashCode(callSuper = true)
public class JdbcConnection extends Connection {
    private String jdbcUrl;
    private String driverClassName;
    private String username;
    private String password;

    /**
     * Subclasses set their type through the second constructor.
     */
    public JdbcConnection() {
    }

    public JdbcConnection(DataSourceType type) {
        super(type);
    }
}
