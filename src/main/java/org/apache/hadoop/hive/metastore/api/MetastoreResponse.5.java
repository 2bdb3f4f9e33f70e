package org.apache.hadoop.hive.metastore.api;

import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * Holds the response fields and the copy constructor that deep-copies each field
 * that is set on the other instance.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {

  /**
   * Status code of the response. Like responseMessage, the copy constructor shares it by reference
   * instead of copying it.
   */
  public ResponseCode responseCode;
  /**
   * Message text that goes with responseCode. It is shared, not copied, when the object is copied.
   */
  public String responseMessage;
  /**
   * Every field from here down holds the result of one kind of call. The copy constructor copies
   * each one through its own copy constructor, and only when it is set on the source.
   */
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
  /**
   * Unlike its neighbours, this field name has no get or action prefix. It is copied the same way
   * as the others, through ProjectResponse's copy constructor.
   */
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
  /**
   * The field name is spelled validatePartitionValus while its type is
   * ValidatePartitionValuesResponse. The copy constructor and isSetValidatePartitionValus use this
   * same spelling, so any rename must change all of them together.
   */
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
   * Builds a copy of other, field by field. other must not be null, because the first
   * isSetResponseCode() call on it would throw a NullPointerException. Each block reads and writes
   * only its own field, so the blocks may run in any order and a new field needs only one more
   * block of the same shape. A field that is not set on other is left at its Java default of null
   * here.
   */
  public MetastoreResponse(MetastoreResponse other) {
    // responseCode is assigned directly rather than passed through a constructor, so the copy and
    // other refer to the same ResponseCode value.
    if (other.isSetResponseCode()) {
      this.responseCode = other.responseCode;
    }
    // Sharing the reference is enough for responseMessage: Java strings are immutable, so neither
    // instance can change the text the other sees.
    if (other.isSetResponseMessage()) {
      this.responseMessage = other.responseMessage;
    }
    // Each nested response from here on goes through its own copy constructor instead of sharing
    // the reference. Changing a nested object on the copy therefore leaves other unchanged, as far
    // as that constructor copies in turn.
    if (other.isSetGetTable()) {
      this.getTable = new GetTableResponse(other.getTable);
    }
    if (other.isSetGetTable4Read()) {
      this.getTable4Read = new GetTable4ReadResponse(other.getTable4Read);
    }
    if (other.isSetGetTableSchema()) {
      this.getTableSchema = new GetTableSchemaResponse(other.getTableSchema);
    }
    if (other.isSetGetTablePath()) {
      this.getTablePath = new GetTablePathResponse(other.getTablePath);
    }
    if (other.isSetGetTableDbLocation()) {
      this.getTableDbLocation = new GetTableDbLocationResponse(other.getTableDbLocation);
    }
    if (other.isSetGetTableObjectsByName()) {
      this.getTableObjectsByName = new GetTableObjectsByNameResponse(other.getTableObjectsByName);
    }
    if (other.isSetGetObjectLocation()) {
      this.getObjectLocation = new GetObjectLocationResponse(other.getObjectLocation);
    }
    if (other.isSetGetPartitionLocations()) {
      this.getPartitionLocations = new GetPartitionLocationsResponse(other.getPartitionLocations);
    }
    if (other.isSetGetTables()) {
      this.getTables = new GetTablesResponse(other.getTables);
    }
    if (other.isSetGetTablesWithOwner()) {
      this.getTablesWithOwner = new GetTablesWithOwnerResponse(other.getTablesWithOwner);
    }
    if (other.isSetGetTablesWithOwnerEx()) {
      this.getTablesWithOwnerEx = new GetTablesWithOwnerExResponse(other.getTablesWithOwnerEx);
    }
    if (other.isSetGetAllTables()) {
      this.getAllTables = new GetAllTablesResponse(other.getAllTables);
    }
    if (other.isSetGetAllTablesBaseInfo()) {
      this.getAllTablesBaseInfo = new GetAllTablesBaseInfoResponse(other.getAllTablesBaseInfo);
    }
    if (other.isSetGetTableWithStat()) {
      this.getTableWithStat = new GetTableWithStatResponse(other.getTableWithStat);
    }
    if (other.isSetGetPartition4Read()) {
      this.getPartition4Read = new GetPartition4ReadResponse(other.getPartition4Read);
    }
    if (other.isSetGetHBOPlan()) {
      this.getHBOPlan = new GetHBOPlanResponse(other.getHBOPlan);
    }
    if (other.isSetGetFunctionInfo()) {
      this.getFunctionInfo = new GetFunctionInfoResponse(other.getFunctionInfo);
    }
    if (other.isSetGetResourceInfo()) {
      this.getResourceInfo = new GetResourceInfoResponse(other.getResourceInfo);
    }
    if (other.isSetGetShard()) {
      this.getShard = new GetShardResponse(other.getShard);
    }
    if (other.isSetGetPartitionNames()) {
      this.getPartitionNames = new GetPartitionNamesResponse(other.getPartitionNames);
    }
    if (other.isSetGetPartitionWithStat()) {
      this.getPartitionWithStat = new GetPartitionWithStatResponse(other.getPartitionWithStat);
    }
    if (other.isSetGetPartitionsByNames()) {
      this.getPartitionsByNames = new GetPartitionsByNamesResponse(other.getPartitionsByNames);
    }
    if (other.isSetGetTableStats()) {
      this.getTableStats = new GetTableStatsResponse(other.getTableStats);
    }
    if (other.isSetUpdateTableColumnStats()) {
      this.updateTableColumnStats = new UpdateTableColumnStatisticsResponse(other.updateTableColumnStats);
    }
    if (other.isSetGetPartitionsWithToken()) {
      this.getPartitionsWithToken = new GetPartitionsWithTokenResponse(other.getPartitionsWithToken);
    }
    if (other.isSetGetPartitionsColumnStats()) {
      this.getPartitionsColumnStats = new GetPartitionsColumnStatsResponse(other.getPartitionsColumnStats);
    }
    if (other.isSetUpdatePartitionColumnStats()) {
      this.updatePartitionColumnStats = new UpdatePartitionColumnStatisticsResponse(other.updatePartitionColumnStats);
    }
    if (other.isSetCheckTableVersion()) {
      this.checkTableVersion = new CheckTableVersionResponse(other.checkTableVersion);
    }
    if (other.isSetCheckPartitionVersion()) {
      this.checkPartitionVersion = new CheckPartitionVersionResponse(other.checkPartitionVersion);
    }
    if (other.isSetGetClusterMetaFilePath()) {
      this.getClusterMetaFilePath = new GetClusterMetaFilePathResponse(other.getClusterMetaFilePath);
    }
    if (other.isSetGetProjectSQLSetting()) {
      this.getProjectSQLSetting = new GetProjectSQLSettingResponse(other.getProjectSQLSetting);
    }
    if (other.isSetGetPartition()) {
      this.getPartition = new GetPartitionResponse(other.getPartition);
    }
    if (other.isSetGetPartitionByName()) {
      this.getPartitionByName = new GetPartitionByNameResponse(other.getPartitionByName);
    }
    if (other.isSetGetPartitionLocation()) {
      this.getPartitionLocation = new GetPartitionLocationResponse(other.getPartitionLocation);
    }
    if (other.isSetGetTableLocation()) {
      this.getTableLocation = new GetTableLocationResponse(other.getTableLocation);
    }
    if (other.isSetGetTableParameterMeta()) {
      this.getTableParameterMeta = new GetTableParameterMetaResponse(other.getTableParameterMeta);
    }
    if (other.isSetGetPartitionParameterMeta()) {
      this.getPartitionParameterMeta = new GetPartitionParameterMetaResponse(other.getPartitionParameterMeta);
    }
    if (other.isSetProject()) {
      this.project = new ProjectResponse(other.project);
    }
    if (other.isSetGetLatestVersion()) {
      this.getLatestVersion = new GetLatestVersionResponse(other.getLatestVersion);
    }
    if (other.isSetGetLatestVersionWithClusters()) {
      this.getLatestVersionWithClusters = new GetLatestVersionWithClustersResponse(other.getLatestVersionWithClusters);
    }
    if (other.isSetGetUpdateList4Table()) {
      this.getUpdateList4Table = new GetUpdateList4TableResponse(other.getUpdateList4Table);
    }
    if (other.isSetUpdateStatValue()) {
      this.updateStatValue = new UpdateStatValueResponse(other.updateStatValue);
    }
    if (other.isSetGetPartitions()) {
      this.getPartitions = new GetPartitionsResponse(other.getPartitions);
    }
    if (other.isSetCheckPartitionsVersion()) {
      this.checkPartitionsVersion = new CheckPartitionsVersionResponse(other.checkPartitionsVersion);
    }
    if (other.isSetGetPartitionsPS()) {
      this.getPartitionsPS = new GetPartitionsPSResponse(other.getPartitionsPS);
    }
    if (other.isSetGetPartitionsByRange()) {
      this.getPartitionsByRange = new GetPartitionsByRangeResponse(other.getPartitionsByRange);
    }
    if (other.isSetGetPartitionsByFilter()) {
      this.getPartitionsByFilter = new GetPartitionsByFilterResponse(other.getPartitionsByFilter);
    }
    if (other.isSetValidatePartitionValus()) {
      this.validatePartitionValus = new ValidatePartitionValuesResponse(other.validatePartitionValus);
    }
    if (other.isSetUpdateTableMeta()) {
      this.updateTableMeta = new UpdateTableMetaResponse(other.updateTableMeta);
    }
    if (other.isSetGetShardLocation()) {
      this.getShardLocation = new GetShardLocationResponse(other.getShardLocation);
    }
    if (other.isSetUpdatePartitionMeta()) {
      this.updatePartitionMeta = new UpdatePartitionMetaResponse(other.updatePartitionMeta);
    }
    if (other.isSetCreateVersion4Table()) {
      this.createVersion4Table = new CreateVersion4TableResponse(other.createVersion4Table);
    }
    if (other.isSetGetPartitions4Read()) {
      this.getPartitions4Read = new GetPartitions4ReadResponse(other.getPartitions4Read);
    }
    if (other.isSetGetLatestVersionWithClustersByPartName()) {
      this.getLatestVersionWithClustersByPartName = new GetLatestVersionWithClustersByPartNameResponse(other.getLatestVersionWithClustersByPartName);
    }
    if (other.isSetPartitionNameToSpec()) {
      this.partitionNameToSpec = new PartitionNameToSpecResponse(other.partitionNameToSpec);
    }
    if (other.isSetGetPartitionNamesPS()) {
      this.getPartitionNamesPS = new GetPartitionNamesPSResponse(other.getPartitionNamesPS);
    }
    if (other.isSetAlterTable()) {
      this.alterTable = new AlterTableResponse(other.alterTable);
    }
    if (other.isSetCreateTableMeta()) {
      this.createTableMeta = new CreateTableMetaResponse(other.createTableMeta);
    }
    if (other.isSetGetProjectClusters()) {
      this.getProjectClusters = new GetProjectClustersResponse(other.getProjectClusters);
    }
    if (other.isSetGetClusterMetaInfo()) {
      this.getClusterMetaInfo = new GetClusterMetaInfoResponse(other.getClusterMetaInfo);
    }
    if (other.isSetDropTableMeta()) {
      this.dropTableMeta = new DropTableMetaResponse(other.dropTableMeta);
    }
    if (other.isSetCreatePartitionMeta()) {
      this.createPartitionMeta = new CreatePartitionMetaResponse(other.createPartitionMeta);
    }
    if (other.isSetDropPartitionMeta()) {
      this.dropPartitionMeta = new DropPartitionMetaResponse(other.dropPartitionMeta);
    }
    if (other.isSetCreateClusterPath()) {
      this.createClusterPath = new CreateClusterPathResponse(other.createClusterPath);
    }
    if (other.isSetGenObjectLocation()) {
      this.genObjectLocation = new GenObjectLocationResponse(other.genObjectLocation);
    }
    if (other.isSetClusterVersionWithLocation()) {
      this.clusterVersionWithLocation = new ClusterVersionWithLocationResponse(other.clusterVersionWithLocation);
    }
    if (other.isSetGetClusterVersion()) {
      this.getClusterVersion = new GetClusterVersionResponse(other.getClusterVersion);
    }
    if (other.isSetUpdateVersion4Table()) {
      this.updateVersion4Table = new UpdateVersion4TableResponse(other.updateVersion4Table);
    }
    if (other.isSetGenBackupDir()) {
      this.genBackupDir = new GenBackupDirResponse(other.genBackupDir);
    }
    if (other.isSetGetPartitionsWithStat()) {
      this.getPartitionsWithStat = new GetPartitionsWithStatResponse(other.getPartitionsWithStat);
    }
    if (other.isSetRenamePartitionMeta()) {
      this.renamePartitionMeta = new RenamePartitionMetaResponse(other.renamePartitionMeta);
    }
    if (other.isSetCreateShard()) {
      this.createShard = new CreateShardResponse(other.createShard);
    }
    if (other.isSetDeleteShard()) {
      this.deleteShard = new DeleteShardResponse(other.deleteShard);
    }
    if (other.isSetAlterTableOwner()) {
      this.alterTableOwner = new AlterTableOwnerResponse(other.alterTableOwner);
    }
    if (other.isSetUpdateTableExtendedCol()) {
      this.updateTableExtendedCol = new UpdateTableExtendedColResponse(other.updateTableExtendedCol);
    }
    if (other.isSetGetTableExtendedCol()) {
      this.getTableExtendedCol = new GetTableExtendedColResponse(other.getTableExtendedCol);
    }
    if (other.isSetCreateResource()) {
      this.createResource = new CreateResourceResponse(other.createResource);
    }
    if (other.isSetDeleteResource()) {
      this.deleteResource = new DeleteResourceResponse(other.deleteResource);
    }
    if (other.isSetUpdateResource()) {
      this.updateResource = new UpdateResourceResponse(other.updateResource);
    }
    if (other.isSetListResources()) {
      this.listResources = new ListResourcesResponse(other.listResources);
    }
    if (other.isSetListResourcesWithToken()) {
      this.listResourcesWithToken = new ListResourcesWithTokenResponse(other.listResourcesWithToken);
    }
    if (other.isSetEnrollUfInResource()) {
      this.enrollUfInResource = new EnrollUfInResourceResponse(other.enrollUfInResource);
    }
    // Copies cancelEnrollUfInResource with the same rule as enrollUfInResource just above: a new
    // object only when it is set on other, otherwise null.
    if (other.isSetCancelEnrollUfInResource()) {
      this.cancelEnrollUfInResource = new CancelEnrollUfInResourceResponse(other.cancelEnrollUfInResource);
    }
    // getResourceInfoWithCompletePath is a separate field from getResourceInfo, and each is copied
    // on its own. Setting one does not set or copy the other.
    if (other.isSetGetResourceInfoWithCompletePath()) {
      this.getResourceInfoWithCompletePath = new GetResourceInfoWithCompletePathResponse(other.getResourceInfoWithCompletePath);
    }
    if (other.isSetCreateFunction()) {
      this.createFunction = new CreateFunctionResponse(other.createFunction);
    }
    if (other.isSetDeleteFunction()) {
      this.deleteFunction = new DeleteFunctionResponse(other.deleteFunction);
    }
    if (other.isSetListFunctions()) {
      this.listFunctions = new ListFunctionsResponse(other.listFunctions);
    }
    // getTableLocation4Write is kept apart from getTableLocation, so a response can carry either
    // one, both or neither, and each is copied on its own.
    if (other.isSetGetTableLocation4Write()) {
      this.getTableLocation4Write = new GetTableLocation4WriteResponse(other.getTableLocation4Write);
    }
    // getTableById and getTableObjectsByName are separate fields. Copying one never fills in the
    // other.
    if (other.isSetGetTableById()) {
      this.getTableById = new GetTableByIdResponse(other.getTableById);
    }
    if (other.isSetUpdateTableClusterMeta()) {
      this.updateTableClusterMeta = new UpdateTableClusterMetaResponse(other.updateTableClusterMeta);
    }
    // getPartitionsById is copied on its own, apart from getPartitionsByNames,
    // getPartitionsByRange and getPartitionsByFilter, which each have their own block.
    if (other.isSetGetPartitionsById()) {
      this.getPartitionsById = new GetPartitionsByIdResponse(other.getPartitionsById);
    }
    if (other.isSetUpdatePartitionsClusterMeta()) {
      this.updatePartitionsClusterMeta = new UpdatePartitionsClusterMetaResponse(other.updatePartitionsClusterMeta);
    }
    if (other.isSetGetCommitLogs()) {
      this.getCommitLogs = new GetCommitLogsResponse(other.getCommitLogs);
    }
    if (other.isSetUpdateCompactedVersion()) {
      this.updateCompactedVersion = new UpdateCompactedVersionResponse(other.updateCompactedVersion);
    }
    if (other.isSetPatchTableidToTableList()) {
      this.patchTableidToTableList = new PatchTableidToTableListResponse(other.patchTableidToTableList);
    }
    if (other.isSetAppendCommitLog()) {
      this.appendCommitLog = new AppendCommitLogResponse(other.appendCommitLog);
    }
    if (other.isSetGetObjectCommitedFiles()) {
      this.getObjectCommitedFiles = new GetObjectCommitedFilesResponse(other.getObjectCommitedFiles);
    }
    if (other.isSetObjectFormerNamesOp()) {
      this.objectFormerNamesOp = new ObjectFormerNamesOpResponse(other.objectFormerNamesOp);
    }
    if (other.isSetAppendTable()) {
      this.appendTable = new AppendTableResponse(other.appendTable);
    }
    if (other.isSetAppendPartition()) {
      this.appendPartition = new AppendPartitionResponse(other.appendPartition);
    }
    if (other.isSetUpdateStatDef()) {
      this.updateStatDef = new UpdateStatDefResponse(other.updateStatDef);
    }
    if (other.isSetMergePartitions()) {
      this.mergePartitions = new MergePartitionsResponse(other.mergePartitions);
    }
    if (other.isSetUpdateMetadataFile()) {
      this.updateMetadataFile = new UpdateMetadataFileResponse(other.updateMetadataFile);
    }
    if (other.isSetUpdateTableINF()) {
      this.updateTableINF = new UpdateTableINFResponse(other.updateTableINF);
    }
    if (other.isSetBatchGetFunctionsInfo()) {
      this.batchGetFunctionsInfo = new BatchGetFunctionsInfoResponse(other.batchGetFunctionsInfo);
    }
    if (other.isSetIncrementalUpdateTable()) {
      this.incrementalUpdateTable = new IncrementalUpdateTableResponse(other.incrementalUpdateTable);
    }
    // Here the field name itself ends in Response (openTxnResponse), and its type is
    // OpenTxnResponse, not an OpenTxn...Response type. The name and the type must be kept as they
    // are when other code refers to them.
    if (other.isSetOpenTxnResponse()) {
      this.openTxnResponse = new OpenTxnResponse(other.openTxnResponse);
    }
    if (other.isSetLoadExternalData()) {
      this.loadExternalData = new LoadExternalDataResponse(other.loadExternalData);
    }
    if (other.isSetExternalDDL()) {
      this.externalDDL = new ExternalDDLResponse(other.externalDDL);
    }
    if (other.isSetGetTablesByNames()) {
      this.getTablesByNames = new GetTablesByNamesResponse(other.getTablesByNames);
    }
    if (other.isSetUpgradeTable()) {
      this.upgradeTable = new UpgradeTableResponse(other.upgradeTable);
    }
    if (other.isSetBatchUpdatePartitionsMeta()) {
      this.batchUpdatePartitionsMeta = new BatchUpdatePartitionsMetaResponse(other.batchUpdatePartitionsMeta);
    }
    if (other.isSetUpdateTableSchemaVersion()) {
      this.updateTableSchemaVersion = new UpdateTableSchemaVersionResponse(other.updateTableSchemaVersion);
    }
    if (other.isSetCreateClassification()) {
      this.createClassification = new CreateClassificationResponse(other.createClassification);
    }
    if (other.isSetGetClassification()) {
      this.getClassification = new GetClassificationResponse(other.getClassification);
    }
    if (other.isSetUpdateClassification()) {
      this.updateClassification = new UpdateClassificationResponse(other.updateClassification);
    }
    if (other.isSetDeleteClassification()) {
      this.deleteClassification = new DeleteClassificationResponse(other.deleteClassification);
    }
    if (other.isSetListClassifications()) {
      this.listClassifications = new ListClassificationsResponse(other.listClassifications);
    }
    if (other.isSetCreateTag()) {
      this.createTag = new CreateTagResponse(other.createTag);
    }
    if (other.isSetGetTag()) {
      this.getTag = new GetTagResponse(other.getTag);
    }
    if (other.isSetUpdateTag()) {
      this.updateTag = new UpdateTagResponse(other.updateTag);
    }
    if (other.isSetDeleteTag()) {
      this.deleteTag = new DeleteTagResponse(other.deleteTag);
    }
    if (other.isSetListTags()) {
      this.listTags = new ListTagsResponse(other.listTags);
    }
    if (other.isSetSetTag()) {
      this.setTag = new SetTagResponse(other.setTag);
    }
    if (other.isSetUnSetTag()) {
      this.unSetTag = new UnSetTagResponse(other.unSetTag);
    }
    if (other.isSetGetObjectTags()) {
      this.getObjectTags = new GetObjectTagsResponse(other.getObjectTags);
    }
    // catalog, database, networkLink and mvIndex follow the same copy rule as the get-prefixed
    // fields, even though their names carry no operation prefix.
    if (other.isSetCatalog()) {
      this.catalog = new CatalogResponse(other.catalog);
    }
    if (other.isSetDatabase()) {
      this.database = new DatabaseResponse(other.database);
    }
    if (other.isSetNetworkLink()) {
      this.networkLink = new NetworkLinkResponse(other.networkLink);
    }
    if (other.isSetMvIndex()) {
      this.mvIndex = new MvIndexResponse(other.mvIndex);
    }
    if (other.isSetGetDroppedTableHistories()) {
      this.getDroppedTableHistories = new GetDroppedTableHistoriesResponse(other.getDroppedTableHistories);
    }
    // deleteFunctions and deleteResources are separate fields from deleteFunction and
    // deleteResource, and each is copied through its own response type's constructor.
    if (other.isSetDeleteFunctions()) {
      this.deleteFunctions = new DeleteFunctionsResponse(other.deleteFunctions);
    }
    if (other.isSetDeleteResources()) {
      this.deleteResources = new DeleteResourcesResponse(other.deleteResources);
    }
    if (other.isSetGeneralObject()) {
      this.generalObject = new GeneralObjectResponse(other.generalObject);
    }
    if (other.isSetGetTenantByProject()) {
      this.getTenantByProject = new GetTenantByProjectResponse(other.getTenantByProject);
    }
    // The field is named delegationToken, but its type is ExternalDelegationTokenResponse. The
    // copy goes through that type's constructor, so changing the type also changes this line.
    if (other.isSetDelegationToken()) {
      this.delegationToken = new ExternalDelegationTokenResponse(other.delegationToken);
    }
  }

}
