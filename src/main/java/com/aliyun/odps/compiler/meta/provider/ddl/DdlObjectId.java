/*
 * Mutable identifier for a table described by DDL. The setters write the inherited ObjectId
 * fields, but the overridden getters always report the table type. They take the catalog name,
 * catalog id, database id and database name from projectName, and the table id from tableName.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.ObjectId;

import org.apache.hadoop.hive.metastore.api.HiveObjectType;

public class DdlObjectId extends ObjectId {
  public void setPartitioned(boolean partitioned) {
    this.partitioned = partitioned;
  }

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

  /**
   * The catalog and database getters all return projectName, so values passed to setCatalogName,
   * setCatalogId, setDbId or setDbName are not seen through them; set projectName to change what
   * they report.
   */
  @Override
  public String getCatalogName() {
    return projectName;
  }

  @Override
  public String getCatalogId() {
    return projectName;
  }

  @Override
  public String getDbId() {
    return projectName;
  }
  @Override
  public String getTableId() { return tableName; }

  /**
   * Ignores the objectType field and always returns the Hive TABLE type code.
   */
  @Override
  public Integer getObjectType() {
    return HiveObjectType.TABLE.getValue();
  }

  @Override
  public String getDbName() {
    return projectName;
  }
  @Override
  public String getTableName() {
    return tableName;
  }


}
