/*
 * Syntax-tree node for ALTER VIEW ... SET TBLPROPERTIES. It keeps the key-value property nodes as
 * one list in child slot 1, behind the view name in slot 0. Both the constructor and setProperties
 * store the list through setChild, so replaceChild sees every change.
 */
package com.aliyun.odps.compiler;

public class AlterViewProperties extends AlterViewStatement {

    private SyntaxTreeNodeList<KeyValueProperty> properties;

    public AlterViewProperties(
            ParseTreeInfo pt, QualifiedName tablename, SyntaxTreeNodeList<KeyValueProperty> properties) {
        super(pt, tablename);
        setProperties(properties);
    }

    public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
        return properties;
    }

    public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
        setChild(1, properties);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 1:
                this.properties = replaceChild(id, this.properties, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public String toString() {
        // list2Str joins the properties with ", " inside the parentheses; for example, two
        // properties p1 and p2 render as "(p1, p2);".
        return super.toString() +
                " SET TBLPROPERTIES (" + list2Str(this.properties, ", ") + ");";
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
