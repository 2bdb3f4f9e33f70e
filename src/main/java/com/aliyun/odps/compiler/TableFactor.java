/*
 * From-clause table item with four child slots: table expression (0), alias (1), column alias list
 * (2) and sample clause (3). All constructors and setters route through setChild, so each child
 * gets this node as parent with its slot id. Only the table is asserted non-null; the other three
 * may be absent. toString, equals and hashCode combine the slots, though the sample clause is not
 * printed.
 */
package com.aliyun.odps.compiler;

/**
 *  from 子句中的表因子：一个表表达式，可带别名、列别名列表和采样子句
 */

public class TableFactor extends TableExpression {

    private TableExpression table;      /** 表表达式 **/
    private Identifier alias;           /** 别名 **/
    private SyntaxTreeNodeList<Identifier> columns;  /** 别名后的列别名列表 **/
    private TableSampleExp tableSample; /** 采样子句 **/

    TableFactor(ParseTreeInfo pt,
                TableExpression table,
                Identifier alias,
                SyntaxTreeNodeList<Identifier> columnList,
                TableSampleExp sample) {
        super(pt);
        // Only the table is required; alias, columns and sample may be null.
        assert table != null;
        setTable(table);
        setAlias(alias);
        setColumns(columnList);
        setTableSample(sample);
    }

    TableFactor(ParseTreeInfo pt,
                TableExpression table,
                Identifier alias) {
        this(pt, table, alias, null, null);
    }

    /**
     * 以表名本身作为别名
     */
    TableFactor(TableNameRef table) {
        // Uses the table's own name as alias, taken from the identifier that getName().getName()
        // returns on the table reference.
        this(table.pt,
                table, // table
                table.getName().getName(), // alias
                null, // column
                null  // tablesample
        );
    }

    /**
     * Returns the table expression.
     */
    public TableExpression getTable() {
        return table;
    }

    public void setTable(TableExpression table) {
        setChild(0, table);
    }

    public Identifier getAlias() {
        return alias;
    }

    public void setAlias(Identifier alias) {
        setChild(1, alias);
    }

    /**
     * 别名后的列别名列表, 例如 t(col1, col2)
     */
    public SyntaxTreeNodeList<Identifier> getColumns() {
        return columns;
    }

    public void setColumns(SyntaxTreeNodeList<Identifier> columns) {
        setChild(2, columns);
    }

    public TableSampleExp getTableSample() {
        return tableSample;
    }

    public void setTableSample(TableSampleExp tableSample) {
        setChild(3, tableSample);
    }

    @Override
    public void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                // Each case stores what replaceChild returns, which relinks the old and new child
                // to this node.
                table = replaceChild(id, table, child);
                break;
            case 1:
                alias = replaceChild(id, alias, child);
                break;
            case 2:
                columns = replaceChild(id, columns, child);
                break;
            case 3:
                tableSample = replaceChild(id, tableSample, child);
                break;
            default:
                // Ids above 3 reach the base setChild, which asserts.
                super.setChild(id, child);  /** 不应该走到这里 **/
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // The column list is printed only with an alias and when non-empty, and the sample clause
        // is left out: table t, alias a, columns [x, y] gives "t a(x, y)".
        StringBuilder buf = new StringBuilder(table.toString());
        if (alias != null) {
            buf.append(' ').append(alias);
            if (columns != null && !columns.isEmpty()) {
                buf.append("(");
                appendList(buf, columns, ", ");
                buf.append(")");
            }
        }

        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableFactor that = (TableFactor) o;

        // table is compared without a null check, since construction asserts it non-null.
        if (!table.equals(that.table)) {
            return false;
        }
        if (alias != null ? !alias.equals(that.alias) : that.alias != null) {
            return false;
        }
        if (columns != null ? !columns.equals(that.columns)
            : that.columns != null) {
            return false;
        }

        return tableSample != null ? tableSample.equals(that.tableSample)
            : that.tableSample == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the 31 multiplier, taking 0 for an absent
        // slot.
        int result = table.hashCode();
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (columns != null ? columns.hashCode() : 0);
        result = 31 * result + (tableSample != null ? tableSample.hashCode()
                                                    : 0);
        return result;
    }
}
