// Metastore API of the compute service's catalog: the structs, enums, exceptions and the
// single-method service ThriftOdpsMetastore.  Java is generated at build time with thrift 0.17;
// classes that src/main/java already holds (declared at the end of this file so that generated
// code can refer to them) stay the built copy.
namespace java org.apache.hadoop.hive.metastore.api

// ---------------------------------------------------------------- enums

enum ResponseCode {
  Unknown = 0,
  Success = 1,
  NoSuchObjectException = 2,
  NoSuchFunctionException = 3,
  NoSuchResourceException = 4,
  NoSuchShardException = 5,
  InvalidInputException = 6,
  MetaException = 7,
  VersionMismatchException = 8
}

enum SearchMode {
  RANGE = 0,
  SEEK = 1
}

enum HiveObjectType {
  GLOBAL = 1,
  DATABASE = 2,
  TABLE = 3,
  PARTITION = 4,
  COLUMN = 5,
  FUNCTION = 6,
  RESOURCE = 7,
  SERVER = 8,
  NETWORKLINK = 9
}

enum DataOperationType {
  INSERT_INTO = 1,
  INSERT_OVERWRITE = 2,
  MERGE = 3,
  COMPACT = 4,
  DELETE = 5
}

enum CreatePartitionMetaType {
  SAVE_PARTITION = 1,
  BATCH_SAVE_PARTITIONS = 2,
  ADD_PARTITIONS_V1 = 3,
  APPEND_PARTITION_META = 4,
  CREATE_PARTITION = 5,
  CREATE_PARTITION_META_BY_OBJECT = 6,
  CREATE_PARTITION_META_BY_PARAMETERS = 7,
  BATCH_APPEND_PARTITIONS = 8,
  BATCH_CREATE_PARTITION_META_BY_PARAMETERS = 9,
  BATCH_SAVE_PARTITIONS_WITHOUT_TABLE = 10,
  BATCH_MODIFY_PARTITION = 11
}

enum FLTokenType {
  FILE_LIST = 1,
  METADATA_FILE = 2
}

enum TransactionIsolation {
  SNAPSHOT_ISOLATION = 1,
  NONSTRICT_SNAPSHOT_ISOLATION = 2
}

enum Category {
  VOID = 0,
  TINYINT = 1,
  SMALLINT = 2,
  INT = 3,
  BIGINT = 4,
  FLOAT = 5,
  DOUBLE = 6,
  DECIMAL = 7,
  STRING = 8,
  CHAR = 9,
  VARCHAR = 10,
  DATE = 11,
  DATETIME = 12,
  TIMESTAMP = 13,
  BOOLEAN = 14,
  BINARY = 15,
  INTERVAL_YEAR_MONTH = 16,
  INTERVAL_DAY_TIME = 17,
  ARRAY = 18,
  MAP = 19,
  STRUCT = 20
}

// ---------------------------------------------------------------- exceptions

exception MetaException {
  1: string message
}

exception InvalidInputException {
  1: string message
}

// ---------------------------------------------------------------- types of columns

struct CharTypeInfo {
  1: optional i32 length
}

struct VarCharTypeInfo {
  1: optional i32 length
}

struct DecimalTypeInfo {
  1: optional i32 precision,
  2: optional i32 scale
}

struct ArrayTypeInfo {
  1: optional string elementTypeCid
}

struct MapTypeInfo {
  1: optional string keyTypeCid,
  2: optional string valueTypeCid
}

struct StructTypeFieldInfo {
  1: optional string name,
  2: optional string typeCid
}

struct StructTypeInfo {
  1: optional list<StructTypeFieldInfo> fields
}

struct TypeInfo {
  1: optional list<TypeInfoNode> nodes
}

// ---------------------------------------------------------------- core objects

struct FieldSchema {
  1: optional string name,
  2: optional string type,
  3: optional string comment,
  4: optional string id,
  5: optional bool nullable,
  6: optional string defaultValue,
  7: optional TypeInfo typeInfo
}

struct SerDeInfo {
  1: optional string name,
  2: optional string serializationLib,
  3: optional map<string, string> parameters
}

struct Order {
  1: optional string col,
  2: optional i32 order
}

struct StorageDescriptor {
  1: optional list<FieldSchema> cols,
  2: optional string location,
  3: optional string inputFormat,
  4: optional string outputFormat,
  5: optional bool compressed,
  6: optional i32 numBuckets,
  7: optional SerDeInfo serdeInfo,
  8: optional list<string> bucketCols,
  9: optional list<Order> sortCols,
  10: optional map<string, string> parameters,
  11: optional list<i32> bucketColOrders
}

struct ObjectId {
  1: optional HiveObjectType objectType,
  2: optional string tenantId,
  3: optional string catalogId,
  4: optional string catalogName,
  5: optional string projectName,
  6: optional string dbId,
  7: optional string dbName,
  8: optional string tableId,
  9: optional string tableName,
  10: optional bool partitioned,
  11: optional string partitionId,
  12: optional string partitionName,
  13: optional string generalObjectName
}

struct ObjectName {
  1: optional HiveObjectType objectType,
  2: optional string dbName,
  3: optional string tableName,
  4: optional map<string, string> partitionSpec
}

struct ClusterVersion {
  1: optional string lastestVersion,
  2: optional map<string, VersionNode> versions
}

struct ClusterPath {
  1: optional map<string, string> location
}

struct ClusterMeta {
  1: optional string metaFilePath,
  2: optional map<string, string> parameters
}

struct CommitVersion {
  1: optional string txId,
  2: optional string lsn
}

struct StorageProperties {
  1: optional string storageStrategy,
  2: optional string compressStrategy,
  3: optional map<string, string> extended
}

struct ClusterStoragePropertiesCfg {
  1: optional map<string, StorageProperties> storageProps
}

struct SchemaVersion {
  1: optional i64 version,
  2: optional list<FieldSchema> columns,
  3: optional list<FieldSchema> partitionColumns
}

struct Shard {
  1: optional list<i64> ids,
  2: optional list<string> distributeCols,
  3: optional list<string> sortCols
}

