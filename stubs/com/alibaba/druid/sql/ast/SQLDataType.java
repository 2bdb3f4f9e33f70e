// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast;

/**
 * A column type, kept as its text (e.g. "bigint", "decimal(10,2)").
 */
public class SQLDataType extends SQLObject {
    public SQLDataType(String text) {
        super(text);
    }
}
