/*
 * Wraps a statement syntax node as a DataOp with no columns and no operands. Its source position
 * comes from the statement, and OperationalResultBuilder later scans the wrapped ast to turn it
 * into execution plans.
 */
package com.aliyun.odps.compiler;

import java.util.List;

public class OperationalOp extends DataOp {
    SyntaxTreeNode ast;

    OperationalOp(SyntaxTreeNode statement) {
        super(statement.pt);
        this.ast = statement;
    }

    @Override
    public List<ColumnInfo> columns() {
        // Returns null, not an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public List<DataOp> operands() {
        return null;
    }

    @Override
    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Renders as "OperationalOp(ast=(…))", or as "OperationalOp()" when there is no ast.
        buf.append("OperationalOp(");
        if (ast != null) {
            buf.append("ast=(");
            buf.append(ast.toString());
            buf.append(")");
        }
        buf.append(")");
        return buf;
    }
}