struct PartitionSnapshotVersion {
  1: optional string partitionId,
  2: optional string partitionName,
  3: optional string txId
}

struct TableSnapshotVersion {
  1: optional ObjectId id,
  2: optional string lsn,
  3: optional string txId,
  4: optional list<PartitionSnapshotVersion> partitionSnapshotVersions
}

struct MaterializedViewInfo {
  1: optional list<TableSnapshotVersion> tablesUsed,
  2: optional string rewriteEnabled
}

struct Table {
  1: optional string tableName,
  2: optional string dbName,
  3: optional string owner,
  4: optional i64 createTime,
  5: optional StorageDescriptor sd,
  6: optional list<FieldSchema> partitionKeys,
  7: optional map<string, string> parameters,
  8: optional string viewOriginalText,
  9: optional string viewExpandedText,
  10: optional string tableType,
  11: optional string tableId,
  12: optional ClusterVersion clusterVersion,
  13: optional ObjectData objectData,
  14: optional Shard shard,
  15: optional MaterializedViewInfo mvInfo,
  16: optional ClusterPath clusterPath,
  17: optional ClusterStoragePropertiesCfg storagePropsCfg,
  18: optional SchemaVersion schemaVersion
}

struct Partition {
  1: optional string dbName,
  2: optional string tableName,
  3: optional string partitionName,
  4: optional i64 createTime,
  5: optional StorageDescriptor sd,
  6: optional map<string, string> parameters,
  7: optional string partitionId,
  8: optional ClusterVersion clusterVersion,
  9: optional ClusterPath clusterPath,
  10: optional ObjectData objectData
}

struct Resource {
  1: optional string name,
  2: optional string type,
  3: optional string creator,
  4: optional string owner,
  5: optional i64 createTime,
  6: optional i64 lastModifyTime,
  7: optional string storageDesc,
  8: optional map<string, string> extendCol
}

struct Function {
  1: optional string project,
  2: optional string fAlias,
  3: optional string clazz,
  4: optional string classPath,
  5: optional string owner,
  6: optional i64 creationTime,
  7: optional i64 lastModifiedTime,
  8: optional list<Resource> dependResources,
  9: optional bool isSqlFunction,
  10: optional Table table
}

struct Server {
  1: optional string name,
  2: optional string foreignDataWrapper,
  3: optional map<string, string> properties
}

struct Database {
  1: optional string name,
  2: optional string catalogName,
  3: optional string owner,
  4: optional string externalCatalog,
  5: optional string externalSchema,
  6: optional map<string, string> parameters
}

struct StorageLocation {
  1: optional string cluster,
  2: optional string dbLocation
}

struct ColumnStatisticsObj {
  1: optional string colName,
  2: optional list<string> combinedColNames,
  3: optional binary statsData
}

struct ColumnStatsValue {
  1: optional string colId,
  2: optional binary value
}

struct ColumnStatsRecord {
  1: optional string partitionName,
  2: optional list<ColumnStatsValue> values
}

struct ExtendedStats {
  1: optional string dbName,
  2: optional list<ColumnStatsValue> tblColumnStatsValue,
  3: optional list<ColumnStatsRecord> ptColumnStats
}

struct ReplicaMeta {
  1: optional string cluster,
  2: optional string status
}

struct VersionInfo {
  1: optional string version,
  2: optional DataVersion dataVersion
}

struct PassThroughAttr {
  1: optional string securityGroup,
  2: optional string vSwitchId
}

struct ReverseAccessAttr {
  1: optional string target,
  2: optional string zoneId,
  3: optional list<map<string, string>> mapping
}

// ---------------------------------------------------------------- privileges and tags

struct OdpsObjectRef {
  1: optional OdpsObjectType objectType,
  2: optional string projectName,
  3: optional string objectName
}

struct OdpsPrincipal {
  1: optional string principalType,
  2: optional string name
}

struct OdpsGrantInfo {
  1: optional string grantor,
  2: optional i64 grantTime
}

struct LabelGrantInfo {
  1: optional i32 label,
  2: optional string grantor,
  3: optional i64 expiredTime
}

struct OdpsColumnGrantInfo {
  1: optional map<string, OdpsGrantInfo> grantInfos
}

struct OdpsCrossProjectPrivilegeInfo {
  1: optional OdpsObjectRef odpsObject,
  2: optional OdpsPrincipal odpsPrincipal,
  3: optional list<string> privileges
}

struct ObjectTagInfo {
  1: optional list<SimpleTag> tags,
  2: optional map<string, list<SimpleTag>> columnTags
}

// ---------------------------------------------------------------- requests

struct RequestHeader {
  1: optional string user,
  2: optional string operationType,
  3: optional string projectName,
  4: optional string objectName,
  5: optional map<string, string> infos
}

struct EnvironmentContext {
  1: optional map<string, string> configSettings
}

struct OpenTxnRequest {
  1: optional i32 numTxns
}

struct GetTenantByProjectRequest {
  1: optional string projectName,
  2: optional string userName
}

// a table (or one of its partitions) named by project and table
struct TableRequest {
  1: optional string dbName,
  2: optional string tableName,
  3: optional string partitionName,
  4: optional bool withStat,
  5: optional bool is4Read
}

struct GetPartitionsByNamesRequest {
  1: optional string dbName,
  2: optional string tableName,
  3: optional list<string> partNames,
  4: optional bool is4Read,
  5: optional SearchMode mode
}

struct GetPartitionsByRangeRequest {
  1: optional string dbName,
  2: optional string tableName,
  3: optional string minPartName,
  4: optional string maxPartName,
  5: optional i16 maxParts,
  6: optional bool force,
  7: optional bool is4Read
}

struct CheckVersionRequest {
  1: optional Table table,
  2: optional list<Partition> partitions,
  3: optional i16 maxExceptionSize
}

struct PartitionVersion {
  1: optional string name,
  2: optional string id,
  3: optional DataVersion version
}

struct GetColumnStatsRequest {
  1: optional string dbName,
  2: optional string tableName,
  3: optional string tableId,
  4: optional DataVersion version,
  5: optional list<PartitionVersion> partitions,
  6: optional list<list<string>> colIds
}

