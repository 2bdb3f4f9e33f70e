// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast;

import com.alibaba.druid.sql.ast.statement.SQLColumnDefinition;

import java.util.List;

/**
 * The type TABLE(col type, ...) of a table-valued view parameter.
 */
public class SQLTableDataType extends SQLDataType {
    private final List<SQLColumnDefinition> columns;

    public SQLTableDataType(String text, List<SQLColumnDefinition> columns) {
        super(text);
        this.columns = columns;
    }

    public List<SQLColumnDefinition> getColumns() {
        return columns;
    }
}
