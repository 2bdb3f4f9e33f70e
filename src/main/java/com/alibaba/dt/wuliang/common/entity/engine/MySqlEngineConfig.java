/*
 * MySQL engine settings with hand-written accessors. The constructor fixes the inherited cluster
 * mode to MYSQL, and toString lists each field except the password and the cluster mode.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.enums.ClusterMode;

/**
 * MySQL 引擎配置
 */
public class MySqlEngineConfig extends EngineConfig {
    private String jdbcUrl;
    private String database;
    private String driverName;
    private String username;
    private String password;

    public MySqlEngineConfig() {
        // clusterMode is an EngineConfig field set here directly, so a fresh instance reports
        // MYSQL until it is overwritten.
        this.clusterMode = ClusterMode.MYSQL;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String toString() {
        // Fields are printed as they are, so a null value shows as "null".
        return "MySqlEngineConfig(jdbcUrl=" + jdbcUrl + ", database=" + database + ", driverName=" + driverName + ", username=" + username + ")";
    }
}
