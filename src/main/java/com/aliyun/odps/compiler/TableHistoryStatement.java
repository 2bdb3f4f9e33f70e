/*
 * Models a statement that either shows a table's history or restores a table, depending on its
 * Type. It can carry a table name, a table id, partition specs, partition ids, an LSN literal and
 * a new name, and any of these may be null. Each public child setter passes a fixed slot (0 to 5)
 * to setChild, which stores whatever replaceChild returns in the matching field; slots it does not
 * know go to the parent class. toString rebuilds statement text from the fields. equals and
 * hashCode cover all seven fields, so the two stay consistent.
 */
package com.aliyun.odps.compiler;

import java.util.List;

public class TableHistoryStatement extends Statement {
    /**
     * Base slot number for this node's children. Setters use CHILD_START plus 0 to 5, and setChild
     * must map the same offsets to the same fields.
     */
    private static final int CHILD_START = 0;

    enum Type {
        RESOTRE,
        SHOW,
        SHOW_ALL,
    }

    private Type type;
    private TableNameRef table;
    private Identifier tableId;
    private SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions;
    private SyntaxTreeNodeList<Identifier> partitionIds;
    private StringLiteral lsn;
    private TableNameRef newName;

    /**
     * Builds a statement with only a type and every other part null. toString then prints only the
     * prefix plus " TABLES;", for example "SHOW HISTORY FOR TABLES;" for SHOW_ALL.
     */
    TableHistoryStatement(ParseTreeInfo pt, Type type) {
        this(pt, type, null, null, null, null, null, null);
    }

    public TableHistoryStatement(ParseTreeInfo pt, Type type, TableNameRef table, Identifier tableId,
                                 SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions,
                                 SyntaxTreeNodeList<Identifier> partitionIds, StringLiteral version, TableNameRef newName) {
        super(pt);
        this.type = type;
        this.table = table;
        this.tableId = tableId;
        this.partitions = partitions;
        this.partitionIds = partitionIds;
        this.lsn = version;
        this.newName = newName;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public TableNameRef getTable() {
        return table;
    }

    public void setTable(TableNameRef table) {
        setChild(CHILD_START, table);
    }

    public Identifier getTableId() {
        return tableId;
    }

    public void setTableId(Identifier id) {
        setChild(CHILD_START + 1, id);
    }

    public SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> getPartitions() {
        return partitions;
    }

    /**
     * Slot 2 holds a list of partition specs.
     */
    public void setPartitions(SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions) {
        setChild(CHILD_START + 2, partitions);
    }

    public SyntaxTreeNodeList<Identifier> getPartitionIds() {
        return partitionIds;
    }

    public void setPartitionIds(SyntaxTreeNodeList<Identifier> partitionIds) {
        setChild(CHILD_START + 3, partitionIds);
    }

    public StringLiteral getLsn() {
        return lsn;
    }

    /**
     * Stores the version literal in slot 4. That is the same field getLsn returns and toString
     * prints after " TO LSN ".
     */
    public void setVersion(StringLiteral version) {
        setChild(CHILD_START + 4, version);
    }

    public TableNameRef getNewName() {
        return newName;
    }

    public void setNewName(TableNameRef newName) {
        setChild(CHILD_START + 5, newName);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Each case must match the slot its setter passes. A new child field needs both a setter
        // offset and a case here; otherwise its id falls through to super.setChild.
        switch (id) {
            case CHILD_START:
                this.table = replaceChild(id, this.table, child);
                break;
            case CHILD_START + 1:
                this.tableId = replaceChild(id, this.tableId, child);
                break;
            case CHILD_START + 2:
                this.partitions = replaceChild(id, this.partitions, child);
                break;
            case CHILD_START + 3:
                this.partitionIds = replaceChild(id, this.partitionIds, child);
                break;
            case CHILD_START + 4:
                this.lsn = replaceChild(id, this.lsn, child);
                break;
            case CHILD_START + 5:
                this.newName = replaceChild(id, this.newName, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        // Double dispatch: the visitor's overload for this statement type handles the node.
        return v.visit(this, p);
    }

    @Override
    public Category getCategory() {
        // Showing history and restoring are both classed as DDL, whatever the Type.
        return Category.DDL;
    }

    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();
        // SHOW and SHOW_ALL print the "SHOW HISTORY FOR" prefix. Every other type prints
        // "RESTORE".
        if (type == Type.SHOW || type == Type.SHOW_ALL) {
            ret.append("SHOW HISTORY FOR");
        } else {
            ret.append("RESTORE");
        }
        // With neither a name nor an id there is no target, so the method returns early.
        // Partitions, LSN and new name are then not printed even when they are set.
        if (table == null && tableId == null) {
            ret.append(" TABLES;");
            return ret.toString();
        }
        if (table != null) {
            ret.append(" TABLE ").append(table);
        }
        if (tableId != null) {
            // The id form prints as ("id"="<id>") and is followed by a trailing space.
            ret.append("(\"id\"=\"").append(tableId).append("\") ");
        }
        if (partitions != null && !partitions.isEmpty()) {
            for (List<PartitionExpression> spec : partitions) {
                ret.append(" PARTITION (");
                for (PartitionExpression exp : spec) {
                    ret.append(exp).append(", ");
                }
                // Drops the ", " left after the last expression, so a spec whose expressions print
                // as a=1 and b=2 becomes " PARTITION (a=1, b=2)".
                ret.setLength(ret.length() - 2);
                ret.append(")");
            }
        }
        if (partitionIds != null && !partitionIds.isEmpty()) {
            for (Identifier partitionId : partitionIds) {
                // Each partition id gets its own PARTITION clause, printed after any partition
                // specs from the loop above.
                ret.append(" PARTITION(\"id\"=\"").append(partitionId).append("\") ");
            }
        }
        if (lsn != null) {
            ret.append(" TO LSN ").append(lsn);
        }
        if (newName != null) {
            ret.append(" AS ").append(newName);
        }
        // For a table printing as t, an LSN printing as L and a new name printing as n, a restore
        // yields "RESTORE TABLE t TO LSN L AS n;".
        ret.append(";");
        return ret.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableHistoryStatement that = (TableHistoryStatement) o;

        if (type != that.type) {
            return false;
        }
        if (table != null ? !table.equals(that.table) : that.table != null) {
            return false;
        }
        if (tableId != null ? !tableId.equals(that.tableId) : that.tableId != null) {
            return false;
        }
        if (partitions != null ? !partitions.equals(that.partitions) : that.partitions != null) {
            return false;
        }
        if (partitionIds != null ? !partitionIds.equals(that.partitionIds) : that.partitionIds != null) {
            return false;
        }
        if (lsn != null ? !lsn.equals(that.lsn) : that.lsn != null) {
            return false;
        }
        return newName != null ? newName.equals(that.newName) : that.newName == null;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, with null counting as 0, so equal
        // statements hash alike.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (table != null ? table.hashCode() : 0);
        result = 31 * result + (tableId != null ? tableId.hashCode() : 0);
        result = 31 * result + (partitions != null ? partitions.hashCode() : 0);
        result = 31 * result + (partitionIds != null ? partitionIds.hashCode() : 0);
        result = 31 * result + (lsn != null ? lsn.hashCode() : 0);
        result = 31 * result + (newName != null ? newName.hashCode() : 0);
        return result;
    }
}
