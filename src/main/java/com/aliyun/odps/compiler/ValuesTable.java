/*
 * Represents an inline VALUES table: a list of rows, each a list of expressions, optionally named
 * with a table alias and column names. The three parts are tree children at indices 0 to 2, set
 * through setChild so that replaceChild tracks them. toString prints the rows back as SQL, adding
 * the surrounding parentheses and the AS clause only when a name is present.
 */
package com.aliyun.odps.compiler;

public class ValuesTable extends TableExpression {

    private SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values;
    private Identifier tableName;
    private SyntaxTreeNodeList<Identifier> columnNames;

    ValuesTable(ParseTreeInfo pt, SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values,
            Identifier tableName, SyntaxTreeNodeList<Identifier> columnNames) {
        super(pt);
        // Rows are required, and a table name and column names must be given together or not at
        // all, which toString relies on; these checks run only with Java assertions enabled.
        assert values != null;
        assert (tableName == null) == (columnNames == null);
        setValues(values);
        setTableName(tableName);
        setColumnNames(columnNames);
    }

    /**
     * Builds the unnamed form, with no alias and no column names.
     */
    ValuesTable(ParseTreeInfo pt, SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values) {
        this(pt, values, null, null);
    }

    public SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> getValues() {
        return values;
    }

    public void setValues(SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values) {
        setChild(0, values);
    }

    public Identifier getTableName() {
        return tableName;
    }

    public void setTableName(Identifier tableName) {
        setChild(1, tableName);
    }

    public SyntaxTreeNodeList<Identifier> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(SyntaxTreeNodeList<Identifier> columnNames) {
        setChild(2, columnNames);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0: values = replaceChild(id, values, child); break;
        case 1: tableName = replaceChild(id, tableName, child); break;
        case 2: columnNames = replaceChild(id, columnNames, child); break;
        default: super.setChild(id, child);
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

    /**
     * Rows (1,2) and (3,4) with name t give (VALUES (1,2),(3,4)) AS t followed by the column list
     * as that list renders itself. Without a name the output is just VALUES (1,2),(3,4).
     */
    public StringBuilder toString(StringBuilder buf) {
        if (tableName != null) {
            buf.append('(');
        }
        buf.append("VALUES ");
        boolean firstRow = true;
        // Rows, and the values inside each row, are separated by a bare comma.
        for (SyntaxTreeNodeList<Expression> row : values) {
            if (firstRow) {
                firstRow = false;
            } else {
                buf.append(',');
            }
            buf.append('(');
            boolean firstCol = true;
            for (Expression col : row) {
                if (firstCol) {
                    firstCol = false;
                } else {
                    buf.append(',');
                }
                buf.append(col.toString());
            }
            buf.append(')');
        }
        if (tableName != null) {
            buf.append(") AS ");
            tableName.toString(buf).append(" (");
            // columnNames is dereferenced whenever tableName is set, relying on the paired-null
            // rule from the constructor.
            columnNames.toString(buf).append(')');
        }
        return buf;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValuesTable that = (ValuesTable) o;

        // values is compared directly because the constructor requires it; the optional name and
        // column list are compared null-safely.
        if (!values.equals(that.values)) return false;
        if (tableName != null ? !tableName.equals(that.tableName) : that.tableName != null) return false;
        return columnNames != null ? columnNames.equals(that.columnNames) : that.columnNames == null;

    }

    @Override
    public int hashCode() {
        int result = values.hashCode();
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        result = 31 * result + (columnNames != null ? columnNames.hashCode() : 0);
        return result;
    }
}
