/*
 * Holds a unary operation node in the syntax tree: an operand expression plus a unary operator,
 * both kept in child slots so that the setters and generic child replacement share one setChild
 * switch. Equality, hashing and the text form come from those two children.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.operator.OperatorType;

/** 表示一个一元运算. 例如 (not c) */
public class UnaryExpression extends Expression {

    /** The operand to the operator. Must not be null. */
    private Expression exp;

    /**
     * The operator, kept in child slot 1; its parse info also becomes this node's own parse info.
     */
    private Operator op;

    public UnaryExpression(Expression exp, Operator op) {
        super(op.pt);
        // Only operators whose type is in unary mode are accepted, and the check runs only when
        // assertions are enabled.
        assert op.type().getMode() == OperatorType.Mode.UNARY;
        setExpression(exp);
        setOperator(op);
    }

    public Expression getExpression(){
        return exp;
    }

    public void setExpression(Expression exp) {
        setChild(0, exp);
    }

    public Operator getOperator(){
        return op;
    }

    public void setOperator(Operator op) {
        setChild(1, op);
    }

    @Override void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0:
            exp = replaceChild(id, exp, child);
            break;
        case 1:
            op = replaceChild(id, op, child);
            break;
        default:
            super.setChild(id, child);
        }
    }

    @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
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

        UnaryExpression that = (UnaryExpression) o;
        if (!exp.equals(that.exp)) {
            return false;
        }
        return op.equals(that.op);
    }

    @Override
    public int hashCode() {
        int result = exp.hashCode();
        result = 31 * result + op.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints the operator followed by the operand in parentheses; an operator printing as NOT
        // with operand c gives NOT(c).
        return op.toString() + "(" + exp.toString() + ")";
    }
}