// a named object of a project: function, resource, HBO plan, SQL setting, shard
struct ObjectRequest {
  1: optional string dbName,
  2: optional string name,
  3: optional map<string, string> partSpec
}

struct UpdateStatValueRequest {
  1: optional string dbName,
  2: optional string tableName,
  3: optional string partitionName,
  4: optional string statValue
}

struct GetTablesRequest {
  1: optional string dbName,
  2: optional list<string> tableTypes
}

struct GetMvByIndexRequest {
  1: optional list<string> projects,
  2: optional list<Table> tables
}

struct GetPartitionLocationRequest {
  1: optional string cluster,
  2: optional string dbName,
  3: optional string tableName,
  4: optional map<string, string> partSpec,
  5: optional bool overwrite
}

struct GeneralObjectRequest {
  1: optional ObjectId objectId
}

struct NetworkLinkRequest {
  1: optional NetworkLinkOpType type,
  2: optional string tenantId,
  3: optional string name
}

struct GetDatabaseRequest {
  1: optional string name
}

struct CreateDatabaseRequest {
  1: optional Database database
}

struct DropDatabaseRequest {
  1: optional string name
}

struct UpdateDatabaseRequest {
  1: optional Database database
}

struct ListDatabasesRequest {
  1: optional string pattern
}

struct ExternalDelegationTokenRequest {
  1: optional string projectName,
  2: optional bool renew,
  3: optional list<string> tokens
}

struct MetastoreRequest {
  1: optional RequestHeader requestHeader,
  2: optional OperationType operationType,
  3: optional EnvironmentContext envContext,
  100: optional TableRequest table,
  101: optional GetPartitionsByNamesRequest getPartitionsByNames,
  102: optional GetPartitionsByRangeRequest getPartitionsByRange,
  103: optional CheckVersionRequest checkVersion,
  104: optional GetColumnStatsRequest getColumnStats,
  105: optional ObjectRequest object,
  106: optional UpdateStatValueRequest updateStatValue,
  107: optional GetTablesRequest getTables,
  108: optional GetMvByIndexRequest getMvByIndex,
  109: optional GetPartitionLocationRequest getPartitionLocation,
  110: optional GeneralObjectRequest generalObject,
  111: optional NetworkLinkRequest networkLink,
  112: optional ExternalDelegationTokenRequest delegationToken,
  161: optional CreatePartitionMetaRequest createPartitionMeta,
  191: optional UpdateTableClusterMetaRequest updateTableClusterMeta,
  202: optional GetObjectCommitedFilesRequest getObjectCommitedFiles,
  211: optional BatchGetFunctionsInfoRequest batchGetFunctionsInfo,
  213: optional OpenTxnRequest openTxnRequest,
  230: optional SetTagRequest setTag,
  231: optional UnSetTagRequest unSetTag,
  234: optional DatabaseRequest database,
  241: optional GetTenantByProjectRequest getTenantByProject
}

// ---------------------------------------------------------------- responses

struct GetTableResponse { 1: optional Table table }
struct GetTable4ReadResponse { 1: optional Table table }
struct GetTableWithStatResponse { 1: optional Table table }
struct GetTablesResponse { 1: optional list<Table> tables }
struct GetPartitionNamesResponse { 1: optional list<string> partitionNames }
struct GetPartitionWithStatResponse { 1: optional Partition partition }
struct GetPartitionsByNamesResponse { 1: optional list<Partition> partitions }
struct GetPartitionsByRangeResponse { 1: optional list<Partition> partitions }
struct GetTableStatsResponse { 1: optional list<ColumnStatisticsObj> colStats }
struct GetPartitionsColumnStatsResponse { 1: optional map<string, list<ColumnStatisticsObj>> partColStats }
struct CheckTableVersionResponse { 1: optional bool latest }
struct CheckPartitionVersionResponse { 1: optional bool latest }
struct CheckPartitionsVersionResponse { 1: optional list<string> outdatedPartitions }
struct GetFunctionInfoResponse { 1: optional Function func }
struct BatchGetFunctionsInfoResponse { 1: optional map<string, map<string, Function>> functions }
struct GetHBOPlanResponse { 1: optional string plan }
struct GetResourceInfoResponse { 1: optional Resource resource }
struct GetShardResponse { 1: optional Shard shard }
struct GetClusterMetaFilePathResponse { 1: optional string path }
struct GetProjectSQLSettingResponse { 1: optional string value }
struct UpdateStatValueResponse { 1: optional bool updated }
struct GetPartitionLocationResponse { 1: optional StorageLocation location }
struct GetMvByIndexResponse { 1: optional list<Table> tables }
struct GetNetworkLinkResponse { 1: optional NetworkLink networkLink }
struct GeneralObjectResponse { 1: optional Server server }
struct DatabaseResponse { 1: optional Database database, 2: optional list<string> names }
struct ExternalDelegationTokenResponse { 1: optional list<string> tokens, 2: optional i64 expireTime }
struct GetObjectCommitedFilesResponse { 1: optional list<FileList> fileList, 2: optional string token }
struct OpenTxnResponse { 1: optional list<i64> txnBeginTsList }
struct GetTenantByProjectResponse { 1: optional string tenantId }

