/*
 * Syntax-tree node for a TABLE type written in source: a list of named column types plus an
 * optional type for variable-size fields. Both parts are stored only through setChild, which
 * assigns them via replaceChild at slots 0 and 1, so the getters reflect whatever was last placed
 * in those slots. Printing produces "TABLE (" followed by the columns and an optional "* type"
 * entry, then ")". equals and hashCode cover both parts.
 */
package com.aliyun.odps.compiler;

/**
 * Table type declaration.
 */
public class TableTypeDeclaration extends TypeDeclaration {
    private SyntaxTreeNodeList<NameType> columns;

    private TypeDeclaration varSizeFieldType;

    /**
     * Construct a table type declaration.
     */
    TableTypeDeclaration(ParseTreeInfo pt, SyntaxTreeNodeList<NameType> columns) {

        // This form leaves varSizeFieldType null, so nothing after the columns is printed.
        super(pt);
        setColumns(columns);
    }

    /**
     * Construct a table type declaration with a type for variable size fields.
     */
    TableTypeDeclaration(
        ParseTreeInfo pt,
        SyntaxTreeNodeList<NameType> columns,
        TypeDeclaration varSizeFieldType
    ) {
        super(pt);
        setColumns(columns);
        setVarSizeFieldType(varSizeFieldType);
    }

    private void setVarSizeFieldType(TypeDeclaration varSizeFieldType) {
        // Slot 1 holds the variable-size field type, and slot 0 holds the columns.
        setChild(1, varSizeFieldType);
    }

    public TypeDeclaration getVarSizeFieldType() {
        return varSizeFieldType;
    }

    public SyntaxTreeNodeList<NameType> getColumns() {
        return columns;
    }

    public void setColumns(SyntaxTreeNodeList<NameType> columns) {
        setChild(0, columns);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Slots 0 and 1 belong to this class; any other id is handed to the superclass.
        switch (id) {
            case 0:
                this.columns = replaceChild(id, this.columns, child);
                break;
            case 1:
                this.varSizeFieldType = replaceChild(id, this.varSizeFieldType, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        buf.append("TABLE ");
        return toShortString(buf);
    }

    public String toShortString() {
        return toShortString(new StringBuilder()).toString();
    }

    /**
     * With columns and a variable-size type T, the output reads "(<columns>,* T)". With only T, it
     * reads "(* T)". With neither, it reads "()".
     */
    public StringBuilder toShortString(StringBuilder buf) {
        buf.append('(');
        if (columns != null) {
            appendList(buf, columns, ",");
        }

        if (varSizeFieldType != null) {
            if (columns != null) {
                buf.append(",");
            }

            buf.append("* ").append(varSizeFieldType);
        }

        return buf.append(')');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableTypeDeclaration that = (TableTypeDeclaration) o;

        if (columns != null ? !columns.equals(that.columns) : that.columns != null) {
            return false;
        }
        return varSizeFieldType != null ?
            varSizeFieldType.equals(that.varSizeFieldType) : that.varSizeFieldType == null;
    }

    @Override
    public int hashCode() {
        int result = columns != null ? columns.hashCode() : 0;
        result = 31 * result + (varSizeFieldType != null ? varSizeFieldType.hashCode() : 0);
        return result;
    }
}
