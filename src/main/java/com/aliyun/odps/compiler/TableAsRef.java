/*
 * Table expression that holds only a range variable, stored in child slot 0. Its text form,
 * equality and hash all come from that alias alone.
 */
package com.aliyun.odps.compiler;

public class TableAsRef extends TableExpression {

    private Identifier alias;

  /**
   * Creates a table reference with the given range variable
   */
    TableAsRef(ParseTreeInfo parseTreeInfo, Identifier alias) {
        super(parseTreeInfo);
        assert alias != null;
        setAlias(alias);
    }

    public Identifier getAlias() {
        return alias;
    }

    public void setAlias(Identifier alias) {
        // Goes through setChild so the identifier's parent link is updated along with the field.
        setChild(0, alias);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                alias = replaceChild(0, alias, child);
                break;
            default:
                // Any slot other than 0 falls through to the base, which asserts.
                super.setChild(id, child);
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

    StringBuilder toString(StringBuilder buf) {
        return buf.append(alias.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableAsRef that = (TableAsRef) o;

        // Two references are equal when their aliases are equal; no other state is compared.
        return alias.equals(that.alias);
    }

    @Override
    public int hashCode() {
        return alias.hashCode();
    }
}
