/*
 * Represents a row-filtering operation over a single input data operation. Construction stores the
 * condition in child slot 0, calls resolveColumns with the operand and the condition, and then
 * copies the operand's column list, so the filter exposes the same columns it receives.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class FilterOp extends UnaryTableOp {
    private Expression condition;
    List<ColumnInfo> columns;

    FilterOp(ParseTreeInfo pt, DataOp operand, Expression condition) {
        super(pt, operand);
        this.setCondition(condition);
        resolveColumns(operand, condition);
        // The copy is taken once, at construction; later changes to the operand's column list do
        // not show up here.
        this.columns = new ArrayList<ColumnInfo>(operand.columns());
    }

    public Expression getCondition() {
        return condition;
    }

    public void setCondition(Expression condition) {
        this.setChild(0, condition);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.condition = this.replaceChild(id, condition, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    public List<ColumnInfo> columns() {
        return columns;
    }

    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public StringBuilder toString(StringBuilder buf) {
        return buf.append("Filter(")
                .append(condition)
                .append(')')
                .append("<-")
                .append(getOperand().toString());
    }
}
