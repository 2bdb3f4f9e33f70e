// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.ast.statement;

import com.alibaba.druid.sql.ast.SQLDataType;
import com.alibaba.druid.sql.ast.SQLObject;

/**
 * A column: name, optional type, optional comment.
 */
public class SQLColumnDefinition extends SQLObject implements SQLTableElement {
    private final SQLObject name;
    private final SQLDataType dataType;
    private final String comment;

    public SQLColumnDefinition(String text, String name, SQLDataType dataType, String comment) {
        super(text);
        this.name = new SQLObject(name);
        this.dataType = dataType;
        this.comment = comment;
    }

    public SQLObject getName() {
        return name;
    }

    public SQLDataType getDataType() {
        return dataType;
    }

    public String getComment() {
        return comment;
    }
}
