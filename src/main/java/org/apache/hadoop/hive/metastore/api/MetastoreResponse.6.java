package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * Thrift-style response holder: each public field carries one kind of sub-response. A field counts
 * as "set" exactly when it is non-null, so there is no separate bit vector for presence.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
  /**
   * Status of the call. Null here means no code was assigned, which isSetResponseCode reports as
   * unset.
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

  /**
   * Builds a new instance through the copy constructor, passing this object as the source.
   */
  @Override
  public MetastoreResponse deepCopy() {
    return new MetastoreResponse(this);
  }

  /**
   * Resets every field to null, so afterwards every isSet* method returns false. No field is
   * restored to a non-null default, because presence is tracked only by null.
   */
  @Override
  public void clear() {
    this.responseCode = null;
    this.responseMessage = null;
    this.getTable = null;
    this.getTable4Read = null;
    this.getTableSchema = null;
    this.getTablePath = null;
    this.getTableDbLocation = null;
    this.getTableObjectsByName = null;
    this.getObjectLocation = null;
    this.getPartitionLocations = null;
    this.getTables = null;
    this.getTablesWithOwner = null;
    this.getTablesWithOwnerEx = null;
    this.getAllTables = null;
    this.getAllTablesBaseInfo = null;
    this.getTableWithStat = null;
    this.getPartition4Read = null;
    this.getHBOPlan = null;
    this.getFunctionInfo = null;
    this.getResourceInfo = null;
    this.getShard = null;
    this.getPartitionNames = null;
    this.getPartitionWithStat = null;
    this.getPartitionsByNames = null;
    this.getTableStats = null;
    this.updateTableColumnStats = null;
    this.getPartitionsWithToken = null;
    this.getPartitionsColumnStats = null;
    this.updatePartitionColumnStats = null;
    this.checkTableVersion = null;
    this.checkPartitionVersion = null;
    this.getClusterMetaFilePath = null;
    this.getProjectSQLSetting = null;
    this.getPartition = null;
    this.getPartitionByName = null;
    this.getPartitionLocation = null;
    this.getTableLocation = null;
    this.getTableParameterMeta = null;
    this.getPartitionParameterMeta = null;
    this.project = null;
    this.getLatestVersion = null;
    this.getLatestVersionWithClusters = null;
    this.getUpdateList4Table = null;
    this.updateStatValue = null;
    this.getPartitions = null;
    this.checkPartitionsVersion = null;
    this.getPartitionsPS = null;
    this.getPartitionsByRange = null;
    this.getPartitionsByFilter = null;
    this.validatePartitionValus = null;
    this.updateTableMeta = null;
    this.getShardLocation = null;
    this.updatePartitionMeta = null;
    this.createVersion4Table = null;
    this.getPartitions4Read = null;
    this.getLatestVersionWithClustersByPartName = null;
    this.partitionNameToSpec = null;
    this.getPartitionNamesPS = null;
    this.alterTable = null;
    this.createTableMeta = null;
    this.getProjectClusters = null;
    this.getClusterMetaInfo = null;
    this.dropTableMeta = null;
    this.createPartitionMeta = null;
    this.dropPartitionMeta = null;
    this.createClusterPath = null;
    this.genObjectLocation = null;
    this.clusterVersionWithLocation = null;
    this.getClusterVersion = null;
    this.updateVersion4Table = null;
    this.genBackupDir = null;
    this.getPartitionsWithStat = null;
    this.renamePartitionMeta = null;
    this.createShard = null;
    this.deleteShard = null;
    this.alterTableOwner = null;
    this.updateTableExtendedCol = null;
    this.getTableExtendedCol = null;
    this.createResource = null;
    this.deleteResource = null;
    this.updateResource = null;
    this.listResources = null;
    this.listResourcesWithToken = null;
    this.enrollUfInResource = null;
    this.cancelEnrollUfInResource = null;
    this.getResourceInfoWithCompletePath = null;
    this.createFunction = null;
    this.deleteFunction = null;
    this.listFunctions = null;
    this.getTableLocation4Write = null;
    this.getTableById = null;
    this.updateTableClusterMeta = null;
    this.getPartitionsById = null;
    this.updatePartitionsClusterMeta = null;
    this.getCommitLogs = null;
    this.updateCompactedVersion = null;
    this.patchTableidToTableList = null;
    this.appendCommitLog = null;
    this.getObjectCommitedFiles = null;
    this.objectFormerNamesOp = null;
    this.appendTable = null;
    this.appendPartition = null;
    this.updateStatDef = null;
    this.mergePartitions = null;
    this.updateMetadataFile = null;
    this.updateTableINF = null;
    this.batchGetFunctionsInfo = null;
    this.incrementalUpdateTable = null;
    this.openTxnResponse = null;
    this.loadExternalData = null;
    this.externalDDL = null;
    this.getTablesByNames = null;
    this.upgradeTable = null;
    this.batchUpdatePartitionsMeta = null;
    this.updateTableSchemaVersion = null;
    this.createClassification = null;
    this.getClassification = null;
    this.updateClassification = null;
    this.deleteClassification = null;
    this.listClassifications = null;
    this.createTag = null;
    this.getTag = null;
    this.updateTag = null;
    this.deleteTag = null;
    this.listTags = null;
    this.setTag = null;
    this.unSetTag = null;
    this.getObjectTags = null;
    this.catalog = null;
    this.database = null;
    this.networkLink = null;
    this.mvIndex = null;
    this.getDroppedTableHistories = null;
    this.deleteFunctions = null;
    this.deleteResources = null;
    this.generalObject = null;
    this.getTenantByProject = null;
    this.delegationToken = null;
  }

  public ResponseCode getResponseCode() {
    return this.responseCode;
  }

  /**
   * Returns this so setters can be chained. Passing null has the same effect as unsetResponseCode.
   */
  public MetastoreResponse setResponseCode(ResponseCode responseCode) {
    this.responseCode = responseCode;
    return this;
  }

  public void unsetResponseCode() {
    this.responseCode = null;
  }

  /** Returns true if field responseCode is set (has been assigned a value) and false otherwise */
  public boolean isSetResponseCode() {
    return this.responseCode != null;
  }

  /**
   * Only false has an effect, clearing the field. True is ignored because presence comes from a
   * non-null value, and there is no value to invent here.
   */
  public void setResponseCodeIsSet(boolean value) {
    if (!value) {
      this.responseCode = null;
    }
  }

  public String getResponseMessage() {
    return this.responseMessage;
  }

  /**
   * Returns this for chaining. A null argument leaves the field unset.
   */
  public MetastoreResponse setResponseMessage(String responseMessage) {
    this.responseMessage = responseMessage;
    return this;
  }

  public void unsetResponseMessage() {
    this.responseMessage = null;
  }

  /** Returns true if field responseMessage is set (has been assigned a value) and false otherwise */
  public boolean isSetResponseMessage() {
    return this.responseMessage != null;
  }

  /**
   * Only false has an effect. True cannot mark a null message as present.
   */
  public void setResponseMessageIsSet(boolean value) {
    if (!value) {
      this.responseMessage = null;
    }
  }

  /**
   * Returns the stored reference itself, which may be null when the field is unset.
   */
  public GetTableResponse getGetTable() {
    return this.getTable;
  }

  /**
   * Returns this for chaining. Passing null is the same as unsetGetTable.
   */
  public MetastoreResponse setGetTable(GetTableResponse getTable) {
    this.getTable = getTable;
    return this;
  }

  public void unsetGetTable() {
    this.getTable = null;
  }

  /** Returns true if field getTable is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTable() {
    return this.getTable != null;
  }

  /**
   * Only false clears the field. True is a no-op, since presence comes from a non-null value.
   */
  public void setGetTableIsSet(boolean value) {
    if (!value) {
      this.getTable = null;
    }
  }

  public GetTable4ReadResponse getGetTable4Read() {
    return this.getTable4Read;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTable4Read(GetTable4ReadResponse getTable4Read) {
    this.getTable4Read = getTable4Read;
    return this;
  }

  public void unsetGetTable4Read() {
    this.getTable4Read = null;
  }

  /** Returns true if field getTable4Read is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTable4Read() {
    return this.getTable4Read != null;
  }

  /**
   * Only false has an effect. Presence is derived from a non-null value.
   */
  public void setGetTable4ReadIsSet(boolean value) {
    if (!value) {
      this.getTable4Read = null;
    }
  }

  public GetTableSchemaResponse getGetTableSchema() {
    return this.getTableSchema;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTableSchema(GetTableSchemaResponse getTableSchema) {
    this.getTableSchema = getTableSchema;
    return this;
  }

  public void unsetGetTableSchema() {
    this.getTableSchema = null;
  }

  /** Returns true if field getTableSchema is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableSchema() {
    return this.getTableSchema != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTableSchemaIsSet(boolean value) {
    if (!value) {
      this.getTableSchema = null;
    }
  }

  public GetTablePathResponse getGetTablePath() {
    return this.getTablePath;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTablePath(GetTablePathResponse getTablePath) {
    this.getTablePath = getTablePath;
    return this;
  }

  public void unsetGetTablePath() {
    this.getTablePath = null;
  }

  /** Returns true if field getTablePath is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTablePath() {
    return this.getTablePath != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTablePathIsSet(boolean value) {
    if (!value) {
      this.getTablePath = null;
    }
  }

  public GetTableDbLocationResponse getGetTableDbLocation() {
    return this.getTableDbLocation;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTableDbLocation(GetTableDbLocationResponse getTableDbLocation) {
    this.getTableDbLocation = getTableDbLocation;
    return this;
  }

  public void unsetGetTableDbLocation() {
    this.getTableDbLocation = null;
  }

  /** Returns true if field getTableDbLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableDbLocation() {
    return this.getTableDbLocation != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTableDbLocationIsSet(boolean value) {
    if (!value) {
      this.getTableDbLocation = null;
    }
  }

  public GetTableObjectsByNameResponse getGetTableObjectsByName() {
    return this.getTableObjectsByName;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTableObjectsByName(GetTableObjectsByNameResponse getTableObjectsByName) {
    this.getTableObjectsByName = getTableObjectsByName;
    return this;
  }

  public void unsetGetTableObjectsByName() {
    this.getTableObjectsByName = null;
  }

  /** Returns true if field getTableObjectsByName is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableObjectsByName() {
    return this.getTableObjectsByName != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTableObjectsByNameIsSet(boolean value) {
    if (!value) {
      this.getTableObjectsByName = null;
    }
  }

  public GetObjectLocationResponse getGetObjectLocation() {
    return this.getObjectLocation;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetObjectLocation(GetObjectLocationResponse getObjectLocation) {
    this.getObjectLocation = getObjectLocation;
    return this;
  }

  public void unsetGetObjectLocation() {
    this.getObjectLocation = null;
  }

  /** Returns true if field getObjectLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetGetObjectLocation() {
    return this.getObjectLocation != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetObjectLocationIsSet(boolean value) {
    if (!value) {
      this.getObjectLocation = null;
    }
  }

  public GetPartitionLocationsResponse getGetPartitionLocations() {
    return this.getPartitionLocations;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetPartitionLocations(GetPartitionLocationsResponse getPartitionLocations) {
    this.getPartitionLocations = getPartitionLocations;
    return this;
  }

  public void unsetGetPartitionLocations() {
    this.getPartitionLocations = null;
  }

  /** Returns true if field getPartitionLocations is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionLocations() {
    return this.getPartitionLocations != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetPartitionLocationsIsSet(boolean value) {
    if (!value) {
      this.getPartitionLocations = null;
    }
  }

  public GetTablesResponse getGetTables() {
    return this.getTables;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTables(GetTablesResponse getTables) {
    this.getTables = getTables;
    return this;
  }

  public void unsetGetTables() {
    this.getTables = null;
  }

  /** Returns true if field getTables is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTables() {
    return this.getTables != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTablesIsSet(boolean value) {
    if (!value) {
      this.getTables = null;
    }
  }

  public GetTablesWithOwnerResponse getGetTablesWithOwner() {
    return this.getTablesWithOwner;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTablesWithOwner(GetTablesWithOwnerResponse getTablesWithOwner) {
    this.getTablesWithOwner = getTablesWithOwner;
    return this;
  }

  public void unsetGetTablesWithOwner() {
    this.getTablesWithOwner = null;
  }

  /** Returns true if field getTablesWithOwner is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTablesWithOwner() {
    return this.getTablesWithOwner != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTablesWithOwnerIsSet(boolean value) {
    if (!value) {
      this.getTablesWithOwner = null;
    }
  }

  public GetTablesWithOwnerExResponse getGetTablesWithOwnerEx() {
    return this.getTablesWithOwnerEx;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTablesWithOwnerEx(GetTablesWithOwnerExResponse getTablesWithOwnerEx) {
    this.getTablesWithOwnerEx = getTablesWithOwnerEx;
    return this;
  }

  public void unsetGetTablesWithOwnerEx() {
    this.getTablesWithOwnerEx = null;
  }

  /** Returns true if field getTablesWithOwnerEx is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTablesWithOwnerEx() {
    return this.getTablesWithOwnerEx != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTablesWithOwnerExIsSet(boolean value) {
    if (!value) {
      this.getTablesWithOwnerEx = null;
    }
  }

  public GetAllTablesResponse getGetAllTables() {
    return this.getAllTables;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetAllTables(GetAllTablesResponse getAllTables) {
    this.getAllTables = getAllTables;
    return this;
  }

  public void unsetGetAllTables() {
    this.getAllTables = null;
  }

  /** Returns true if field getAllTables is set (has been assigned a value) and false otherwise */
  public boolean isSetGetAllTables() {
    return this.getAllTables != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetAllTablesIsSet(boolean value) {
    if (!value) {
      this.getAllTables = null;
    }
  }

  public GetAllTablesBaseInfoResponse getGetAllTablesBaseInfo() {
    return this.getAllTablesBaseInfo;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetAllTablesBaseInfo(GetAllTablesBaseInfoResponse getAllTablesBaseInfo) {
    this.getAllTablesBaseInfo = getAllTablesBaseInfo;
    return this;
  }

  public void unsetGetAllTablesBaseInfo() {
    this.getAllTablesBaseInfo = null;
  }

  /** Returns true if field getAllTablesBaseInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetGetAllTablesBaseInfo() {
    return this.getAllTablesBaseInfo != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetAllTablesBaseInfoIsSet(boolean value) {
    if (!value) {
      this.getAllTablesBaseInfo = null;
    }
  }

  public GetTableWithStatResponse getGetTableWithStat() {
    return this.getTableWithStat;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetTableWithStat(GetTableWithStatResponse getTableWithStat) {
    this.getTableWithStat = getTableWithStat;
    return this;
  }

  public void unsetGetTableWithStat() {
    this.getTableWithStat = null;
  }

  /** Returns true if field getTableWithStat is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableWithStat() {
    return this.getTableWithStat != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetTableWithStatIsSet(boolean value) {
    if (!value) {
      this.getTableWithStat = null;
    }
  }

  public GetPartition4ReadResponse getGetPartition4Read() {
    return this.getPartition4Read;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetPartition4Read(GetPartition4ReadResponse getPartition4Read) {
    this.getPartition4Read = getPartition4Read;
    return this;
  }

  public void unsetGetPartition4Read() {
    this.getPartition4Read = null;
  }

  /** Returns true if field getPartition4Read is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartition4Read() {
    return this.getPartition4Read != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetPartition4ReadIsSet(boolean value) {
    if (!value) {
      this.getPartition4Read = null;
    }
  }

  public GetHBOPlanResponse getGetHBOPlan() {
    return this.getHBOPlan;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetHBOPlan(GetHBOPlanResponse getHBOPlan) {
    this.getHBOPlan = getHBOPlan;
    return this;
  }

  public void unsetGetHBOPlan() {
    this.getHBOPlan = null;
  }

  /** Returns true if field getHBOPlan is set (has been assigned a value) and false otherwise */
  public boolean isSetGetHBOPlan() {
    return this.getHBOPlan != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetHBOPlanIsSet(boolean value) {
    if (!value) {
      this.getHBOPlan = null;
    }
  }

  public GetFunctionInfoResponse getGetFunctionInfo() {
    return this.getFunctionInfo;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetFunctionInfo(GetFunctionInfoResponse getFunctionInfo) {
    this.getFunctionInfo = getFunctionInfo;
    return this;
  }

  public void unsetGetFunctionInfo() {
    this.getFunctionInfo = null;
  }

  /** Returns true if field getFunctionInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetGetFunctionInfo() {
    return this.getFunctionInfo != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetFunctionInfoIsSet(boolean value) {
    if (!value) {
      this.getFunctionInfo = null;
    }
  }

  public GetResourceInfoResponse getGetResourceInfo() {
    return this.getResourceInfo;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetResourceInfo(GetResourceInfoResponse getResourceInfo) {
    this.getResourceInfo = getResourceInfo;
    return this;
  }

  public void unsetGetResourceInfo() {
    this.getResourceInfo = null;
  }

  /** Returns true if field getResourceInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetGetResourceInfo() {
    return this.getResourceInfo != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetResourceInfoIsSet(boolean value) {
    if (!value) {
      this.getResourceInfo = null;
    }
  }

  public GetShardResponse getGetShard() {
    return this.getShard;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetShard(GetShardResponse getShard) {
    this.getShard = getShard;
    return this;
  }

  public void unsetGetShard() {
    this.getShard = null;
  }

  /** Returns true if field getShard is set (has been assigned a value) and false otherwise */
  public boolean isSetGetShard() {
    return this.getShard != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetShardIsSet(boolean value) {
    if (!value) {
      this.getShard = null;
    }
  }

  public GetPartitionNamesResponse getGetPartitionNames() {
    return this.getPartitionNames;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetPartitionNames(GetPartitionNamesResponse getPartitionNames) {
    this.getPartitionNames = getPartitionNames;
    return this;
  }

  public void unsetGetPartitionNames() {
    this.getPartitionNames = null;
  }

  /** Returns true if field getPartitionNames is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionNames() {
    return this.getPartitionNames != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetPartitionNamesIsSet(boolean value) {
    if (!value) {
      this.getPartitionNames = null;
    }
  }

  public GetPartitionWithStatResponse getGetPartitionWithStat() {
    return this.getPartitionWithStat;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetPartitionWithStat(GetPartitionWithStatResponse getPartitionWithStat) {
    this.getPartitionWithStat = getPartitionWithStat;
    return this;
  }

  public void unsetGetPartitionWithStat() {
    this.getPartitionWithStat = null;
  }

  /** Returns true if field getPartitionWithStat is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionWithStat() {
    return this.getPartitionWithStat != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetPartitionWithStatIsSet(boolean value) {
    if (!value) {
      this.getPartitionWithStat = null;
    }
  }

  public GetPartitionsByNamesResponse getGetPartitionsByNames() {
    return this.getPartitionsByNames;
  }

  /**
   * Returns this for chaining. Null leaves the field unset.
   */
  public MetastoreResponse setGetPartitionsByNames(GetPartitionsByNamesResponse getPartitionsByNames) {
    this.getPartitionsByNames = getPartitionsByNames;
    return this;
  }

  public void unsetGetPartitionsByNames() {
    this.getPartitionsByNames = null;
  }

  /** Returns true if field getPartitionsByNames is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionsByNames() {
    return this.getPartitionsByNames != null;
  }

  /**
   * Only false clears the field. True is ignored.
   */
  public void setGetPartitionsByNamesIsSet(boolean value) {
    if (!value) {
      this.getPartitionsByNames = null;
    }
  }

  public GetTableStatsResponse getGetTableStats() {
    return this.getTableStats;
  }
}
