/*
 * Represents one named, typed field in the syntax tree, with an optional comment literal. Each
 * setter routes through setChild, which maps the name, type declaration and comment to child slots
 * 0, 1 and 2 and stores whatever replaceChild returns in the matching field; other slot numbers go
 * to the superclass. Equality and hashing use only the name and the type declaration, so two
 * fields that differ only in their comment are equal.
 */
package com.aliyun.odps.compiler;

public class FieldDeclaration extends SyntaxTreeNode {
    private Identifier name;
    private TypeDeclaration typeDecl;
    private StringLiteral comment;

    FieldDeclaration(
            ParseTreeInfo pt,
            Identifier name, TypeDeclaration typeDecl,
            StringLiteral comment) {
        super(pt);
        this.setName(name);
        this.setTypeDeclaration(typeDecl);
        this.setComment(comment);
    }

    public Identifier getName() {
        return name;
    }

    public void setName(Identifier name) {
        this.setChild(0, name);
    }

    public TypeDeclaration getTypeDeclaration() {
        return typeDecl;
    }

    public void setTypeDeclaration(TypeDeclaration typeDecl) {
        this.setChild(1, typeDecl);
    }

    public StringLiteral getComment() {
        return comment;
    }

    public void setComment(StringLiteral comment) {
        this.setChild(2, comment);
    }

    /**
     * Slot numbers here must match the setters above; any other id is left to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.name = this.replaceChild(id, name, child);
                break;
            case 1:
                this.typeDecl = this.replaceChild(id, typeDecl, child);
                break;
            case 2:
                this.comment = this.replaceChild(id, comment, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Appends the name, a colon and then the type declaration's text; the comment follows after a
     * single space only when one is set.
     */
    public StringBuilder toString(StringBuilder buf) {
        buf.append(name.toString()).append(':').append(typeDecl);
        if (comment != null) {
            buf.append(' ').append(comment);
        }
        return buf;
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * The comment takes no part in equality, which keeps equals consistent with hashCode below.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FieldDeclaration that = (FieldDeclaration) o;
        if (!name.equals(that.name)) {
            return false;
        }
        return typeDecl.equals(that.typeDecl);
    }

    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + typeDecl.hashCode();
        return result;
    }
}
