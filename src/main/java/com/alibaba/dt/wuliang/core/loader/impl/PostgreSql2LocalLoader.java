/*
 * Loads local CSV files into PostgreSQL tables for the JDBC local loader, streaming each file
 * through the driver's CopyManager with COPY ... FROM STDIN. truncate empties the output table
 * when it exists.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.PostgreSqlConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.core.tool.external.LoadFormat;

import java.io.FileInputStream;
import java.io.IOException;

import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class PostgreSql2LocalLoader extends Jdbc2LocalLoader {

    private static final String LOAD_FILE_MODE = "\\COPY %s FROM '%s' delimiter ',' csv header;";

    public PostgreSql2LocalLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig, PostgreSqlConnection.class);
    }

    @Override
    public LoadFormat loadFormat() {
        return new LoadFormat() {
            @Override
            public boolean load(java.sql.Connection connection, String tableName, String filePath) {

                FileInputStream fileInputStream = null;
                try {
                    // Needs the JDBC connection to be a PostgreSQL driver BaseConnection; any
                    // other class throws ClassCastException, which is caught below and returns
                    // false.
                    CopyManager copyManager = new CopyManager((BaseConnection) connection);
                    fileInputStream = new FileInputStream(filePath);

                    // CSV input whose first line is a header and is skipped, with \N read as SQL
                    // NULL.
                    String sql = "COPY " + tableName + " FROM STDIN WITH csv header NULL '\\N'";
                    LOG.info("run sql {}", sql);
                    copyManager.copyIn(sql, fileInputStream);

                } catch (Throwable t) {
                    LOG.error("Pg load get error ", t);
                    return false;
                } finally {
                    // The stream is closed on both success and failure; a close error is only
                    // printed.
                    if (fileInputStream != null)
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                return true;
            }

            @Override
            public boolean writeLine() {
                return false;
            }
        };
    }

    @Override
    public void truncate(SubTaskContext subTaskContext) {
        SetLocation outputSet = subTaskContext.getOutputSet();

        String tableName = outputSet.getUri();
        // A missing table is skipped quietly; a failed truncate becomes an unchecked
        // IllegalStateException, so the caller is stopped.
        if (jdbcTool.tableExist(tableName)) {
            String truncateTable = "truncate table " + tableName + ";";
            try {
                jdbcTool.runSql(truncateTable);
            } catch (Exception e) {
                LOG.error("Truncate table {} error {}", tableName, e);
                throw new IllegalStateException("Truncate table " + tableName + " failed", e);
            }
        }
    }
}
