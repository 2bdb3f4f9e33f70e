/*
 * Statement node naming a table to repair and whether partitions are added or dropped. The table
 * name and operation are fixed at construction, while the partition spec, location and owner are
 * filled in later through setters and stay null until then.
 */
package com.aliyun.odps.compiler;

import java.util.List;

public class MsckRepairTableStatement extends Statement {
    private QualifiedName tableName;

    private List<ColumnType> partitionSpec;

    private String location;

    private String tableOwner;

    private final OperationType type;

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public MsckRepairTableStatement(ParseTreeInfo pt, QualifiedName tableName, OperationType type) {
        super(pt);
        this.tableName = tableName;
        this.type = type;
    }

    public QualifiedName getTableName() {
        return tableName;
    }

    public void setPartitionSpec(List<ColumnType> partitionSpec) {
        this.partitionSpec = partitionSpec;
    }

    public List<ColumnType> getPartitionSpec() {
        return partitionSpec;
    }

    public OperationType getType() {
        return type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setTableOwner(String tableOwner) {
        this.tableOwner = tableOwner;
    }

    public String getTableOwner() {
        return tableOwner;
    }

    @Override
    public String toString() {
        // Only the table name and operation appear in the text: a name printing as t with ADD
        // gives "MSCK REPAIR TABLE t ADD PARTITIONS;", and spec, location and owner are left out.
        return "MSCK REPAIR TABLE " + tableName + ' ' + type + " PARTITIONS;";
    }

    public static enum OperationType {
        ADD,
        DROP
    }
}
