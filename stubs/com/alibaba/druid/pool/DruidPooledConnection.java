// Stand-in for the pooled connection of this name; written from the callers in com/alibaba/dt, handing on to commons-dbcp2.
package com.alibaba.druid.pool;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

/**
 * A connection borrowed from the pool; close() gives it back.
 */
public class DruidPooledConnection extends DelegatingConnection<Connection> {
    public DruidPooledConnection(Connection connection) {
        super(connection);
    }
}
