/*
 * Represents an ARRAY<element> type declaration as a syntax-tree node. Its single child is the
 * element declaration, and equality and hashing depend only on that child.
 */
package com.aliyun.odps.compiler;

public class ArrayTypeDeclaration extends TypeDeclaration {
    private TypeDeclaration elementTypeDecl;

    public ArrayTypeDeclaration(ParseTreeInfo pt, TypeDeclaration elementTypeDecl) {
        super(pt);
        // Goes through setChild so the element is registered as child 0 rather than just stored.
        setElementTypeDeclaration(elementTypeDecl);
    }

    public TypeDeclaration getElementTypeDeclaration() {
        return elementTypeDecl;
    }

    public void setElementTypeDeclaration(TypeDeclaration decl) {
        setChild(0, decl);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Child 0 is the element type, and replaceChild swaps it in. Any other id is handled by
        // the superclass.
        switch (id) {
            case 0:
                elementTypeDecl = replaceChild(id, elementTypeDecl, child);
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
    public String toString() {
        return "ARRAY<" + elementTypeDecl + '>';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArrayTypeDeclaration that = (ArrayTypeDeclaration) o;
        // Two array declarations are equal exactly when their element declarations are equal,
        // matching hashCode. A null element would throw here.
        return elementTypeDecl.equals(that.elementTypeDecl);
    }

    @Override
    public int hashCode() {
        return elementTypeDecl.hashCode();
    }
}
