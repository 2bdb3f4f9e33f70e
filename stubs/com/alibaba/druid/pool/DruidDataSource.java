// Stand-in for the connection-pool data source of this name; written from the callers in com/alibaba/dt, handing on to commons-dbcp2.
package com.alibaba.druid.pool;

import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * A JDBC connection pool on commons-dbcp2's BasicDataSource.
 */
public class DruidDataSource extends BasicDataSource {

    public void setMaxActive(int maxActive) {
        setMaxTotal(maxActive);
    }

    /**
     * Abandoned connections are removed when borrowing and during eviction.
     */
    public void setRemoveAbandoned(boolean removeAbandoned) {
        setRemoveAbandonedOnBorrow(removeAbandoned);
        setRemoveAbandonedOnMaintenance(removeAbandoned);
    }

    /**
     * Opens the pool's initial connections now, so that a wrong URL or password fails here.
     */
    public void init() throws SQLException {
        getConnection().close();
    }

    @Override
    public DruidPooledConnection getConnection() throws SQLException {
        return new DruidPooledConnection(super.getConnection());
    }
}
