/*
 * Loads local CSV files into RDS tables over JDBC by running one LOAD DATA LOCAL INFILE statement
 * per file.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.RdsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.tool.external.LoadFormat;

import java.sql.SQLException;
import java.sql.Statement;

public class Rds2LocalLoader extends Jdbc2LocalLoader {
    /**
     * Fields are comma-separated and may be enclosed in double quotes, lines end with \n, and the
     * first line is skipped as a header.
     */
    private static final String LOAD_FILE_MODE = "LOAD DATA LOCAL INFILE '%s' INTO TABLE %s FIELDS TERMINATED BY ',' ENCLOSED BY '\"' LINES  TERMINATED BY '\\n' IGNORE 1 ROWS;";

    public Rds2LocalLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig, RdsConnection.class);
    }


    @Override
    public LoadFormat loadFormat() {
        return new LoadFormat() {
            @Override
            public boolean load(java.sql.Connection conn, String tableName, String filePath) {
                // The file path fills the first %s and the table name the second.
                String querySql = String.format(LOAD_FILE_MODE, filePath, tableName);
                Statement sta = null;

                try {
                    LOG.info("run sql:{}", querySql);
                    sta = conn.createStatement();
                    // executeUpdate returns a row count, so any count, even zero, counts as
                    // success.
                    boolean result = sta.executeUpdate(querySql) >= 0;
                    LOG.info("run sql:{} result:{}", querySql, result);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.error("run sql error", e);
                } finally {
                    try {
                        if (sta != null) {
                            sta.close();
                        }
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }

                }

                // Reached only after an exception, so a failed load returns false instead of
                // throwing.
                return false;

            }

            @Override
            public boolean writeLine() {
                // Returns true, while the PostgreSQL loader returns false.
                return true;
            }
        };
    }


}
