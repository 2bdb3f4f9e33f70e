/*
 * Identifies a stored object through its catalog, database, table and partition, by both id and
 * name, together with tenant, project, object type and a partitioned flag. The fields are
 * protected and have no setters, so subclasses or code in this package fill them.
 */
package com.aliyun.odps.compiler.meta;

public class ObjectId {
  protected Integer objectType;
  protected String dbName;
  protected String tableName;
  protected String tableId;
  protected String partitionId;
  protected String partitionName;
  protected boolean partitioned;

  protected String tenantId;

  protected String catalogName;

  protected String catalogId;

  protected String dbId;

  protected String projectName;

  public boolean isPartitioned() {
    return partitioned;
  }

  public Integer getObjectType() {
    return objectType;
  }

  public String getDbName() {
    return dbName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getTableId() {
    return tableId;
  }

  public String getPartitionId() {
    return partitionId;
  }

  public String getPartitionName() {
    return partitionName;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getCatalogId() {
    return catalogId;
  }

  public String getDbId() {
    return dbId;
  }

  public String getProjectName() {
    return projectName;
  }

  /**
   * Joins six fields with dots in this fixed order: catalog id, catalog name, db id, db name,
   * table id, table name. For example, ids c1, d1, t1 with names cat, db, tbl give
   * "c1.cat.d1.db.t1.tbl". Partition fields are left out. A null field appears as the text "null".
   */
  public String getQualifiedName() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(catalogId);
    stringBuilder.append(".");
    stringBuilder.append(catalogName);
    stringBuilder.append(".");
    stringBuilder.append(dbId);
    stringBuilder.append(".");
    stringBuilder.append(dbName);
    stringBuilder.append(".");
    stringBuilder.append(tableId);
    stringBuilder.append(".");
    stringBuilder.append(tableName);
    return stringBuilder.toString();
  }
}
