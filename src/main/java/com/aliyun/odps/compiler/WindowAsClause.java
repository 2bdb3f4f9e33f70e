/*
 * Syntax tree node for one named window definition, rendered as "name AS spec". Both parts are
 * child slots: the setters route through setChild, which stores the node returned by replaceChild
 * in the field for slot 0 (name) or 1 (spec). Printing, equality and hashing dereference both
 * fields, so they rely on the constructor's non-null preconditions.
 */
package com.aliyun.odps.compiler;

/**
 * A IdWIN AS clause.
 */
public class WindowAsClause extends SyntaxTreeNode {

    private static final int CHILD_ID = 0;

    private Identifier name;
    private WindowSpec spec;

    public WindowAsClause(ParseTreeInfo pt, Identifier name, WindowSpec spec) {
        super(pt);
        assert name != null;
        assert spec != null;

        setName(name);
        setSpec(spec);
    }

    public Identifier getName() {
        return name;
    }

    public void setName(Identifier name) {
        setChild(0, name);
    }

    public WindowSpec getSpec() {
        return spec;
    }

    public void setSpec(WindowSpec spec) {
        setChild(1, spec);
    }

    @Override
    public void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.name = replaceChild(id, this.name, child);
                break;
            case 1:
                this.spec = replaceChild(id, this.spec, child);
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
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        // For a name w, this appends "w AS " and then the spec's own text, which supplies the
        // parentheses.
        name.toString(buf).append(" AS ");
        return spec.toString(buf);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WindowAsClause that = (WindowAsClause) o;

        if (!name.equals(that.name)) {
            return false;
        }
        return spec.equals(that.spec);
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with multiplier 31, so swapping values between the fields
        // changes the result.
        int result = name.hashCode();
        result = 31 * result + spec.hashCode();
        return result;
    }
}
