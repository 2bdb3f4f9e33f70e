/*
 * Identifies a metadata object by object type, partitioned flag, and catalog, database, table,
 * partition, project and tenant names and ids. It adds setters, copying and value equality on top
 * of ObjectId. equals, hashCode and copy each cover the same twelve fields, so a copy is equal to
 * its source and hashes the same.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.ObjectId;

import java.util.Objects;

public class ObjectIdModel extends ObjectId implements Model<ObjectIdModel> {

    public void setPartitioned(boolean partitioned) {
        this.partitioned = partitioned;
    }

    /**
     * objectType is an Integer, so null is allowed, and equals and hashCode treat null as an
     * ordinary value through Objects.equals and Objects.hash.
     */
    public void setObjectType(Integer objectType) {
        this.objectType = objectType;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public ObjectIdModel copy() {
        // Copies each of the twelve fields one by one. All are strings, an Integer or a boolean,
        // so the copy shares no mutable state with the original.
        ObjectIdModel o = new ObjectIdModel();
        o.partitionId = this.partitionId;
        o.tableId = this.tableId;
        o.tableName = this.tableName;
        o.dbName = this.dbName;
        o.objectType = this.objectType;
        o.partitioned = this.partitioned;
        o.catalogId = this.catalogId;
        o.catalogName = this.catalogName;
        o.dbId = this.dbId;
        o.partitionName = this.partitionName;
        o.projectName = this.projectName;
        o.tenantId = this.tenantId;
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check means an ObjectIdModel never equals a plain ObjectId or another
        // subclass, even with the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ObjectIdModel that = (ObjectIdModel) o;
        return partitioned == that.partitioned
            && Objects.equals(objectType, that.objectType)
            && Objects.equals(dbName, that.dbName)
            && Objects.equals(tableName, that.tableName)
            && Objects.equals(tableId, that.tableId)
            && Objects.equals(partitionId, that.partitionId)
            && Objects.equals(partitionName, that.partitionName)
            && Objects.equals(tenantId, that.tenantId)
            && Objects.equals(catalogName, that.catalogName)
            && Objects.equals(catalogId, that.catalogId)
            && Objects.equals(dbId, that.dbId)
            && Objects.equals(projectName, that.projectName)
            ;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Calling any setter on an instance that is stored in a
        // hash set or used as a map key changes its hash and makes it unfindable there.
        return Objects.hash(objectType, dbName, tableName, tableId, partitionId, partitionName, partitioned, tenantId, catalogName, catalogId, dbId, projectName);
    }
}
