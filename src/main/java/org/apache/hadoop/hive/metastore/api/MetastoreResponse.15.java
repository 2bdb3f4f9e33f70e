package org.apache.hadoop.hive.metastore.api;

/**
 * Holds the response fields and the deserialization logic that reads each field by its numeric id.
 */
public class MetastoreResponse implements org.apache.thrift.TBase<MetastoreResponse, MetastoreResponse._Fields>, java.io.Serializable, Cloneable {
  /**
   * The MetastoreServer response api.
   */
  public ResponseCode responseCode;
  public String responseMessage;
  public GetTableResponse getTable;
  public GetTable4ReadResponse getTable4Read;
  public GetTableSchemaResponse getTableSchema;
  public GetTablePathResponse getTablePath;
  public GetTableDbLocationResponse getTableDbLocation;
  public GetTableObjectsByNameResponse getTableObjectsByName;
  public GetObjectLocationResponse getObjectLocation;
  public GetPartitionLocationsResponse getPartitionLocations;
  public GetTablesResponse getTables;
  public GetTablesWithOwnerResponse getTablesWithOwner;
  public GetTablesWithOwnerExResponse getTablesWithOwnerEx;
  public GetAllTablesResponse getAllTables;
  public GetAllTablesBaseInfoResponse getAllTablesBaseInfo;
  public GetTableWithStatResponse getTableWithStat;
  public GetPartition4ReadResponse getPartition4Read;
  public GetHBOPlanResponse getHBOPlan;
  public GetFunctionInfoResponse getFunctionInfo;
  public GetResourceInfoResponse getResourceInfo;
  public GetShardResponse getShard;
  public GetPartitionNamesResponse getPartitionNames;
  public GetPartitionWithStatResponse getPartitionWithStat;
  public GetPartitionsByNamesResponse getPartitionsByNames;
  public GetTableStatsResponse getTableStats;
  public UpdateTableColumnStatisticsResponse updateTableColumnStats;
  public GetPartitionsWithTokenResponse getPartitionsWithToken;
  public GetPartitionsColumnStatsResponse getPartitionsColumnStats;
  public UpdatePartitionColumnStatisticsResponse updatePartitionColumnStats;
  public CheckTableVersionResponse checkTableVersion;
  public CheckPartitionVersionResponse checkPartitionVersion;
  public GetClusterMetaFilePathResponse getClusterMetaFilePath;
  public GetProjectSQLSettingResponse getProjectSQLSetting;
  public GetPartitionResponse getPartition;
  public GetPartitionByNameResponse getPartitionByName;
  public GetPartitionLocationResponse getPartitionLocation;
  public GetTableLocationResponse getTableLocation;
  public GetTableParameterMetaResponse getTableParameterMeta;
  public GetPartitionParameterMetaResponse getPartitionParameterMeta;
  public ProjectResponse project;
  public GetLatestVersionResponse getLatestVersion;
  public GetLatestVersionWithClustersResponse getLatestVersionWithClusters;
  public GetUpdateList4TableResponse getUpdateList4Table;
  public UpdateStatValueResponse updateStatValue;
  public GetPartitionsResponse getPartitions;
  public CheckPartitionsVersionResponse checkPartitionsVersion;
  public GetPartitionsPSResponse getPartitionsPS;
  public GetPartitionsByRangeResponse getPartitionsByRange;
  public GetPartitionsByFilterResponse getPartitionsByFilter;
  public ValidatePartitionValuesResponse validatePartitionValus;
  public UpdateTableMetaResponse updateTableMeta;
  public GetShardLocationResponse getShardLocation;
  public UpdatePartitionMetaResponse updatePartitionMeta;
  public CreateVersion4TableResponse createVersion4Table;
  public GetPartitions4ReadResponse getPartitions4Read;
  public GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName;
  public PartitionNameToSpecResponse partitionNameToSpec;
  public GetPartitionNamesPSResponse getPartitionNamesPS;
  public AlterTableResponse alterTable;
  public CreateTableMetaResponse createTableMeta;
  public GetProjectClustersResponse getProjectClusters;
  public GetClusterMetaInfoResponse getClusterMetaInfo;
  public DropTableMetaResponse dropTableMeta;
  public CreatePartitionMetaResponse createPartitionMeta;
  public DropPartitionMetaResponse dropPartitionMeta;
  public CreateClusterPathResponse createClusterPath;
  public GenObjectLocationResponse genObjectLocation;
  public ClusterVersionWithLocationResponse clusterVersionWithLocation;
  public GetClusterVersionResponse getClusterVersion;
  public UpdateVersion4TableResponse updateVersion4Table;
  public GenBackupDirResponse genBackupDir;
  public GetPartitionsWithStatResponse getPartitionsWithStat;
  public RenamePartitionMetaResponse renamePartitionMeta;
  public CreateShardResponse createShard;
  public DeleteShardResponse deleteShard;
  public AlterTableOwnerResponse alterTableOwner;
  public UpdateTableExtendedColResponse updateTableExtendedCol;
  public GetTableExtendedColResponse getTableExtendedCol;
  public CreateResourceResponse createResource;
  public DeleteResourceResponse deleteResource;
  public UpdateResourceResponse updateResource;
  public ListResourcesResponse listResources;
  public ListResourcesWithTokenResponse listResourcesWithToken;
  public EnrollUfInResourceResponse enrollUfInResource;
  public CreateFunctionResponse createFunction;

