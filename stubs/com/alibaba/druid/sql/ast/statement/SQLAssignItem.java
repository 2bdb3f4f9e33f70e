// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast.statement;

import com.alibaba.druid.sql.ast.SQLObject;

/**
 * target = value of a SET statement.
 */
public class SQLAssignItem {
    private final SQLObject target;
    private final SQLObject value;

    public SQLAssignItem(String target, String value) {
        this.target = new SQLObject(target);
        this.value = new SQLObject(value);
    }

    public SQLObject getTarget() {
        return target;
    }

    public SQLObject getValue() {
        return value;
    }
}
