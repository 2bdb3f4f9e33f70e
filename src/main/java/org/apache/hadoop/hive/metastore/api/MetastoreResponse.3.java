package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TType;

/**
 * The class-wide suppression covers the raw and unchecked casts usual in Thrift struct code, and
 * the missing serialVersionUID on a Serializable class. Changing the fields of this class
 * therefore gets no serialization-compatibility warning from the compiler.
 */
@SuppressWarnings({"unchecked", "serial"})
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {

    // Thrift metadata for every field of the response, keyed by field id.
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
      // An EnumMap keyed by _Fields iterates in the enum's declaration order, not in the order of
      // the put calls below. It holds at most one entry per constant, so a second put for the same
      // constant silently replaces the first. It also rejects a null key, so every put must name a
      // real _Fields constant.
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
      // responseCode is the only REQUIRED field. Thrift's generated validation rejects a response
      // that lacks it, while every other field here may be absent. Its EnumMetaData binds the wire
      // type ENUM to ResponseCode, so the value travels as that enum's integer and not as text.
      tmpMap.put(_Fields.RESPONSE_CODE, new FieldMetaData("responseCode", TFieldRequirementType.REQUIRED, 
          new EnumMetaData(TType.ENUM, ResponseCode.class)));
      // responseMessage is OPTIONAL and a plain STRING, not a struct. It is the one non-struct
      // payload besides responseCode.
      tmpMap.put(_Fields.RESPONSE_MESSAGE, new FieldMetaData("responseMessage", TFieldRequirementType.OPTIONAL, 
          new FieldValueMetaData(TType.STRING)));
      // From here on every entry follows one pattern: an OPTIONAL field whose value is a STRUCT of
      // the named response class. The quoted string is the field name that Thrift metadata and
      // toString expose. Renaming it here without changing the matching _Fields constant and the
      // schema would make the reported name disagree with what the wire carries.
      tmpMap.put(_Fields.GET_TABLE, new FieldMetaData("getTable", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableResponse.class)));
      // A digit inside a name, as in 4Read, carries into the constant as TABLE4_READ, with no
      // underscore before the digit. The same holds for the other names containing 4 below.
      tmpMap.put(_Fields.GET_TABLE4_READ, new FieldMetaData("getTable4Read", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTable4ReadResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_SCHEMA, new FieldMetaData("getTableSchema", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableSchemaResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_PATH, new FieldMetaData("getTablePath", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTablePathResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_DB_LOCATION, new FieldMetaData("getTableDbLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableDbLocationResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_OBJECTS_BY_NAME, new FieldMetaData("getTableObjectsByName", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableObjectsByNameResponse.class)));
      tmpMap.put(_Fields.GET_OBJECT_LOCATION, new FieldMetaData("getObjectLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetObjectLocationResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_LOCATIONS, new FieldMetaData("getPartitionLocations", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionLocationsResponse.class)));
      tmpMap.put(_Fields.GET_TABLES, new FieldMetaData("getTables", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTablesResponse.class)));
      tmpMap.put(_Fields.GET_TABLES_WITH_OWNER, new FieldMetaData("getTablesWithOwner", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTablesWithOwnerResponse.class)));
      tmpMap.put(_Fields.GET_TABLES_WITH_OWNER_EX, new FieldMetaData("getTablesWithOwnerEx", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTablesWithOwnerExResponse.class)));
      tmpMap.put(_Fields.GET_ALL_TABLES, new FieldMetaData("getAllTables", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetAllTablesResponse.class)));
      tmpMap.put(_Fields.GET_ALL_TABLES_BASE_INFO, new FieldMetaData("getAllTablesBaseInfo", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetAllTablesBaseInfoResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_WITH_STAT, new FieldMetaData("getTableWithStat", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableWithStatResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION4_READ, new FieldMetaData("getPartition4Read", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartition4ReadResponse.class)));
      // The field name keeps the capitalised run "HBOPlan", and its constant is GET_HBOPLAN with
      // no underscore inside that run. Code that maps names to constants by inserting underscores
      // at case changes would not land on this constant.
      tmpMap.put(_Fields.GET_HBOPLAN, new FieldMetaData("getHBOPlan", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetHBOPlanResponse.class)));
      tmpMap.put(_Fields.GET_FUNCTION_INFO, new FieldMetaData("getFunctionInfo", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetFunctionInfoResponse.class)));
      tmpMap.put(_Fields.GET_RESOURCE_INFO, new FieldMetaData("getResourceInfo", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetResourceInfoResponse.class)));
      tmpMap.put(_Fields.GET_SHARD, new FieldMetaData("getShard", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetShardResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_NAMES, new FieldMetaData("getPartitionNames", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionNamesResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_WITH_STAT, new FieldMetaData("getPartitionWithStat", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionWithStatResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_BY_NAMES, new FieldMetaData("getPartitionsByNames", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsByNamesResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_STATS, new FieldMetaData("getTableStats", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableStatsResponse.class)));
      tmpMap.put(_Fields.UPDATE_TABLE_COLUMN_STATS, new FieldMetaData("updateTableColumnStats", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTableColumnStatisticsResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_WITH_TOKEN, new FieldMetaData("getPartitionsWithToken", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsWithTokenResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_COLUMN_STATS, new FieldMetaData("getPartitionsColumnStats", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsColumnStatsResponse.class)));
      tmpMap.put(_Fields.UPDATE_PARTITION_COLUMN_STATS, new FieldMetaData("updatePartitionColumnStats", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdatePartitionColumnStatisticsResponse.class)));
      tmpMap.put(_Fields.CHECK_TABLE_VERSION, new FieldMetaData("checkTableVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CheckTableVersionResponse.class)));
      tmpMap.put(_Fields.CHECK_PARTITION_VERSION, new FieldMetaData("checkPartitionVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CheckPartitionVersionResponse.class)));
      tmpMap.put(_Fields.GET_CLUSTER_META_FILE_PATH, new FieldMetaData("getClusterMetaFilePath", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetClusterMetaFilePathResponse.class)));
      // Likewise, "SQLSetting" maps to GET_PROJECT_SQLSETTING with no underscore between SQL and
      // SETTING.
      tmpMap.put(_Fields.GET_PROJECT_SQLSETTING, new FieldMetaData("getProjectSQLSetting", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetProjectSQLSettingResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION, new FieldMetaData("getPartition", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_BY_NAME, new FieldMetaData("getPartitionByName", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionByNameResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_LOCATION, new FieldMetaData("getPartitionLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionLocationResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_LOCATION, new FieldMetaData("getTableLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableLocationResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_PARAMETER_META, new FieldMetaData("getTableParameterMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableParameterMetaResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_PARAMETER_META, new FieldMetaData("getPartitionParameterMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionParameterMetaResponse.class)));
      // project, catalog, database and similar entries are named for an object rather than a verb.
      // Each still follows the same pattern: an OPTIONAL struct of the matching ...Response class.
      tmpMap.put(_Fields.PROJECT, new FieldMetaData("project", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ProjectResponse.class)));
      tmpMap.put(_Fields.GET_LATEST_VERSION, new FieldMetaData("getLatestVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetLatestVersionResponse.class)));
      tmpMap.put(_Fields.GET_LATEST_VERSION_WITH_CLUSTERS, new FieldMetaData("getLatestVersionWithClusters", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetLatestVersionWithClustersResponse.class)));
      tmpMap.put(_Fields.GET_UPDATE_LIST4_TABLE, new FieldMetaData("getUpdateList4Table", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetUpdateList4TableResponse.class)));
      tmpMap.put(_Fields.UPDATE_STAT_VALUE, new FieldMetaData("updateStatValue", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateStatValueResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS, new FieldMetaData("getPartitions", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsResponse.class)));
      tmpMap.put(_Fields.CHECK_PARTITIONS_VERSION, new FieldMetaData("checkPartitionsVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CheckPartitionsVersionResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_PS, new FieldMetaData("getPartitionsPS", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsPSResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_BY_RANGE, new FieldMetaData("getPartitionsByRange", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsByRangeResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_BY_FILTER, new FieldMetaData("getPartitionsByFilter", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsByFilterResponse.class)));
      // The quoted name and the constant VALIDATE_PARTITION_VALUS are spelled exactly as they
      // stand. The payload class is ValidatePartitionValuesResponse, so searching by the class
      // name will not find this field name, and the reverse is also true.
      tmpMap.put(_Fields.VALIDATE_PARTITION_VALUS, new FieldMetaData("validatePartitionValus", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ValidatePartitionValuesResponse.class)));
      tmpMap.put(_Fields.UPDATE_TABLE_META, new FieldMetaData("updateTableMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTableMetaResponse.class)));
      tmpMap.put(_Fields.GET_SHARD_LOCATION, new FieldMetaData("getShardLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetShardLocationResponse.class)));
      tmpMap.put(_Fields.UPDATE_PARTITION_META, new FieldMetaData("updatePartitionMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdatePartitionMetaResponse.class)));
      tmpMap.put(_Fields.CREATE_VERSION4_TABLE, new FieldMetaData("createVersion4Table", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateVersion4TableResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS4_READ, new FieldMetaData("getPartitions4Read", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitions4ReadResponse.class)));
      tmpMap.put(_Fields.GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME, new FieldMetaData("getLatestVersionWithClustersByPartName", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetLatestVersionWithClustersByPartNameResponse.class)));
      tmpMap.put(_Fields.PARTITION_NAME_TO_SPEC, new FieldMetaData("partitionNameToSpec", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, PartitionNameToSpecResponse.class)));
      tmpMap.put(_Fields.GET_PARTITION_NAMES_PS, new FieldMetaData("getPartitionNamesPS", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionNamesPSResponse.class)));
      tmpMap.put(_Fields.ALTER_TABLE, new FieldMetaData("alterTable", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, AlterTableResponse.class)));
      tmpMap.put(_Fields.CREATE_TABLE_META, new FieldMetaData("createTableMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateTableMetaResponse.class)));
      tmpMap.put(_Fields.GET_PROJECT_CLUSTERS, new FieldMetaData("getProjectClusters", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetProjectClustersResponse.class)));
      tmpMap.put(_Fields.GET_CLUSTER_META_INFO, new FieldMetaData("getClusterMetaInfo", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetClusterMetaInfoResponse.class)));
      tmpMap.put(_Fields.DROP_TABLE_META, new FieldMetaData("dropTableMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DropTableMetaResponse.class)));
      tmpMap.put(_Fields.CREATE_PARTITION_META, new FieldMetaData("createPartitionMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreatePartitionMetaResponse.class)));
      tmpMap.put(_Fields.DROP_PARTITION_META, new FieldMetaData("dropPartitionMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DropPartitionMetaResponse.class)));
      // createClusterPath and genObjectLocation are separate fields with separate payload classes
      // from getObjectLocation. Adding a field means choosing a new _Fields constant and a new
      // entry, never reusing an existing one.
      tmpMap.put(_Fields.CREATE_CLUSTER_PATH, new FieldMetaData("createClusterPath", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateClusterPathResponse.class)));
      tmpMap.put(_Fields.GEN_OBJECT_LOCATION, new FieldMetaData("genObjectLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GenObjectLocationResponse.class)));
      tmpMap.put(_Fields.CLUSTER_VERSION_WITH_LOCATION, new FieldMetaData("clusterVersionWithLocation", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ClusterVersionWithLocationResponse.class)));
      tmpMap.put(_Fields.GET_CLUSTER_VERSION, new FieldMetaData("getClusterVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetClusterVersionResponse.class)));
      tmpMap.put(_Fields.UPDATE_VERSION4_TABLE, new FieldMetaData("updateVersion4Table", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateVersion4TableResponse.class)));
      tmpMap.put(_Fields.GEN_BACKUP_DIR, new FieldMetaData("genBackupDir", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GenBackupDirResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_WITH_STAT, new FieldMetaData("getPartitionsWithStat", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsWithStatResponse.class)));
      tmpMap.put(_Fields.RENAME_PARTITION_META, new FieldMetaData("renamePartitionMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, RenamePartitionMetaResponse.class)));
      tmpMap.put(_Fields.CREATE_SHARD, new FieldMetaData("createShard", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateShardResponse.class)));
      tmpMap.put(_Fields.DELETE_SHARD, new FieldMetaData("deleteShard", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteShardResponse.class)));
      tmpMap.put(_Fields.ALTER_TABLE_OWNER, new FieldMetaData("alterTableOwner", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, AlterTableOwnerResponse.class)));
      tmpMap.put(_Fields.UPDATE_TABLE_EXTENDED_COL, new FieldMetaData("updateTableExtendedCol", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTableExtendedColResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_EXTENDED_COL, new FieldMetaData("getTableExtendedCol", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableExtendedColResponse.class)));
      tmpMap.put(_Fields.CREATE_RESOURCE, new FieldMetaData("createResource", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateResourceResponse.class)));
      tmpMap.put(_Fields.DELETE_RESOURCE, new FieldMetaData("deleteResource", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteResourceResponse.class)));
      tmpMap.put(_Fields.UPDATE_RESOURCE, new FieldMetaData("updateResource", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateResourceResponse.class)));
      tmpMap.put(_Fields.LIST_RESOURCES, new FieldMetaData("listResources", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ListResourcesResponse.class)));
      tmpMap.put(_Fields.LIST_RESOURCES_WITH_TOKEN, new FieldMetaData("listResourcesWithToken", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ListResourcesWithTokenResponse.class)));
      tmpMap.put(_Fields.ENROLL_UF_IN_RESOURCE, new FieldMetaData("enrollUfInResource", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, EnrollUfInResourceResponse.class)));
      tmpMap.put(_Fields.CANCEL_ENROLL_UF_IN_RESOURCE, new FieldMetaData("cancelEnrollUfInResource", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CancelEnrollUfInResourceResponse.class)));
      tmpMap.put(_Fields.GET_RESOURCE_INFO_WITH_COMPLETE_PATH, new FieldMetaData("getResourceInfoWithCompletePath", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetResourceInfoWithCompletePathResponse.class)));
      tmpMap.put(_Fields.CREATE_FUNCTION, new FieldMetaData("createFunction", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateFunctionResponse.class)));
      tmpMap.put(_Fields.DELETE_FUNCTION, new FieldMetaData("deleteFunction", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteFunctionResponse.class)));
      tmpMap.put(_Fields.LIST_FUNCTIONS, new FieldMetaData("listFunctions", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ListFunctionsResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_LOCATION4_WRITE, new FieldMetaData("getTableLocation4Write", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableLocation4WriteResponse.class)));
      tmpMap.put(_Fields.GET_TABLE_BY_ID, new FieldMetaData("getTableById", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTableByIdResponse.class)));
      tmpMap.put(_Fields.UPDATE_TABLE_CLUSTER_META, new FieldMetaData("updateTableClusterMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTableClusterMetaResponse.class)));
      tmpMap.put(_Fields.GET_PARTITIONS_BY_ID, new FieldMetaData("getPartitionsById", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetPartitionsByIdResponse.class)));
      tmpMap.put(_Fields.UPDATE_PARTITIONS_CLUSTER_META, new FieldMetaData("updatePartitionsClusterMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdatePartitionsClusterMetaResponse.class)));
      tmpMap.put(_Fields.GET_COMMIT_LOGS, new FieldMetaData("getCommitLogs", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetCommitLogsResponse.class)));
      tmpMap.put(_Fields.UPDATE_COMPACTED_VERSION, new FieldMetaData("updateCompactedVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateCompactedVersionResponse.class)));
      // The field name writes "Tableid" with a lower-case i, and the constant is
      // PATCH_TABLEID_TO_TABLE_LIST. Both must be used exactly as written.
      tmpMap.put(_Fields.PATCH_TABLEID_TO_TABLE_LIST, new FieldMetaData("patchTableidToTableList", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, PatchTableidToTableListResponse.class)));
      tmpMap.put(_Fields.APPEND_COMMIT_LOG, new FieldMetaData("appendCommitLog", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, AppendCommitLogResponse.class)));
      // "Commited" is spelled exactly as in the payload class GetObjectCommitedFilesResponse and
      // the constant GET_OBJECT_COMMITED_FILES.
      tmpMap.put(_Fields.GET_OBJECT_COMMITED_FILES, new FieldMetaData("getObjectCommitedFiles", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetObjectCommitedFilesResponse.class)));
      tmpMap.put(_Fields.OBJECT_FORMER_NAMES_OP, new FieldMetaData("objectFormerNamesOp", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ObjectFormerNamesOpResponse.class)));
      tmpMap.put(_Fields.APPEND_TABLE, new FieldMetaData("appendTable", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, AppendTableResponse.class)));
      tmpMap.put(_Fields.APPEND_PARTITION, new FieldMetaData("appendPartition", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, AppendPartitionResponse.class)));
      tmpMap.put(_Fields.UPDATE_STAT_DEF, new FieldMetaData("updateStatDef", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateStatDefResponse.class)));
      tmpMap.put(_Fields.MERGE_PARTITIONS, new FieldMetaData("mergePartitions", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, MergePartitionsResponse.class)));
      tmpMap.put(_Fields.UPDATE_METADATA_FILE, new FieldMetaData("updateMetadataFile", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateMetadataFileResponse.class)));
      // Likewise, "INF" stays upper case in both the field name and the constant UPDATE_TABLE_INF.
      tmpMap.put(_Fields.UPDATE_TABLE_INF, new FieldMetaData("updateTableINF", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTableINFResponse.class)));
      tmpMap.put(_Fields.BATCH_GET_FUNCTIONS_INFO, new FieldMetaData("batchGetFunctionsInfo", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, BatchGetFunctionsInfoResponse.class)));
      tmpMap.put(_Fields.INCREMENTAL_UPDATE_TABLE, new FieldMetaData("incrementalUpdateTable", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, IncrementalUpdateTableResponse.class)));
      // This field's name already ends in Response, and its payload class is OpenTxnResponse, not
      // an OpenTxnResponseResponse. It is the only entry named this way.
      tmpMap.put(_Fields.OPEN_TXN_RESPONSE, new FieldMetaData("openTxnResponse", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, OpenTxnResponse.class)));
      tmpMap.put(_Fields.LOAD_EXTERNAL_DATA, new FieldMetaData("loadExternalData", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, LoadExternalDataResponse.class)));
      // Likewise, "DDL" keeps its capitals in the field name externalDDL and in the constant
      // EXTERNAL_DDL.
      tmpMap.put(_Fields.EXTERNAL_DDL, new FieldMetaData("externalDDL", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ExternalDDLResponse.class)));
      tmpMap.put(_Fields.GET_TABLES_BY_NAMES, new FieldMetaData("getTablesByNames", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTablesByNamesResponse.class)));
      tmpMap.put(_Fields.UPGRADE_TABLE, new FieldMetaData("upgradeTable", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpgradeTableResponse.class)));
      tmpMap.put(_Fields.BATCH_UPDATE_PARTITIONS_META, new FieldMetaData("batchUpdatePartitionsMeta", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, BatchUpdatePartitionsMetaResponse.class)));
      tmpMap.put(_Fields.UPDATE_TABLE_SCHEMA_VERSION, new FieldMetaData("updateTableSchemaVersion", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTableSchemaVersionResponse.class)));
      tmpMap.put(_Fields.CREATE_CLASSIFICATION, new FieldMetaData("createClassification", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateClassificationResponse.class)));
      tmpMap.put(_Fields.GET_CLASSIFICATION, new FieldMetaData("getClassification", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetClassificationResponse.class)));
      tmpMap.put(_Fields.UPDATE_CLASSIFICATION, new FieldMetaData("updateClassification", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateClassificationResponse.class)));
      tmpMap.put(_Fields.DELETE_CLASSIFICATION, new FieldMetaData("deleteClassification", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteClassificationResponse.class)));
      tmpMap.put(_Fields.LIST_CLASSIFICATIONS, new FieldMetaData("listClassifications", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ListClassificationsResponse.class)));
      tmpMap.put(_Fields.CREATE_TAG, new FieldMetaData("createTag", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CreateTagResponse.class)));
      tmpMap.put(_Fields.GET_TAG, new FieldMetaData("getTag", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTagResponse.class)));
      tmpMap.put(_Fields.UPDATE_TAG, new FieldMetaData("updateTag", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UpdateTagResponse.class)));
      tmpMap.put(_Fields.DELETE_TAG, new FieldMetaData("deleteTag", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteTagResponse.class)));
      tmpMap.put(_Fields.LIST_TAGS, new FieldMetaData("listTags", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ListTagsResponse.class)));
      tmpMap.put(_Fields.SET_TAG, new FieldMetaData("setTag", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, SetTagResponse.class)));
      tmpMap.put(_Fields.UN_SET_TAG, new FieldMetaData("unSetTag", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, UnSetTagResponse.class)));
      tmpMap.put(_Fields.GET_OBJECT_TAGS, new FieldMetaData("getObjectTags", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetObjectTagsResponse.class)));
      tmpMap.put(_Fields.CATALOG, new FieldMetaData("catalog", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, CatalogResponse.class)));
      tmpMap.put(_Fields.DATABASE, new FieldMetaData("database", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DatabaseResponse.class)));
      tmpMap.put(_Fields.NETWORK_LINK, new FieldMetaData("networkLink", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, NetworkLinkResponse.class)));
      tmpMap.put(_Fields.MV_INDEX, new FieldMetaData("mvIndex", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, MvIndexResponse.class)));
      tmpMap.put(_Fields.GET_DROPPED_TABLE_HISTORIES, new FieldMetaData("getDroppedTableHistories", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetDroppedTableHistoriesResponse.class)));
      // deleteFunctions and deleteResources are distinct from the singular deleteFunction and
      // deleteResource above. Each plural field carries its own plural response class.
      tmpMap.put(_Fields.DELETE_FUNCTIONS, new FieldMetaData("deleteFunctions", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteFunctionsResponse.class)));
      tmpMap.put(_Fields.DELETE_RESOURCES, new FieldMetaData("deleteResources", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, DeleteResourcesResponse.class)));
      tmpMap.put(_Fields.GENERAL_OBJECT, new FieldMetaData("generalObject", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GeneralObjectResponse.class)));
      tmpMap.put(_Fields.GET_TENANT_BY_PROJECT, new FieldMetaData("getTenantByProject", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, GetTenantByProjectResponse.class)));
      // The field name delegationToken does not follow the class name. Its payload is
      // ExternalDelegationTokenResponse, so code that derives one name from the other will not
      // find it.
      tmpMap.put(_Fields.DELEGATION_TOKEN, new FieldMetaData("delegationToken", TFieldRequirementType.OPTIONAL, 
          new StructMetaData(TType.STRUCT, ExternalDelegationTokenResponse.class)));
      // The map is static and shared by every instance and by the Thrift registry, so only a
      // read-only view is published. Any later put or remove on metaDataMap throws
      // UnsupportedOperationException. New fields have to be added to tmpMap above this line.
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // This registers the finished map in Thrift's global per-class registry, so generic code can
      // look up this struct's fields through FieldMetaData.getStructMetaDataMap. It must run after
      // every field has been put and after the map is wrapped. Registering earlier would expose a
      // partly filled map, or one that callers could still change.
      FieldMetaData.addStructMetaDataMap(MetastoreResponse.class, metaDataMap);
    }

}