// responses of operations this code base never sends
struct AlterTableOwnerResponse {}
struct AlterTableResponse {}
struct AppendCommitLogResponse {}
struct AppendPartitionResponse {}
struct AppendTableResponse {}
struct BatchUpdatePartitionsMetaResponse {}
struct CancelEnrollUfInResourceResponse {}
struct CatalogResponse {}
struct ClusterVersionWithLocationResponse {}
struct CreateClassificationResponse {}
struct CreateClusterPathResponse {}
struct CreateFunctionResponse {}
struct CreateNetworkLinkResponse {}
struct CreatePartitionMetaResponse {}
struct CreateProjectResponse {}
struct CreateResourceResponse {}
struct CreateShardResponse {}
struct CreateTableMetaResponse {}
struct CreateTagResponse {}
struct CreateVersion4TableResponse {}
struct DeleteClassificationResponse {}
struct DeleteFunctionResponse {}
struct DeleteFunctionsResponse {}
struct DeleteMvIndexResponse {}
struct DeleteResourceResponse {}
struct DeleteResourcesResponse {}
struct DeleteShardResponse {}
struct DeleteTagResponse {}
struct DropNetworkLinkResponse {}
struct DropPartitionMetaResponse {}
struct DropProjectResponse {}
struct DropTableMetaResponse {}
struct EnrollUfInResourceResponse {}
struct ExternalDDLResponse {}
struct GenBackupDirResponse {}
struct GenObjectLocationResponse {}
struct GetAllTablesBaseInfoResponse {}
struct GetAllTablesResponse {}
struct GetClassificationResponse {}
struct GetClusterMetaInfoResponse {}
struct GetClusterVersionResponse {}
struct GetCommitLogsResponse {}
struct GetDroppedTableHistoriesResponse {}
struct GetLatestVersionResponse {}
struct GetLatestVersionWithClustersByPartNameResponse {}
struct GetLatestVersionWithClustersResponse {}
struct GetMvIndexResponse {}
struct GetObjectLocationResponse {}
struct GetObjectTagsResponse {}
struct GetPartition4ReadResponse {}
struct GetPartitionByNameResponse {}
struct GetPartitionLocationsResponse {}
struct GetPartitionNamesPSResponse {}
struct GetPartitionParameterMetaResponse {}
struct GetPartitionResponse {}
struct GetPartitions4ReadResponse {}
struct GetPartitionsByFilterResponse {}
struct GetPartitionsByIdResponse {}
struct GetPartitionsPSResponse {}
struct GetPartitionsResponse {}
struct GetPartitionsWithStatResponse {}
struct GetPartitionsWithTokenResponse {}
struct GetProjectClustersResponse {}
struct GetProjectResponse {}
struct GetResourceInfoWithCompletePathResponse {}
struct GetShardLocationResponse {}
struct GetTableByIdResponse {}
struct GetTableDbLocationResponse {}
struct GetTableExtendedColResponse {}
struct GetTableLocation4WriteResponse {}
struct GetTableLocationResponse {}
struct GetTableObjectsByNameResponse {}
struct GetTableParameterMetaResponse {}
struct GetTablePathResponse {}
struct GetTableSchemaResponse {}
struct GetTablesByNamesResponse {}
struct GetTablesWithOwnerExResponse {}
struct GetTablesWithOwnerResponse {}
struct GetTagResponse {}
struct GetUpdateList4TableResponse {}
struct IncrementalUpdateTableResponse {}
struct ListClassificationsResponse {}
struct ListFunctionsResponse {}
struct ListNetworkLinksResponse {}
struct ListResourcesResponse {}
struct ListResourcesWithTokenResponse {}
struct ListTagsResponse {}
struct LoadExternalDataResponse {}
struct MergePartitionsResponse {}
struct ObjectFormerNamesOpResponse {}
struct PartitionNameToSpecResponse {}
struct PatchTableidToTableListResponse {}
struct RenamePartitionMetaResponse {}
struct SetTagResponse {}
struct UnSetTagResponse {}
struct UpdateClassificationResponse {}
struct UpdateCompactedVersionResponse {}
struct UpdateMetadataFileResponse {}
struct UpdateNetworkLinkResponse {}
struct UpdatePartitionColumnStatisticsResponse {}
struct UpdatePartitionMetaResponse {}
struct UpdatePartitionsClusterMetaResponse {}
struct UpdateResourceResponse {}
struct UpdateStatDefResponse {}
struct UpdateTableClusterMetaResponse {}
struct UpdateTableColumnStatisticsResponse {}
struct UpdateTableExtendedColResponse {}
struct UpdateTableINFResponse {}
struct UpdateTableMetaResponse {}
struct UpdateTableSchemaVersionResponse {}
struct UpdateTagResponse {}
struct UpdateVersion4TableResponse {}
struct UpgradeTableResponse {}
struct ValidatePartitionValuesResponse {}

// parameters of partition-creating operations this code base never sends
struct SavePartitionParameters {}
struct BatchSavePartitionsParameters {}
struct AddPartitionsV1Parameters {}
struct AppendPartitionMetaParameters {}
struct CreatePartitionParameters {}
struct CreatePartitionMetaByObject {}
struct CreatePartitionMetaByParameters {}
struct BatchAppendPartitionsParameters {}
struct BatchCreatePartitionMetaByParameters {}
struct BatchSavePartitionsWithoutTable {}
struct BatchModifyPartitionParameters {}

service ThriftOdpsMetastore {
  MetastoreResponse process(1: MetastoreRequest request)
}

// ---------------------------------------------------------------- kept in src/main/java
// The hand-kept classes below are the built copy; these declarations only let generated code
// refer to them (their generated twins are dropped from the output).

