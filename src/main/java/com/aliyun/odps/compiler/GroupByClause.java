/*
 * Stores a GROUP BY key list, optional grouping sets and a distinct flag as a tree node. The keys
 * and grouping sets sit in child slots 0 and 1 through setChild, while the flag is a plain field.
 * The shorter constructors default the flag to false and the grouping sets to null.
 */
package com.aliyun.odps.compiler;

/**
 * GROUP BY clause, optionally with GROUPING SETS.
 */
public final class GroupByClause extends SyntaxTreeNode {
    /** Columns */
    private SyntaxTreeNodeList<Expression> keys;
    private SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets; //深度为1的多个列的交集，可以理解为group by col1, col2, grouping sets ( (col1, col2)) 等同于group by (col1, col2);


    // 不加这个group by distinct col1, col2就不成立了,不加不行
    private boolean isSelectDistinct;

    GroupByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> keys, boolean isSelectDistinct) {
        this(pt, keys, isSelectDistinct, null);
    }
    GroupByClause(ParseTreeInfo  pt, SyntaxTreeNodeList<Expression> keys) {
        this(pt, keys, false, null);
    }

    GroupByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> keys, SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets) {
        this (pt, keys, false, groupingSets);
    }

    GroupByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> keys, boolean isSelectDistinct, SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets) {
        super(pt);
        // The key list must be non-empty; this is checked only when assertions are enabled.
        assert keys != null && !keys.isEmpty();
        setKeys(keys);
        this.isSelectDistinct = isSelectDistinct;
        setGroupingSets(groupingSets);
    }

    public SyntaxTreeNodeList<Expression> getKeys() {
        return keys;
    }

    public void setKeys(SyntaxTreeNodeList<Expression> keys) {
        // The setters go through setChild, so replaceChild handles the replacement for that slot
        // instead of a bare field write.
        setChild(0, keys);
    }


    public SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> getGroupingSets() {
        return groupingSets;
    }

    public void setGroupingSets(SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets) {
        setChild(1, groupingSets);
    }

    public boolean isSelectDistinct() {
        return isSelectDistinct;
    }

    public void setSelectDistinct(boolean selectDistinct) {
        isSelectDistinct = selectDistinct;
    }
    public boolean hasGroupingSets() {
        // Null grouping sets mean a plain GROUP BY; an empty list still counts as having grouping
        // sets.
        return groupingSets != null;
    }

    @Override void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0: keys = replaceChild(id, keys, child); break;
            case 1: groupingSets = replaceChild(id, groupingSets, child); break;
            // Any other id is passed to the superclass.
            default: super.setChild(id, child);
        }
    }

    @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("GROUP BY ");
        appendList(buf, keys, ", ");

        // Each grouping set is printed inside its own parentheses, separated by commas with no
        // space. The whole group is wrapped in one more pair of parentheses, as in GROUP BY a, b
        // GROUPING SETS ((...),(...)).
        if (groupingSets != null) {
            buf.append(" GROUPING SETS ");
            buf.append("(");
            boolean first = true;
            for (SyntaxTreeNodeList<Expression> groupingSet : groupingSets) {
                if (first) {
                    first = false;
                } else {
                    buf.append(",");
                }
                buf.append("(");
                buf.append(groupingSet);
                buf.append(")");
            }
            buf.append(")");
        }
        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroupByClause that = (GroupByClause) o;
        // Only keys take part, so two clauses that differ only in grouping sets or the distinct
        // flag compare equal. hashCode matches this by hashing the keys alone.
        return keys.equals(that.keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }
}
