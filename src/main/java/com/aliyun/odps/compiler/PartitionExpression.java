/*
 * Syntax tree node for one name=value pair of a partition spec, where the value is optional. The
 * name and value sit in child slots 0 and 1 through setChild. Equality and hashing use both, and
 * toString writes the pair back as text.
 */
package com.aliyun.odps.compiler;

public class PartitionExpression extends SyntaxTreeNode {

    private Identifier name;
    private Expression value;

    PartitionExpression(Identifier name, Expression value) {
        // The position is taken from the name, so the name must not be null; equals and hashCode
        // also rely on it.
        super(name.pt);
        setName(name);
        setValue(value);
    }

    public Identifier getName() {
        return name;
    }

    public void setName(Identifier name) {
        setChild(0, name);
    }

    public Expression getValue() {
        return value;
    }

    public void setValue(Expression value) {
        setChild(1, value);
    }

    @Override
    public void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                name = replaceChild(id, name, child);
                break;
            case 1:
                value = replaceChild(id, value, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PartitionExpression that = (PartitionExpression) o;

        if (!name.equals(that.name)) return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Prints only the name when there is no value. A string literal value is appended through its
     * own toString.
     */
    public StringBuilder toString(StringBuilder buf) {
        buf = name.toString(buf);
        if (value != null) {
            buf.append('=');
            if (value instanceof StringLiteral) {
                buf.append(value);
            } else if ((value instanceof BigintLiteral || value instanceof DoubleLiteral) && value.pt.text() != null
                    ) {
                // Bigint and double literals print the text they had in the source when the parse
                // info holds it, so the source spelling is kept instead of the literal's own
                // rendering; otherwise toString is used below.
                buf.append(value.pt.text());
            } else {
                buf.append(value.toString());
            }
        }
        return buf;
    }
}
