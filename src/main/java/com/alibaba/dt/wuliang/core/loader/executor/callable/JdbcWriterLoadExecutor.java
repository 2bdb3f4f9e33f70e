/*
 * Reads every record from a RecordReader and builds one multi-row INSERT statement for the given
 * table. Each key of the columns map becomes a target column name. Each value of the map names the
 * record field that supplies that column's value. The statement goes to the JdbcTool in a single
 * batchAdd call, and then the tool and the reader are closed. call returns false when an
 * IOException, SQLException or WuliangException reaches its handlers, and true otherwise.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JdbcWriterLoadExecutor extends BaseEncryptLoadExecutor {
    private RecordReader recordReader;
    private JdbcTool writer;
    private String table;
    private Map<String, String> columns;

    public JdbcWriterLoadExecutor(final RecordReader recordReader,
                                  final JdbcTool writer,
                                  final String table,
                                  final Map<String, String> columns
    ) {
        super(null);
        this.recordReader = recordReader;
        this.writer = writer;
        this.table = table;
        this.columns = columns;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            StringBuilder insertSql = new StringBuilder();
            final String joinStr = "`,`";
            // Each key is backtick-escaped, and the keys are joined with `,` so that the
            // surrounding backticks quote every name; keys a and b with table t give INSERT INTO
            // `t` (`a`,`b`) VALUES .
            String args = columns.entrySet().stream().map(elem -> quoteContent(elem.getKey())).collect(Collectors.joining(joinStr));
            insertSql.append("INSERT INTO `").append(quoteContent(table)).append("` (`")
                    .append(args)
                    .append("`) VALUES ");
            Record record;
            boolean isFirst = true;
            while ((record = recordReader.next()) != null) {
                // The first row is written without a leading comma, so rows come out as
                // ('..'),('..'); with no records at all the statement ends right after VALUES.
                if (isFirst) {
                    isFirst = false;
                    insertSql.append("('");

                } else {
                    insertSql.append(",('");
                }
                Record finalRecord = record;
                List<String> values = new ArrayList<>();
                // Values are gathered by walking the same map as the column list, relying on both
                // walks giving the same order so each value lines up with its column.
                columns.entrySet().stream().forEach(elem -> {
                    try {
                        values.add(quoteValue(finalRecord.getString(elem.getValue())));
                    } catch (WuliangException e1) {
                        e1.printStackTrace();
                        // The lambda cannot throw the checked WuliangException, so it is wrapped
                        // in IllegalStateException, which none of the catch blocks below handle,
                        // so it propagates out of call.
                        throw new IllegalStateException(e1);
                    }
                });
                // Values are joined with ',' inside the surrounding (' and '), so a record giving
                // x and y becomes ('x','y').
                String valueStr = values.stream().collect(Collectors.joining("','"));
                insertSql.append(valueStr);
                insertSql.append("')");
            }
            // The writer is closed before the reader, and neither is closed when an exception
            // skips these lines.
            writer.batchAdd(insertSql.toString());
            writer.close();
            recordReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (WuliangException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static String quoteContent(final String value) {
        // Doubles each backtick so a name cannot end its backtick-quoted identifier early; null is
        // returned as null.
        return value == null ? null : value.replace("`", "``");
    }

    private static String quoteValue(final String value) {
        // Doubles each single quote for use inside a quoted SQL literal, so it's becomes it''s;
        // null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
