package com.aliyun.odps.compiler;

public class SelectClause extends SyntaxTreeNode {
    private SyntaxTreeNodeList<ColumnSpec> columns;
    private SyntaxTreeNodeList<Hint> hints;
    private boolean distinct;

    SelectClause(ParseTreeInfo pt, boolean distinct, SyntaxTreeNodeList<Hint> hints,
                 SyntaxTreeNodeList<ColumnSpec> columns) {
        super(pt);
        setHints(hints);
        setColumns(columns);
        this.distinct = distinct;
    }

    public SyntaxTreeNodeList<ColumnSpec> getColumns() {
        return columns;
    }

    public void setColumns(SyntaxTreeNodeList<ColumnSpec> columns) {
        setChild(0, columns);
    }

    /**
     * Returns the first hint accepted by MapJoinHint.isMapJoinHint, or null when there is no hint
     * list or no hint matches; any later map-join hint is ignored.
     */
    public MapJoinHint getMapJoinHint() {
        if (hints == null) {
            return null;
        }

        for (Hint hint : hints) {
            if (MapJoinHint.isMapJoinHint(hint)) {
                return (MapJoinHint) hint;
            }
        }

        return null;
    }

    /**
     * Same first-match scan as getMapJoinHint, using DynamicFilterHint.is as the test.
     */
    public DynamicFilterHint getDynamicFilterHint() {
        if (hints != null) {
            for (Hint hint : hints) {
                if (DynamicFilterHint.is(hint)) {
                    return (DynamicFilterHint) hint;
                }
            }
        }
        return null;
    }

    public SyntaxTreeNodeList<Hint> getHints() {
        return hints;
    }

    public void setHints(SyntaxTreeNodeList<Hint> hints) {
        setChild(1, hints);
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * Slot ids are 0 for the column list and 1 for the hint list; any other id goes to the
     * superclass, so a new child field needs both a case here and a setter that calls this.
     */
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0:
            columns = replaceChild(id, columns, child);
            break;
        case 1:
            hints = replaceChild(id, hints, child);
            break;
        default:
            super.setChild(id, child);
        }
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("SELECT ");
        // An empty hint list prints no hint block, so a null list and an empty list render the
        // same text.
        if (hints != null && !hints.isEmpty()) {
            buf.append("/*+");
            appendList(buf, hints, ", ");
            buf.append("*/");
        }

        if (distinct) {
            buf.append("DISTINCT ");
        }

        appendList(buf, columns, ", ");
        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectClause that = (SelectClause) o;

        if (distinct != that.distinct) return false;
        // columns is dereferenced without a null check here and in hashCode, so both methods
        // expect a non-null column list; hints may be null.
        if (!columns.equals(that.columns)) return false;
        return hints != null ? hints.equals(that.hints) : that.hints == null;

    }

    @Override
    public int hashCode() {
        int result = columns.hashCode();
        result = 31 * result + (hints != null ? hints.hashCode() : 0);
        result = 31 * result + (distinct ? 1 : 0);
        return result;
    }
}
