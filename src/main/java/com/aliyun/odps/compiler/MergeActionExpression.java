/*
 * Syntax-tree node for one WHEN [NOT] MATCHED branch of a MERGE statement: an optional extra
 * condition plus a delete, an insert of values or an update of column assignments. Its children
 * are condition, values and assigns at ids 0, 1 and 2, which setChild uses to swap a child through
 * replaceChild. Equality and hashing cover all five fields. MergeIntoStatement.toString prints the
 * WHEN prefix and appends this node's toString.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class MergeActionExpression extends SyntaxTreeNode {
    // when matched or when not matched
    boolean matched;

    //delete or update
    boolean deleteAction;

    /**
     * Null when the branch has no AND condition.
     */
    private Expression condition;

    //For insert
    private MergeValues values;

    //For update
    private SyntaxTreeNodeList<MergeColumnAssignmentClause> assigns;

    /**
     * Fields are assigned directly instead of through setChild, so replaceChild does not run for
     * the initial children.
     */
    MergeActionExpression(
        ParseTreeInfo parseTreeInfo, boolean matched, boolean deleteAction,
        Expression condition, MergeValues values,
        SyntaxTreeNodeList<MergeColumnAssignmentClause> assigns) {
        super(parseTreeInfo);

        this.matched = matched;
        this.deleteAction = deleteAction;
        this.condition = condition;
        this.values = values;
        this.assigns = assigns;
    }

    //delete action
    MergeActionExpression(
        ParseTreeInfo parseTreeInfo, boolean matched, Expression condition) {
        super(parseTreeInfo);

        this.matched = matched;
        this.condition = condition;
        this.deleteAction = true;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public boolean isDeleteAction() {
        return deleteAction;
    }

    /**
     * Changing this flag clears neither values nor assigns, and toString ignores it, choosing the
     * action from which of assigns and values is populated.
     */
    public void setDeleteAction(boolean deleteAction) {
        this.deleteAction = deleteAction;
    }

    public Expression getCondition() {
        return condition;
    }

    public void setCondition(Expression condition) {
        this.condition = condition;
    }

    public MergeValues getValues() {
        return values;
    }

    public void setValues(MergeValues values) {
        this.values = values;
    }

    public SyntaxTreeNodeList<MergeColumnAssignmentClause> getAssigns() {
        return assigns;
    }

    public void setAssigns(SyntaxTreeNodeList<MergeColumnAssignmentClause> assigns) {
        this.assigns = assigns;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.condition = replaceChild(id, condition, child);
                break;
            case 1:
                this.values = replaceChild(id, values, child);
                break;
            case 2:
                this.assigns = replaceChild(id, assigns, child);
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
        MergeActionExpression that = (MergeActionExpression) o;
        return matched == that.matched &&
            deleteAction == that.deleteAction &&
            Objects.equals(condition, that.condition) &&
            Objects.equals(values, that.values) &&
            Objects.equals(assigns, that.assigns);
    }

    @Override
    public int hashCode() {
        return Objects.hash(matched, deleteAction, condition, values, assigns);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output has no leading WHEN; for example condition c with assignments x = 1 and y = 2
        // prints " AND (c) THEN UPDATE SET x = 1,y = 2".
        if (this.condition != null) {
            sb.append(" AND ").append("(").append(condition.toString()).append(")");
        }
        boolean first = true;
        // Assignments take precedence over values, and a null or empty assigns list with null
        // values falls through to DELETE.
        if (assigns != null && !assigns.isEmpty()) {
            sb.append(" THEN UPDATE SET ");
            for (MergeColumnAssignmentClause mcsc : assigns) {
                if (first) {
                    first = false;
                    sb.append(mcsc.toString());
                } else {
                    sb.append(",").append(mcsc.toString());
                }
            }
        } else if (values != null) {
            sb.append(" THEN INSERT VALUES ").append(values.toString());
        } else {
            sb.append(" THEN DELETE");
        }
        return sb.toString();
    }
}
