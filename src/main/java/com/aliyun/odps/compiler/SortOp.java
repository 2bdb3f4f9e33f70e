/*
 * Represents a sort over one table operand by an order-by list, with a partial flag that this
 * class only stores. The constructor resolves the order expressions against the operand, then
 * copies the operand's columns into its own list. columns() returns that copy, so the output
 * schema is the input schema. toString writes SORT, the expressions, then "<-" and the operand.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class SortOp extends UnaryTableOp {

    boolean partial;

    SyntaxTreeNodeList<OrderByExpression> orderByList;

    List<ColumnInfo> columns = null;

    SortOp(ParseTreeInfo pt, DataOp operand, boolean partial,
            SyntaxTreeNodeList<OrderByExpression> orderByList) {
        super(pt, operand);

        this.partial = partial;
        this.orderByList = orderByList;

        // 1. resolve columns
        resolveColumns(operand, this.orderByList);

        // 2. holds original columns
        columns = new ArrayList<ColumnInfo>(operand.columns());
    }

    @Override
    public List<ColumnInfo> columns() {
        return columns;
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
        buf.append("SORT ");
        appendList(buf, orderByList, ",");
        buf.append("<-");
        return getOperand().toString(buf);
    }
}
