package org.apache.hadoop.hive.metastore.api;

/**
 * 
 * MetastoreResponse: response entity for metastore
 * 
 */
public class MetastoreResponse implements org.apache.thrift.TBase<MetastoreResponse, MetastoreResponse._Fields>, java.io.Serializable, Cloneable {

  /**
   * Generic accessor that maps each _Fields constant to its typed getter and returns the result as
   * an Object. Primitive fields such as the response code come back boxed. Each new field needs a
   * case here and a matching case in isSet, or that field falls through to the
   * IllegalStateException below.
   */
  @Override
  public java.lang.Object getFieldValue(_Fields field) {
    // Unlike isSet, this method has no explicit null check, so a null field makes the switch
    // itself throw NullPointerException rather than IllegalArgumentException. Callers that may
    // pass null should check first.
    switch (field) {
    case RESPONSE_CODE:
      return getResponseCode();

    case RESPONSE_MESSAGE:
      return getResponseMessage();

    case GET_TABLE:
      return getGetTable();

    case GET_TABLE4_READ:
      return getGetTable4Read();

    case GET_TABLE_SCHEMA:
      return getGetTableSchema();

    case GET_TABLE_PATH:
      return getGetTablePath();

    case GET_TABLE_DB_LOCATION:
      return getGetTableDbLocation();

    case GET_TABLE_OBJECTS_BY_NAME:
      return getGetTableObjectsByName();

    case GET_OBJECT_LOCATION:
      return getGetObjectLocation();

    case GET_PARTITION_LOCATIONS:
      return getGetPartitionLocations();

    case GET_TABLES:
      return getGetTables();

    case GET_TABLES_WITH_OWNER:
      return getGetTablesWithOwner();

    case GET_TABLES_WITH_OWNER_EX:
      return getGetTablesWithOwnerEx();

    case GET_ALL_TABLES:
      return getGetAllTables();

    case GET_ALL_TABLES_BASE_INFO:
      return getGetAllTablesBaseInfo();

    case GET_TABLE_WITH_STAT:
      return getGetTableWithStat();

    case GET_PARTITION4_READ:
      return getGetPartition4Read();

    case GET_HBOPLAN:
      return getGetHBOPlan();

    case GET_FUNCTION_INFO:
      return getGetFunctionInfo();

    case GET_RESOURCE_INFO:
      return getGetResourceInfo();

    case GET_SHARD:
      return getGetShard();

    case GET_PARTITION_NAMES:
      return getGetPartitionNames();

    case GET_PARTITION_WITH_STAT:
      return getGetPartitionWithStat();

    case GET_PARTITIONS_BY_NAMES:
      return getGetPartitionsByNames();

    case GET_TABLE_STATS:
      return getGetTableStats();

    case UPDATE_TABLE_COLUMN_STATS:
      return getUpdateTableColumnStats();

    case GET_PARTITIONS_WITH_TOKEN:
      return getGetPartitionsWithToken();

    case GET_PARTITIONS_COLUMN_STATS:
      return getGetPartitionsColumnStats();

    case UPDATE_PARTITION_COLUMN_STATS:
      return getUpdatePartitionColumnStats();

    case CHECK_TABLE_VERSION:
      return getCheckTableVersion();

    case CHECK_PARTITION_VERSION:
      return getCheckPartitionVersion();

    case GET_CLUSTER_META_FILE_PATH:
      return getGetClusterMetaFilePath();

    case GET_PROJECT_SQLSETTING:
      return getGetProjectSQLSetting();

    case GET_PARTITION:
      return getGetPartition();

    case GET_PARTITION_BY_NAME:
      return getGetPartitionByName();

    case GET_PARTITION_LOCATION:
      return getGetPartitionLocation();

    case GET_TABLE_LOCATION:
      return getGetTableLocation();

    case GET_TABLE_PARAMETER_META:
      return getGetTableParameterMeta();

    case GET_PARTITION_PARAMETER_META:
      return getGetPartitionParameterMeta();

    case PROJECT:
      return getProject();

    case GET_LATEST_VERSION:
      return getGetLatestVersion();

    case GET_LATEST_VERSION_WITH_CLUSTERS:
      return getGetLatestVersionWithClusters();

    case GET_UPDATE_LIST4_TABLE:
      return getGetUpdateList4Table();

    case UPDATE_STAT_VALUE:
      return getUpdateStatValue();

    case GET_PARTITIONS:
      return getGetPartitions();

    case CHECK_PARTITIONS_VERSION:
      return getCheckPartitionsVersion();

    case GET_PARTITIONS_PS:
      return getGetPartitionsPS();

    case GET_PARTITIONS_BY_RANGE:
      return getGetPartitionsByRange();

    case GET_PARTITIONS_BY_FILTER:
      return getGetPartitionsByFilter();

    case VALIDATE_PARTITION_VALUS:
      return getValidatePartitionValus();

    case UPDATE_TABLE_META:
      return getUpdateTableMeta();

    case GET_SHARD_LOCATION:
      return getGetShardLocation();

    case UPDATE_PARTITION_META:
      return getUpdatePartitionMeta();

    case CREATE_VERSION4_TABLE:
      return getCreateVersion4Table();

    case GET_PARTITIONS4_READ:
      return getGetPartitions4Read();

    case GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME:
      return getGetLatestVersionWithClustersByPartName();

    case PARTITION_NAME_TO_SPEC:
      return getPartitionNameToSpec();

    case GET_PARTITION_NAMES_PS:
      return getGetPartitionNamesPS();

    case ALTER_TABLE:
      return getAlterTable();

    case CREATE_TABLE_META:
      return getCreateTableMeta();

    case GET_PROJECT_CLUSTERS:
      return getGetProjectClusters();

    case GET_CLUSTER_META_INFO:
      return getGetClusterMetaInfo();

    case DROP_TABLE_META:
      return getDropTableMeta();

    case CREATE_PARTITION_META:
      return getCreatePartitionMeta();

    case DROP_PARTITION_META:
      return getDropPartitionMeta();

    case CREATE_CLUSTER_PATH:
      return getCreateClusterPath();

    case GEN_OBJECT_LOCATION:
      return getGenObjectLocation();

    case CLUSTER_VERSION_WITH_LOCATION:
      return getClusterVersionWithLocation();

    case GET_CLUSTER_VERSION:
      return getGetClusterVersion();

    case UPDATE_VERSION4_TABLE:
      return getUpdateVersion4Table();

    case GEN_BACKUP_DIR:
      return getGenBackupDir();

    case GET_PARTITIONS_WITH_STAT:
      return getGetPartitionsWithStat();

    case RENAME_PARTITION_META:
      return getRenamePartitionMeta();

    case CREATE_SHARD:
      return getCreateShard();

    case DELETE_SHARD:
      return getDeleteShard();

    case ALTER_TABLE_OWNER:
      return getAlterTableOwner();

    case UPDATE_TABLE_EXTENDED_COL:
      return getUpdateTableExtendedCol();

    case GET_TABLE_EXTENDED_COL:
      return getGetTableExtendedCol();

    case CREATE_RESOURCE:
      return getCreateResource();

    case DELETE_RESOURCE:
      return getDeleteResource();

    case UPDATE_RESOURCE:
      return getUpdateResource();

    case LIST_RESOURCES:
      return getListResources();

    case LIST_RESOURCES_WITH_TOKEN:
      return getListResourcesWithToken();

    case ENROLL_UF_IN_RESOURCE:
      return getEnrollUfInResource();

    case CANCEL_ENROLL_UF_IN_RESOURCE:
      return getCancelEnrollUfInResource();

    case GET_RESOURCE_INFO_WITH_COMPLETE_PATH:
      return getGetResourceInfoWithCompletePath();

    case CREATE_FUNCTION:
      return getCreateFunction();

    case DELETE_FUNCTION:
      return getDeleteFunction();

    case LIST_FUNCTIONS:
      return getListFunctions();

    case GET_TABLE_LOCATION4_WRITE:
      return getGetTableLocation4Write();

    case GET_TABLE_BY_ID:
      return getGetTableById();

    case UPDATE_TABLE_CLUSTER_META:
      return getUpdateTableClusterMeta();

    case GET_PARTITIONS_BY_ID:
      return getGetPartitionsById();

    case UPDATE_PARTITIONS_CLUSTER_META:
      return getUpdatePartitionsClusterMeta();

    case GET_COMMIT_LOGS:
      return getGetCommitLogs();

    case UPDATE_COMPACTED_VERSION:
      return getUpdateCompactedVersion();

    case PATCH_TABLEID_TO_TABLE_LIST:
      return getPatchTableidToTableList();

    case APPEND_COMMIT_LOG:
      return getAppendCommitLog();

    case GET_OBJECT_COMMITED_FILES:
      return getGetObjectCommitedFiles();

    case OBJECT_FORMER_NAMES_OP:
      return getObjectFormerNamesOp();

    case APPEND_TABLE:
      return getAppendTable();

    case APPEND_PARTITION:
      return getAppendPartition();

    case UPDATE_STAT_DEF:
      return getUpdateStatDef();

    case MERGE_PARTITIONS:
      return getMergePartitions();

    case UPDATE_METADATA_FILE:
      return getUpdateMetadataFile();

    case UPDATE_TABLE_INF:
      return getUpdateTableINF();

    case BATCH_GET_FUNCTIONS_INFO:
      return getBatchGetFunctionsInfo();

    case INCREMENTAL_UPDATE_TABLE:
      return getIncrementalUpdateTable();

    case OPEN_TXN_RESPONSE:
      return getOpenTxnResponse();

    case LOAD_EXTERNAL_DATA:
      return getLoadExternalData();

    case EXTERNAL_DDL:
      return getExternalDDL();

    case GET_TABLES_BY_NAMES:
      return getGetTablesByNames();

    case UPGRADE_TABLE:
      return getUpgradeTable();

    case BATCH_UPDATE_PARTITIONS_META:
      return getBatchUpdatePartitionsMeta();

    case UPDATE_TABLE_SCHEMA_VERSION:
      return getUpdateTableSchemaVersion();

    case CREATE_CLASSIFICATION:
      return getCreateClassification();

    case GET_CLASSIFICATION:
      return getGetClassification();

    case UPDATE_CLASSIFICATION:
      return getUpdateClassification();

    case DELETE_CLASSIFICATION:
      return getDeleteClassification();

    case LIST_CLASSIFICATIONS:
      return getListClassifications();

    case CREATE_TAG:
      return getCreateTag();

    case GET_TAG:
      return getGetTag();

    case UPDATE_TAG:
      return getUpdateTag();

    case DELETE_TAG:
      return getDeleteTag();

    case LIST_TAGS:
      return getListTags();

    case SET_TAG:
      return getSetTag();

    case UN_SET_TAG:
      return getUnSetTag();

    case GET_OBJECT_TAGS:
      return getGetObjectTags();

    case CATALOG:
      return getCatalog();

    case DATABASE:
      return getDatabase();

    case NETWORK_LINK:
      return getNetworkLink();

    case MV_INDEX:
      return getMvIndex();

    case GET_DROPPED_TABLE_HISTORIES:
      return getGetDroppedTableHistories();

    case DELETE_FUNCTIONS:
      return getDeleteFunctions();

    case DELETE_RESOURCES:
      return getDeleteResources();

    case GENERAL_OBJECT:
      return getGeneralObject();

    case GET_TENANT_BY_PROJECT:
      return getGetTenantByProject();

    case DELEGATION_TOKEN:
      return getDelegationToken();

    }
    // This is reached only when the switch has no case for the given constant. If a constant is
    // added to _Fields without a matching case here, every lookup of that field fails with
    // IllegalStateException instead of returning a value.
    throw new java.lang.IllegalStateException();
  }

  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
   */
  @Override
  public boolean isSet(_Fields field) {
    // A null field is rejected here with IllegalArgumentException. The switch below would
    // otherwise throw NullPointerException.
    if (field == null) {
      throw new java.lang.IllegalArgumentException();
    }

    // This switch must list the same constants as getFieldValue. A field present in one switch and
    // absent from the other would report as set but be unreadable here, or readable but always
    // throw on isSet.
    switch (field) {
    case RESPONSE_CODE:
      return isSetResponseCode();
    case RESPONSE_MESSAGE:
      return isSetResponseMessage();
    case GET_TABLE:
      return isSetGetTable();
    case GET_TABLE4_READ:
      return isSetGetTable4Read();
    case GET_TABLE_SCHEMA:
      return isSetGetTableSchema();
    case GET_TABLE_PATH:
      return isSetGetTablePath();
    case GET_TABLE_DB_LOCATION:
      return isSetGetTableDbLocation();
    case GET_TABLE_OBJECTS_BY_NAME:
      return isSetGetTableObjectsByName();
    case GET_OBJECT_LOCATION:
      return isSetGetObjectLocation();
    case GET_PARTITION_LOCATIONS:
      return isSetGetPartitionLocations();
    case GET_TABLES:
      return isSetGetTables();
    case GET_TABLES_WITH_OWNER:
      return isSetGetTablesWithOwner();
    case GET_TABLES_WITH_OWNER_EX:
      return isSetGetTablesWithOwnerEx();
    case GET_ALL_TABLES:
      return isSetGetAllTables();
    case GET_ALL_TABLES_BASE_INFO:
      return isSetGetAllTablesBaseInfo();
    case GET_TABLE_WITH_STAT:
      return isSetGetTableWithStat();
    case GET_PARTITION4_READ:
      return isSetGetPartition4Read();
    case GET_HBOPLAN:
      return isSetGetHBOPlan();
    case GET_FUNCTION_INFO:
      return isSetGetFunctionInfo();
    case GET_RESOURCE_INFO:
      return isSetGetResourceInfo();
    case GET_SHARD:
      return isSetGetShard();
    case GET_PARTITION_NAMES:
      return isSetGetPartitionNames();
    case GET_PARTITION_WITH_STAT:
      return isSetGetPartitionWithStat();
    case GET_PARTITIONS_BY_NAMES:
      return isSetGetPartitionsByNames();
    case GET_TABLE_STATS:
      return isSetGetTableStats();
    case UPDATE_TABLE_COLUMN_STATS:
      return isSetUpdateTableColumnStats();
    case GET_PARTITIONS_WITH_TOKEN:
      return isSetGetPartitionsWithToken();
    case GET_PARTITIONS_COLUMN_STATS:
      return isSetGetPartitionsColumnStats();
    case UPDATE_PARTITION_COLUMN_STATS:
      return isSetUpdatePartitionColumnStats();
    case CHECK_TABLE_VERSION:
      return isSetCheckTableVersion();
    case CHECK_PARTITION_VERSION:
      return isSetCheckPartitionVersion();
    case GET_CLUSTER_META_FILE_PATH:
      return isSetGetClusterMetaFilePath();
    case GET_PROJECT_SQLSETTING:
      return isSetGetProjectSQLSetting();
    case GET_PARTITION:
      return isSetGetPartition();
    case GET_PARTITION_BY_NAME:
      return isSetGetPartitionByName();
    case GET_PARTITION_LOCATION:
      return isSetGetPartitionLocation();
    case GET_TABLE_LOCATION:
      return isSetGetTableLocation();
    case GET_TABLE_PARAMETER_META:
      return isSetGetTableParameterMeta();
    case GET_PARTITION_PARAMETER_META:
      return isSetGetPartitionParameterMeta();
    case PROJECT:
      return isSetProject();
    case GET_LATEST_VERSION:
      return isSetGetLatestVersion();
    case GET_LATEST_VERSION_WITH_CLUSTERS:
      return isSetGetLatestVersionWithClusters();
    case GET_UPDATE_LIST4_TABLE:
      return isSetGetUpdateList4Table();
    case UPDATE_STAT_VALUE:
      return isSetUpdateStatValue();
    case GET_PARTITIONS:
      return isSetGetPartitions();
    case CHECK_PARTITIONS_VERSION:
      return isSetCheckPartitionsVersion();
    case GET_PARTITIONS_PS:
      return isSetGetPartitionsPS();
    case GET_PARTITIONS_BY_RANGE:
      return isSetGetPartitionsByRange();
    case GET_PARTITIONS_BY_FILTER:
      return isSetGetPartitionsByFilter();
    case VALIDATE_PARTITION_VALUS:
      return isSetValidatePartitionValus();
    case UPDATE_TABLE_META:
      return isSetUpdateTableMeta();
    case GET_SHARD_LOCATION:
      return isSetGetShardLocation();
    case UPDATE_PARTITION_META:
      return isSetUpdatePartitionMeta();
    case CREATE_VERSION4_TABLE:
      return isSetCreateVersion4Table();
    case GET_PARTITIONS4_READ:
      return isSetGetPartitions4Read();
    case GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME:
      return isSetGetLatestVersionWithClustersByPartName();
    case PARTITION_NAME_TO_SPEC:
      return isSetPartitionNameToSpec();
    case GET_PARTITION_NAMES_PS:
      return isSetGetPartitionNamesPS();
    case ALTER_TABLE:
      return isSetAlterTable();
    case CREATE_TABLE_META:
      return isSetCreateTableMeta();
    case GET_PROJECT_CLUSTERS:
      return isSetGetProjectClusters();
    case GET_CLUSTER_META_INFO:
      return isSetGetClusterMetaInfo();
    case DROP_TABLE_META:
      return isSetDropTableMeta();
    case CREATE_PARTITION_META:
      return isSetCreatePartitionMeta();
    case DROP_PARTITION_META:
      return isSetDropPartitionMeta();
    case CREATE_CLUSTER_PATH:
      return isSetCreateClusterPath();
    case GEN_OBJECT_LOCATION:
      return isSetGenObjectLocation();
    case CLUSTER_VERSION_WITH_LOCATION:
      return isSetClusterVersionWithLocation();
    case GET_CLUSTER_VERSION:
      return isSetGetClusterVersion();
    case UPDATE_VERSION4_TABLE:
      return isSetUpdateVersion4Table();
    case GEN_BACKUP_DIR:
      return isSetGenBackupDir();
    case GET_PARTITIONS_WITH_STAT:
      return isSetGetPartitionsWithStat();
    case RENAME_PARTITION_META:
      return isSetRenamePartitionMeta();
    case CREATE_SHARD:
      return isSetCreateShard();
    case DELETE_SHARD:
      return isSetDeleteShard();
    case ALTER_TABLE_OWNER:
      return isSetAlterTableOwner();
    case UPDATE_TABLE_EXTENDED_COL:
      return isSetUpdateTableExtendedCol();
    case GET_TABLE_EXTENDED_COL:
      return isSetGetTableExtendedCol();
    case CREATE_RESOURCE:
      return isSetCreateResource();
    case DELETE_RESOURCE:
      return isSetDeleteResource();
    case UPDATE_RESOURCE:
      return isSetUpdateResource();
    case LIST_RESOURCES:
      return isSetListResources();
    case LIST_RESOURCES_WITH_TOKEN:
      return isSetListResourcesWithToken();
    case ENROLL_UF_IN_RESOURCE:
      return isSetEnrollUfInResource();
    case CANCEL_ENROLL_UF_IN_RESOURCE:
      return isSetCancelEnrollUfInResource();
    case GET_RESOURCE_INFO_WITH_COMPLETE_PATH:
      return isSetGetResourceInfoWithCompletePath();
    case CREATE_FUNCTION:
      return isSetCreateFunction();
    case DELETE_FUNCTION:
      return isSetDeleteFunction();
    case LIST_FUNCTIONS:
      return isSetListFunctions();
    case GET_TABLE_LOCATION4_WRITE:
      return isSetGetTableLocation4Write();
    case GET_TABLE_BY_ID:
      return isSetGetTableById();
    case UPDATE_TABLE_CLUSTER_META:
      return isSetUpdateTableClusterMeta();
    case GET_PARTITIONS_BY_ID:
      return isSetGetPartitionsById();
    case UPDATE_PARTITIONS_CLUSTER_META:
      return isSetUpdatePartitionsClusterMeta();
    case GET_COMMIT_LOGS:
      return isSetGetCommitLogs();
    case UPDATE_COMPACTED_VERSION:
      return isSetUpdateCompactedVersion();
    case PATCH_TABLEID_TO_TABLE_LIST:
      return isSetPatchTableidToTableList();
    case APPEND_COMMIT_LOG:
      return isSetAppendCommitLog();
    case GET_OBJECT_COMMITED_FILES:
      return isSetGetObjectCommitedFiles();
    case OBJECT_FORMER_NAMES_OP:
      return isSetObjectFormerNamesOp();
    case APPEND_TABLE:
      return isSetAppendTable();
    case APPEND_PARTITION:
      return isSetAppendPartition();
    case UPDATE_STAT_DEF:
      return isSetUpdateStatDef();
    case MERGE_PARTITIONS:
      return isSetMergePartitions();
    case UPDATE_METADATA_FILE:
      return isSetUpdateMetadataFile();
    case UPDATE_TABLE_INF:
      return isSetUpdateTableINF();
    case BATCH_GET_FUNCTIONS_INFO:
      return isSetBatchGetFunctionsInfo();
    case INCREMENTAL_UPDATE_TABLE:
      return isSetIncrementalUpdateTable();
    case OPEN_TXN_RESPONSE:
      return isSetOpenTxnResponse();
    case LOAD_EXTERNAL_DATA:
      return isSetLoadExternalData();
    case EXTERNAL_DDL:
      return isSetExternalDDL();
    case GET_TABLES_BY_NAMES:
      return isSetGetTablesByNames();
    case UPGRADE_TABLE:
      return isSetUpgradeTable();
    case BATCH_UPDATE_PARTITIONS_META:
      return isSetBatchUpdatePartitionsMeta();
    case UPDATE_TABLE_SCHEMA_VERSION:
      return isSetUpdateTableSchemaVersion();
    case CREATE_CLASSIFICATION:
      return isSetCreateClassification();
    case GET_CLASSIFICATION:
      return isSetGetClassification();
    case UPDATE_CLASSIFICATION:
      return isSetUpdateClassification();
    case DELETE_CLASSIFICATION:
      return isSetDeleteClassification();
    case LIST_CLASSIFICATIONS:
      return isSetListClassifications();
    case CREATE_TAG:
      return isSetCreateTag();
    case GET_TAG:
      return isSetGetTag();
    case UPDATE_TAG:
      return isSetUpdateTag();
    case DELETE_TAG:
      return isSetDeleteTag();
    case LIST_TAGS:
      return isSetListTags();
    case SET_TAG:
      return isSetSetTag();
    case UN_SET_TAG:
      return isSetUnSetTag();
    case GET_OBJECT_TAGS:
      return isSetGetObjectTags();
    case CATALOG:
      return isSetCatalog();
    case DATABASE:
      return isSetDatabase();
    case NETWORK_LINK:
      return isSetNetworkLink();
    case MV_INDEX:
      return isSetMvIndex();
    case GET_DROPPED_TABLE_HISTORIES:
      return isSetGetDroppedTableHistories();
    case DELETE_FUNCTIONS:
      return isSetDeleteFunctions();
    case DELETE_RESOURCES:
      return isSetDeleteResources();
    case GENERAL_OBJECT:
      return isSetGeneralObject();
    case GET_TENANT_BY_PROJECT:
      return isSetGetTenantByProject();
    case DELEGATION_TOKEN:
      return isSetDelegationToken();
    }
    // This is reached only for a _Fields constant with no case above. In that case it signals an
    // inconsistent field list rather than answering false.
    throw new java.lang.IllegalStateException();
  }

  /**
   * Untyped equals that routes to the typed equals(MetastoreResponse) overload. Any other type,
   * and null, compares unequal. Subclass instances pass the instanceof test, so they are compared
   * through the same typed method.
   */
  @Override
  public boolean equals(java.lang.Object that) {
    // The instanceof test below already returns false for null. This check only makes the null
    // case explicit and short-circuits it.
    if (that == null)
      return false;
    // The cast selects the MetastoreResponse overload at compile time. Without it, this call would
    // resolve back to equals(Object) and recurse until the stack overflows.
    if (that instanceof MetastoreResponse)
      return this.equals((MetastoreResponse)that);
    return false;
  }

}
