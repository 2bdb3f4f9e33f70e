/*
 * Syntax-tree operator that pairs a DDL statement with an optional input operator. It reports null
 * for both its columns and its operands. It dispatches to both the data-operator visitor and the
 * tree visitor.
 */
package com.aliyun.odps.compiler;

import java.util.List;

public class DdlTaskOp extends DataOp
{
    Statement ast;
    DataOp op;

    DdlTaskOp(Statement statement, DataOp op)
    {
        super(statement.pt);
        ast = statement;
        this.op = op;
    }

    @Override
    public List<ColumnInfo> columns()
    {
        return null;
    }

    @Override
    public List<DataOp> operands()
    {
        return null;
    }

    @Override
    public <R, P> R  accept(DataOpVisitor<R, P> v, P p)
    {
        return v.visit(this, p);
    }

    @Override
    <R, P> R  accept(TreeVisitor<R, P> v, P p)
    {
        return v.visit(this, p);
    }

    @Override
    public StringBuilder toString(StringBuilder b)
    {
        b.append(ast.toString());
        // With an input operator the text reads statement<-operator; without one, only the
        // statement text appears.
        if (op != null)
        {
            b.append("<-");
            op.toString(b);
        }
        return b;
    }
}