struct BatchGetFunctionsInfoRequest {
  1: optional map<string,list<string>> funcNames,
  2: optional bool fetchResource,
  3: optional bool ignoreNonExisting,
  4: optional string projectName,
}
struct CreatePartitionMetaRequest {
  1: optional CreatePartitionMetaType type,
  2: optional SavePartitionParameters savePartitionParams,
  3: optional BatchSavePartitionsParameters batchSavePartitionsParams,
  4: optional AddPartitionsV1Parameters addPartitionsV1Params,
  5: optional AppendPartitionMetaParameters appendPartitionMetaParams,
  6: optional CreatePartitionParameters createPartitionParams,
  7: optional CreatePartitionMetaByObject createPartitionMetaByObject,
  8: optional CreatePartitionMetaByParameters createPartitionMetaByParams,
  9: optional BatchAppendPartitionsParameters batchAppendPartitionsParams,
  10: optional BatchCreatePartitionMetaByParameters batchCreatePartitionMetaByParams,
  11: optional BatchSavePartitionsWithoutTable batchSavePartitionsWithoutTable,
  12: optional bool isRecreate,
  13: optional BatchModifyPartitionParameters batchModifyPartitionParams,
}
struct DataVersion {
  1: optional string txId,
  2: optional string lsn,
  3: optional PathVersion pathVersion,
}
enum DatabaseOpType {
  GET = 1,
  CREATE = 2,
  DROP = 3,
  UPDATE = 4,
  LIST = 5,
  LIST_NAMES = 6
}
struct DatabaseRequest {
  1: optional DatabaseOpType type,
  2: optional string catalogName,
  3: optional GetDatabaseRequest getDB,
  4: optional CreateDatabaseRequest createDB,
  5: optional DropDatabaseRequest dropDB,
  6: optional UpdateDatabaseRequest updateDB,
  7: optional ListDatabasesRequest listDB,
  8: optional bool useCache,
}
struct FileChangeManifest {
  1: optional list<string> appendFiles,
  2: optional list<string> appendDirs,
  3: optional list<string> deleteFiles,
  4: optional list<string> deleteDirs,
}
struct FileList {
  1: optional string objectLocation,
  2: optional binary clusterDesc,
  3: optional list<binary> batchFileMetas,
}
struct FileListToken {
  1: optional bool hasMore,
  2: optional FLTokenType type,
  3: optional string path,
  4: optional i32 lastBucketIndex,
  5: optional i32 lastBatchIndex,
  6: optional string lastEntryName,
  7: optional DataVersion dataVersion,
  8: optional string dbName,
  9: optional string tableName,
  10: optional bool isINFVersion,
  11: optional i64 metaFileLength,
}
struct GetObjectCommitedFilesRequest {
  1: optional string clusterName,
  2: optional list<ObjectName> objectNames,
  3: optional list<StorageDescriptor> storageDescriptors,
  4: optional list<i32> bucketIds,
  5: optional bool drillDown,
  6: optional string token,
  7: optional bool useMetadataFile,
}
struct IncrementalChangeInfo {
  1: optional ObjectId objectId,
  2: optional StorageLocation currentLoc,
  3: optional string latestVersion,
  4: optional DataVersion preDataVersion,
  5: optional DataVersion newDataVersion,
  6: optional list<VersionInfo> deltaInfos,
  7: optional bool updateVersion,
}
struct LabelPrivilege {
  1: optional OdpsObjectRef odpsObject,
  2: optional OdpsPrincipal odpsPrincipal,
  3: optional map<string,LabelGrantInfo> grantInfos,
  4: optional i32 tableLabel,
  5: optional i64 expiredTime,
}
enum LinkStatus {
  INITIALIZING = 1
}
enum LinkType {
  PASS_THROUGH = 1
}
struct ListCrossProjectPrivilegesWithTokenResult {
  1: optional list<OdpsCrossProjectPrivilegeInfo> crossProjectPrivileges,
  2: optional string nextToken,
  3: optional bool hasMore,
}
struct MetadataFileChangeInfo {
  1: optional ObjectId objectId,
  2: optional StorageLocation curLoc,
  3: optional VersionInfo versionInfo,
  4: optional map<string,string> parameters,
  5: optional list<string> appendEntities,
  6: optional list<string> deleteEntities,
  7: optional bool onlyCheck,
}
struct MetastoreResponse {
  191: optional UpdateTableClusterMetaResponse updateTableClusterMeta,
  192: optional GetPartitionsByIdResponse getPartitionsById,
  193: optional UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta,
  194: optional GetCommitLogsResponse getCommitLogs,
  195: optional UpdateCompactedVersionResponse updateCompactedVersion,
  200: optional PatchTableidToTableListResponse patchTableidToTableList,
  201: optional AppendCommitLogResponse appendCommitLog,
  202: optional GetObjectCommitedFilesResponse getObjectCommitedFiles,
  204: optional ObjectFormerNamesOpResponse objectFormerNamesOp,
  205: optional AppendTableResponse appendTable,
  206: optional AppendPartitionResponse appendPartition,
  207: optional UpdateStatDefResponse updateStatDef,
  208: optional MergePartitionsResponse mergePartitions,
  209: optional UpdateMetadataFileResponse updateMetadataFile,
  210: optional UpdateTableINFResponse updateTableINF,
  211: optional BatchGetFunctionsInfoResponse batchGetFunctionsInfo,
  212: optional IncrementalUpdateTableResponse incrementalUpdateTable,
  213: optional OpenTxnResponse openTxnResponse,
  214: optional LoadExternalDataResponse loadExternalData,
  215: optional ExternalDDLResponse externalDDL,
  216: optional GetTablesByNamesResponse getTablesByNames,
  217: optional UpgradeTableResponse upgradeTable,
  218: optional BatchUpdatePartitionsMetaResponse batchUpdatePartitionsMeta,
  219: optional UpdateTableSchemaVersionResponse updateTableSchemaVersion,
  220: optional CreateClassificationResponse createClassification,
  221: optional GetClassificationResponse getClassification,
  222: optional UpdateClassificationResponse updateClassification,
  223: optional DeleteClassificationResponse deleteClassification,
  224: optional ListClassificationsResponse listClassifications,
  225: optional CreateTagResponse createTag,
  226: optional GetTagResponse getTag,
  227: optional UpdateTagResponse updateTag,
  228: optional DeleteTagResponse deleteTag,
  229: optional ListTagsResponse listTags,
  230: optional SetTagResponse setTag,
  231: optional UnSetTagResponse unSetTag,
  232: optional GetObjectTagsResponse getObjectTags,
  233: optional CatalogResponse catalog,
  234: optional DatabaseResponse database,
  235: optional NetworkLinkResponse networkLink,
  236: optional MvIndexResponse mvIndex,
  237: optional GetDroppedTableHistoriesResponse getDroppedTableHistories,
  238: optional DeleteFunctionsResponse deleteFunctions,
  239: optional DeleteResourcesResponse deleteResources,
  240: optional GeneralObjectResponse generalObject,
  241: optional GetTenantByProjectResponse getTenantByProject,
  243: optional ExternalDelegationTokenResponse delegationToken,
  1: optional ResponseCode responseCode,
  2: optional string responseMessage,
  100: optional GetTableResponse getTable,
  101: optional GetTable4ReadResponse getTable4Read,
  102: optional GetTableSchemaResponse getTableSchema,
  103: optional GetTablePathResponse getTablePath,
  104: optional GetTableDbLocationResponse getTableDbLocation,
  105: optional GetTableObjectsByNameResponse getTableObjectsByName,
  106: optional GetObjectLocationResponse getObjectLocation,
  107: optional GetPartitionLocationsResponse getPartitionLocations,
  108: optional GetTablesResponse getTables,
  109: optional GetTablesWithOwnerResponse getTablesWithOwner,
  110: optional GetTablesWithOwnerExResponse getTablesWithOwnerEx,
  111: optional GetAllTablesResponse getAllTables,
  112: optional GetAllTablesBaseInfoResponse getAllTablesBaseInfo,
  113: optional GetTableWithStatResponse getTableWithStat,
  114: optional GetPartition4ReadResponse getPartition4Read,
  115: optional GetHBOPlanResponse getHBOPlan,
  116: optional GetFunctionInfoResponse getFunctionInfo,
  117: optional GetResourceInfoResponse getResourceInfo,
  118: optional GetShardResponse getShard,
  119: optional GetPartitionNamesResponse getPartitionNames,
  120: optional GetPartitionWithStatResponse getPartitionWithStat,
  121: optional GetPartitionsByNamesResponse getPartitionsByNames,
  122: optional GetTableStatsResponse getTableStats,
  123: optional UpdateTableColumnStatisticsResponse updateTableColumnStats,
  124: optional GetPartitionsWithTokenResponse getPartitionsWithToken,
  125: optional GetPartitionsColumnStatsResponse getPartitionsColumnStats,
  126: optional UpdatePartitionColumnStatisticsResponse updatePartitionColumnStats,
  127: optional CheckTableVersionResponse checkTableVersion,
  128: optional CheckPartitionVersionResponse checkPartitionVersion,
  129: optional GetClusterMetaFilePathResponse getClusterMetaFilePath,
  130: optional GetProjectSQLSettingResponse getProjectSQLSetting,
  131: optional GetPartitionResponse getPartition,
  132: optional GetPartitionByNameResponse getPartitionByName,
  133: optional GetPartitionLocationResponse getPartitionLocation,
  134: optional GetTableLocationResponse getTableLocation,
  135: optional GetTableParameterMetaResponse getTableParameterMeta,
  136: optional GetPartitionParameterMetaResponse getPartitionParameterMeta,
  137: optional ProjectResponse project,
  138: optional GetLatestVersionResponse getLatestVersion,
  139: optional GetLatestVersionWithClustersResponse getLatestVersionWithClusters,
  140: optional GetUpdateList4TableResponse getUpdateList4Table,
  141: optional UpdateStatValueResponse updateStatValue,
  142: optional GetPartitionsResponse getPartitions,
  143: optional CheckPartitionsVersionResponse checkPartitionsVersion,
  144: optional GetPartitionsPSResponse getPartitionsPS,
  145: optional GetPartitionsByRangeResponse getPartitionsByRange,
  146: optional GetPartitionsByFilterResponse getPartitionsByFilter,
  147: optional ValidatePartitionValuesResponse validatePartitionValus,
  148: optional UpdateTableMetaResponse updateTableMeta,
  149: optional GetShardLocationResponse getShardLocation,
  150: optional UpdatePartitionMetaResponse updatePartitionMeta,
  151: optional CreateVersion4TableResponse createVersion4Table,
  152: optional GetPartitions4ReadResponse getPartitions4Read,
  153: optional GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName,
  154: optional PartitionNameToSpecResponse partitionNameToSpec,
  155: optional GetPartitionNamesPSResponse getPartitionNamesPS,
  156: optional AlterTableResponse alterTable,
  157: optional CreateTableMetaResponse createTableMeta,
  158: optional GetProjectClustersResponse getProjectClusters,
  159: optional GetClusterMetaInfoResponse getClusterMetaInfo,
  160: optional DropTableMetaResponse dropTableMeta,
  161: optional CreatePartitionMetaResponse createPartitionMeta,
  162: optional DropPartitionMetaResponse dropPartitionMeta,
  163: optional CreateClusterPathResponse createClusterPath,
  164: optional GenObjectLocationResponse genObjectLocation,
  165: optional ClusterVersionWithLocationResponse clusterVersionWithLocation,
  166: optional GetClusterVersionResponse getClusterVersion,
  167: optional UpdateVersion4TableResponse updateVersion4Table,
  168: optional GenBackupDirResponse genBackupDir,
  169: optional GetPartitionsWithStatResponse getPartitionsWithStat,
  170: optional RenamePartitionMetaResponse renamePartitionMeta,
  171: optional CreateShardResponse createShard,
  172: optional DeleteShardResponse deleteShard,
  173: optional AlterTableOwnerResponse alterTableOwner,
  174: optional UpdateTableExtendedColResponse updateTableExtendedCol,
  175: optional GetTableExtendedColResponse getTableExtendedCol,
  176: optional CreateResourceResponse createResource,
  177: optional DeleteResourceResponse deleteResource,
  178: optional UpdateResourceResponse updateResource,
  179: optional ListResourcesResponse listResources,
  180: optional ListResourcesWithTokenResponse listResourcesWithToken,
  181: optional EnrollUfInResourceResponse enrollUfInResource,
  182: optional CancelEnrollUfInResourceResponse cancelEnrollUfInResource,
  183: optional GetResourceInfoWithCompletePathResponse getResourceInfoWithCompletePath,
  184: optional CreateFunctionResponse createFunction,
  185: optional DeleteFunctionResponse deleteFunction,
  186: optional ListFunctionsResponse listFunctions,
  189: optional GetTableLocation4WriteResponse getTableLocation4Write,
  190: optional GetTableByIdResponse getTableById,
}
struct MvIndexResponse {
  1: optional GetMvIndexResponse getMvIndex,
  2: optional GetMvByIndexResponse getMvByIndex,
  5: optional DeleteMvIndexResponse deleteMvIndex,
}
struct NetworkLink {
  1: optional string tenantId,
  2: optional string name,
  3: optional LinkType type,
  4: optional string region,
  5: optional string vpcId,
  6: optional string vpcOwnerId,
  7: optional PassThroughAttr ptAttr,
  8: optional ReverseAccessAttr raAttr,
  9: optional LinkStatus status,
  10: optional string statusResult,
  11: optional i32 createTime,
  12: optional i32 updateTime,
  13: optional string owner,
}
enum NetworkLinkOpType {
  GET = 1,
  CREATE = 2,
  DROP = 3,
  UPDATE = 4,
  LIST = 5
}
struct NetworkLinkResponse {
  1: optional GetNetworkLinkResponse getNetworkLink,
  2: optional CreateNetworkLinkResponse createNetworkLink,
  3: optional DropNetworkLinkResponse dropNetworkLink,
  4: optional UpdateNetworkLinkResponse updateNetworkLink,
  5: optional ListNetworkLinksResponse listNetworkLinks,
}
struct ObjectData {
  1: optional ObjectId objectId,
  2: optional ClusterVersion lastClusterVersion,
  3: optional ClusterPath clusterPath,
  4: optional ClusterMeta clusterMeta,
  5: optional CommitVersion commitVersion,
  6: optional ClusterVersion clusterVersion,
  7: optional DataOperationType op,
}
enum ObjectFormerNamesOpType {
  APPEND = 1,
  GET = 2,
  DELETE = 3
}
struct ObjectTag {
  1: optional map<string,set<string>> tags,
  2: optional map<string,map<string,set<string>>> columnTags,
  3: optional i32 updateTime,
}
struct OdpsObjectPrivilege {
  1: optional OdpsObjectRef odpsObject,
  2: optional OdpsPrincipal odpsPrincipal,
  3: optional map<string,OdpsGrantInfo> grantInfos,
}
enum OdpsObjectType {
  GLOBAL = 1,
  PROJECT = 2,
  TABLE = 3,
  PARTITION = 4,
  COLUMN = 5,
  JOB = 6,
  INSTANCE = 7,
  RESOURCE = 8,
  EVENT = 9,
  FUNCTION = 10,
  PACKAGE = 11,
  VOLUME = 12,
  BACKUP = 13,
  ONLINEMODEL = 14,
  OFFLINEMODEL = 15,
  TOPOLOGY = 16,
  MATRIX = 17,
  XFLOW = 18,
  STREAMJOB = 19,
  CLASSIFICATION = 20,
  TAG = 21,
  NETWORKLINK = 22,
  SERVER = 23,
  SCHEMA = 24,
  UNKNOWN = 100
}
enum OperationType {
  GET_TABLE = 100,
  GET_TABLE_4_READ = 101,
  GET_TABLE_SCHEMA = 102,
  GET_TABLE_PATH = 103,
  GET_TABLE_DB_LOCATION = 104,
  GET_TABLE_OBJECTS_BY_NAME = 105,
  GET_OBJECT_LOCATION = 106,
  GET_PARTITION_LOCATIONS = 107,
  GET_TABLES = 108,
  GET_TABLES_WITH_OWNER = 109,
  GET_TABLES_WITH_OWNER_EX = 110,
  GET_ALL_TABLES = 111,
  GET_ALL_TABLES_BASE_INFO = 112,
  GET_TABLE_WITH_STAT = 113,
  GET_PARTITION_4_READ = 114,
  GET_HBO_PLAN = 115,
  GET_FUNCTION_INFO = 116,
  GET_RESOURCE_INFO = 117,
  GET_SHARD = 118,
  GET_PARTITION_NAMES = 119,
  GET_PARTITION_WITH_STAT = 120,
  GET_PARTITIONS_BY_NAMES = 121,
  GET_TABLE_STATS = 122,
  UPDATE_TABLE_COLUMN_STATS = 123,
  GET_PARTITIONS_WITH_TOKEN = 124,
  GET_PARTITIONS_COLUMN_STATS = 125,
  UPDATE_PARTITION_COLUMN_STATS = 126,
  CHECK_TABLE_VERSION = 127,
  CHECK_PARTITION_VERSION = 128,
  GET_CLUSTER_META_FILE_PATH = 129,
  GET_PROJECT_SQL_SETTING = 130,
  GET_PARTITION = 131,
  GET_PARTITION_BY_NAME = 132,
  GET_PARTITION_LOCATION = 133,
  GET_TABLE_LOCATION = 134,
  GET_TABLE_PARAMETER_META = 135,
  GET_PARTITION_PARAMETER_META = 136,
  PROJECT = 137,
  GET_LATEST_VERSION = 138,
  GET_LATEST_VERSION_WITH_CLUSTERS = 139,
  GET_UPDATE_LIST_4_TABLE = 140,
  UPDATE_STAT_VALUE = 141,
  GET_PARTITIONS = 142,
  CHECK_PARTITIONS_VERSION = 143,
  GET_PARTITIONS_PS = 144,
  GET_PARTITIONS_BY_RANGE = 145,
  GET_PARTITIONS_BY_FILTER = 146,
  VALIDATE_PARTITION_VALUES = 147,
  UPDATE_TABLE_META = 148,
  GET_SHARD_LOCATION = 149,
  UPDATE_PARTITION_META = 150,
  CREATE_VERSION_4_TABLE = 151,
  GET_PARTITIONS_4_READ = 152,
  GET_LATEST_VERSION_WITH_CLUSTERS_BY_PARTNAME = 153,
  PARTITION_NAME_TO_SPEC = 154,
  GET_PARTITION_NAMES_PS = 155,
  ALTER_TABLE = 156,
  CREATE_TABLE_META = 157,
  GET_PROJECT_CLUSTERS = 158,
  GET_CLUSTER_META_INFO = 159,
  DROP_TABLE_META = 160,
  CREATE_PARTITION_META = 161,
  DROP_PARTITION_META = 162,
  CREATE_CLUSTER_PATH = 163,
  GEN_OBJECT_LOCATION = 164,
  CLUSTER_VERSION_WITH_LOCATION = 165,
  GET_CLUSTER_VERSION = 166,
  UPDATE_VERSION_4_TABLE = 167,
  GEN_BACKUP_DIR = 168,
  GET_PARTITIONS_WITH_STAT = 169,
  RENAME_PARTITION_META = 170,
  CREATE_SHARD = 171,
  DELETE_SHARD = 172,
  ALTER_TABLE_OWNER = 173,
  UPDATE_TABLE_EXTENDED_COL = 174,
  GET_TABLE_EXTENDED_COL = 175,
  CREATE_RESOURCE = 176,
  DELETE_RESOURCE = 177,
  UPDATE_RESOURCE = 178,
  LIST_RESOURCES = 179,
  LIST_RESOURCES_WITH_TOKEN = 180,
  ENROLL_UF_IN_RESOURCE = 181,
  CANCEL_ENROLL_UF_IN_RESOURCE = 182,
  GET_RESOURCE_INFO_WITH_COMPLETE_PATH = 183,
  CREATE_FUNCTION = 184,
  DELETE_FUNCTION = 185,
  LIST_FUNCTIONS = 186,
  GET_TABLE_LOCATION_4_WRITE = 189,
  GET_TABLE_BY_ID = 190,
  UPDATE_TABLE_CLUSTER_META = 191,
  GET_PARTITIONS_BY_ID = 192,
  UPDATE_PARTITIONS_CLUSTER_META = 193,
  GET_COMMIT_LOGS = 194,
  UPDATE_COMPACTED_VERSION = 195,
  PATCH_TABLEID_TO_TABLELIST = 200,
  APPEND_COMMIT_LOG = 201,
  GET_OBJECT_COMMITED_FILES = 202,
  OBJECT_FORMER_NAMES = 204,
  APPEND_TABLE = 205,
  APPEND_PARTITION = 206,
  UPDATE_STAT_DEF = 207,
  MERGE_PARTITIONS = 208,
  UPDATE_METADATA_FILE = 209,
  UPDATE_TABLE_INF = 210,
  BATCH_GET_FUNCTIONS_INFO = 211,
  INCREMENTAL_UPDATE_TABLE = 212,
  OPEN_TXN = 213,
  LOAD_EXTERNAL_DATA = 214,
  EXECUTE_EXTERNAL_DDL = 215,
  GET_TABLES_BY_NAMES = 216,
  UPGRADE_TABLE = 217,
  BATCH_UPDATE_PARTITIONS_META = 218,
  UPDATE_TABLE_SCHEMA_VERSION = 219,
  CREATE_CLASSIFICATION = 220,
  GET_CLASSIFICATION = 221,
  UPDATE_CLASSIFICATION = 222,
  DELETE_CLASSIFICATION = 223,
  LIST_CLASSIFICATIONS = 224,
  CREATE_TAG = 225,
  GET_TAG = 226,
  UPDATE_TAG = 227,
  DELETE_TAG = 228,
  LIST_TAGS = 229,
  SET_TAG = 230,
  UNSET_TAG = 231,
  GET_OBJECT_TAGS = 232,
  CATALOG = 233,
  DATABASE = 234,
  NETWORKLINK = 235,
  MV_INDEX = 236,
  GET_DROPPED_TABLE_HISTORIES = 237,
  DELETE_FUNCTIONS = 238,
  DELETE_RESOURCES = 239,
  GENERAL_OBJECT = 240,
  GET_TENANT_BY_PROJECT = 241,
  EXTERNAL_DELEGATION_TOKEN = 243
}
struct PathVersion {
  1: optional string majorVersion,
  2: optional string minorVersion,
  3: optional i64 commitTs,
  4: optional i64 maxBeginTs,
}
enum ProjectOpType {
  GET = 1,
  CREATE = 2,
  DROP = 3
}
struct ProjectResponse {
  1: optional GetProjectResponse getProject,
  2: optional CreateProjectResponse createProject,
  3: optional DropProjectResponse dropProject,
}
enum ProjectType {
  MANAGED = 0,
  EXTERNAL = 1
}
struct SetTagRequest {
  1: optional OdpsObjectRef objRef,
  2: optional ObjectTagInfo objTagInfo,
}
struct SharedPrivBound {
  1: optional list<string> allowedPrivileges,
  2: optional i32 allowedLabel,
  3: optional i64 expiredTime,
  4: optional map<string,list<string>> columnPrivileges,
  5: optional map<string,OdpsColumnGrantInfo> columnGrantInfos,
}
struct SimpleTag {
  1: optional string tagName,
  2: optional string tagValue,
  3: optional string tagCategory,
}
enum StatsObjectType {
  V0_STATS = 0,
  STATS_WITH_VERSION = 1
}
enum StatsType {
  COLUMN_STATS = 0
}
struct TableMetaInfo {
  1: optional string metaType,
  2: optional Table oldTableMeta,
  3: optional list<string> oldDataLocation,
  4: optional Table newTableMeta,
  5: optional list<string> newDataLocation,
}
struct TxnCtx {
  1: optional i64 beginTs,
  2: optional TransactionIsolation transactionIsolation,
}
struct TypeInfoNode {
  1: optional Category category,
  2: optional CharTypeInfo charTypeInfo,
  3: optional VarCharTypeInfo varCharTypeInfo,
  4: optional DecimalTypeInfo decimalTypeInfo,
  5: optional ArrayTypeInfo arrayTypeInfo,
  6: optional MapTypeInfo mapTypeInfo,
  7: optional StructTypeInfo structTypeInfo,
  8: optional string cid,
}
struct UnSetTagRequest {
  1: optional OdpsObjectRef objRef,
  2: optional ObjectTagInfo objTagInfo,
}
enum UpdateClassificationOpType {
  ADD_ATTRIBUTES = 1,
  CHANGE_OWNER = 2
}
struct UpdateTableClusterMetaRequest {
  1: optional ObjectId objectId,
  2: optional map<string,ReplicaMeta> tableReplicaMeta,
}
struct VersionNode {
  1: optional DataVersion version,
  2: optional DataVersion last,
  3: optional DataVersion compactedLast,
  4: optional DataOperationType op,
  5: optional string latestVersion,
}
struct WriteRouteContext {
  1: optional string runningCluster,
  2: optional ObjectId tableId,
  4: optional map<string,string> partSpec,
  5: optional bool overwrite,
  6: optional Table table,
  7: optional Partition partition,
  8: optional string dataCluster,
  9: optional string dataVolume,
}
