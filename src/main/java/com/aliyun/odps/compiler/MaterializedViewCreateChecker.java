/*
 * Walks a statement tree and logs a materialized.view.not.support.operator TypeError for each
 * construct a materialized view definition may not contain: table-valued or transform select
 * columns, grouping sets, window functions, DISTRIBUTE BY, ORDER BY, LIMIT, set operations and
 * user-defined joins. Errors go to the logger instead of being thrown, so scanning continues and
 * several errors can be reported for one statement. Each rejecting visit returns without
 * descending into that node's children.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.Logger;

public class MaterializedViewCreateChecker extends TreeScanner<Void, Void> {
    Logger logger;

    public MaterializedViewCreateChecker(Logger logger) {
        this.logger = logger;
    }

    public void check(Statement stmt) {
        this.scan(stmt, null);
    }

    private void error(ParseTreeInfo pt, String message) {
        logger.log(new TypeError(pt, "materialized.view.not.support.operator", message));
    }

    @Override
    public Void visit(SelectClause t, Void aVoid) {
        // Only the first column spec is checked, and an empty column list would throw
        // IndexOutOfBoundsException here.
        ColumnSpec colSpec = t.getColumns().get(0);
        if (colSpec instanceof TableValuedColumnSpec ||
                colSpec instanceof SelectTransformColumnSpec) {
            error(t.pt, "TableFunction");
            return null;
        }
        return super.visit(t, aVoid);
    }

    @Override
    public Void visit(GroupByClause t, Void aVoid) {
        if (t.hasGroupingSets()) {
            error(t.pt, "GROUPING SETS");
            return null;
        }
        return super.visit(t, aVoid);
    }

    @Override
    public Void visit(WindowFunctionCall t, Void v) {
        error(t.pt, "WINDOW FUNCTION");
        return null;
    }

    @Override
    public Void visit(DistributeByClause t, Void aVoid) {
        error(t.pt, "DISTRIBUTE BY");
        return null;
    }

    @Override
    public Void visit(OrderByClause t, Void aVoid) {
        error(t.pt, "ORDER BY");
        return null;
    }

    @Override
    public Void visit(LimitClause t, Void aVoid) {
        error(t.pt, "LIMIT");
        return null;
    }

    @Override
    public Void visit(SetOperation t, Void p) {
        error(t.pt, t.operator.name());
        return null;
    }

    @Override
    public Void visit(UserDefinedJoin t, Void p) {
        error(t.pt, "UserDefinedJoin");
        return null;
    }
}
