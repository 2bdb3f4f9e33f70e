/*
 * PostgreSQL data source with an added schema field.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * PostgreSQL 数据源; schema 为模式名
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class PostgreSqlConnection extends JdbcConnection {
    private String schema;

    public PostgreSqlConnection() {
        super(DataSourceType.POSTGRESQL);
    }

    /**
     * Lets a subclass such as HologresConnection keep the schema field and driver default under
     * its own type.
     */
    public PostgreSqlConnection(DataSourceType type) {
        super(type);
    }

    @Override
    public String getDriverClassName() {
        // When no driver is set, org.postgresql.Driver is returned instead.
        return super.getDriverClassName() != null ? super.getDriverClassName() : "org.postgresql.Driver";
    }
}
