/*
 * Syntax tree node for a window specification. It has four optional parts: a reference to a named
 * window, a PARTITION BY clause, an ORDER BY clause and a framing clause. Each part is a child
 * slot, numbered 0 to 3, and is set only through setChild, and any part may be null. equals and
 * hashCode compare all four parts with null-aware checks. toString renders the parts in that fixed
 * order inside parentheses.
 */
package com.aliyun.odps.compiler;

/**
 * The 'spec' part in a ANSI_OVER clause.
 */
public class WindowSpec extends SyntaxTreeNode {
    private static final int CHILD_ID = 0;

    private Identifier refName;
    private PartitionByClause partitionBy;
    private OrderByClause orderBy;
    private WindowingClause windowing;

    public WindowSpec(ParseTreeInfo pt, Identifier refName,
                      PartitionByClause partitionBy, OrderByClause orderBy,
                      WindowingClause windowing) {
        super(pt);
        // Each setter goes through setChild and accepts null, so a spec with all four parts null
        // is valid and prints as ().
        setRefName(refName);
        setPartitionBy(partitionBy);
        setOrderBy(orderBy);
        setWindowing(windowing);
    }

    public void setRefName(Identifier refName) {
        setChild(0, refName);
    }

    Identifier getRefName() {
        return refName;
    }

    public void setPartitionBy(PartitionByClause partitionBy) {
        setChild(1, partitionBy);
    }

    public PartitionByClause getPartitionBy() {
        return partitionBy;
    }

    public void setOrderBy(OrderByClause orderBy) {
        setChild(2, orderBy);
    }

    public OrderByClause getOrderBy() {
        return orderBy;
    }

    public void setWindowing(WindowingClause windowing) {
        setChild(3, windowing);
    }

    public WindowingClause getWindowing() {
        return windowing;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Slots are 0 refName, 1 partitionBy, 2 orderBy and 3 windowing; these ids must match the
        // setters, and any other id goes to SyntaxTreeNode.
        switch (id) {
            case 0:
                this.refName = replaceChild(id, this.refName, child);
                break;
            case 1:
                this.partitionBy = replaceChild(id, this.partitionBy, child);
                break;
            case 2:
                this.orderBy = replaceChild(id, this.orderBy, child);
                break;
            case 3:
                this.windowing = replaceChild(id, this.windowing, child);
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

        WindowSpec that = (WindowSpec) o;

        // Two parts are equal when both are null or both are equal; the first mismatch returns
        // false.
        if (refName != null ? !refName.equals(that.refName) : that.refName != null) {
            return false;
        }
        if (partitionBy != null ? !partitionBy.equals(that.partitionBy)
                : that.partitionBy != null) {
            return false;
        }
        if (orderBy != null ? !orderBy.equals(that.orderBy) : that.orderBy != null) {
            return false;
        }
        // The double negation yields true only when windowing matches under the same null-aware
        // rule.
        return !(windowing != null ? !windowing.equals(that.windowing) : that.windowing != null);
    }

    @Override
    public int hashCode() {
        // Null parts contribute 0, so specs that are equal under equals hash alike.
        int result = refName != null ? refName.hashCode() : 0;
        result = 31 * result + (partitionBy != null ? partitionBy.hashCode() : 0);
        result = 31 * result + (orderBy != null ? orderBy.hashCode() : 0);
        result = 31 * result + (windowing != null ? windowing.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    StringBuilder toString(StringBuilder buf) {
        buf.append('(');
        // refName is written first, with no leading space.
        if (refName != null) {
            refName.toString(buf);
        }
        if (partitionBy != null) {
            // A space precedes partitionBy only when refName was written before it.
            if (refName != null) {
                buf.append(' ');
            }
            buf.append(partitionBy);
        }
        if (orderBy != null) {
            // orderBy gets a separating space if either earlier part was written, so refName w
            // plus an order clause gives (w <order text>).
            if (partitionBy != null || refName != null) {
                buf.append(' ');
            }
            buf.append(orderBy);
        }
        if (windowing != null) {
            // windowing is always preceded by a space, whichever earlier parts were written.
            buf.append(' ');
            buf.append(windowing);
        }
        return buf.append(')');
    }
}
