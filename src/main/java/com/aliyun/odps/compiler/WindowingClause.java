/*
 * Syntax tree node for a window frame, made of a frame unit (RANGE, ROWS or GROUPS), one or two
 * boundaries and an optional exclusion. The boundaries are child slots 0 and 1, set through
 * setChild. The unit and the exclusion are plain fields fixed at construction. toString renders
 * "UNIT b" for a single boundary, or "UNIT BETWEEN a AND b" when both are present, followed by an
 * EXCLUDE part when one applies.
 */
package com.aliyun.odps.compiler;

/**
 * ANSI SQL "windowing" clause
 */
public class WindowingClause extends SyntaxTreeNode {

    /**
     * The constant name is printed as is by toString, for example ROWS.
     */
    enum WindowFrameType {
        RANGE,
        ROWS,
        GROUPS
    }

    /**
     * Names are printed with underscores replaced by spaces, so CURRENT_ROW becomes CURRENT ROW;
     * NO_OTHERS is never printed.
     */
    enum WindowFrameExclusion {
        CURRENT_ROW,
        GROUP,
        TIES,
        NO_OTHERS
    }

    public WindowingClause(ParseTreeInfo pt, WindowingBoundary first,
                           WindowingBoundary second) {
        // Shorthand for a ROWS frame with no exclusion.
        this(pt, WindowFrameType.ROWS, first, second, null);
    }

    public WindowingClause(ParseTreeInfo pt, WindowFrameType type,
                           WindowingBoundary first, WindowingBoundary second,
                           WindowFrameExclusion exclusion) {
        super(pt);

        // At least one boundary is required, and either one alone may be null.
        assert first != null || second != null;

        this.type = type;

        setFirst(first);
        setSecond(second);
        this.exclusion = exclusion;
    }

    public WindowingBoundary getFirst() {
        return first;
    }

    public void setFirst(WindowingBoundary first) {
        setChild(0, first);
    }

    public WindowingBoundary getSecond() {
        return second;
    }

    public void setSecond(WindowingBoundary second) {
        setChild(1, second);
    }

    public WindowFrameExclusion getExclusion() {
        return exclusion;
    }

    public WindowFrameType getType() {
        return type;
    }

    private WindowingBoundary first;
    private WindowingBoundary second;
    private WindowFrameExclusion exclusion;
    private WindowFrameType type;

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.first = replaceChild(id, this.first, child);
                break;
            case 1:
                this.second = replaceChild(id, this.second, child);
                break;
            default:
                super.setChild(id, child);
                break;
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

        WindowingClause that = (WindowingClause) o;

        // Each boundary matches when both are null or both are equal.
        if (first != null ? !first.equals(that.first) : that.first != null) {
            return false;
        }
        if (second != null ? !second.equals(that.second) : that.second != null) {
            return false;
        }
        // Enum fields compare by identity, which is exact for enum constants and also handles
        // null.
        if (exclusion != that.exclusion) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        result = 31 * result + (exclusion != null ? exclusion.hashCode() : 0);
        // Null enum fields contribute 0, in step with the identity comparison in equals.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // type is dereferenced here, so printing needs a non-null frame unit.
        StringBuilder buf = new StringBuilder(type.toString());
        buf.append(' ');
        // BETWEEN … AND is used only when both boundaries exist, so UNBOUNDED PRECEDING and
        // CURRENT ROW give ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW.
        if (first != null && second != null) {
            buf.append("BETWEEN ");
        }
        if (first != null) {
            buf.append(first);
        }
        if (first != null && second != null) {
            buf.append(" AND ");
        }
        if (second != null) {
            buf.append(second);
        }
        // A null exclusion and NO_OTHERS both print nothing, while TIES appends " EXCLUDE TIES".
        if (exclusion != null && exclusion != WindowFrameExclusion.NO_OTHERS) {
            buf.append(" EXCLUDE ").append(exclusion.toString().replace('_', ' '));
        }
        return buf.toString();
    }
}
