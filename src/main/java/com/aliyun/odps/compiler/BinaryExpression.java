/*
 * Represents a binary operator applied to two expressions; the operator is a tree child like the
 * operands. toString parenthesizes binary operands according to operator precedence. Indexing is
 * printed as lhs[rhs].
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.operator.OperatorType;

public class BinaryExpression extends Expression {
    private Expression lhs;
    private Expression rhs;
    private Operator op;

    public BinaryExpression(ParseTreeInfo pt, Expression lhs, Expression rhs, Operator op) {
        super(pt);
        // Only operators whose type is in BINARY mode are accepted, and only when assertions are
        // enabled.
        assert op.type.getMode() == OperatorType.Mode.BINARY;
        setLHS(lhs);
        setRHS(rhs);
        setOperator(op);
    }

    public Expression getLHS() {
        return lhs;
    }

    public void setLHS(Expression lhs) {
        setChild(0, lhs);
    }

    public Expression getRHS() {
        return rhs;
    }

    public void setRHS(Expression rhs) {
        setChild(1, rhs);
    }

    public Operator getOperator() {
        return op;
    }

    public void setOperator(Operator op) {
        setChild(2, op);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                lhs = replaceChild(id, lhs, child);
                break;
            case 1:
                rhs = replaceChild(id, rhs, child);
                break;
            case 2:
                op = replaceChild(id, op, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    /**
     * Non-binary operands are printed as they are. A binary operand is wrapped when its precedence
     * is greater than or equal to the parent's. For example, with equal precedence, a - b as the
     * left side of "- c" prints "(a - b) - c".
     */
    static StringBuilder appendExp(StringBuilder buf, Expression exp, Operator parentOp) {
        if (!(exp instanceof BinaryExpression))
            return buf.append(exp);
        BinaryExpression binExp = (BinaryExpression) exp;
        boolean enclose = binExp.op.precedence >= parentOp.precedence;
        if (enclose)
            buf.append('(');
        buf.append(exp);
        if (enclose)
            buf.append(')');
        return buf;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass never equals a plain BinaryExpression.
        if (o == null || getClass() != o.getClass()) return false;

        BinaryExpression that = (BinaryExpression) o;

        if (!lhs.equals(that.lhs)) return false;
        if (!rhs.equals(that.rhs)) return false;
        return op.equals(that.op);
    }

    @Override
    public int hashCode() {
        // Combines lhs, rhs and the operator in the same fields equals compares.
        int result = lhs.hashCode();
        result = 31 * result + rhs.hashCode();
        result = 31 * result + op.hashCode();
        return result;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        appendExp(buf, lhs, op);
        if (op.type == OperatorType.INDEX) {
            // The index is printed inside brackets without precedence wrapping.
            buf.append('[').append(rhs).append(']');
        } else {
            buf.append(' ').append(op).append(' ');
            appendExp(buf, rhs, op);
        }
        return buf;
    }
}
