/*
 * Syntax-tree node holding the expression list of a MERGE insert branch as its single child at id
 * 0.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class MergeValues extends SyntaxTreeNode {
    private SyntaxTreeNodeList<Expression> values;

    MergeValues(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> values) {
        super(pt);
        // Going through the setter makes the initial list pass through replaceChild just like
        // later replacements.
        setValues(values);
    }

    public SyntaxTreeNodeList<Expression> getValues() {
        return values;
    }

    public void setValues(SyntaxTreeNodeList<Expression> values) {
        setChild(0, values);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.values = replaceChild(id, values, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MergeValues that = (MergeValues) o;
        // Equality and hashing depend only on the value list.
        return Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // values must be non-null, and an empty list prints as an empty string, not "()".
        // Otherwise the expressions are comma-joined with no spaces inside parentheses, so a, b
        // and c give "(a,b,c)".
        if (!values.isEmpty()) {
            sb.append("(");
            boolean first = true;
            for(Expression exp : values) {
                if (first) {
                    sb.append(exp.toString());
                    first = false;
                } else {
                    sb.append(",").append(exp.toString());
                }
            }
            sb.append(")");
        }
        return sb.toString();
    }
}
