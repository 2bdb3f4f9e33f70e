// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast.statement;

import com.alibaba.druid.sql.ast.SQLStatement;

import java.util.List;

/**
 * SET target = value.
 */
public class SQLSetStatement extends SQLStatement {
    private final List<SQLAssignItem> items;

    public SQLSetStatement(String text, List<SQLAssignItem> items) {
        super(text);
        this.items = items;
    }

    public List<SQLAssignItem> getItems() {
        return items;
    }
}