  @Override
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // Holds the header of the field being read; only its type and id are used, and the name is not
    // relied on.
    org.apache.thrift.protocol.TField schemeField;
    // readStructBegin must be paired with readStructEnd after the loop, or protocols that track
    // nesting lose their place for whatever follows this struct.
    iprot.readStructBegin();
    // Fields can arrive in any order and any may be absent, so the loop reads headers until a STOP
    // marker instead of expecting a fixed sequence.
    while (true)
    {
      // Fields that are absent from the stream are not cleared here, so a reused instance keeps
      // whatever values it held before this call.
      schemeField = iprot.readFieldBegin();
      // STOP ends the struct, and the break skips readFieldEnd because a STOP header has no
      // matching end.
      if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      // The numeric ids are the wire contract shared with the writer. Renumbering a case, or
      // reusing an id for another type, makes the two sides decode each other's fields wrongly.
      switch (schemeField.id) {
        case 1: // RESPONSE_CODE
          // A field with the expected id but a different wire type is skipped rather than parsed,
          // so the member keeps its previous value instead of failing the whole read.
          if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
            // The raw int is mapped to the enum. A value the enum does not define is passed
            // through findByValue as it stands, with no range check here.
            this.responseCode = org.apache.hadoop.hive.metastore.api.ResponseCode.findByValue(iprot.readI32());
          } else { 
            // Skipping consumes exactly the bytes of the mismatched value, so the next
            // readFieldBegin starts on a field boundary.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: // RESPONSE_MESSAGE
          // The message is read only when the field is tagged as STRING. Any other tag leaves
          // responseMessage untouched.
          if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
            this.responseMessage = iprot.readString();
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // The payload ids start at 100, which leaves 3 through 99 unused. Any of those ids falls
        // through to the default branch and is skipped.
        case 100: // GET_TABLE
          // Each payload is a nested struct, so only the STRUCT type is accepted before its own
          // read method is called on the same protocol.
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            // A new instance is made for every occurrence, so if the same id appears twice, the
            // last copy wins and nothing is merged.
            this.getTable = new GetTableResponse();
            // The nested read consumes everything up to and including the inner STOP. After it
            // returns, the stream is positioned for this struct's readFieldEnd.
            this.getTable.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 101: // GET_TABLE4READ
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTable4Read = new GetTable4ReadResponse();
            this.getTable4Read.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 102: // GET_TABLE_SCHEMA
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableSchema = new GetTableSchemaResponse();
            this.getTableSchema.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 103: // GET_TABLE_PATH
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTablePath = new GetTablePathResponse();
            this.getTablePath.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 104: // GET_TABLE_DB_LOCATION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableDbLocation = new GetTableDbLocationResponse();
            this.getTableDbLocation.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 105: // GET_TABLE_OBJECTS_BY_NAME
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableObjectsByName = new GetTableObjectsByNameResponse();
            this.getTableObjectsByName.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 106: // GET_OBJECT_LOCATION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getObjectLocation = new GetObjectLocationResponse();
            this.getObjectLocation.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 107: // GET_PARTITION_LOCATIONS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionLocations = new GetPartitionLocationsResponse();
            this.getPartitionLocations.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 108: // GET_TABLES
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTables = new GetTablesResponse();
            this.getTables.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 109: // GET_TABLES_WITH_OWNER
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTablesWithOwner = new GetTablesWithOwnerResponse();
            this.getTablesWithOwner.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 110: // GET_TABLES_WITH_OWNER_EX
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTablesWithOwnerEx = new GetTablesWithOwnerExResponse();
            this.getTablesWithOwnerEx.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 111: // GET_ALL_TABLES
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getAllTables = new GetAllTablesResponse();
            this.getAllTables.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 112: // GET_ALL_TABLES_BASE_INFO
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getAllTablesBaseInfo = new GetAllTablesBaseInfoResponse();
            this.getAllTablesBaseInfo.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 113: // GET_TABLE_WITH_STAT
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableWithStat = new GetTableWithStatResponse();
            this.getTableWithStat.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 114: // GET_PARTITION4READ
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartition4Read = new GetPartition4ReadResponse();
            this.getPartition4Read.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 115: // GET_HBO_PLAN
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getHBOPlan = new GetHBOPlanResponse();
            this.getHBOPlan.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 116: // GET_FUNCTION_INFO
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getFunctionInfo = new GetFunctionInfoResponse();
            this.getFunctionInfo.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 117: // GET_RESOURCE_INFO
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getResourceInfo = new GetResourceInfoResponse();
            this.getResourceInfo.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 118: // GET_SHARD
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getShard = new GetShardResponse();
            this.getShard.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 119: // GET_PARTITION_NAMES
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionNames = new GetPartitionNamesResponse();
            this.getPartitionNames.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 120: // GET_PARTITION_WITH_STAT
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionWithStat = new GetPartitionWithStatResponse();
            this.getPartitionWithStat.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 121: // GET_PARTITIONS_BY_NAMES
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsByNames = new GetPartitionsByNamesResponse();
            this.getPartitionsByNames.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 122: // GET_TABLE_STATS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableStats = new GetTableStatsResponse();
            this.getTableStats.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 123: // UPDATE_TABLE_COLUMN_STATS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTableColumnStats = new UpdateTableColumnStatisticsResponse();
            this.updateTableColumnStats.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 124: // GET_PARTITIONS_WITH_TOKEN
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsWithToken = new GetPartitionsWithTokenResponse();
            this.getPartitionsWithToken.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 125: // GET_PARTITIONS_COLUMN_STATS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsColumnStats = new GetPartitionsColumnStatsResponse();
            this.getPartitionsColumnStats.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 126: // UPDATE_PARTITION_COLUMN_STATS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updatePartitionColumnStats = new UpdatePartitionColumnStatisticsResponse();
            this.updatePartitionColumnStats.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 127: // CHECK_TABLE_VERSION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.checkTableVersion = new CheckTableVersionResponse();
            this.checkTableVersion.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 128: // CHECK_PARTITION_VERSION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.checkPartitionVersion = new CheckPartitionVersionResponse();
            this.checkPartitionVersion.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 129: // GET_CLUSTER_META_FILE_PATH
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getClusterMetaFilePath = new GetClusterMetaFilePathResponse();
            this.getClusterMetaFilePath.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 130: // GET_PROJECT_SQL_SETTING
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getProjectSQLSetting = new GetProjectSQLSettingResponse();
            this.getProjectSQLSetting.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 131: // GET_PARTITION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartition = new GetPartitionResponse();
            this.getPartition.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 132: // GET_PARTITION_BY_NAME
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionByName = new GetPartitionByNameResponse();
            this.getPartitionByName.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 133: // GET_PARTITION_LOCATION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionLocation = new GetPartitionLocationResponse();
            this.getPartitionLocation.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 134: // GET_TABLE_LOCATION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableLocation = new GetTableLocationResponse();
            this.getTableLocation.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // From this id on, each case still follows the same pattern: check for STRUCT, build a
        // fresh response, and delegate the read to it.
        case 135:  // GET_TABLE_PARAMETERMETA
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableParameterMeta = new GetTableParameterMetaResponse();
            this.getTableParameterMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 136:  // GET_PARTITION_PARAMETERMETA
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionParameterMeta = new GetPartitionParameterMetaResponse();
            this.getPartitionParameterMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 137:  // PROJECT
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.project = new ProjectResponse();
            this.project.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 138:  // GET_LATEST_VERSION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getLatestVersion = new GetLatestVersionResponse();
            this.getLatestVersion.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 139:  // GET_LATEST_VERSION_WITH_CLUSTERS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getLatestVersionWithClusters = new GetLatestVersionWithClustersResponse();
            this.getLatestVersionWithClusters.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 140:  // GET_UPDATE_LIST4_TABLE
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getUpdateList4Table = new GetUpdateList4TableResponse();
            this.getUpdateList4Table.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 141:  // UPDATE_STAT_VALUE
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateStatValue = new UpdateStatValueResponse();
            this.updateStatValue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 142:  // GET_PARTITIONS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitions = new GetPartitionsResponse();
            this.getPartitions.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 143:  // CHECK_PARTITIONS_VERSION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.checkPartitionsVersion = new CheckPartitionsVersionResponse();
            this.checkPartitionsVersion.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 144:  // GET_PARTITIONS_PS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsPS = new GetPartitionsPSResponse();
            this.getPartitionsPS.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 145:  // GET_PARTITIONS_BY_RANGE
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsByRange = new GetPartitionsByRangeResponse();
            this.getPartitionsByRange.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 146:  // GET_PARTITIONS_BY_FILTER
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsByFilter = new GetPartitionsByFilterResponse();
            this.getPartitionsByFilter.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 147:  // VALIDATE_PARTITION_VALUES
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            // The member name is kept as declared because it is the field that callers read. The
            // wire id is 147 whatever the Java name is.
            this.validatePartitionValus = new ValidatePartitionValuesResponse();
            this.validatePartitionValus.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 148:  // UPDATE_TABLE_META
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTableMeta = new UpdateTableMetaResponse();
            this.updateTableMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 149:  // GET_SHARD_LOCATION
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getShardLocation = new GetShardLocationResponse();
            this.getShardLocation.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 150:  // UPDATE_PARTITION_META
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updatePartitionMeta = new UpdatePartitionMetaResponse();
            this.updatePartitionMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 151:  // CREATE_VERSION4_TABLE
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createVersion4Table = new CreateVersion4TableResponse();
            this.createVersion4Table.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 152:  // GET_PARTITIONS4READ
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitions4Read = new GetPartitions4ReadResponse();
            this.getPartitions4Read.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break; 
        case 153:  // GET_LATEST_VERSION_WITH_CLUSTERS_BY_PARTNAME
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getLatestVersionWithClustersByPartName = new GetLatestVersionWithClustersByPartNameResponse();
            this.getLatestVersionWithClustersByPartName.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 154:  // PARTITION_NAME_TO_SPEC
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.partitionNameToSpec = new PartitionNameToSpecResponse();
            this.partitionNameToSpec.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 155:  // GET_PARTITION_NAMES_PS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionNamesPS = new GetPartitionNamesPSResponse();
            this.getPartitionNamesPS.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 156:  // ALTER_TABLE
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.alterTable = new AlterTableResponse();
            this.alterTable.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 157: // CREATE_TABLE_META
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createTableMeta = new CreateTableMetaResponse();
            this.createTableMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 158: // GET_PROJECT_CLUSTERS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getProjectClusters = new GetProjectClustersResponse();
            this.getProjectClusters.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 159: //GET_CLUSTER_META_INFO
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getClusterMetaInfo = new GetClusterMetaInfoResponse();
            this.getClusterMetaInfo.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // The cases from here to 169 carry no id label, so the member assigned in each one is the
        // only guide to what the id means.
        case 160:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.dropTableMeta = new DropTableMetaResponse();
            this.dropTableMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 161:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.createPartitionMeta = new CreatePartitionMetaResponse();
            this.createPartitionMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 162:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.dropPartitionMeta = new DropPartitionMetaResponse();
            this.dropPartitionMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 163:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.createClusterPath = new CreateClusterPathResponse();
            this.createClusterPath.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 164:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.genObjectLocation = new GenObjectLocationResponse();
            this.genObjectLocation.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 165:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.clusterVersionWithLocation = new ClusterVersionWithLocationResponse();
            this.clusterVersionWithLocation.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 166:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.getClusterVersion = new GetClusterVersionResponse();
            this.getClusterVersion.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 167:
         if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
           this.updateVersion4Table = new UpdateVersion4TableResponse();
           this.updateVersion4Table.read(iprot);
         } else {
           org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
         }
          break;
        case 168:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.genBackupDir = new GenBackupDirResponse();
            this.genBackupDir.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 169:
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.getPartitionsWithStat = new GetPartitionsWithStatResponse();
            this.getPartitionsWithStat.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Id 170 fills renamePartitionMeta. The trailing label is the member name rather than an
        // upper-case constant.
        case 170://renamePartitionMeta
          if(schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.renamePartitionMeta = new RenamePartitionMetaResponse();
            this.renamePartitionMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 171:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createShard = new CreateShardResponse();
            this.createShard.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 172:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteShard = new DeleteShardResponse();
            this.deleteShard.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 173:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.alterTableOwner = new AlterTableOwnerResponse();
            this.alterTableOwner.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 174:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTableExtendedCol = new UpdateTableExtendedColResponse();
            this.updateTableExtendedCol.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 175:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableExtendedCol = new GetTableExtendedColResponse();
            this.getTableExtendedCol.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 176:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createResource = new CreateResourceResponse();
            this.createResource.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 177:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteResource = new DeleteResourceResponse();
            this.deleteResource.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 178:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateResource = new UpdateResourceResponse();
            this.updateResource.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 179:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.listResources = new ListResourcesResponse();
            this.listResources.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 180:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.listResourcesWithToken = new ListResourcesWithTokenResponse();
            this.listResourcesWithToken.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 181:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.enrollUfInResource = new EnrollUfInResourceResponse();
            this.enrollUfInResource.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 182:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.cancelEnrollUfInResource = new CancelEnrollUfInResourceResponse();
            this.cancelEnrollUfInResource.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 183:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getResourceInfoWithCompletePath = new GetResourceInfoWithCompletePathResponse();
            this.getResourceInfoWithCompletePath.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 184:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createFunction = new CreateFunctionResponse();
            this.createFunction.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 185:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteFunction = new DeleteFunctionResponse();
            this.deleteFunction.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // After id 186 the numbering jumps. Ids 187 and 188 have no case, so they reach the
        // default branch and are skipped.
        case 186:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.listFunctions = new ListFunctionsResponse();
            this.listFunctions.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Ids 196 through 199, 203 and 242 also have no case below and are skipped in the same
        // way, so a sender can use them without breaking this reader.
        case 189:  // GET_TABLE_LOCATION4_WRITE
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableLocation4Write = new GetTableLocation4WriteResponse();
            this.getTableLocation4Write.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 190:  // GET_TABLE_BY_ID
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTableById = new GetTableByIdResponse();
            this.getTableById.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 191:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTableClusterMeta = new UpdateTableClusterMetaResponse();
            this.updateTableClusterMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 192:  // GET_PARTITIONS_BY_ID
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getPartitionsById = new GetPartitionsByIdResponse();
            this.getPartitionsById.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 193:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updatePartitionsClusterMeta = new UpdatePartitionsClusterMetaResponse();
            this.updatePartitionsClusterMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 194: //GET_COMMIT_LOGS
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getCommitLogs = new GetCommitLogsResponse();
            this.getCommitLogs.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 195:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateCompactedVersion = new UpdateCompactedVersionResponse();
            this.updateCompactedVersion.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 200: //patchTableidToTableList
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.patchTableidToTableList = new PatchTableidToTableListResponse();
            this.patchTableidToTableList.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
          //append
        case 201:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.appendCommitLog = new AppendCommitLogResponse();
            this.appendCommitLog.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 202:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT){
            this.getObjectCommitedFiles = new GetObjectCommitedFilesResponse();
            this.getObjectCommitedFiles.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 204:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.objectFormerNamesOp = new ObjectFormerNamesOpResponse();
            this.objectFormerNamesOp.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 205: //appendTable
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.appendTable = new AppendTableResponse();
            this.appendTable.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 206: //appendPartition
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.appendPartition = new AppendPartitionResponse();
            this.appendPartition.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 207: //updateStatDef
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateStatDef = new UpdateStatDefResponse();
            this.updateStatDef.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 208:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.mergePartitions = new MergePartitionsResponse();
            this.mergePartitions.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 209:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateMetadataFile = new UpdateMetadataFileResponse();
            this.updateMetadataFile.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 210:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTableINF = new UpdateTableINFResponse();
            this.updateTableINF.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 211:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.batchGetFunctionsInfo = new BatchGetFunctionsInfoResponse();
            this.batchGetFunctionsInfo.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 212:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.incrementalUpdateTable = new IncrementalUpdateTableResponse();
            this.incrementalUpdateTable.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 213:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            // The member here is named openTxnResponse, unlike its neighbours, but it is still
            // filled from field 213 in the same way.
            this.openTxnResponse = new OpenTxnResponse();
            this.openTxnResponse.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 214:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.loadExternalData = new LoadExternalDataResponse();
            this.loadExternalData.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 215:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.externalDDL = new ExternalDDLResponse();
            this.externalDDL.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 216:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTablesByNames = new GetTablesByNamesResponse();
            this.getTablesByNames.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 217:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.upgradeTable = new UpgradeTableResponse();
            this.upgradeTable.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 218:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.batchUpdatePartitionsMeta = new BatchUpdatePartitionsMetaResponse();
            this.batchUpdatePartitionsMeta.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 219:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTableSchemaVersion = new UpdateTableSchemaVersionResponse();
            this.updateTableSchemaVersion.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 220:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createClassification = new CreateClassificationResponse();
            this.createClassification.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 221:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getClassification = new GetClassificationResponse();
            this.getClassification.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 222:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateClassification = new UpdateClassificationResponse();
            this.updateClassification.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 223:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteClassification = new DeleteClassificationResponse();
            this.deleteClassification.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 224:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.listClassifications = new ListClassificationsResponse();
            this.listClassifications.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 225:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.createTag = new CreateTagResponse();
            this.createTag.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 226:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTag = new GetTagResponse();
            this.getTag.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 227:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.updateTag = new UpdateTagResponse();
            this.updateTag.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 228:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteTag = new DeleteTagResponse();
            this.deleteTag.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 229:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.listTags = new ListTagsResponse();
            this.listTags.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 230:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.setTag = new SetTagResponse();
            this.setTag.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 231:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.unSetTag = new UnSetTagResponse();
            this.unSetTag.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 232:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getObjectTags = new GetObjectTagsResponse();
            this.getObjectTags.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 233:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.catalog = new CatalogResponse();
            this.catalog.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 234:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.database = new DatabaseResponse();
            this.database.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 235:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.networkLink = new NetworkLinkResponse();
            this.networkLink.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 236:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.mvIndex = new MvIndexResponse();
            this.mvIndex.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 237:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getDroppedTableHistories = new GetDroppedTableHistoriesResponse();
            this.getDroppedTableHistories.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 238:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteFunctions = new DeleteFunctionsResponse();
            this.deleteFunctions.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 239:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteResources = new DeleteResourcesResponse();
            this.deleteResources.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 240:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.generalObject = new GeneralObjectResponse();
            this.generalObject.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 241:
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getTenantByProject = new GetTenantByProjectResponse();
            this.getTenantByProject.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Id 243 fills delegationToken with an ExternalDelegationTokenResponse, so the member name
        // and the type name differ.
        case 243: // DELEGATION_TOKEN
          if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.delegationToken = new ExternalDelegationTokenResponse();
            this.delegationToken.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Unknown ids are skipped according to their wire type. This lets an older reader accept
        // responses carrying fields added later, at the cost of dropping those fields without
        // notice.
        default:
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
      }
      // Called once for every field header that is not STOP, whether the value was parsed or
      // skipped, to keep the protocol's field bookkeeping balanced.
      iprot.readFieldEnd();
    }
    // This closes the readStructBegin above. Code that reads past this struct depends on both
    // calls having run.
    iprot.readStructEnd();

    // validate runs only after the whole struct has been consumed, so any exception it throws
    // leaves the stream positioned after this struct, with the fields already assigned.
    validate();
  }

}
