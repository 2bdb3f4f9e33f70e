/*
 * Statement node for MERGE INTO: a target table, a source table expression, the ON condition and
 * an ordered list of WHEN branches, classified as DML. Children sit at ids 0 to 3 for target,
 * source, condition and branches, and setChild replaces them via replaceChild, while the
 * constructor and setters assign fields directly. toString rebuilds the SQL text, printing each
 * branch's WHEN MATCHED or WHEN NOT MATCHED prefix from its matched flag and then appending the
 * branch's own toString.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class MergeIntoStatement extends Statement {
    private TableFactor target;
    private TableExpression source;
    private Expression condition;

    /**
     * Branches print in list order; when the list is null or empty no WHEN clauses are emitted.
     */
    private SyntaxTreeNodeList<MergeActionExpression> mergeActionExpressions;

    MergeIntoStatement(
        ParseTreeInfo pt, TableFactor target, TableExpression source, Expression condition,
        SyntaxTreeNodeList<MergeActionExpression> mergeActionExpressions) {
        super(pt);
        this.target = target;
        this.source = source;
        this.condition = condition;
        this.mergeActionExpressions = mergeActionExpressions;
    }

    public TableFactor getTarget() {
        return target;
    }

    /**
     * Setters assign the field directly, bypassing setChild and therefore replaceChild.
     */
    public void setTarget(TableFactor target) {
        this.target = target;
    }

    public TableExpression getSource() {
        return source;
    }

    public void setSource(TableExpression source) {
        this.source = source;
    }

    public Expression getCondition() {
        return condition;
    }

    public void setCondition(Expression condition) {
        this.condition = condition;
    }

    public SyntaxTreeNodeList<MergeActionExpression> getMergeActionExpressions() {
        return mergeActionExpressions;
    }

    public void setMergeActionExpressions(
        SyntaxTreeNodeList<MergeActionExpression> mergeActionExpressions) {
        this.mergeActionExpressions = mergeActionExpressions;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.target = replaceChild(id, target, child);
                break;
            case 1:
                this.source = replaceChild(id, source, child);
                break;
            case 2:
                this.condition = replaceChild(id, condition, child);
                break;
            case 3:
                this.mergeActionExpressions = replaceChild(id, mergeActionExpressions, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MergeIntoStatement that = (MergeIntoStatement) o;
        // Equality covers the four child fields only.
        return Objects.equals(target, that.target) &&
            Objects.equals(source, that.source) &&
            Objects.equals(condition, that.condition) &&
            Objects.equals(mergeActionExpressions, that.mergeActionExpressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, source, condition, mergeActionExpressions);
    }

    @Override
    public Statement.Category getCategory() {
        // Always DML, whatever actions the branches contain.
        return Category.DML;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // target, source and condition must be non-null, since toString is called on each without
        // a check.
        sb.append("MERGE INTO ").append(target.toString())
            .append(" USING ").append(source.toString())
            .append(" ON ").append("(").append(this.condition.toString()).append(")");

        if (this.mergeActionExpressions != null && !this.mergeActionExpressions.isEmpty()) {
            for (MergeActionExpression action : this.mergeActionExpressions) {
                // For example, a matched delete branch with no condition appends " WHEN MATCHED
                // THEN DELETE", and the full text then ends with ";".
                if (action.matched) {
                    sb.append(" WHEN MATCHED").append(action.toString());
                } else {
                    sb.append(" WHEN NOT MATCHED").append(action.toString());
                }
            }
        }

        sb.append(";");
        return sb.toString();
    }
}
