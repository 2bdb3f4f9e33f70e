/*
 * Represents an UNLOAD statement, classified as DML, that exports either a table query or a table
 * partition into a described data format with optional properties. All four parts sit in numbered
 * child slots, so the constructor, setters and generic child replacement share one switch, and
 * equality and hashing treat missing parts as equal to each other.
 */
package com.aliyun.odps.compiler;

public class UnloadStatement extends Statement {

    private TableExpression dataSource;
    private TablePartition tablePartition;

    private DataFormatDesc dataFormatDesc;

    /**
     * Optional key-value properties, printed only when present.
     */
    private SyntaxTreeNodeList<KeyValueProperty> properties;

    /**
     * The constructor goes through the setters, so each part is placed in its child slot the same
     * way a later replacement would be.
     */
    public UnloadStatement(ParseTreeInfo pt, TableExpression dataSource,
                           TablePartition tablePartitions,
                           DataFormatDesc dataFormatDesc,
                           SyntaxTreeNodeList<KeyValueProperty> properties) {
        super(pt);
        setDataSource(dataSource);
        setTablePartition(tablePartitions);
        setDataFormatDesc(dataFormatDesc);
        setProperties(properties);
    }

    public void setDataSource(TableExpression dataSource) {
        setChild(0, dataSource);
    }

    public TableExpression getDataSource(){
        return dataSource;
    }

    public DataFormatDesc getDataFormatDesc(){
        return dataFormatDesc;
    }

    public void setDataFormatDesc(DataFormatDesc dataFormatDesc) {
        setChild(1, dataFormatDesc);
    }

    public TablePartition getTablePartition(){
        return tablePartition;
    }

    public void setTablePartition(TablePartition tablePartition) {
        setChild(2, tablePartition);
    }

    public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
        return properties;
    }

    public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
        setChild(3, properties);
    }

    /**
     * Slot numbers do not follow field order: 0 is the source, 1 the format, 2 the partition and 3
     * the properties; any other id is passed to the base class.
     */
    @Override void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.dataSource = replaceChild(id, dataSource, child);
                break;
            case 1:
                this.dataFormatDesc = replaceChild(id, dataFormatDesc, child);
                break;
            case 2:
                this.tablePartition = replaceChild(id, tablePartition, child);
                break;
            case 3:
                this.properties = replaceChild(id, properties, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UnloadStatement that = (UnloadStatement) o;

        // Each part is compared null-safely, so two statements that both lack a source still match
        // on that part.
        if (dataSource != null ? !dataSource.equals(that.dataSource) : that.dataSource != null) {
            return false;
        }
        if (tablePartition != null ? !tablePartition.equals(that.tablePartition) :
                that.tablePartition != null) {
            return false;
        }
        if (dataFormatDesc != null ? !dataFormatDesc.equals(that.dataFormatDesc) :
                that.dataFormatDesc != null) {
            return false;
        }
        return properties != null ? properties.equals(that.properties) : that.properties == null;
    }

    @Override
    public int hashCode() {
        // Combines the four parts in field order with multiplier 31, using 0 for a missing part,
        // so equal statements hash alike.
        int result = dataSource != null ? dataSource.hashCode() : 0;
        result = 31 * result + (tablePartition != null ? tablePartition.hashCode() : 0);
        result = 31 * result + (dataFormatDesc != null ? dataFormatDesc.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }

    @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override public Category getCategory() {
        return Category.DML;
    }

    public String toString(){
        StringBuilder buf = new StringBuilder("UNLOAD ");
        buf.append("FROM ");
        // A source query is printed in parentheses and takes precedence; the partition is printed
        // only when there is no source, so source q and format f give UNLOAD FROM (q) INTO f;
        if (dataSource != null) {
            buf.append("(");
            buf.append(dataSource.toString());
            buf.append(")");            
        } else {
            buf.append(tablePartition);
        }
        buf.append(" INTO ");
        // The format is printed unconditionally, so it must be set before toString is called.
        buf.append(dataFormatDesc.toString());
        
        if (properties != null) {
            buf.append(" PROPERTIES(").append(properties).append(")");
        }
        buf.append(";");
        
        return buf.toString();
    }
}
