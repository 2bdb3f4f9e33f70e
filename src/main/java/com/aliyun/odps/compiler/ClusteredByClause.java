/*
 * Syntax tree node for a bucketing clause with optional RANGE, sort columns and bucket count. The
 * three sub-nodes live in fixed child slots 0 to 2, and every setter goes through setChild so that
 * the field and the tree child stay in step. The RANGE flag is a plain field and not a child. The
 * clause is rendered back to text from these parts, and equality covers all four of them.
 */
package com.aliyun.odps.compiler;

public class
ClusteredByClause extends SyntaxTreeNode {

    /**
     * Child slot numbers here must match the cases in setChild; sortCols and numOfBuckets may be
     * null when their parts are absent.
     */
    private SyntaxTreeNodeList<OrderByExpression> bucketCols; // child 0
    private SyntaxTreeNodeList<OrderByExpression> sortCols; // child 1
    private Expression numOfBuckets; // child 2

    /**
     * Not a tree child, so replacing children never touches it; it only affects rendering and
     * equality.
     */
    private boolean isRange;

    ClusteredByClause(ParseTreeInfo pt,
                      SyntaxTreeNodeList<OrderByExpression> bucketCols,
                      SyntaxTreeNodeList<OrderByExpression> sortCols,
                      Expression numOfBuckets, boolean isRange) {
        super(pt);
        // bucketCols is required; equals and hashCode dereference it without a null check.
        assert bucketCols != null;
        setBucketCols(bucketCols);
        setSortCols(sortCols);
        setNumOfBuckets(numOfBuckets);
        this.isRange = isRange;
    }

    public SyntaxTreeNodeList<OrderByExpression> getBucketCols() {
        return bucketCols;
    }

    public void setBucketCols(SyntaxTreeNodeList<OrderByExpression> bucketCols) {
        setChild(0, bucketCols);
    }

    public SyntaxTreeNodeList<OrderByExpression> getSortCols() {
        return sortCols;
    }

    public void setSortCols(SyntaxTreeNodeList<OrderByExpression> sortCols) {
        setChild(1, sortCols);
    }

    public Expression getNumOfBuckets() {
        return numOfBuckets;
    }

    public void setNumOfBuckets(Expression numOfBuckets) {
        setChild(2, numOfBuckets);
    }

    public boolean isRange() {
        return isRange;
    }

    public void setRange(boolean range) {
        isRange = range;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Each known slot swaps the old node for the new one through replaceChild and stores the
        // result in the matching field; any other id falls through to the base class.
        switch (id) {
            case 0:
                this.bucketCols = replaceChild(id, this.bucketCols, child);
                break;
            case 1:
                this.sortCols = replaceChild(id, this.sortCols, child);
                break;
            case 2:
                this.numOfBuckets = replaceChild(id, this.numOfBuckets, child);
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
     * Every bucket and sort expression must be a ColumnVariableFactor, or the cast throws. For
     * example, range true, buckets a asc and b desc, sort a asc, and 4 buckets give "RANGE
     * CLUSTERED BY (a ASC,b DESC) SORTED BY (a ASC) INTO 4 BUCKETS".
     */
    StringBuilder toString(StringBuilder buf) {
        if (isRange) {
            buf.append("RANGE ");
        }
        buf.append("CLUSTERED BY (");
        // The first flag puts commas only between names, never before the first one.
        boolean first = true;
        for (OrderByExpression col : bucketCols) {
            if (first) {
                first = false;
            } else {
                buf.append(',');
            }
            ((ColumnVariableFactor) col.getExpression()).getName().toString(buf);
            buf.append(col.isDesc() ? " DESC" : " ASC");
        }
        buf.append(')');
        if (sortCols != null) {
            buf.append(" SORTED BY (");
            first = true;
            for (OrderByExpression col : sortCols) {
                if (first) {
                    first = false;
                } else {
                    buf.append(',');
                }
                ((ColumnVariableFactor) col.getExpression()).getName().toString(buf);
                buf.append(col.isDesc() ? " DESC" : " ASC");
            }
            buf.append(')');
        }
        if (numOfBuckets != null) {
            // The bucket count expression is appended through its own toString.
            buf.append(" INTO ").append(numOfBuckets).append(" BUCKETS");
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

        ClusteredByClause that = (ClusteredByClause) o;

        if (isRange != that.isRange) return false;
        if (!bucketCols.equals(that.bucketCols)) return false;
        // Null-safe comparison: two absent sort lists count as equal, but an absent list never
        // equals a present one.
        if (sortCols != null ? !sortCols.equals(that.sortCols) : that.sortCols != null) return false;
        return numOfBuckets != null ? numOfBuckets.equals(that.numOfBuckets) : that.numOfBuckets == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four parts as equals, combined with the usual multiply-by-31 scheme, so
        // equal clauses hash alike.
        int result = bucketCols.hashCode();
        result = 31 * result + (sortCols != null ? sortCols.hashCode() : 0);
        result = 31 * result + (numOfBuckets != null ? numOfBuckets.hashCode() : 0);
        result = 31 * result + (isRange ? 1 : 0);
        return result;
    }
}
