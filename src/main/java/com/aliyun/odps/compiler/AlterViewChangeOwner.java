/*
 * Syntax-tree node for ALTER VIEW ... CHANGEOWNER TO, holding the new owner literal in child slot
 * 1 next to the view name in slot 0. The constructor and setOwner both assign through setChild,
 * and accept dispatches to the visitor overload for this type.
 */
package com.aliyun.odps.compiler;

public class AlterViewChangeOwner extends AlterViewStatement {

    private StringLiteral owner;

    public AlterViewChangeOwner(
            ParseTreeInfo pt, QualifiedName tableName, StringLiteral newOwner) {
        super(pt, tableName);
        setOwner(newOwner);
    }

    public StringLiteral getOwner() {
        return owner;
    }

    public void setOwner(StringLiteral newOwner) {
        setChild(1, newOwner);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 1:
                owner = replaceChild(id, owner, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for an unset owner instead of throwing.
        return super.toString() + " CHANGEOWNER TO " + owner + ";";
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
