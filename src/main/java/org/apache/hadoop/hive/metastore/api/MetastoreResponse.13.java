package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * Thrift-style response container for metastore calls: a response code, an optional message, and
 * one public field per operation's result. The fields are public, so callers may assign them
 * directly; equality checks go through the isSet accessors rather than reading the fields blindly.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
  /**
   * Status of the call. It takes part in equals like every other field, so two responses with the
   * same payload but different codes are not equal.
   */
  public ResponseCode responseCode;
  /**
   * Free-text companion to responseCode. It is compared with String.equals, so case and whitespace
   * differences make two responses unequal.
   */
  public String responseMessage;
  /**
   * Each field from here down holds the result of one metastore operation. Any number of them may
   * be set on one instance; equals compares every one, not just the first that is set.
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
   * The field name is spelled validatePartitionValus, and equals and its isSet accessor use that
   * exact spelling, so renaming it means renaming all three together.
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
   * Field-by-field comparison. This overload takes a MetastoreResponse, so it is only chosen when
   * the argument's static type is MetastoreResponse; calls made through an Object-typed reference
   * use Object.equals instead.
   */
  public boolean equals(MetastoreResponse that) {
    // A null argument is never equal; this also guards the that.isSet calls below from a
    // NullPointerException.
    if (that == null)
      return false;

    // Every field follows the same three-way rule. If neither side has it set, the field is
    // skipped. If exactly one side has it set, the responses differ. If both have it set, the
    // field's own equals decides. The leading "true &&" does not change the result.
    boolean this_present_responseCode = true && this.isSetResponseCode();
    boolean that_present_responseCode = true && that.isSetResponseCode();
    // This is entered when at least one side has the field. The inner test then rejects a
    // one-sided presence before the value comparison, so the comparison only runs when both sides
    // report the field as set.
    if (this_present_responseCode || that_present_responseCode) {
      if (!(this_present_responseCode && that_present_responseCode))
        return false;
      // This dereferences this.responseCode directly. It relies on isSetResponseCode returning
      // true only when the field holds a value; otherwise this line would throw a
      // NullPointerException instead of returning a result.
      if (!this.responseCode.equals(that.responseCode))
        return false;
    }

    // The fields are checked in declaration order and the first mismatch returns false. Reordering
    // the blocks changes only how early a difference is found, not the final answer.
    boolean this_present_responseMessage = true && this.isSetResponseMessage();
    boolean that_present_responseMessage = true && that.isSetResponseMessage();
    if (this_present_responseMessage || that_present_responseMessage) {
      if (!(this_present_responseMessage && that_present_responseMessage))
        return false;
      // Both messages are known to be present here. For example, "OK" and "ok" compare unequal.
      if (!this.responseMessage.equals(that.responseMessage))
        return false;
    }

    // From here on, each per-operation result is compared with its own type's equals, so what
    // counts as equal depends on those types. For example, whether list contents are compared in
    // order is decided there, not here.
    boolean this_present_getTable = true && this.isSetGetTable();
    boolean that_present_getTable = true && that.isSetGetTable();
    if (this_present_getTable || that_present_getTable) {
      if (!(this_present_getTable && that_present_getTable))
        return false;
      if (!this.getTable.equals(that.getTable))
        return false;
    }

    boolean this_present_getTable4Read = true && this.isSetGetTable4Read();
    boolean that_present_getTable4Read = true && that.isSetGetTable4Read();
    if (this_present_getTable4Read || that_present_getTable4Read) {
      if (!(this_present_getTable4Read && that_present_getTable4Read))
        return false;
      if (!this.getTable4Read.equals(that.getTable4Read))
        return false;
    }

    boolean this_present_getTableSchema = true && this.isSetGetTableSchema();
    boolean that_present_getTableSchema = true && that.isSetGetTableSchema();
    if (this_present_getTableSchema || that_present_getTableSchema) {
      if (!(this_present_getTableSchema && that_present_getTableSchema))
        return false;
      if (!this.getTableSchema.equals(that.getTableSchema))
        return false;
    }

    boolean this_present_getTablePath = true && this.isSetGetTablePath();
    boolean that_present_getTablePath = true && that.isSetGetTablePath();
    if (this_present_getTablePath || that_present_getTablePath) {
      if (!(this_present_getTablePath && that_present_getTablePath))
        return false;
      if (!this.getTablePath.equals(that.getTablePath))
        return false;
    }

    boolean this_present_getTableDbLocation = true && this.isSetGetTableDbLocation();
    boolean that_present_getTableDbLocation = true && that.isSetGetTableDbLocation();
    if (this_present_getTableDbLocation || that_present_getTableDbLocation) {
      if (!(this_present_getTableDbLocation && that_present_getTableDbLocation))
        return false;
      if (!this.getTableDbLocation.equals(that.getTableDbLocation))
        return false;
    }

    boolean this_present_getTableObjectsByName = true && this.isSetGetTableObjectsByName();
    boolean that_present_getTableObjectsByName = true && that.isSetGetTableObjectsByName();
    if (this_present_getTableObjectsByName || that_present_getTableObjectsByName) {
      if (!(this_present_getTableObjectsByName && that_present_getTableObjectsByName))
        return false;
      if (!this.getTableObjectsByName.equals(that.getTableObjectsByName))
        return false;
    }

    boolean this_present_getObjectLocation = true && this.isSetGetObjectLocation();
    boolean that_present_getObjectLocation = true && that.isSetGetObjectLocation();
    if (this_present_getObjectLocation || that_present_getObjectLocation) {
      if (!(this_present_getObjectLocation && that_present_getObjectLocation))
        return false;
      if (!this.getObjectLocation.equals(that.getObjectLocation))
        return false;
    }

    boolean this_present_getPartitionLocations = true && this.isSetGetPartitionLocations();
    boolean that_present_getPartitionLocations = true && that.isSetGetPartitionLocations();
    if (this_present_getPartitionLocations || that_present_getPartitionLocations) {
      if (!(this_present_getPartitionLocations && that_present_getPartitionLocations))
        return false;
      if (!this.getPartitionLocations.equals(that.getPartitionLocations))
        return false;
    }

    boolean this_present_getTables = true && this.isSetGetTables();
    boolean that_present_getTables = true && that.isSetGetTables();
    if (this_present_getTables || that_present_getTables) {
      if (!(this_present_getTables && that_present_getTables))
        return false;
      if (!this.getTables.equals(that.getTables))
        return false;
    }

    boolean this_present_getTablesWithOwner = true && this.isSetGetTablesWithOwner();
    boolean that_present_getTablesWithOwner = true && that.isSetGetTablesWithOwner();
    if (this_present_getTablesWithOwner || that_present_getTablesWithOwner) {
      if (!(this_present_getTablesWithOwner && that_present_getTablesWithOwner))
        return false;
      if (!this.getTablesWithOwner.equals(that.getTablesWithOwner))
        return false;
    }

    boolean this_present_getTablesWithOwnerEx = true && this.isSetGetTablesWithOwnerEx();
    boolean that_present_getTablesWithOwnerEx = true && that.isSetGetTablesWithOwnerEx();
    if (this_present_getTablesWithOwnerEx || that_present_getTablesWithOwnerEx) {
      if (!(this_present_getTablesWithOwnerEx && that_present_getTablesWithOwnerEx))
        return false;
      if (!this.getTablesWithOwnerEx.equals(that.getTablesWithOwnerEx))
        return false;
    }

    boolean this_present_getAllTables = true && this.isSetGetAllTables();
    boolean that_present_getAllTables = true && that.isSetGetAllTables();
    if (this_present_getAllTables || that_present_getAllTables) {
      if (!(this_present_getAllTables && that_present_getAllTables))
        return false;
      if (!this.getAllTables.equals(that.getAllTables))
        return false;
    }

    boolean this_present_getAllTablesBaseInfo = true && this.isSetGetAllTablesBaseInfo();
    boolean that_present_getAllTablesBaseInfo = true && that.isSetGetAllTablesBaseInfo();
    if (this_present_getAllTablesBaseInfo || that_present_getAllTablesBaseInfo) {
      if (!(this_present_getAllTablesBaseInfo && that_present_getAllTablesBaseInfo))
        return false;
      if (!this.getAllTablesBaseInfo.equals(that.getAllTablesBaseInfo))
        return false;
    }

    boolean this_present_getTableWithStat = true && this.isSetGetTableWithStat();
    boolean that_present_getTableWithStat = true && that.isSetGetTableWithStat();
    if (this_present_getTableWithStat || that_present_getTableWithStat) {
      if (!(this_present_getTableWithStat && that_present_getTableWithStat))
        return false;
      if (!this.getTableWithStat.equals(that.getTableWithStat))
        return false;
    }

    boolean this_present_getPartition4Read = true && this.isSetGetPartition4Read();
    boolean that_present_getPartition4Read = true && that.isSetGetPartition4Read();
    if (this_present_getPartition4Read || that_present_getPartition4Read) {
      if (!(this_present_getPartition4Read && that_present_getPartition4Read))
        return false;
      if (!this.getPartition4Read.equals(that.getPartition4Read))
        return false;
    }

    boolean this_present_getHBOPlan = true && this.isSetGetHBOPlan();
    boolean that_present_getHBOPlan = true && that.isSetGetHBOPlan();
    if (this_present_getHBOPlan || that_present_getHBOPlan) {
      if (!(this_present_getHBOPlan && that_present_getHBOPlan))
        return false;
      if (!this.getHBOPlan.equals(that.getHBOPlan))
        return false;
    }

    boolean this_present_getFunctionInfo = true && this.isSetGetFunctionInfo();
    boolean that_present_getFunctionInfo = true && that.isSetGetFunctionInfo();
    if (this_present_getFunctionInfo || that_present_getFunctionInfo) {
      if (!(this_present_getFunctionInfo && that_present_getFunctionInfo))
        return false;
      if (!this.getFunctionInfo.equals(that.getFunctionInfo))
        return false;
    }

    boolean this_present_getResourceInfo = true && this.isSetGetResourceInfo();
    boolean that_present_getResourceInfo = true && that.isSetGetResourceInfo();
    if (this_present_getResourceInfo || that_present_getResourceInfo) {
      if (!(this_present_getResourceInfo && that_present_getResourceInfo))
        return false;
      if (!this.getResourceInfo.equals(that.getResourceInfo))
        return false;
    }

    boolean this_present_getShard = true && this.isSetGetShard();
    boolean that_present_getShard = true && that.isSetGetShard();
    if (this_present_getShard || that_present_getShard) {
      if (!(this_present_getShard && that_present_getShard))
        return false;
      if (!this.getShard.equals(that.getShard))
        return false;
    }

    boolean this_present_getPartitionNames = true && this.isSetGetPartitionNames();
    boolean that_present_getPartitionNames = true && that.isSetGetPartitionNames();
    if (this_present_getPartitionNames || that_present_getPartitionNames) {
      if (!(this_present_getPartitionNames && that_present_getPartitionNames))
        return false;
      if (!this.getPartitionNames.equals(that.getPartitionNames))
        return false;
    }

    boolean this_present_getPartitionWithStat = true && this.isSetGetPartitionWithStat();
    boolean that_present_getPartitionWithStat = true && that.isSetGetPartitionWithStat();
    if (this_present_getPartitionWithStat || that_present_getPartitionWithStat) {
      if (!(this_present_getPartitionWithStat && that_present_getPartitionWithStat))
        return false;
      if (!this.getPartitionWithStat.equals(that.getPartitionWithStat))
        return false;
    }

    boolean this_present_getPartitionsByNames = true && this.isSetGetPartitionsByNames();
    boolean that_present_getPartitionsByNames = true && that.isSetGetPartitionsByNames();
    if (this_present_getPartitionsByNames || that_present_getPartitionsByNames) {
      if (!(this_present_getPartitionsByNames && that_present_getPartitionsByNames))
        return false;
      if (!this.getPartitionsByNames.equals(that.getPartitionsByNames))
        return false;
    }

    boolean this_present_getTableStats = true && this.isSetGetTableStats();
    boolean that_present_getTableStats = true && that.isSetGetTableStats();
    if (this_present_getTableStats || that_present_getTableStats) {
      if (!(this_present_getTableStats && that_present_getTableStats))
        return false;
      if (!this.getTableStats.equals(that.getTableStats))
        return false;
    }

    boolean this_present_updateTableColumnStats = true && this.isSetUpdateTableColumnStats();
    boolean that_present_updateTableColumnStats = true && that.isSetUpdateTableColumnStats();
    if (this_present_updateTableColumnStats || that_present_updateTableColumnStats) {
      if (!(this_present_updateTableColumnStats && that_present_updateTableColumnStats))
        return false;
      if (!this.updateTableColumnStats.equals(that.updateTableColumnStats))
        return false;
    }

    boolean this_present_getPartitionsWithToken = true && this.isSetGetPartitionsWithToken();
    boolean that_present_getPartitionsWithToken = true && that.isSetGetPartitionsWithToken();
    if (this_present_getPartitionsWithToken || that_present_getPartitionsWithToken) {
      if (!(this_present_getPartitionsWithToken && that_present_getPartitionsWithToken))
        return false;
      if (!this.getPartitionsWithToken.equals(that.getPartitionsWithToken))
        return false;
    }

    boolean this_present_getPartitionsColumnStats = true && this.isSetGetPartitionsColumnStats();
    boolean that_present_getPartitionsColumnStats = true && that.isSetGetPartitionsColumnStats();
    if (this_present_getPartitionsColumnStats || that_present_getPartitionsColumnStats) {
      if (!(this_present_getPartitionsColumnStats && that_present_getPartitionsColumnStats))
        return false;
      if (!this.getPartitionsColumnStats.equals(that.getPartitionsColumnStats))
        return false;
    }

    boolean this_present_updatePartitionColumnStats = true && this.isSetUpdatePartitionColumnStats();
    boolean that_present_updatePartitionColumnStats = true && that.isSetUpdatePartitionColumnStats();
    if (this_present_updatePartitionColumnStats || that_present_updatePartitionColumnStats) {
      if (!(this_present_updatePartitionColumnStats && that_present_updatePartitionColumnStats))
        return false;
      if (!this.updatePartitionColumnStats.equals(that.updatePartitionColumnStats))
        return false;
    }

    boolean this_present_checkTableVersion = true && this.isSetCheckTableVersion();
    boolean that_present_checkTableVersion = true && that.isSetCheckTableVersion();
    if (this_present_checkTableVersion || that_present_checkTableVersion) {
      if (!(this_present_checkTableVersion && that_present_checkTableVersion))
        return false;
      if (!this.checkTableVersion.equals(that.checkTableVersion))
        return false;
    }

    boolean this_present_checkPartitionVersion = true && this.isSetCheckPartitionVersion();
    boolean that_present_checkPartitionVersion = true && that.isSetCheckPartitionVersion();
    if (this_present_checkPartitionVersion || that_present_checkPartitionVersion) {
      if (!(this_present_checkPartitionVersion && that_present_checkPartitionVersion))
        return false;
      if (!this.checkPartitionVersion.equals(that.checkPartitionVersion))
        return false;
    }

    boolean this_present_getClusterMetaFilePath = true && this.isSetGetClusterMetaFilePath();
    boolean that_present_getClusterMetaFilePath = true && that.isSetGetClusterMetaFilePath();
    if (this_present_getClusterMetaFilePath || that_present_getClusterMetaFilePath) {
      if (!(this_present_getClusterMetaFilePath && that_present_getClusterMetaFilePath))
        return false;
      if (!this.getClusterMetaFilePath.equals(that.getClusterMetaFilePath))
        return false;
    }

    boolean this_present_getProjectSQLSetting = true && this.isSetGetProjectSQLSetting();
    boolean that_present_getProjectSQLSetting = true && that.isSetGetProjectSQLSetting();
    if (this_present_getProjectSQLSetting || that_present_getProjectSQLSetting) {
      if (!(this_present_getProjectSQLSetting && that_present_getProjectSQLSetting))
        return false;
      if (!this.getProjectSQLSetting.equals(that.getProjectSQLSetting))
        return false;
    }

    boolean this_present_getPartition = true && this.isSetGetPartition();
    boolean that_present_getPartition = true && that.isSetGetPartition();
    if (this_present_getPartition || that_present_getPartition) {
      if (!(this_present_getPartition && that_present_getPartition))
        return false;
      if (!this.getPartition.equals(that.getPartition))
        return false;
    }

    boolean this_present_getPartitionByName = true && this.isSetGetPartitionByName();
    boolean that_present_getPartitionByName = true && that.isSetGetPartitionByName();
    if (this_present_getPartitionByName || that_present_getPartitionByName) {
      if (!(this_present_getPartitionByName && that_present_getPartitionByName))
        return false;
      if (!this.getPartitionByName.equals(that.getPartitionByName))
        return false;
    }

    boolean this_present_getPartitionLocation = true && this.isSetGetPartitionLocation();
    boolean that_present_getPartitionLocation = true && that.isSetGetPartitionLocation();
    if (this_present_getPartitionLocation || that_present_getPartitionLocation) {
      if (!(this_present_getPartitionLocation && that_present_getPartitionLocation))
        return false;
      if (!this.getPartitionLocation.equals(that.getPartitionLocation))
        return false;
    }

    boolean this_present_getTableLocation = true && this.isSetGetTableLocation();
    boolean that_present_getTableLocation = true && that.isSetGetTableLocation();
    if (this_present_getTableLocation || that_present_getTableLocation) {
      if (!(this_present_getTableLocation && that_present_getTableLocation))
        return false;
      if (!this.getTableLocation.equals(that.getTableLocation))
        return false;
    }

    boolean this_present_getTableParameterMeta = true && this.isSetGetTableParameterMeta();
    boolean that_present_getTableParameterMeta = true && that.isSetGetTableParameterMeta();
    if (this_present_getTableParameterMeta || that_present_getTableParameterMeta) {
      if (!(this_present_getTableParameterMeta && that_present_getTableParameterMeta))
        return false;
      if (!this.getTableParameterMeta.equals(that.getTableParameterMeta))
        return false;
    }

    boolean this_present_getPartitionParameterMeta = true && this.isSetGetPartitionParameterMeta();
    boolean that_present_getPartitionParameterMeta = true && that.isSetGetPartitionParameterMeta();
    if (this_present_getPartitionParameterMeta || that_present_getPartitionParameterMeta) {
      if (!(this_present_getPartitionParameterMeta && that_present_getPartitionParameterMeta))
        return false;
      if (!this.getPartitionParameterMeta.equals(that.getPartitionParameterMeta))
        return false;
    }

    // project is compared the same way as the get* results, even though its name does not follow
    // the get prefix.
    boolean this_present_project = true && this.isSetProject();
    boolean that_present_project = true && that.isSetProject();
    if (this_present_project || that_present_project) {
      if (!(this_present_project && that_present_project))
        return false;
      if (!this.project.equals(that.project))
        return false;
    }

    boolean this_present_getLatestVersion = true && this.isSetGetLatestVersion();
    boolean that_present_getLatestVersion = true && that.isSetGetLatestVersion();
    if (this_present_getLatestVersion || that_present_getLatestVersion) {
      if (!(this_present_getLatestVersion && that_present_getLatestVersion))
        return false;
      if (!this.getLatestVersion.equals(that.getLatestVersion))
        return false;
    }

    boolean this_present_getLatestVersionWithClusters = true && this.isSetGetLatestVersionWithClusters();
    boolean that_present_getLatestVersionWithClusters = true && that.isSetGetLatestVersionWithClusters();
    if (this_present_getLatestVersionWithClusters || that_present_getLatestVersionWithClusters) {
      if (!(this_present_getLatestVersionWithClusters && that_present_getLatestVersionWithClusters))
        return false;
      if (!this.getLatestVersionWithClusters.equals(that.getLatestVersionWithClusters))
        return false;
    }

    boolean this_present_getUpdateList4Table = true && this.isSetGetUpdateList4Table();
    boolean that_present_getUpdateList4Table = true && that.isSetGetUpdateList4Table();
    if (this_present_getUpdateList4Table || that_present_getUpdateList4Table) {
      if (!(this_present_getUpdateList4Table && that_present_getUpdateList4Table))
        return false;
      if (!this.getUpdateList4Table.equals(that.getUpdateList4Table))
        return false;
    }

    boolean this_present_updateStatValue = true && this.isSetUpdateStatValue();
    boolean that_present_updateStatValue = true && that.isSetUpdateStatValue();
    if (this_present_updateStatValue || that_present_updateStatValue) {
      if (!(this_present_updateStatValue && that_present_updateStatValue))
        return false;
      if (!this.updateStatValue.equals(that.updateStatValue))
        return false;
    }

    boolean this_present_getPartitions = true && this.isSetGetPartitions();
    boolean that_present_getPartitions = true && that.isSetGetPartitions();
    if (this_present_getPartitions || that_present_getPartitions) {
      if (!(this_present_getPartitions && that_present_getPartitions))
        return false;
      if (!this.getPartitions.equals(that.getPartitions))
        return false;
    }

    boolean this_present_checkPartitionsVersion = true && this.isSetCheckPartitionsVersion();
    boolean that_present_checkPartitionsVersion = true && that.isSetCheckPartitionsVersion();
    if (this_present_checkPartitionsVersion || that_present_checkPartitionsVersion) {
      if (!(this_present_checkPartitionsVersion && that_present_checkPartitionsVersion))
        return false;
      if (!this.checkPartitionsVersion.equals(that.checkPartitionsVersion))
        return false;
    }

    boolean this_present_getPartitionsPS = true && this.isSetGetPartitionsPS();
    boolean that_present_getPartitionsPS = true && that.isSetGetPartitionsPS();
    if (this_present_getPartitionsPS || that_present_getPartitionsPS) {
      if (!(this_present_getPartitionsPS && that_present_getPartitionsPS))
        return false;
      if (!this.getPartitionsPS.equals(that.getPartitionsPS))
        return false;
    }

    boolean this_present_getPartitionsByRange = true && this.isSetGetPartitionsByRange();
    boolean that_present_getPartitionsByRange = true && that.isSetGetPartitionsByRange();
    if (this_present_getPartitionsByRange || that_present_getPartitionsByRange) {
      if (!(this_present_getPartitionsByRange && that_present_getPartitionsByRange))
        return false;
      if (!this.getPartitionsByRange.equals(that.getPartitionsByRange))
        return false;
    }

    boolean this_present_getPartitionsByFilter = true && this.isSetGetPartitionsByFilter();
    boolean that_present_getPartitionsByFilter = true && that.isSetGetPartitionsByFilter();
    if (this_present_getPartitionsByFilter || that_present_getPartitionsByFilter) {
      if (!(this_present_getPartitionsByFilter && that_present_getPartitionsByFilter))
        return false;
      if (!this.getPartitionsByFilter.equals(that.getPartitionsByFilter))
        return false;
    }

    boolean this_present_validatePartitionValus = true && this.isSetValidatePartitionValus();
    boolean that_present_validatePartitionValus = true && that.isSetValidatePartitionValus();
    if (this_present_validatePartitionValus || that_present_validatePartitionValus) {
      if (!(this_present_validatePartitionValus && that_present_validatePartitionValus))
        return false;
      if (!this.validatePartitionValus.equals(that.validatePartitionValus))
        return false;
    }

    boolean this_present_updateTableMeta = true && this.isSetUpdateTableMeta();
    boolean that_present_updateTableMeta = true && that.isSetUpdateTableMeta();
    if (this_present_updateTableMeta || that_present_updateTableMeta) {
      if (!(this_present_updateTableMeta && that_present_updateTableMeta))
        return false;
      if (!this.updateTableMeta.equals(that.updateTableMeta))
        return false;
    }

    boolean this_present_getShardLocation = true && this.isSetGetShardLocation();
    boolean that_present_getShardLocation = true && that.isSetGetShardLocation();
    if (this_present_getShardLocation || that_present_getShardLocation) {
      if (!(this_present_getShardLocation && that_present_getShardLocation))
        return false;
      if (!this.getShardLocation.equals(that.getShardLocation))
        return false;
    }

    boolean this_present_updatePartitionMeta = true && this.isSetUpdatePartitionMeta();
    boolean that_present_updatePartitionMeta = true && that.isSetUpdatePartitionMeta();
    if (this_present_updatePartitionMeta || that_present_updatePartitionMeta) {
      if (!(this_present_updatePartitionMeta && that_present_updatePartitionMeta))
        return false;
      if (!this.updatePartitionMeta.equals(that.updatePartitionMeta))
        return false;
    }

    boolean this_present_createVersion4Table = true && this.isSetCreateVersion4Table();
    boolean that_present_createVersion4Table = true && that.isSetCreateVersion4Table();
    if (this_present_createVersion4Table || that_present_createVersion4Table) {
      if (!(this_present_createVersion4Table && that_present_createVersion4Table))
        return false;
      if (!this.createVersion4Table.equals(that.createVersion4Table))
        return false;
    }

    boolean this_present_getPartitions4Read = true && this.isSetGetPartitions4Read();
    boolean that_present_getPartitions4Read = true && that.isSetGetPartitions4Read();
    if (this_present_getPartitions4Read || that_present_getPartitions4Read) {
      if (!(this_present_getPartitions4Read && that_present_getPartitions4Read))
        return false;
      if (!this.getPartitions4Read.equals(that.getPartitions4Read))
        return false;
    }

    boolean this_present_getLatestVersionWithClustersByPartName = true && this.isSetGetLatestVersionWithClustersByPartName();
    boolean that_present_getLatestVersionWithClustersByPartName = true && that.isSetGetLatestVersionWithClustersByPartName();
    if (this_present_getLatestVersionWithClustersByPartName || that_present_getLatestVersionWithClustersByPartName) {
      if (!(this_present_getLatestVersionWithClustersByPartName && that_present_getLatestVersionWithClustersByPartName))
        return false;
      if (!this.getLatestVersionWithClustersByPartName.equals(that.getLatestVersionWithClustersByPartName))
        return false;
    }

    boolean this_present_partitionNameToSpec = true && this.isSetPartitionNameToSpec();
    boolean that_present_partitionNameToSpec = true && that.isSetPartitionNameToSpec();
    if (this_present_partitionNameToSpec || that_present_partitionNameToSpec) {
      if (!(this_present_partitionNameToSpec && that_present_partitionNameToSpec))
        return false;
      if (!this.partitionNameToSpec.equals(that.partitionNameToSpec))
        return false;
    }

    boolean this_present_getPartitionNamesPS = true && this.isSetGetPartitionNamesPS();
    boolean that_present_getPartitionNamesPS = true && that.isSetGetPartitionNamesPS();
    if (this_present_getPartitionNamesPS || that_present_getPartitionNamesPS) {
      if (!(this_present_getPartitionNamesPS && that_present_getPartitionNamesPS))
        return false;
      if (!this.getPartitionNamesPS.equals(that.getPartitionNamesPS))
        return false;
    }

    boolean this_present_alterTable = true && this.isSetAlterTable();
    boolean that_present_alterTable = true && that.isSetAlterTable();
    if (this_present_alterTable || that_present_alterTable) {
      if (!(this_present_alterTable && that_present_alterTable))
        return false;
      if (!this.alterTable.equals(that.alterTable))
        return false;
    }

    boolean this_present_createTableMeta = true && this.isSetCreateTableMeta();
    boolean that_present_createTableMeta = true && that.isSetCreateTableMeta();
    if (this_present_createTableMeta || that_present_createTableMeta) {
      if (!(this_present_createTableMeta && that_present_createTableMeta))
        return false;
      if (!this.createTableMeta.equals(that.createTableMeta))
        return false;
    }

    boolean this_present_getProjectClusters = true && this.isSetGetProjectClusters();
    boolean that_present_getProjectClusters = true && that.isSetGetProjectClusters();
    if (this_present_getProjectClusters || that_present_getProjectClusters) {
      if (!(this_present_getProjectClusters && that_present_getProjectClusters))
        return false;
      if (!this.getProjectClusters.equals(that.getProjectClusters))
        return false;
    }

    boolean this_present_getClusterMetaInfo = true && this.isSetGetClusterMetaInfo();
    boolean that_present_getClusterMetaInfo = true && that.isSetGetClusterMetaInfo();
    if (this_present_getClusterMetaInfo || that_present_getClusterMetaInfo) {
      if (!(this_present_getClusterMetaInfo && that_present_getClusterMetaInfo))
        return false;
      if (!this.getClusterMetaInfo.equals(that.getClusterMetaInfo))
        return false;
    }

    boolean this_present_dropTableMeta = true && this.isSetDropTableMeta();
    boolean that_present_dropTableMeta = true && that.isSetDropTableMeta();
    if (this_present_dropTableMeta || that_present_dropTableMeta) {
      if (!(this_present_dropTableMeta && that_present_dropTableMeta))
        return false;
      if (!this.dropTableMeta.equals(that.dropTableMeta))
        return false;
    }

    boolean this_present_createPartitionMeta = true && this.isSetCreatePartitionMeta();
    boolean that_present_createPartitionMeta = true && that.isSetCreatePartitionMeta();
    if (this_present_createPartitionMeta || that_present_createPartitionMeta) {
      if (!(this_present_createPartitionMeta && that_present_createPartitionMeta))
        return false;
      if (!this.createPartitionMeta.equals(that.createPartitionMeta))
        return false;
    }

    boolean this_present_dropPartitionMeta = true && this.isSetDropPartitionMeta();
    boolean that_present_dropPartitionMeta = true && that.isSetDropPartitionMeta();
    if (this_present_dropPartitionMeta || that_present_dropPartitionMeta) {
      if (!(this_present_dropPartitionMeta && that_present_dropPartitionMeta))
        return false;
      if (!this.dropPartitionMeta.equals(that.dropPartitionMeta))
        return false;
    }

    boolean this_present_createClusterPath = true && this.isSetCreateClusterPath();
    boolean that_present_createClusterPath = true && that.isSetCreateClusterPath();
    if (this_present_createClusterPath || that_present_createClusterPath) {
      if (!(this_present_createClusterPath && that_present_createClusterPath))
        return false;
      if (!this.createClusterPath.equals(that.createClusterPath))
        return false;
    }

    boolean this_present_genObjectLocation = true && this.isSetGenObjectLocation();
    boolean that_present_genObjectLocation = true && that.isSetGenObjectLocation();
    if (this_present_genObjectLocation || that_present_genObjectLocation) {
      if (!(this_present_genObjectLocation && that_present_genObjectLocation))
        return false;
      if (!this.genObjectLocation.equals(that.genObjectLocation))
        return false;
    }

    boolean this_present_clusterVersionWithLocation = true && this.isSetClusterVersionWithLocation();
    boolean that_present_clusterVersionWithLocation = true && that.isSetClusterVersionWithLocation();
    if (this_present_clusterVersionWithLocation || that_present_clusterVersionWithLocation) {
      if (!(this_present_clusterVersionWithLocation && that_present_clusterVersionWithLocation))
        return false;
      if (!this.clusterVersionWithLocation.equals(that.clusterVersionWithLocation))
        return false;
    }

    boolean this_present_getClusterVersion = true && this.isSetGetClusterVersion();
    boolean that_present_getClusterVersion = true && that.isSetGetClusterVersion();
    if (this_present_getClusterVersion || that_present_getClusterVersion) {
      if (!(this_present_getClusterVersion && that_present_getClusterVersion))
        return false;
      if (!this.getClusterVersion.equals(that.getClusterVersion))
        return false;
    }

    boolean this_present_updateVersion4Table = true && this.isSetUpdateVersion4Table();
    boolean that_present_updateVersion4Table = true && that.isSetUpdateVersion4Table();
    if (this_present_updateVersion4Table || that_present_updateVersion4Table) {
      if (!(this_present_updateVersion4Table && that_present_updateVersion4Table))
        return false;
      if (!this.updateVersion4Table.equals(that.updateVersion4Table))
        return false;
    }

    boolean this_present_genBackupDir = true && this.isSetGenBackupDir();
    boolean that_present_genBackupDir = true && that.isSetGenBackupDir();
    if (this_present_genBackupDir || that_present_genBackupDir) {
      if (!(this_present_genBackupDir && that_present_genBackupDir))
        return false;
      if (!this.genBackupDir.equals(that.genBackupDir))
        return false;
    }

    boolean this_present_getPartitionsWithStat = true && this.isSetGetPartitionsWithStat();
    boolean that_present_getPartitionsWithStat = true && that.isSetGetPartitionsWithStat();
    if (this_present_getPartitionsWithStat || that_present_getPartitionsWithStat) {
      if (!(this_present_getPartitionsWithStat && that_present_getPartitionsWithStat))
        return false;
      if (!this.getPartitionsWithStat.equals(that.getPartitionsWithStat))
        return false;
    }

    boolean this_present_renamePartitionMeta = true && this.isSetRenamePartitionMeta();
    boolean that_present_renamePartitionMeta = true && that.isSetRenamePartitionMeta();
    if (this_present_renamePartitionMeta || that_present_renamePartitionMeta) {
      if (!(this_present_renamePartitionMeta && that_present_renamePartitionMeta))
        return false;
      if (!this.renamePartitionMeta.equals(that.renamePartitionMeta))
        return false;
    }

    boolean this_present_createShard = true && this.isSetCreateShard();
    boolean that_present_createShard = true && that.isSetCreateShard();
    if (this_present_createShard || that_present_createShard) {
      if (!(this_present_createShard && that_present_createShard))
        return false;
      if (!this.createShard.equals(that.createShard))
        return false;
    }

    boolean this_present_deleteShard = true && this.isSetDeleteShard();
    boolean that_present_deleteShard = true && that.isSetDeleteShard();
    if (this_present_deleteShard || that_present_deleteShard) {
      if (!(this_present_deleteShard && that_present_deleteShard))
        return false;
      if (!this.deleteShard.equals(that.deleteShard))
        return false;
    }

    boolean this_present_alterTableOwner = true && this.isSetAlterTableOwner();
    boolean that_present_alterTableOwner = true && that.isSetAlterTableOwner();
    if (this_present_alterTableOwner || that_present_alterTableOwner) {
      if (!(this_present_alterTableOwner && that_present_alterTableOwner))
        return false;
      if (!this.alterTableOwner.equals(that.alterTableOwner))
        return false;
    }

    boolean this_present_updateTableExtendedCol = true && this.isSetUpdateTableExtendedCol();
    boolean that_present_updateTableExtendedCol = true && that.isSetUpdateTableExtendedCol();
    if (this_present_updateTableExtendedCol || that_present_updateTableExtendedCol) {
      if (!(this_present_updateTableExtendedCol && that_present_updateTableExtendedCol))
        return false;
      if (!this.updateTableExtendedCol.equals(that.updateTableExtendedCol))
        return false;
    }

    boolean this_present_getTableExtendedCol = true && this.isSetGetTableExtendedCol();
    boolean that_present_getTableExtendedCol = true && that.isSetGetTableExtendedCol();
    if (this_present_getTableExtendedCol || that_present_getTableExtendedCol) {
      if (!(this_present_getTableExtendedCol && that_present_getTableExtendedCol))
        return false;
      if (!this.getTableExtendedCol.equals(that.getTableExtendedCol))
        return false;
    }

    boolean this_present_createResource = true && this.isSetCreateResource();
    boolean that_present_createResource = true && that.isSetCreateResource();
    if (this_present_createResource || that_present_createResource) {
      if (!(this_present_createResource && that_present_createResource))
        return false;
      if (!this.createResource.equals(that.createResource))
        return false;
    }

    boolean this_present_deleteResource = true && this.isSetDeleteResource();
    boolean that_present_deleteResource = true && that.isSetDeleteResource();
    if (this_present_deleteResource || that_present_deleteResource) {
      if (!(this_present_deleteResource && that_present_deleteResource))
        return false;
      if (!this.deleteResource.equals(that.deleteResource))
        return false;
    }

    boolean this_present_updateResource = true && this.isSetUpdateResource();
    boolean that_present_updateResource = true && that.isSetUpdateResource();
    if (this_present_updateResource || that_present_updateResource) {
      if (!(this_present_updateResource && that_present_updateResource))
        return false;
      if (!this.updateResource.equals(that.updateResource))
        return false;
    }

    boolean this_present_listResources = true && this.isSetListResources();
    boolean that_present_listResources = true && that.isSetListResources();
    if (this_present_listResources || that_present_listResources) {
      if (!(this_present_listResources && that_present_listResources))
        return false;
      if (!this.listResources.equals(that.listResources))
        return false;
    }

    boolean this_present_listResourcesWithToken = true && this.isSetListResourcesWithToken();
    boolean that_present_listResourcesWithToken = true && that.isSetListResourcesWithToken();
    if (this_present_listResourcesWithToken || that_present_listResourcesWithToken) {
      if (!(this_present_listResourcesWithToken && that_present_listResourcesWithToken))
        return false;
      if (!this.listResourcesWithToken.equals(that.listResourcesWithToken))
        return false;
    }

    boolean this_present_enrollUfInResource = true && this.isSetEnrollUfInResource();
    boolean that_present_enrollUfInResource = true && that.isSetEnrollUfInResource();
    if (this_present_enrollUfInResource || that_present_enrollUfInResource) {
      if (!(this_present_enrollUfInResource && that_present_enrollUfInResource))
        return false;
      if (!this.enrollUfInResource.equals(that.enrollUfInResource))
        return false;
    }

    // Blocks remain in the same present-on-both, present-on-neither, or differ pattern. A new
    // field needs its own block here, or two responses that differ only in that field will compare
    // equal.
    boolean this_present_cancelEnrollUfInResource = true && this.isSetCancelEnrollUfInResource();
    boolean that_present_cancelEnrollUfInResource = true && that.isSetCancelEnrollUfInResource();
    if (this_present_cancelEnrollUfInResource || that_present_cancelEnrollUfInResource) {
      if (!(this_present_cancelEnrollUfInResource && that_present_cancelEnrollUfInResource))
        return false;
      if (!this.cancelEnrollUfInResource.equals(that.cancelEnrollUfInResource))
        return false;
    }

    boolean this_present_getResourceInfoWithCompletePath = true && this.isSetGetResourceInfoWithCompletePath();
    boolean that_present_getResourceInfoWithCompletePath = true && that.isSetGetResourceInfoWithCompletePath();
    if (this_present_getResourceInfoWithCompletePath || that_present_getResourceInfoWithCompletePath) {
      if (!(this_present_getResourceInfoWithCompletePath && that_present_getResourceInfoWithCompletePath))
        return false;
      if (!this.getResourceInfoWithCompletePath.equals(that.getResourceInfoWithCompletePath))
        return false;
    }

    boolean this_present_createFunction = true && this.isSetCreateFunction();
    boolean that_present_createFunction = true && that.isSetCreateFunction();
    if (this_present_createFunction || that_present_createFunction) {
      if (!(this_present_createFunction && that_present_createFunction))
        return false;
      if (!this.createFunction.equals(that.createFunction))
        return false;
    }

    boolean this_present_deleteFunction = true && this.isSetDeleteFunction();
    boolean that_present_deleteFunction = true && that.isSetDeleteFunction();
    if (this_present_deleteFunction || that_present_deleteFunction) {
      if (!(this_present_deleteFunction && that_present_deleteFunction))
        return false;
      if (!this.deleteFunction.equals(that.deleteFunction))
        return false;
    }

    boolean this_present_listFunctions = true && this.isSetListFunctions();
    boolean that_present_listFunctions = true && that.isSetListFunctions();
    if (this_present_listFunctions || that_present_listFunctions) {
      if (!(this_present_listFunctions && that_present_listFunctions))
        return false;
      if (!this.listFunctions.equals(that.listFunctions))
        return false;
    }

    boolean this_present_getTableLocation4Write = true && this.isSetGetTableLocation4Write();
    boolean that_present_getTableLocation4Write = true && that.isSetGetTableLocation4Write();
    if (this_present_getTableLocation4Write || that_present_getTableLocation4Write) {
      if (!(this_present_getTableLocation4Write && that_present_getTableLocation4Write))
        return false;
      if (!this.getTableLocation4Write.equals(that.getTableLocation4Write))
        return false;
    }

    boolean this_present_getTableById = true && this.isSetGetTableById();
    boolean that_present_getTableById = true && that.isSetGetTableById();
    if (this_present_getTableById || that_present_getTableById) {
      if (!(this_present_getTableById && that_present_getTableById))
        return false;
      if (!this.getTableById.equals(that.getTableById))
        return false;
    }

    boolean this_present_updateTableClusterMeta = true && this.isSetUpdateTableClusterMeta();
    boolean that_present_updateTableClusterMeta = true && that.isSetUpdateTableClusterMeta();
    if (this_present_updateTableClusterMeta || that_present_updateTableClusterMeta) {
      if (!(this_present_updateTableClusterMeta && that_present_updateTableClusterMeta))
        return false;
      if (!this.updateTableClusterMeta.equals(that.updateTableClusterMeta))
        return false;
    }

    boolean this_present_getPartitionsById = true && this.isSetGetPartitionsById();
    boolean that_present_getPartitionsById = true && that.isSetGetPartitionsById();
    if (this_present_getPartitionsById || that_present_getPartitionsById) {
      if (!(this_present_getPartitionsById && that_present_getPartitionsById))
        return false;
      if (!this.getPartitionsById.equals(that.getPartitionsById))
        return false;
    }

    boolean this_present_updatePartitionsClusterMeta = true && this.isSetUpdatePartitionsClusterMeta();
    boolean that_present_updatePartitionsClusterMeta = true && that.isSetUpdatePartitionsClusterMeta();
    if (this_present_updatePartitionsClusterMeta || that_present_updatePartitionsClusterMeta) {
      if (!(this_present_updatePartitionsClusterMeta && that_present_updatePartitionsClusterMeta))
        return false;
      if (!this.updatePartitionsClusterMeta.equals(that.updatePartitionsClusterMeta))
        return false;
    }

    boolean this_present_getCommitLogs = true && this.isSetGetCommitLogs();
    boolean that_present_getCommitLogs = true && that.isSetGetCommitLogs();
    if (this_present_getCommitLogs || that_present_getCommitLogs) {
      if (!(this_present_getCommitLogs && that_present_getCommitLogs))
        return false;
      if (!this.getCommitLogs.equals(that.getCommitLogs))
        return false;
    }

    boolean this_present_updateCompactedVersion = true && this.isSetUpdateCompactedVersion();
    boolean that_present_updateCompactedVersion = true && that.isSetUpdateCompactedVersion();
    if (this_present_updateCompactedVersion || that_present_updateCompactedVersion) {
      if (!(this_present_updateCompactedVersion && that_present_updateCompactedVersion))
        return false;
      if (!this.updateCompactedVersion.equals(that.updateCompactedVersion))
        return false;
    }

    boolean this_present_patchTableidToTableList = true && this.isSetPatchTableidToTableList();
    boolean that_present_patchTableidToTableList = true && that.isSetPatchTableidToTableList();
    if (this_present_patchTableidToTableList || that_present_patchTableidToTableList) {
      if (!(this_present_patchTableidToTableList && that_present_patchTableidToTableList))
        return false;
      if (!this.patchTableidToTableList.equals(that.patchTableidToTableList))
        return false;
    }

    boolean this_present_appendCommitLog = true && this.isSetAppendCommitLog();
    boolean that_present_appendCommitLog = true && that.isSetAppendCommitLog();
    if (this_present_appendCommitLog || that_present_appendCommitLog) {
      if (!(this_present_appendCommitLog && that_present_appendCommitLog))
        return false;
      if (!this.appendCommitLog.equals(that.appendCommitLog))
        return false;
    }

    boolean this_present_getObjectCommitedFiles = true && this.isSetGetObjectCommitedFiles();
    boolean that_present_getObjectCommitedFiles = true && that.isSetGetObjectCommitedFiles();
    if (this_present_getObjectCommitedFiles || that_present_getObjectCommitedFiles) {
      if (!(this_present_getObjectCommitedFiles && that_present_getObjectCommitedFiles))
        return false;
      if (!this.getObjectCommitedFiles.equals(that.getObjectCommitedFiles))
        return false;
    }

    boolean this_present_objectFormerNamesOp = true && this.isSetObjectFormerNamesOp();
    boolean that_present_objectFormerNamesOp = true && that.isSetObjectFormerNamesOp();
    if (this_present_objectFormerNamesOp || that_present_objectFormerNamesOp) {
      if (!(this_present_objectFormerNamesOp && that_present_objectFormerNamesOp))
        return false;
      if (!this.objectFormerNamesOp.equals(that.objectFormerNamesOp))
        return false;
    }

    boolean this_present_appendTable = true && this.isSetAppendTable();
    boolean that_present_appendTable = true && that.isSetAppendTable();
    if (this_present_appendTable || that_present_appendTable) {
      if (!(this_present_appendTable && that_present_appendTable))
        return false;
      if (!this.appendTable.equals(that.appendTable))
        return false;
    }

    boolean this_present_appendPartition = true && this.isSetAppendPartition();
    boolean that_present_appendPartition = true && that.isSetAppendPartition();
    if (this_present_appendPartition || that_present_appendPartition) {
      if (!(this_present_appendPartition && that_present_appendPartition))
        return false;
      if (!this.appendPartition.equals(that.appendPartition))
        return false;
    }

    boolean this_present_updateStatDef = true && this.isSetUpdateStatDef();
    boolean that_present_updateStatDef = true && that.isSetUpdateStatDef();
    if (this_present_updateStatDef || that_present_updateStatDef) {
      if (!(this_present_updateStatDef && that_present_updateStatDef))
        return false;
      if (!this.updateStatDef.equals(that.updateStatDef))
        return false;
    }

    boolean this_present_mergePartitions = true && this.isSetMergePartitions();
    boolean that_present_mergePartitions = true && that.isSetMergePartitions();
    if (this_present_mergePartitions || that_present_mergePartitions) {
      if (!(this_present_mergePartitions && that_present_mergePartitions))
        return false;
      if (!this.mergePartitions.equals(that.mergePartitions))
        return false;
    }

    boolean this_present_updateMetadataFile = true && this.isSetUpdateMetadataFile();
    boolean that_present_updateMetadataFile = true && that.isSetUpdateMetadataFile();
    if (this_present_updateMetadataFile || that_present_updateMetadataFile) {
      if (!(this_present_updateMetadataFile && that_present_updateMetadataFile))
        return false;
      if (!this.updateMetadataFile.equals(that.updateMetadataFile))
        return false;
    }

    boolean this_present_updateTableINF = true && this.isSetUpdateTableINF();
    boolean that_present_updateTableINF = true && that.isSetUpdateTableINF();
    if (this_present_updateTableINF || that_present_updateTableINF) {
      if (!(this_present_updateTableINF && that_present_updateTableINF))
        return false;
      if (!this.updateTableINF.equals(that.updateTableINF))
        return false;
    }

    boolean this_present_batchGetFunctionsInfo = true && this.isSetBatchGetFunctionsInfo();
    boolean that_present_batchGetFunctionsInfo = true && that.isSetBatchGetFunctionsInfo();
    if (this_present_batchGetFunctionsInfo || that_present_batchGetFunctionsInfo) {
      if (!(this_present_batchGetFunctionsInfo && that_present_batchGetFunctionsInfo))
        return false;
      if (!this.batchGetFunctionsInfo.equals(that.batchGetFunctionsInfo))
        return false;
    }

    boolean this_present_incrementalUpdateTable = true && this.isSetIncrementalUpdateTable();
    boolean that_present_incrementalUpdateTable = true && that.isSetIncrementalUpdateTable();
    if (this_present_incrementalUpdateTable || that_present_incrementalUpdateTable) {
      if (!(this_present_incrementalUpdateTable && that_present_incrementalUpdateTable))
        return false;
      if (!this.incrementalUpdateTable.equals(that.incrementalUpdateTable))
        return false;
    }

    boolean this_present_openTxnResponse = true && this.isSetOpenTxnResponse();
    boolean that_present_openTxnResponse = true && that.isSetOpenTxnResponse();
    if (this_present_openTxnResponse || that_present_openTxnResponse) {
      if (!(this_present_openTxnResponse && that_present_openTxnResponse))
        return false;
      if (!this.openTxnResponse.equals(that.openTxnResponse))
        return false;
    }

    boolean this_present_loadExternalData = true && this.isSetLoadExternalData();
    boolean that_present_loadExternalData = true && that.isSetLoadExternalData();
    if (this_present_loadExternalData || that_present_loadExternalData) {
      if (!(this_present_loadExternalData && that_present_loadExternalData))
        return false;
      if (!this.loadExternalData.equals(that.loadExternalData))
        return false;
    }

    boolean this_present_externalDDL = true && this.isSetExternalDDL();
    boolean that_present_externalDDL = true && that.isSetExternalDDL();
    if (this_present_externalDDL || that_present_externalDDL) {
      if (!(this_present_externalDDL && that_present_externalDDL))
        return false;
      if (!this.externalDDL.equals(that.externalDDL))
        return false;
    }

    boolean this_present_getTablesByNames = true && this.isSetGetTablesByNames();
    boolean that_present_getTablesByNames = true && that.isSetGetTablesByNames();
    if (this_present_getTablesByNames || that_present_getTablesByNames) {
      if (!(this_present_getTablesByNames && that_present_getTablesByNames))
        return false;
      if (!this.getTablesByNames.equals(that.getTablesByNames))
        return false;
    }

    boolean this_present_upgradeTable = true && this.isSetUpgradeTable();
    boolean that_present_upgradeTable = true && that.isSetUpgradeTable();
    if (this_present_upgradeTable || that_present_upgradeTable) {
      if (!(this_present_upgradeTable && that_present_upgradeTable))
        return false;
      if (!this.upgradeTable.equals(that.upgradeTable))
        return false;
    }

    boolean this_present_batchUpdatePartitionsMeta = true && this.isSetBatchUpdatePartitionsMeta();
    boolean that_present_batchUpdatePartitionsMeta = true && that.isSetBatchUpdatePartitionsMeta();
    if (this_present_batchUpdatePartitionsMeta || that_present_batchUpdatePartitionsMeta) {
      if (!(this_present_batchUpdatePartitionsMeta && that_present_batchUpdatePartitionsMeta))
        return false;
      if (!this.batchUpdatePartitionsMeta.equals(that.batchUpdatePartitionsMeta))
        return false;
    }

    boolean this_present_updateTableSchemaVersion = true && this.isSetUpdateTableSchemaVersion();
    boolean that_present_updateTableSchemaVersion = true && that.isSetUpdateTableSchemaVersion();
    if (this_present_updateTableSchemaVersion || that_present_updateTableSchemaVersion) {
      if (!(this_present_updateTableSchemaVersion && that_present_updateTableSchemaVersion))
        return false;
      if (!this.updateTableSchemaVersion.equals(that.updateTableSchemaVersion))
        return false;
    }

    boolean this_present_createClassification = true && this.isSetCreateClassification();
    boolean that_present_createClassification = true && that.isSetCreateClassification();
    if (this_present_createClassification || that_present_createClassification) {
      if (!(this_present_createClassification && that_present_createClassification))
        return false;
      if (!this.createClassification.equals(that.createClassification))
        return false;
    }

    boolean this_present_getClassification = true && this.isSetGetClassification();
    boolean that_present_getClassification = true && that.isSetGetClassification();
    if (this_present_getClassification || that_present_getClassification) {
      if (!(this_present_getClassification && that_present_getClassification))
        return false;
      if (!this.getClassification.equals(that.getClassification))
        return false;
    }

    boolean this_present_updateClassification = true && this.isSetUpdateClassification();
    boolean that_present_updateClassification = true && that.isSetUpdateClassification();
    if (this_present_updateClassification || that_present_updateClassification) {
      if (!(this_present_updateClassification && that_present_updateClassification))
        return false;
      if (!this.updateClassification.equals(that.updateClassification))
        return false;
    }

    boolean this_present_deleteClassification = true && this.isSetDeleteClassification();
    boolean that_present_deleteClassification = true && that.isSetDeleteClassification();
    if (this_present_deleteClassification || that_present_deleteClassification) {
      if (!(this_present_deleteClassification && that_present_deleteClassification))
        return false;
      if (!this.deleteClassification.equals(that.deleteClassification))
        return false;
    }

    boolean this_present_listClassifications = true && this.isSetListClassifications();
    boolean that_present_listClassifications = true && that.isSetListClassifications();
    if (this_present_listClassifications || that_present_listClassifications) {
      if (!(this_present_listClassifications && that_present_listClassifications))
        return false;
      if (!this.listClassifications.equals(that.listClassifications))
        return false;
    }

    boolean this_present_createTag = true && this.isSetCreateTag();
    boolean that_present_createTag = true && that.isSetCreateTag();
    if (this_present_createTag || that_present_createTag) {
      if (!(this_present_createTag && that_present_createTag))
        return false;
      if (!this.createTag.equals(that.createTag))
        return false;
    }

    boolean this_present_getTag = true && this.isSetGetTag();
    boolean that_present_getTag = true && that.isSetGetTag();
    if (this_present_getTag || that_present_getTag) {
      if (!(this_present_getTag && that_present_getTag))
        return false;
      if (!this.getTag.equals(that.getTag))
        return false;
    }

    boolean this_present_updateTag = true && this.isSetUpdateTag();
    boolean that_present_updateTag = true && that.isSetUpdateTag();
    if (this_present_updateTag || that_present_updateTag) {
      if (!(this_present_updateTag && that_present_updateTag))
        return false;
      if (!this.updateTag.equals(that.updateTag))
        return false;
    }

    boolean this_present_deleteTag = true && this.isSetDeleteTag();
    boolean that_present_deleteTag = true && that.isSetDeleteTag();
    if (this_present_deleteTag || that_present_deleteTag) {
      if (!(this_present_deleteTag && that_present_deleteTag))
        return false;
      if (!this.deleteTag.equals(that.deleteTag))
        return false;
    }

    boolean this_present_listTags = true && this.isSetListTags();
    boolean that_present_listTags = true && that.isSetListTags();
    if (this_present_listTags || that_present_listTags) {
      if (!(this_present_listTags && that_present_listTags))
        return false;
      if (!this.listTags.equals(that.listTags))
        return false;
    }

    boolean this_present_setTag = true && this.isSetSetTag();
    boolean that_present_setTag = true && that.isSetSetTag();
    if (this_present_setTag || that_present_setTag) {
      if (!(this_present_setTag && that_present_setTag))
        return false;
      if (!this.setTag.equals(that.setTag))
        return false;
    }

    boolean this_present_unSetTag = true && this.isSetUnSetTag();
    boolean that_present_unSetTag = true && that.isSetUnSetTag();
    if (this_present_unSetTag || that_present_unSetTag) {
      if (!(this_present_unSetTag && that_present_unSetTag))
        return false;
      if (!this.unSetTag.equals(that.unSetTag))
        return false;
    }

    boolean this_present_getObjectTags = true && this.isSetGetObjectTags();
    boolean that_present_getObjectTags = true && that.isSetGetObjectTags();
    if (this_present_getObjectTags || that_present_getObjectTags) {
      if (!(this_present_getObjectTags && that_present_getObjectTags))
        return false;
      if (!this.getObjectTags.equals(that.getObjectTags))
        return false;
    }

    boolean this_present_catalog = true && this.isSetCatalog();
    boolean that_present_catalog = true && that.isSetCatalog();
    if (this_present_catalog || that_present_catalog) {
      if (!(this_present_catalog && that_present_catalog))
        return false;
      if (!this.catalog.equals(that.catalog))
        return false;
    }

    boolean this_present_database = true && this.isSetDatabase();
    boolean that_present_database = true && that.isSetDatabase();
    if (this_present_database || that_present_database) {
      if (!(this_present_database && that_present_database))
        return false;
      if (!this.database.equals(that.database))
        return false;
    }

    boolean this_present_networkLink = true && this.isSetNetworkLink();
    boolean that_present_networkLink = true && that.isSetNetworkLink();
    if (this_present_networkLink || that_present_networkLink) {
      if (!(this_present_networkLink && that_present_networkLink))
        return false;
      if (!this.networkLink.equals(that.networkLink))
        return false;
    }

    boolean this_present_mvIndex = true && this.isSetMvIndex();
    boolean that_present_mvIndex = true && that.isSetMvIndex();
    if (this_present_mvIndex || that_present_mvIndex) {
      if (!(this_present_mvIndex && that_present_mvIndex))
        return false;
      if (!this.mvIndex.equals(that.mvIndex))
        return false;
    }

    boolean this_present_getDroppedTableHistories = true && this.isSetGetDroppedTableHistories();
    boolean that_present_getDroppedTableHistories = true && that.isSetGetDroppedTableHistories();
    if (this_present_getDroppedTableHistories || that_present_getDroppedTableHistories) {
      if (!(this_present_getDroppedTableHistories && that_present_getDroppedTableHistories))
        return false;
      if (!this.getDroppedTableHistories.equals(that.getDroppedTableHistories))
        return false;
    }

    boolean this_present_deleteFunctions = true && this.isSetDeleteFunctions();
    boolean that_present_deleteFunctions = true && that.isSetDeleteFunctions();
    if (this_present_deleteFunctions || that_present_deleteFunctions) {
      if (!(this_present_deleteFunctions && that_present_deleteFunctions))
        return false;
      if (!this.deleteFunctions.equals(that.deleteFunctions))
        return false;
    }

    boolean this_present_deleteResources = true && this.isSetDeleteResources();
    boolean that_present_deleteResources = true && that.isSetDeleteResources();
    if (this_present_deleteResources || that_present_deleteResources) {
      if (!(this_present_deleteResources && that_present_deleteResources))
        return false;
      if (!this.deleteResources.equals(that.deleteResources))
        return false;
    }

    boolean this_present_generalObject = true && this.isSetGeneralObject();
    boolean that_present_generalObject = true && that.isSetGeneralObject();
    if (this_present_generalObject || that_present_generalObject) {
      if (!(this_present_generalObject && that_present_generalObject))
        return false;
      if (!this.generalObject.equals(that.generalObject))
        return false;
    }

    boolean this_present_getTenantByProject = true && this.isSetGetTenantByProject();
    boolean that_present_getTenantByProject = true && that.isSetGetTenantByProject();
    if (this_present_getTenantByProject || that_present_getTenantByProject) {
      if (!(this_present_getTenantByProject && that_present_getTenantByProject))
        return false;
      if (!this.getTenantByProject.equals(that.getTenantByProject))
        return false;
    }

    // This is the last field compared. If the method reaches the return below, every field is
    // either absent on both sides or equal on both.
    boolean this_present_delegationToken = true && this.isSetDelegationToken();
    boolean that_present_delegationToken = true && that.isSetDelegationToken();
    if (this_present_delegationToken || that_present_delegationToken) {
      if (!(this_present_delegationToken && that_present_delegationToken))
        return false;
      if (!this.delegationToken.equals(that.delegationToken))
        return false;
    }

    // Reached only when no field differs. Two instances with nothing set at all are therefore
    // equal.
    return true;
  }

  /**
   * Every instance returns the same hash. This keeps hashCode consistent with equals no matter
   * which fields are set, since equal objects always share a hash. It also means hash-based
   * collections cannot tell instances apart by hash and fall back to equals for every entry in the
   * bucket.
   */
  @Override
  public int hashCode() {
    // The value is a fixed constant and does not depend on the contents of any field. Mutating a
    // response while it sits in a HashSet or HashMap key therefore cannot move it to a different
    // bucket.
    return 0;
  }

}
