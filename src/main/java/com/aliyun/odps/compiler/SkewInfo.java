/*
 * Holds a skew declaration for table creation: a source name, key columns, and a flat list of
 * skewed values grouped one tuple per key count. The constructor asserts that all three are
 * present and that values is non-empty, while the setters assign fields directly with no checks.
 * appendTo renders the source, keys and grouped value tuples, and toString delegates to it.
 */
package com.aliyun.odps.compiler;

/**
 * SkewInfo for DDL table create.
 * 
 */

/*package*/class SkewInfo extends SyntaxTreeNode {

    private QualifiedName skewedSource;            // table or view
    private SyntaxTreeNodeList<Identifier> skewedKey;
    /**
     * Flat list, read in groups of skewedKey.size() values, each group forming one tuple.
     */
    private SyntaxTreeNodeList<Expression> skewedValues; // key values.

    SkewInfo(QualifiedName skewedSource, SyntaxTreeNodeList<Identifier> skewedKey,
            SyntaxTreeNodeList<Expression> skewedValues) {
        super(skewedSource.pt);
        assert skewedSource != null && skewedKey != null;
        assert skewedValues != null && !skewedValues.isEmpty();
        this.skewedSource = skewedSource;
        this.skewedKey = skewedKey;
        this.skewedValues = skewedValues;
    }

    public QualifiedName getSkewedSource() {
        return skewedSource;
    }

    public void setSkewedSource(QualifiedName skewedSource) {
        this.skewedSource = skewedSource;
    }

    public SyntaxTreeNodeList<Identifier> getSkewedKey() {
        return skewedKey;
    }

    public void setSkewedKey(SyntaxTreeNodeList<Identifier> skewedKey) {
        this.skewedKey = skewedKey;
    }

    public SyntaxTreeNodeList<Expression> getSkewedValues() {
        return skewedValues;
    }

    public void setSkewedValues(SyntaxTreeNodeList<Expression> skewedValues) {
        this.skewedValues = skewedValues;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return appendTo(new StringBuilder()).toString();
    }

    /**
     * Example: source src, keys (a, b), values [1, 2, 3, 4]. i=0 writes "(1", i=1 has 1%2≠0 and
     * writes ", 2", i=2 has 2%2==0 and writes "), (3", i=3 writes ", 4", giving src:(a, b)[(1, 2),
     * (3, 4)].
     */
    StringBuilder appendTo(StringBuilder buf) {
        buf.append(skewedSource).append(":(").append(list2Str(skewedKey, ", ")).append(")[");

        for (int i = 0; i < skewedValues.size(); i++) {
            if (i == 0)
                buf.append("(");
            else {
                // Needs a non-empty key list once there are two or more values, because the modulo
                // divides by the key count.
                if (i % skewedKey.size() == 0)
                    buf.append("), (");
                else
                    buf.append(", ");
            }

            buf.append(skewedValues.get(i));
        }
        buf.append(")]");

        return buf;
    }
}
