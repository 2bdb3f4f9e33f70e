/*
 * Base for table expressions with a single table operand, held in child slot 0 so that setOperand
 * and generic child replacement go through one path. Subclasses inherit null-tolerant equality,
 * hashing and a text form built from that operand.
 */
package com.aliyun.odps.compiler;

/**
 * 一元运算 TableExpression.
 */
public abstract class UnaryTableExpression extends TableExpression {

    /**
     * Number of child slots this class uses; only slot 0 is handled here and other ids go to the
     * base class.
     */
    static final int CHILD_COUNT = 1;

    private TableExpression operand;

    UnaryTableExpression(ParseTreeInfo parseTreeInfo, TableExpression operand) {
        super(parseTreeInfo);
        setOperand(operand);
    }

    public TableExpression getOperand() {
        return operand;
    }

    public void setOperand(TableExpression operand) {
        this.setChild(0, operand);
    }

    @Override void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0:
            operand = replaceChild(id, operand, child);
            break;
        default:
            super.setChild(id, child);
        }
    }

    @Override
    public String toString(){
        // Yields an empty string when the operand is missing, otherwise the operand's text
        // followed by one space.
        return operand == null ? "" : operand.toString() + ' ';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UnaryTableExpression that = (UnaryTableExpression) o;

        return operand != null ? operand.equals(that.operand) : that.operand == null;
    }

    @Override
    public int hashCode() {
        return operand != null ? operand.hashCode() : 0;
    }
}
