/*
 * Statement node for a multi-insert: an optional WITH clause, one FROM source and a non-empty list
 * of insert branches, classified as DML. All three children are set through setChild at ids 0, 1
 * and 2, so both construction and later setters go through replaceChild. toString writes WITH,
 * FROM and each branch on separate lines and ends with ";".
 */
package com.aliyun.odps.compiler;

/**
 * A multi insert tree node.
 *
 */
public final class MultiInsertStatement extends Statement {
    private WithClause with;

    private From from;

    private SyntaxTreeNodeList<InsertTable> branches;

    MultiInsertStatement(ParseTreeInfo pt, WithClause with, From from,
                         SyntaxTreeNodeList<InsertTable> branches) {
        super(pt);

        // These asserts run only with assertions enabled; otherwise a null from or branches shows
        // up later as a NullPointerException in toString, equals or hashCode.
        assert from != null;
        assert branches != null && !branches.isEmpty();

        setWith(with);
        setFrom(from);
        setBranches(branches);
    }

    public WithClause getWith() {
        return with;
    }

    public void setWith(WithClause with) {
        setChild(0, with);
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        setChild(1, from);
    }

    public SyntaxTreeNodeList<InsertTable> getBranches() {
        return branches;
    }

    public void setBranches(SyntaxTreeNodeList<InsertTable> branches) {
        setChild(2, branches);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.with = replaceChild(id, with, child);
                break;
            case 1:
                this.from = replaceChild(id, from, child);
                break;
            case 2:
                this.branches = replaceChild(id, branches, child);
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
    public Statement.Category getCategory() {
        return Statement.Category.DML;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends to the given builder and returns it so callers can embed the text. With no WITH and
     * two branches the output is the FROM line, one line per branch, then ";" after the last
     * newline.
     */
    StringBuilder toString(StringBuilder buf) {
        if (with != null) {
            with.toString(buf).append('\n');
        }
        buf.append(from.toString()).append('\n');
        for (InsertTable branch : branches) {
            buf.append(branch.toString()).append('\n');
        }
        return buf.append(';');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MultiInsertStatement that = (MultiInsertStatement) o;

        // with is the only child compared null-safely, because from and branches are assumed
        // non-null.
        if (with != null ? !with.equals(that.with) : that.with != null) {
            return false;
        }
        if (!from.equals(that.from)) {
            return false;
        }
        return branches.equals(that.branches);
    }

    @Override
    public int hashCode() {
        int result = with != null ? with.hashCode() : 0;
        result = 31 * result + from.hashCode();
        result = 31 * result + branches.hashCode();
        return result;
    }
}
