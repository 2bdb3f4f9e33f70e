// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast;

/**
 * A piece of SQL kept as its text.
 */
public class SQLObject {
    private final String text;

    public SQLObject(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
