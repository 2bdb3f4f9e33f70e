package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * The class is a Thrift-style struct that holds one optional slot per response kind, plus a
 * response code and a message. This method is the generic, id-driven way to write any one of those
 * slots.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {

  /**
   * Stores the value into the field identified by the given id, or unsets that field when the value is null.
   */
  @Override
  public void setFieldValue(MetastoreResponse._Fields field, Object value) {
    // Switching on a null field throws NullPointerException before any case runs, so callers must
    // pass a real field id. Each case owns exactly one field: it either clears that field or
    // stores the value, and touches no other field.
    switch (field) {
    case RESPONSE_CODE:
      // A null value always means "clear this field", never "store null". Generic callers such as
      // copy or deserialization helpers can therefore pass null to reset a field without knowing
      // its concrete type.
      if (value == null) {
        unsetResponseCode();
      } else {
        // The cast is unchecked until runtime. A value of any other type makes this throw
        // ClassCastException, and the field keeps whatever it held before. The same rule applies
        // to every case below.
        setResponseCode((ResponseCode)value);
      }
      break;

    // This field holds a plain String, unlike the other cases, which each hold a dedicated
    // response struct. An empty string is stored as given; only null clears the field.
    case RESPONSE_MESSAGE:
      if (value == null) {
        unsetResponseMessage();
      } else {
        // The plain message text is stored through its typed setter, with the same null-clears
        // rule as every other case.
        setResponseMessage((String)value);
      }
      break;

    case GET_TABLE:
      if (value == null) {
        unsetGetTable();
      } else {
        setGetTable((GetTableResponse)value);
      }
      break;

    // Several fields differ only by a suffix such as 4_READ, WITH_STAT or _PS. Each suffix variant
    // keeps its own value type, so a value built for the plain variant does not fit here.
    case GET_TABLE4_READ:
      if (value == null) {
        unsetGetTable4Read();
      } else {
        setGetTable4Read((GetTable4ReadResponse)value);
      }
      break;

    case GET_TABLE_SCHEMA:
      if (value == null) {
        unsetGetTableSchema();
      } else {
        setGetTableSchema((GetTableSchemaResponse)value);
      }
      break;

    case GET_TABLE_PATH:
      if (value == null) {
        unsetGetTablePath();
      } else {
        setGetTablePath((GetTablePathResponse)value);
      }
      break;

    case GET_TABLE_DB_LOCATION:
      if (value == null) {
        unsetGetTableDbLocation();
      } else {
        setGetTableDbLocation((GetTableDbLocationResponse)value);
      }
      break;

    case GET_TABLE_OBJECTS_BY_NAME:
      if (value == null) {
        unsetGetTableObjectsByName();
      } else {
        setGetTableObjectsByName((GetTableObjectsByNameResponse)value);
      }
      break;

    case GET_OBJECT_LOCATION:
      if (value == null) {
        unsetGetObjectLocation();
      } else {
        setGetObjectLocation((GetObjectLocationResponse)value);
      }
      break;

    case GET_PARTITION_LOCATIONS:
      if (value == null) {
        unsetGetPartitionLocations();
      } else {
        setGetPartitionLocations((GetPartitionLocationsResponse)value);
      }
      break;

    // GET_TABLES and its WITH_OWNER and WITH_OWNER_EX variants are three separate fields, each
    // with its own value type and setter.
    case GET_TABLES:
      if (value == null) {
        unsetGetTables();
      } else {
        setGetTables((GetTablesResponse)value);
      }
      break;

    case GET_TABLES_WITH_OWNER:
      if (value == null) {
        unsetGetTablesWithOwner();
      } else {
        setGetTablesWithOwner((GetTablesWithOwnerResponse)value);
      }
      break;

    case GET_TABLES_WITH_OWNER_EX:
      if (value == null) {
        unsetGetTablesWithOwnerEx();
      } else {
        setGetTablesWithOwnerEx((GetTablesWithOwnerExResponse)value);
      }
      break;

    case GET_ALL_TABLES:
      if (value == null) {
        unsetGetAllTables();
      } else {
        setGetAllTables((GetAllTablesResponse)value);
      }
      break;

    case GET_ALL_TABLES_BASE_INFO:
      if (value == null) {
        unsetGetAllTablesBaseInfo();
      } else {
        setGetAllTablesBaseInfo((GetAllTablesBaseInfoResponse)value);
      }
      break;

    case GET_TABLE_WITH_STAT:
      if (value == null) {
        unsetGetTableWithStat();
      } else {
        setGetTableWithStat((GetTableWithStatResponse)value);
      }
      break;

    case GET_PARTITION4_READ:
      if (value == null) {
        unsetGetPartition4Read();
      } else {
        setGetPartition4Read((GetPartition4ReadResponse)value);
      }
      break;

    // The setter and unsetter spell this field HBOPlan with the letters kept upper case. Use those
    // exact names when calling them directly.
    case GET_HBOPLAN:
      if (value == null) {
          unsetGetHBOPlan();
      } else {
          setGetHBOPlan((GetHBOPlanResponse)value);
      }
      break;

    case GET_FUNCTION_INFO:
      if (value == null) {
        unsetGetFunctionInfo();
      } else {
        setGetFunctionInfo((GetFunctionInfoResponse)value);
      }
      break;

    case GET_RESOURCE_INFO:
      if (value == null) {
        unsetGetResourceInfo();
      } else {
        setGetResourceInfo((GetResourceInfoResponse)value);
      }
      break;

    case GET_SHARD:
      if (value == null) {
        unsetGetShard();
      } else {
        setGetShard((GetShardResponse)value);
      }
      break;

    case GET_PARTITION_NAMES:
      if (value == null) {
        unsetGetPartitionNames();
      } else {
        setGetPartitionNames((GetPartitionNamesResponse)value);
      }
      break;

    case GET_PARTITION_WITH_STAT:
      if (value == null) {
        unsetGetPartitionWithStat();
      } else {
        setGetPartitionWithStat((GetPartitionWithStatResponse)value);
      }
      break;

    case GET_PARTITIONS_BY_NAMES:
      if (value == null) {
        unsetGetPartitionsByNames();
      } else {
        setGetPartitionsByNames((GetPartitionsByNamesResponse)value);
      }
      break;

    case GET_TABLE_STATS:
      if (value == null) {
        unsetGetTableStats();
      } else {
        setGetTableStats((GetTableStatsResponse)value);
      }
      break;

    // The cast target uses the long form UpdateTableColumnStatisticsResponse, although the field
    // name is abbreviated to STATS. The same holds for UPDATE_PARTITION_COLUMN_STATS below.
    case UPDATE_TABLE_COLUMN_STATS:
      if (value == null) {
        unsetUpdateTableColumnStats();
      } else {
        setUpdateTableColumnStats((UpdateTableColumnStatisticsResponse)value);
      }
      break;

    case GET_PARTITIONS_WITH_TOKEN:
      if (value == null) {
        unsetGetPartitionsWithToken();
      } else {
        setGetPartitionsWithToken((GetPartitionsWithTokenResponse)value);
      }
      break;

    case GET_PARTITIONS_COLUMN_STATS:
      if (value == null) {
        unsetGetPartitionsColumnStats();
      } else {
        setGetPartitionsColumnStats((GetPartitionsColumnStatsResponse)value);
      }
      break;

    // The value type is UpdatePartitionColumnStatisticsResponse, the long form of the abbreviated
    // field name.
    case UPDATE_PARTITION_COLUMN_STATS:
      if (value == null) {
        unsetUpdatePartitionColumnStats();
      } else {
        setUpdatePartitionColumnStats((UpdatePartitionColumnStatisticsResponse)value);
      }
      break;

    case CHECK_TABLE_VERSION:
      if (value == null) {
        unsetCheckTableVersion();
      } else {
        setCheckTableVersion((CheckTableVersionResponse)value);
      }
      break;

    case CHECK_PARTITION_VERSION:
      if (value == null) {
        unsetCheckPartitionVersion();
      } else {
        setCheckPartitionVersion((CheckPartitionVersionResponse)value);
      }
      break;

    case GET_CLUSTER_META_FILE_PATH:
      if (value == null) {
        unsetGetClusterMetaFilePath();
      } else {
        setGetClusterMetaFilePath((GetClusterMetaFilePathResponse)value);
      }
      break;

    // The accessor names spell SQLSetting in upper case, while the constant is
    // GET_PROJECT_SQLSETTING. Keep both spellings as they are.
    case GET_PROJECT_SQLSETTING:
      if (value == null) {
        unsetGetProjectSQLSetting();
      } else {
        setGetProjectSQLSetting((GetProjectSQLSettingResponse)value);
      }
      break;

    case GET_PARTITION:
      if (value == null) {
        unsetGetPartition();
      } else {
        setGetPartition((GetPartitionResponse)value);
      }
      break;

    case GET_PARTITION_BY_NAME:
      if (value == null) {
        unsetGetPartitionByName();
      } else {
        setGetPartitionByName((GetPartitionByNameResponse)value);
      }
      break;

    case GET_PARTITION_LOCATION:
      if (value == null) {
        unsetGetPartitionLocation();
      } else {
        setGetPartitionLocation((GetPartitionLocationResponse)value);
      }
      break;

    case GET_TABLE_LOCATION:
      if (value == null) {
        unsetGetTableLocation();
      } else {
        setGetTableLocation((GetTableLocationResponse)value);
      }
      break;

    case GET_TABLE_PARAMETER_META:
      if (value == null) {
        unsetGetTableParameterMeta();
      } else {
        setGetTableParameterMeta((GetTableParameterMetaResponse)value);
      }
      break;

    case GET_PARTITION_PARAMETER_META:
      if (value == null) {
        unsetGetPartitionParameterMeta();
      } else {
        setGetPartitionParameterMeta((GetPartitionParameterMetaResponse)value);
      }
      break;

    case PROJECT:
      if (value == null) {
        unsetProject();
      } else {
        setProject((ProjectResponse)value);
      }
      break;

    case GET_LATEST_VERSION:
      if (value == null) {
        unsetGetLatestVersion();
      } else {
        setGetLatestVersion((GetLatestVersionResponse)value);
      }
      break;

    case GET_LATEST_VERSION_WITH_CLUSTERS:
      if (value == null) {
        unsetGetLatestVersionWithClusters();
      } else {
        setGetLatestVersionWithClusters((GetLatestVersionWithClustersResponse)value);
      }
      break;

    case GET_UPDATE_LIST4_TABLE:
      if (value == null) {
        unsetGetUpdateList4Table();
      } else {
        setGetUpdateList4Table((GetUpdateList4TableResponse)value);
      }
      break;

    case UPDATE_STAT_VALUE:
      if (value == null) {
        unsetUpdateStatValue();
      } else {
        setUpdateStatValue((UpdateStatValueResponse)value);
      }
      break;

    case GET_PARTITIONS:
      if (value == null) {
        unsetGetPartitions();
      } else {
        setGetPartitions((GetPartitionsResponse)value);
      }
      break;

    case CHECK_PARTITIONS_VERSION:
      if (value == null) {
        unsetCheckPartitionsVersion();
      } else {
        setCheckPartitionsVersion((CheckPartitionsVersionResponse)value);
      }
      break;

    case GET_PARTITIONS_PS:
      if (value == null) {
        unsetGetPartitionsPS();
      } else {
        setGetPartitionsPS((GetPartitionsPSResponse)value);
      }
      break;

    case GET_PARTITIONS_BY_RANGE:
      if (value == null) {
        unsetGetPartitionsByRange();
      } else {
        setGetPartitionsByRange((GetPartitionsByRangeResponse)value);
      }
      break;

    case GET_PARTITIONS_BY_FILTER:
      if (value == null) {
        unsetGetPartitionsByFilter();
      } else {
        setGetPartitionsByFilter((GetPartitionsByFilterResponse)value);
      }
      break;

    // The constant and the setter keep the spelling VALIDATE_PARTITION_VALUS, while the cast
    // target is ValidatePartitionValuesResponse. Match the names exactly as written here when
    // adding or searching for this field.
    case VALIDATE_PARTITION_VALUS:
      if (value == null) {
        unsetValidatePartitionValus();
      } else {
        setValidatePartitionValus((ValidatePartitionValuesResponse)value);
      }
      break;

    case UPDATE_TABLE_META:
      if (value == null) {
        unsetUpdateTableMeta();
      } else {
        setUpdateTableMeta((UpdateTableMetaResponse)value);
      }
      break;

    case GET_SHARD_LOCATION:
      if (value == null) {
        unsetGetShardLocation();
      } else {
        setGetShardLocation((GetShardLocationResponse)value);
      }
      break;

    case UPDATE_PARTITION_META:
      if (value == null) {
        unsetUpdatePartitionMeta();
      } else {
        setUpdatePartitionMeta((UpdatePartitionMetaResponse)value);
      }
      break;

    case CREATE_VERSION4_TABLE:
      if (value == null) {
        unsetCreateVersion4Table();
      } else {
        setCreateVersion4Table((CreateVersion4TableResponse)value);
      }
      break;

    case GET_PARTITIONS4_READ:
      if (value == null) {
        unsetGetPartitions4Read();
      } else {
        setGetPartitions4Read((GetPartitions4ReadResponse)value);
      }
      break;

    // This is the longest accessor pair in the class. Its value type is
    // GetLatestVersionWithClustersByPartNameResponse, which is distinct from the
    // GET_LATEST_VERSION_WITH_CLUSTERS value type above.
    case GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME:
      if (value == null) {
        unsetGetLatestVersionWithClustersByPartName();
      } else {
        setGetLatestVersionWithClustersByPartName((GetLatestVersionWithClustersByPartNameResponse)value);
      }
      break;

    case PARTITION_NAME_TO_SPEC:
      if (value == null) {
        unsetPartitionNameToSpec();
      } else {
        setPartitionNameToSpec((PartitionNameToSpecResponse)value);
      }
      break;

    case GET_PARTITION_NAMES_PS:
      if (value == null) {
        unsetGetPartitionNamesPS();
      } else {
        setGetPartitionNamesPS((GetPartitionNamesPSResponse)value);
      }
      break;

    case ALTER_TABLE:
      if (value == null) {
        unsetAlterTable();
      } else {
        setAlterTable((AlterTableResponse)value);
      }
      break;

    case CREATE_TABLE_META:
      if (value == null) {
        unsetCreateTableMeta();
      } else {
        setCreateTableMeta((CreateTableMetaResponse)value);
      }
      break;

    case GET_PROJECT_CLUSTERS:
      if (value == null) {
        unsetGetProjectClusters();
      } else {
        setGetProjectClusters((GetProjectClustersResponse)value);
      }
      break;

    case GET_CLUSTER_META_INFO:
      if (value == null) {
        unsetGetClusterMetaInfo();
      } else {
        setGetClusterMetaInfo((GetClusterMetaInfoResponse)value);
      }
      break;

    case DROP_TABLE_META:
      if (value == null) {
        unsetDropTableMeta();
      } else {
        setDropTableMeta((DropTableMetaResponse)value);
      }
      break;

    case CREATE_PARTITION_META:
      if (value == null) {
        unsetCreatePartitionMeta();
      } else {
        setCreatePartitionMeta((CreatePartitionMetaResponse)value);
      }
      break;

    case DROP_PARTITION_META:
      if (value == null) {
        unsetDropPartitionMeta();
      } else {
        setDropPartitionMeta((DropPartitionMetaResponse)value);
      }
      break;

    case CREATE_CLUSTER_PATH:
      if (value == null) {
        unsetCreateClusterPath();
      } else {
        setCreateClusterPath((CreateClusterPathResponse)value);
      }
      break;

    case GEN_OBJECT_LOCATION:
      if (value == null) {
        unsetGenObjectLocation();
      } else {
        setGenObjectLocation((GenObjectLocationResponse)value);
      }
      break;

    case CLUSTER_VERSION_WITH_LOCATION:
      if (value == null) {
        unsetClusterVersionWithLocation();
      } else {
        setClusterVersionWithLocation((ClusterVersionWithLocationResponse)value);
      }
      break;

    case GET_CLUSTER_VERSION:
      if (value == null) {
        unsetGetClusterVersion();
      } else {
        setGetClusterVersion((GetClusterVersionResponse)value);
      }
      break;

    case UPDATE_VERSION4_TABLE:
      if (value == null) {
        unsetUpdateVersion4Table();
      } else {
        setUpdateVersion4Table((UpdateVersion4TableResponse)value);
      }
      break;

    case GEN_BACKUP_DIR:
      if (value == null) {
        unsetGenBackupDir();
      } else {
        setGenBackupDir((GenBackupDirResponse)value);
      }
      break;

    case GET_PARTITIONS_WITH_STAT:
      if (value == null) {
        unsetGetPartitionsWithStat();
      } else {
        setGetPartitionsWithStat((GetPartitionsWithStatResponse)value);
      }
      break;

    case RENAME_PARTITION_META:
      if (value == null) {
        unsetRenamePartitionMeta();
      } else {
        setRenamePartitionMeta((RenamePartitionMetaResponse)value);
      }
      break;

    case CREATE_SHARD:
      if (value == null) {
        unsetCreateShard();
      } else {
        setCreateShard((CreateShardResponse)value);
      }
      break;

    case DELETE_SHARD:
      if (value == null) {
        unsetDeleteShard();
      } else {
        setDeleteShard((DeleteShardResponse)value);
      }
      break;

    case ALTER_TABLE_OWNER:
      if (value == null) {
        unsetAlterTableOwner();
      } else {
        setAlterTableOwner((AlterTableOwnerResponse)value);
      }
      break;

    case UPDATE_TABLE_EXTENDED_COL:
      if (value == null) {
          unsetUpdateTableExtendedCol();
      } else {
          setUpdateTableExtendedCol((UpdateTableExtendedColResponse)value);
      }
      break;

    case GET_TABLE_EXTENDED_COL:
      if (value == null) {
          unsetGetTableExtendedCol();
      } else {
          setGetTableExtendedCol((GetTableExtendedColResponse)value);
      }
      break;

    case CREATE_RESOURCE:
      if (value == null) {
        unsetCreateResource();
      } else {
        setCreateResource((CreateResourceResponse)value);
      }
      break;

    case DELETE_RESOURCE:
      if (value == null) {
        unsetDeleteResource();
      } else {
        setDeleteResource((DeleteResourceResponse)value);
      }
      break;

    case UPDATE_RESOURCE:
      if (value == null) {
        unsetUpdateResource();
      } else {
        setUpdateResource((UpdateResourceResponse)value);
      }
      break;

    case LIST_RESOURCES:
      if (value == null) {
        unsetListResources();
      } else {
        setListResources((ListResourcesResponse)value);
      }
      break;

    case LIST_RESOURCES_WITH_TOKEN:
      if (value == null) {
        unsetListResourcesWithToken();
      } else {
        setListResourcesWithToken((ListResourcesWithTokenResponse)value);
      }
      break;

    case ENROLL_UF_IN_RESOURCE:
      if (value == null) {
        unsetEnrollUfInResource();
      } else {
        setEnrollUfInResource((EnrollUfInResourceResponse)value);
      }
      break;

    case CANCEL_ENROLL_UF_IN_RESOURCE:
      if (value == null) {
        unsetCancelEnrollUfInResource();
      } else {
        setCancelEnrollUfInResource((CancelEnrollUfInResourceResponse)value);
      }
      break;

    case GET_RESOURCE_INFO_WITH_COMPLETE_PATH:
      if (value == null) {
        unsetGetResourceInfoWithCompletePath();
      } else {
        setGetResourceInfoWithCompletePath((GetResourceInfoWithCompletePathResponse)value);
      }
      break;

    case CREATE_FUNCTION:
      if (value == null) {
        unsetCreateFunction();
      } else {
        setCreateFunction((CreateFunctionResponse)value);
      }
      break;

    case DELETE_FUNCTION:
      if (value == null) {
        unsetDeleteFunction();
      } else {
        setDeleteFunction((DeleteFunctionResponse)value);
      }
      break;

    case LIST_FUNCTIONS:
      if (value == null) {
        unsetListFunctions();
      } else {
        setListFunctions((ListFunctionsResponse)value);
      }
      break;

    case GET_TABLE_LOCATION4_WRITE:
      if (value == null) {
        unsetGetTableLocation4Write();
      } else {
        setGetTableLocation4Write((GetTableLocation4WriteResponse)value);
      }
      break;

    case GET_TABLE_BY_ID:
      if (value == null) {
        unsetGetTableById();
      } else {
        setGetTableById((GetTableByIdResponse)value);
      }
      break;

    case UPDATE_TABLE_CLUSTER_META:
      if (value == null) {
        unsetUpdateTableClusterMeta();
      } else {
        setUpdateTableClusterMeta((UpdateTableClusterMetaResponse)value);
      }
      break;

    case GET_PARTITIONS_BY_ID:
      if (value == null) {
        unsetGetPartitionsById();
      } else {
        setGetPartitionsById((GetPartitionsByIdResponse)value);
      }
      break;

    case UPDATE_PARTITIONS_CLUSTER_META:
      if (value == null) {
        unsetUpdatePartitionsClusterMeta();
      } else {
        setUpdatePartitionsClusterMeta((UpdatePartitionsClusterMetaResponse)value);
      }
      break;

    case GET_COMMIT_LOGS:
      if (value == null) {
        unsetGetCommitLogs();
      } else {
        setGetCommitLogs((GetCommitLogsResponse)value);
      }
      break;

    case UPDATE_COMPACTED_VERSION:
      if (value == null) {
        unsetUpdateCompactedVersion();
      } else {
        setUpdateCompactedVersion((UpdateCompactedVersionResponse)value);
      }
      break;

    // The accessors keep the lower-case "id" in PatchTableidToTableList. A corrected spelling
    // would not compile against these names.
    case PATCH_TABLEID_TO_TABLE_LIST:
      if (value == null) {
        unsetPatchTableidToTableList();
      } else {
        setPatchTableidToTableList((PatchTableidToTableListResponse)value);
      }
      break;

    case APPEND_COMMIT_LOG:
      if (value == null) {
          unsetAppendCommitLog();
      } else {
          setAppendCommitLog((AppendCommitLogResponse)value);
      }
      break;

    // The accessors keep the spelling "Commited" with a single t. Match it exactly.
    case GET_OBJECT_COMMITED_FILES:
      if (value == null) {
          unsetGetObjectCommitedFiles();
      } else {
          setGetObjectCommitedFiles((GetObjectCommitedFilesResponse)value);
      }
      break;

    case OBJECT_FORMER_NAMES_OP:
      if (value == null) {
          unsetObjectFormerNamesOp();
      } else {
          setObjectFormerNamesOp((ObjectFormerNamesOpResponse)value);
      }
      break;

    case APPEND_TABLE:
      if (value == null) {
        unsetAppendTable();
      } else {
        setAppendTable((AppendTableResponse)value);
      }
      break;

    case APPEND_PARTITION:
      if (value == null) {
        unsetAppendPartition();
      } else {
        setAppendPartition((AppendPartitionResponse)value);
      }
      break;

    case UPDATE_STAT_DEF:
      if (value == null) {
          unsetUpdateStatDef();
      } else {
          setUpdateStatDef((UpdateStatDefResponse)value);
      }
      break;

    case MERGE_PARTITIONS:
      if (value == null) {
          unsetMergePartitions();
      } else {
          setMergePartitions((MergePartitionsResponse)value);
      }
      break;

    case UPDATE_METADATA_FILE:
      if (value == null) {
          unsetUpdateMetadataFile();
      } else {
          setUpdateMetadataFile((UpdateMetadataFileResponse)value);
      }
      break;

    // The accessor names keep INF in upper case, as in setUpdateTableINF.
    case UPDATE_TABLE_INF:
      if (value == null) {
          unsetUpdateTableINF();
      } else {
          setUpdateTableINF((UpdateTableINFResponse)value);
      }
      break;

    case BATCH_GET_FUNCTIONS_INFO:
      if (value == null) {
          unsetBatchGetFunctionsInfo();
      } else {
          setBatchGetFunctionsInfo((BatchGetFunctionsInfoResponse)value);
      }
      break;

    case INCREMENTAL_UPDATE_TABLE:
      if (value == null) {
          unsetIncrementalUpdateTable();
      } else {
          setIncrementalUpdateTable((IncrementalUpdateTableResponse)value);
      }
      break;

    // This constant already ends in RESPONSE, so its value type is OpenTxnResponse, not a name
    // built by appending Response to the field name. Keep the cast in step with the setter's
    // parameter type.
    case OPEN_TXN_RESPONSE:
      if (value == null) {
          unsetOpenTxnResponse();
      } else {
          setOpenTxnResponse((OpenTxnResponse)value);
      }
      break;

    case LOAD_EXTERNAL_DATA:
      if (value == null) {
          unsetLoadExternalData();
      } else {
          setLoadExternalData((LoadExternalDataResponse)value);
      }
      break;

    case EXTERNAL_DDL:
      if (value == null) {
          unsetExternalDDL();
      } else {
          setExternalDDL((ExternalDDLResponse)value);
      }
      break;

    case GET_TABLES_BY_NAMES:
      if (value == null) {
          unsetGetTablesByNames();
      } else {
          setGetTablesByNames((GetTablesByNamesResponse)value);
      }
      break;

    case UPGRADE_TABLE:
      if (value == null) {
        unsetUpgradeTable();
      } else {
        setUpgradeTable((UpgradeTableResponse)value);
      }
      break;

    case BATCH_UPDATE_PARTITIONS_META:
      if (value == null) {
          unsetBatchUpdatePartitionsMeta();
      } else {
          setBatchUpdatePartitionsMeta((BatchUpdatePartitionsMetaResponse)value);
      }
      break;

    case UPDATE_TABLE_SCHEMA_VERSION:
      if (value == null) {
          unsetUpdateTableSchemaVersion();
      } else {
          setUpdateTableSchemaVersion((UpdateTableSchemaVersionResponse)value);
      }
      break;

    case CREATE_CLASSIFICATION:
      if (value == null) {
        unsetCreateClassification();
      } else {
        setCreateClassification((CreateClassificationResponse)value);
      }
      break;

    case GET_CLASSIFICATION:
      if (value == null) {
        unsetGetClassification();
      } else {
        setGetClassification((GetClassificationResponse)value);
      }
      break;

    case UPDATE_CLASSIFICATION:
      if (value == null) {
        unsetUpdateClassification();
      } else {
        setUpdateClassification((UpdateClassificationResponse)value);
      }
      break;

    case DELETE_CLASSIFICATION:
      if (value == null) {
        unsetDeleteClassification();
      } else {
        setDeleteClassification((DeleteClassificationResponse)value);
      }
      break;

    case LIST_CLASSIFICATIONS:
      if (value == null) {
        unsetListClassifications();
      } else {
        setListClassifications((ListClassificationsResponse)value);
      }
      break;

    case CREATE_TAG:
      if (value == null) {
        unsetCreateTag();
      } else {
        setCreateTag((CreateTagResponse)value);
      }
      break;

    case GET_TAG:
      if (value == null) {
        unsetGetTag();
      } else {
        setGetTag((GetTagResponse)value);
      }
      break;

    case UPDATE_TAG:
      if (value == null) {
        unsetUpdateTag();
      } else {
        setUpdateTag((UpdateTagResponse)value);
      }
      break;

    case DELETE_TAG:
      if (value == null) {
        unsetDeleteTag();
      } else {
        setDeleteTag((DeleteTagResponse)value);
      }
      break;

    case LIST_TAGS:
      if (value == null) {
        unsetListTags();
      } else {
        setListTags((ListTagsResponse)value);
      }
      break;

    // Setting this field is done through setSetTag, and unsetSetTag clears it. These calls store
    // or clear the field itself; they do not mean "set a tag".
    case SET_TAG:
      if (value == null) {
        unsetSetTag();
      } else {
        setSetTag((SetTagResponse)value);
      }
      break;

    // Setting and clearing this field use setUnSetTag and unsetUnSetTag. The doubled "set" belongs
    // to the field name and is not an operation on SET_TAG.
    case UN_SET_TAG:
      if (value == null) {
        unsetUnSetTag();
      } else {
        setUnSetTag((UnSetTagResponse)value);
      }
      break;

    case GET_OBJECT_TAGS:
      if (value == null) {
        unsetGetObjectTags();
      } else {
        setGetObjectTags((GetObjectTagsResponse)value);
      }
      break;

    // From here on, the cases use short object names such as CATALOG and DATABASE. The cast
    // targets still follow the Name plus Response pattern.
    case CATALOG:
      if (value == null) {
        unsetCatalog();
      } else {
        setCatalog((CatalogResponse)value);
      }
      break;

    case DATABASE:
      if (value == null) {
        unsetDatabase();
      } else {
        setDatabase((DatabaseResponse)value);
      }
      break;

     // The extra leading space before this case label has no effect on behavior. The case still
     // handles only NETWORK_LINK.
     case NETWORK_LINK:
      if (value == null) {
        unsetNetworkLink();
      } else {
        setNetworkLink((NetworkLinkResponse)value);
      }
      break;

    case MV_INDEX:
      if (value == null) {
        unsetMvIndex();
      } else {
        setMvIndex((MvIndexResponse)value);
      }
      break;

    case GET_DROPPED_TABLE_HISTORIES:
      if (value == null) {
        unsetGetDroppedTableHistories();
      } else {
        setGetDroppedTableHistories((GetDroppedTableHistoriesResponse)value);
      }
      break;

    // DELETE_FUNCTIONS is distinct from DELETE_FUNCTION above. Setting one never changes the
    // other.
    case DELETE_FUNCTIONS:
      if (value == null) {
        unsetDeleteFunctions();
      } else {
        setDeleteFunctions((DeleteFunctionsResponse)value);
      }
      break;

    // Both the singular and plural forms of delete exist as separate fields, DELETE_RESOURCE and
    // DELETE_RESOURCES. Each takes its own response type, so a value cannot move between them.
    case DELETE_RESOURCES:
      if (value == null) {
        unsetDeleteResources();
      } else {
        setDeleteResources((DeleteResourcesResponse)value);
      }
      break;

    // The value type is GeneralObjectResponse. As in every other case, a value of any other type
    // throws at the cast instead of being stored.
    case GENERAL_OBJECT:
      if (value == null) {
        unsetGeneralObject();
      } else {
        setGeneralObject((GeneralObjectResponse)value);
      }
      break;

    case GET_TENANT_BY_PROJECT:
      if (value == null) {
        unsetGetTenantByProject();
      } else {
        setGetTenantByProject((GetTenantByProjectResponse)value);
      }
      break;

    // The value type here is ExternalDelegationTokenResponse, which does not follow the field name
    // alone. A value of the plain field-named type would fail the cast.
    case DELEGATION_TOKEN:
      if (value == null) {
        unsetDelegationToken();
      } else {
        setDelegationToken((ExternalDelegationTokenResponse)value);
      }
      break;

    // Any field id without a case falls through here and is ignored: nothing is stored, nothing is
    // cleared and no exception is raised. A new constant added to the field enum needs its own
    // case above, or values set through this generic path are silently lost.
    default:
      break;
    }
  }

}
