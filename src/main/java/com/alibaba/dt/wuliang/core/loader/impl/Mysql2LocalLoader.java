/*
 * Loads local CSV files into MySQL tables with LOAD DATA LOCAL INFILE, and empties the target
 * table beforehand with TRUNCATE through the inherited jdbcTool. The parent is told to expect a
 * MysqlConnection. The table name is backtick-quoted part by part, and the file path is escaped
 * for the single-quoted literal, before either goes into SQL.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.MysqlConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.core.tool.external.LoadFormat;

import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mysql2LocalLoader extends Jdbc2LocalLoader {

    protected static final Logger LOG = LoggerFactory.getLogger(Mysql2LocalLoader.class);

    public Mysql2LocalLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig, MysqlConnection.class);
    }

    /**
     * UTF-8 input, comma-separated fields, newline-ended lines; the first line of every file is
     * skipped as a header, so a file without one loses its first data row.
     */
    private static final String LOAD_FILE_MODE =
            "LOAD DATA LOCAL INFILE '%s' INTO TABLE %s " +
            "character set utf8 " +
            "FIELDS TERMINATED BY ','  " +
            "LINES  TERMINATED BY '\\n' " +
            "IGNORE 1 ROWS;";


    @Override
    public LoadFormat loadFormat() {
        LoadFormat loadFormat = new LoadFormat() {
            @Override
            public boolean load(java.sql.Connection conn, String tableName, String filePath) {

                String querySql = String.format(LOAD_FILE_MODE, quoteString(filePath), quoteIdentifier(tableName));
                Statement sta = null;
                try {
                    sta = conn.createStatement();
                    boolean result = sta.execute(querySql);
                    LOG.info("run sql:{} result:{}", querySql, result);
                    return true;

                } catch (Exception e) {
                    LOG.error("run sql error", e);
                    return false;
                } finally {
                    try {
                        if (sta != null) {
                            sta.close();
                        }
                    } catch (SQLException throwables) {
                        LOG.error("run sql error", throwables);
                    }
                }
            }

            @Override
            public boolean writeLine() {
                return true;
            }
        };

        return loadFormat;
    }


    @Override
    public void truncate(SubTaskContext subTaskContext) {
        SetLocation outputSet = subTaskContext.getOutputSet();
        String tableName = outputSet.getUri();
        // Truncating is skipped when the table is missing, and errors are logged and rethrown, so
        // the load does not continue.
        if (jdbcTool.tableExist(tableName)) {
            String truncateTable = "truncate table " + quoteIdentifier(tableName) + ";";
            try {
                jdbcTool.runSql(truncateTable);
            } catch (Exception e) {
                LOG.error("Truncate table {} error {}", tableName, e);
                throw new IllegalStateException("Truncate table " + tableName + " failed", e);
            }
        }
    }

    /**
     * Splits on every dot, keeping empty parts (limit -1), and wraps each part in backticks with
     * embedded backticks doubled, e.g. db.t`x gives `db`.`t``x` and "a." gives `a`.``.
     */
    private static String quoteIdentifier(String name) {
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append('`').append(parts[i].replace("`", "``")).append('`');
        }
        return sb.toString();
    }

    private static String quoteString(String value) {
        // Doubles backslashes, then single quotes, for use inside the '...' literal, e.g. C:\a'b
        // becomes C:\\a''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
