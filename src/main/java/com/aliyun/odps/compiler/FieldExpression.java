/*
 * Represents access to a named field of an operand expression, written as operand.field. The
 * operand and the field identifier occupy child slots 0 and 1, and the constructor and setters
 * store them through setChild, which keeps the value that replaceChild returns. Equality and the
 * hash combine both children, so two expressions are equal only when operand and field both match.
 */
package com.aliyun.odps.compiler;

public class FieldExpression extends Expression {
    private Expression operand;
    private Identifier field;

    public FieldExpression(ParseTreeInfo parseTreeInfo, Expression operand, Identifier field) {
        super(parseTreeInfo);
        setOperand(operand);
        setField(field);
    }

    public Expression getOperand() {
        return operand;
    }

    public void setOperand(Expression operand) {
        this.setChild(0, operand);
    }

    public Identifier getField() {
        return field;
    }

    public void setField(Identifier field) {
        this.setChild(1, field);
    }

    /**
     * Slot 0 is the operand and slot 1 the field name; other ids fall through to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.operand = this.replaceChild(id, this.operand, child);
                break;
            case 1:
                this.field = this.replaceChild(id, this.field, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Operand text, a dot, then the field identifier's text: for example, an operand printing as t
     * and a field c give t.c.
     */
    public StringBuilder toString(StringBuilder buf) {
        return buf.append(this.operand).append('.').append(field);
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldExpression that = (FieldExpression) o;
        if (!operand.equals(that.operand)) {
            return false;
        }
        return field.equals(that.field);
    }

    public int hashCode() {
        int result = operand.hashCode();
        result = 31 * result + field.hashCode();
        return result;
    }
}
