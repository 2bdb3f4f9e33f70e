// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast;

import com.alibaba.druid.sql.visitor.SchemaStatVisitor;

/**
 * One statement of a script.
 */
public class SQLStatement extends SQLObject {
    public SQLStatement(String text) {
        super(text);
    }

    /** Hands the tables this statement reads to the visitor. */
    public void accept(SchemaStatVisitor visitor) {
        visitor.visitSql(toString());
    }
}
