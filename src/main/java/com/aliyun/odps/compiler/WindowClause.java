/*
 * Syntax tree node for a WINDOW clause that holds a list of named window definitions in child slot
 * 0. The list field is written only through setChild. toString prints "WINDOW " followed by the
 * entries. Equality and hashing delegate to the list, so two clauses match when their lists are
 * equal.
 */
package com.aliyun.odps.compiler;

/**
 * A WINDOW clause.
 */
public class WindowClause extends SyntaxTreeNode {

    private static final int CHILD_ID = 0;

    private SyntaxTreeNodeList<WindowAsClause> windows;

    public WindowClause(ParseTreeInfo pt,
                        SyntaxTreeNodeList<WindowAsClause> windows) {
        super(pt);
        // Stores the list through setChild, so the field receives the value returned by
        // replaceChild instead of a direct assignment.
        setWindows(windows);
        setChild(0, windows);
    }

    public void setWindows(SyntaxTreeNodeList<WindowAsClause> windows) {
        setChild(0, windows);
    }

    public SyntaxTreeNodeList<WindowAsClause> getWindows() {
        return windows;
    }

    @Override
    public void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                // Slot 0 is the only slot this class handles; every other id goes to
                // SyntaxTreeNode.
                this.windows = replaceChild(id, this.windows, child);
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

        WindowClause that = (WindowClause) o;

        return windows.equals(that.windows);
    }

    @Override
    public int hashCode() {
        return windows.hashCode();
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        buf.append("WINDOW ");
        // Joining is delegated to the inherited appendList with ", " as the separator, so
        // definitions w1 and w2 render as WINDOW w1 AS (...), w2 AS (...).
        return appendList(buf, windows, ", ");
    }
}
