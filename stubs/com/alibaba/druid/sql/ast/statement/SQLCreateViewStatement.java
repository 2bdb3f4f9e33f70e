// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast.statement;

import com.alibaba.druid.sql.ast.SQLObject;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;

import java.util.List;

/**
 * CREATE [OR REPLACE] VIEW name [(columns)] [COMMENT '...'] AS select.
 */
public class SQLCreateViewStatement extends SQLStatement {
    private final String name;
    private final List<SQLTableElement> columns;
    private final SQLObject subQuery;

    public SQLCreateViewStatement(String text, String name, List<SQLTableElement> columns, String subQuery) {
        super(text);
        this.name = name;
        this.columns = columns;
        this.subQuery = new SQLObject(subQuery);
    }

    public String getName() {
        return name;
    }

    public List<SQLTableElement> getColumns() {
        return columns;
    }

    public SQLObject getSubQuery() {
        return subQuery;
    }

    /** The tables are those the select reads. */
    @Override
    public void accept(SchemaStatVisitor visitor) {
        visitor.visitSql(subQuery.toString());
    }
}
