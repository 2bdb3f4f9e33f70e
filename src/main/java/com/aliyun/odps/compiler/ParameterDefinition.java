/*
 * Syntax tree node for one parameter declaration: a variable plus an optional type, default value
 * and comment literal. The constructor passes every part through the setters, and each setter goes
 * through setChild, so each part lands in a numbered child slot from 0 to 3 via replaceChild.
 * toString writes the declaration back as text. equals and hashCode compare all four parts, and
 * the three optional ones may be null.
 */
package com.aliyun.odps.compiler;

public final class ParameterDefinition extends SyntaxTreeNode {

    private Variable              variable;
    private TypeDeclaration       type;
    private Expression            defaultValue;
    private StringLiteral         comment;

    ParameterDefinition(Variable variable, TypeDeclaration type, Expression defaultValue,
                        StringLiteral comment) {
        // The node takes its source position from the variable, so a null variable fails here with
        // a NullPointerException; the variable is required.
        super(variable.pt);
        setVariable(variable);
        setType(type);
        setDefaultValue(defaultValue);
        setComment(comment);
    }

    public Variable getVariable() {
        return variable;
    }

    public void setVariable(Variable variable) {
        setChild(0, variable);
    }

    public TypeDeclaration getType() {
        return type;
    }

    public void setType(TypeDeclaration type) {
        setChild(1, type);
    }

    public Expression getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Expression defaultValue) {
        setChild(2, defaultValue);
    }

    public StringLiteral getComment() {
        return comment;
    }

    public void setComment(StringLiteral comment) {
        setChild(3, comment);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                variable = replaceChild(id, variable, child);
                break;
            case 1:
                type = replaceChild(id, type, child);
                break;
            case 2:
                defaultValue = replaceChild(id, defaultValue, child);
                break;
            case 3:
                comment = replaceChild(id, comment, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Appends to the caller's buffer and returns it, so calls can chain. For parts printing as a,
     * bigint, 1 and 'c' the result is a bigint:=1 COMMENT 'c', and each optional part is left out
     * when it is null.
     */
    public StringBuilder toString(StringBuilder buf) {
        buf.append(variable.toString());
        if (type != null) {
            buf.append(' ').append(type.toString());
        }
        if (defaultValue != null) {
            buf.append(":=").append(defaultValue);
        }
        if (comment != null) {
            buf.append(" COMMENT ").append(comment);
        }
        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParameterDefinition that = (ParameterDefinition) o;

        // The variable is compared without a null check, so equality relies on it being set, as
        // the constructor requires.
        if (!variable.equals(that.variable)) return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (defaultValue != null ? !defaultValue.equals(that.defaultValue) : that.defaultValue != null)
            return false;
        return comment != null ? comment.equals(that.comment) : that.comment == null;

    }

    @Override
    public int hashCode() {
        int result = variable.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }
}
