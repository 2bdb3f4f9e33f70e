/*
 * Syntax tree node for one end of a window frame: CURRENT ROW, UNBOUNDED, or a value expression,
 * the last two each with a PRECEDING or FOLLOWING direction. Only the value expression is a child
 * node, held in slot 0 and set through setChild. The boundary type and direction flag are plain
 * fields changed directly by their setters. The constructor asserts that a value expression is
 * given exactly when the type is VALUED, and toString relies on that pairing.
 */
package com.aliyun.odps.compiler;

public class WindowingBoundary extends SyntaxTreeNode {
    public WindowingBoundary(ParseTreeInfo pt, BoundaryType boundaryType,
                             Expression valueExp,
                             boolean preceding) {
        super(pt);

        // For example, (VALUED, expr) and (UNBOUNDED, null) pass, while (VALUED, null) and
        // (CURRENT_ROW, expr) fail when assertions are enabled.
        assert (boundaryType == BoundaryType.VALUED) == (valueExp != null);

        this.boundaryType = boundaryType;
        setValueExp(valueExp);
        this.preceding = preceding;
    }

    public BoundaryType getBoundaryType() {
        return boundaryType;
    }

    /**
     * Unlike the constructor, this setter does not check that valueExp fits the new type.
     */
    public void setBoundaryType(BoundaryType boundaryType) {
        this.boundaryType = boundaryType;
    }

    public Expression getValueExp() {
        return valueExp;
    }

    public void setValueExp(Expression valueExp) {
        setChild(0, valueExp);
    }

    public boolean isPreceding() {
        return preceding;
    }

    public void setPreceding(boolean preceding) {
        this.preceding = preceding;
    }

    BoundaryType boundaryType;
    Expression valueExp;
    // Only meaningful when boundaryType != CURRENT_ROW
    boolean preceding;

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Slot 0 is the only child slot here; any other id goes to SyntaxTreeNode.
        switch (id) {
            case 0:
                this.valueExp = replaceChild(id, this.valueExp, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    public enum BoundaryType {
        CURRENT_ROW,
        UNBOUNDED,
        VALUED
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public StringBuilder toString(StringBuilder buf) {
        // CURRENT ROW prints no direction, so preceding has no effect on this output.
        if (boundaryType == BoundaryType.CURRENT_ROW) {
            buf.append("CURRENT ROW");
        } else {
            if (boundaryType == BoundaryType.UNBOUNDED) {
                buf.append("UNBOUNDED");
            } else {
                assert valueExp != null;
                // For a value expression that prints as 3 with preceding true, the result is "3
                // PRECEDING".
                buf.append(valueExp.toString());
            }
            buf.append(preceding ? " PRECEDING" : " FOLLOWING");
        }
        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WindowingBoundary that = (WindowingBoundary) o;

        // preceding is compared even for CURRENT_ROW, so two CURRENT ROW boundaries with different
        // flags are unequal although they print the same.
        if (preceding != that.preceding) {
            return false;
        }
        if (boundaryType != that.boundaryType) {
            return false;
        }
        return valueExp != null ? valueExp.equals(that.valueExp) : that.valueExp == null;
    }

    @Override
    public int hashCode() {
        // boundaryType is dereferenced here, so hashing needs a non-null type.
        int result = boundaryType.hashCode();
        result = 31 * result + (valueExp != null ? valueExp.hashCode() : 0);
        result = 31 * result + (preceding ? 1 : 0);
        return result;
    }
}
