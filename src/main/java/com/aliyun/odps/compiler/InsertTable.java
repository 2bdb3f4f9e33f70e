/*
 * Pairs one INSERT target clause with the table expression that feeds it, held as child slots 0
 * and 1 of a syntax tree node. The constructor and both setters go through setChild, so
 * replaceChild is the only thing that writes the fields. equals and hashCode compare the two
 * children structurally.
 */
package com.aliyun.odps.compiler;

public class InsertTable extends SyntaxTreeNode {
    private InsertTableClause insert;
    private TableExpression dataSource;

    InsertTable(InsertTableClause insert, TableExpression dataSource) {
        super(insert.pt);

        assert insert!=null;
        assert dataSource!=null;
        setInsert(insert);
        setDataSource(dataSource);
    }


    public InsertTableClause getInsert() {
        return insert;
    }

    public void setInsert(InsertTableClause insert) {
        setChild(0, insert);
    }

    public TableExpression getDataSource() {
        return dataSource;
    }

    public void setDataSource(TableExpression dataSource) {
        setChild(1, dataSource);
    }


    /**
     * Slot 0 holds the insert clause and slot 1 the data source; any other id is passed to the
     * superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch(id) {
            case 0:
                this.insert = replaceChild(id, this.insert, child);
                break;
            case 1:
                this.dataSource = replaceChild(id, this.dataSource, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Both children must be non-null; for example a clause printing "INSERT INTO TABLE t" is
     * followed by a space and then the data source text.
     */
    public String toString() {
        return insert.toString() + ' ' + dataSource.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsertTable that = (InsertTable) o;

        if (!insert.equals(that.insert)) return false;
        return dataSource.equals(that.dataSource);

    }

    @Override
    public int hashCode() {
        int result = insert.hashCode();
        result = 31 * result + dataSource.hashCode();
        return result;
    }
}
