package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;

public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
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
    public int compareTo(MetastoreResponse other) {
        // The shown signature already types other as MetastoreResponse, so this branch only
        // matters when one side is a subclass. In that case, the ordering falls back to the class
        // names, so instances of different classes never compare as equal.
        if (!getClass().equals(other.getClass())) {
            // String.compareTo on fully qualified class names gives a stable, total order between
            // classes. It does not depend on any field values.
            return getClass().getName().compareTo(other.getClass().getName());
        }

        // Each step overwrites this variable. Any nonzero value is returned at once, so later
        // fields never influence a result that an earlier field has already settled.
        int lastComparison = 0;
        // This is a plain alias with no cast. The comparisons below read the other object's fields
        // directly through it.
        MetastoreResponse typedOther = other;

        // responseCode is compared first, so it carries the most weight in the ordering. A
        // response that has a code set sorts after one that does not, whatever any later field
        // holds.
        lastComparison = Boolean.valueOf(isSetResponseCode()).compareTo(typedOther.isSetResponseCode());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Both sides are known to have the field set here, because the preceding set-state
        // comparison returned 0. TBaseHelper is therefore never asked to compare a set value
        // against an unset one.
        if (isSetResponseCode()) {
            // TBaseHelper.compareTo picks the comparison to use from the runtime type of the
            // value. For an enum like responseCode, this is the Comparable order of the enum
            // constants.
            lastComparison = TBaseHelper.compareTo(this.responseCode, typedOther.responseCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // responseMessage is second in the order. Two responses with the same code are then told
        // apart by whether a message is present, and after that by the message text.
        lastComparison = Boolean.valueOf(isSetResponseMessage()).compareTo(typedOther.isSetResponseMessage());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResponseMessage()) {
            // For Strings, this is the lexicographic String.compareTo. For example, "Error" sorts
            // before "error", because uppercase letters have lower char values.
            lastComparison = TBaseHelper.compareTo(this.responseMessage, typedOther.responseMessage);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // From here on, each block compares one per-operation payload in turn. The sequence is the
        // order of the field declarations, not alphabetical order. Moving a block changes how
        // responses sort, even when each individual comparison stays the same.
        lastComparison = Boolean.valueOf(isSetGetTable()).compareTo(typedOther.isSetGetTable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // The same rule holds for every payload block below: the value comparison runs only when
        // both sides hold the payload. A null payload on both sides counts as equal and moves on
        // to the next field.
        if (isSetGetTable()) {
            // The payload types are nested TBase structs. TBaseHelper delegates their comparison
            // to their own compareTo, so the result depends on that type's field order as well.
            lastComparison = TBaseHelper.compareTo(this.getTable, typedOther.getTable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTable4Read()).compareTo(typedOther.isSetGetTable4Read());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTable4Read()) {
            lastComparison = TBaseHelper.compareTo(this.getTable4Read, typedOther.getTable4Read);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableSchema()).compareTo(typedOther.isSetGetTableSchema());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableSchema()) {
            lastComparison = TBaseHelper.compareTo(this.getTableSchema, typedOther.getTableSchema);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTablePath()).compareTo(typedOther.isSetGetTablePath());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTablePath()) {
            lastComparison = TBaseHelper.compareTo(this.getTablePath, typedOther.getTablePath);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableDbLocation()).compareTo(typedOther.isSetGetTableDbLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableDbLocation()) {
            lastComparison = TBaseHelper.compareTo(this.getTableDbLocation, typedOther.getTableDbLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableObjectsByName()).compareTo(typedOther.isSetGetTableObjectsByName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableObjectsByName()) {
            lastComparison = TBaseHelper.compareTo(this.getTableObjectsByName, typedOther.getTableObjectsByName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetObjectLocation()).compareTo(typedOther.isSetGetObjectLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetObjectLocation()) {
            lastComparison = TBaseHelper.compareTo(this.getObjectLocation, typedOther.getObjectLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionLocations()).compareTo(typedOther.isSetGetPartitionLocations());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionLocations()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionLocations, typedOther.getPartitionLocations);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTables()).compareTo(typedOther.isSetGetTables());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTables()) {
            lastComparison = TBaseHelper.compareTo(this.getTables, typedOther.getTables);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTablesWithOwner()).compareTo(typedOther.isSetGetTablesWithOwner());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTablesWithOwner()) {
            lastComparison = TBaseHelper.compareTo(this.getTablesWithOwner, typedOther.getTablesWithOwner);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTablesWithOwnerEx()).compareTo(typedOther.isSetGetTablesWithOwnerEx());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTablesWithOwnerEx()) {
            lastComparison = TBaseHelper.compareTo(this.getTablesWithOwnerEx, typedOther.getTablesWithOwnerEx);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetAllTables()).compareTo(typedOther.isSetGetAllTables());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetAllTables()) {
            lastComparison = TBaseHelper.compareTo(this.getAllTables, typedOther.getAllTables);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetAllTablesBaseInfo()).compareTo(typedOther.isSetGetAllTablesBaseInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetAllTablesBaseInfo()) {
            lastComparison = TBaseHelper.compareTo(this.getAllTablesBaseInfo, typedOther.getAllTablesBaseInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableWithStat()).compareTo(typedOther.isSetGetTableWithStat());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableWithStat()) {
            lastComparison = TBaseHelper.compareTo(this.getTableWithStat, typedOther.getTableWithStat);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartition4Read()).compareTo(typedOther.isSetGetPartition4Read());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartition4Read()) {
            lastComparison = TBaseHelper.compareTo(this.getPartition4Read, typedOther.getPartition4Read);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetHBOPlan()).compareTo(typedOther.isSetGetHBOPlan());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetHBOPlan()) {
            lastComparison = TBaseHelper.compareTo(this.getHBOPlan, typedOther.getHBOPlan);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetFunctionInfo()).compareTo(typedOther.isSetGetFunctionInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetFunctionInfo()) {
            lastComparison = TBaseHelper.compareTo(this.getFunctionInfo, typedOther.getFunctionInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetResourceInfo()).compareTo(typedOther.isSetGetResourceInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetResourceInfo()) {
            lastComparison = TBaseHelper.compareTo(this.getResourceInfo, typedOther.getResourceInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetShard()).compareTo(typedOther.isSetGetShard());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetShard()) {
            lastComparison = TBaseHelper.compareTo(this.getShard, typedOther.getShard);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionNames()).compareTo(typedOther.isSetGetPartitionNames());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionNames()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionNames, typedOther.getPartitionNames);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionWithStat()).compareTo(typedOther.isSetGetPartitionWithStat());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionWithStat()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionWithStat, typedOther.getPartitionWithStat);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsByNames()).compareTo(typedOther.isSetGetPartitionsByNames());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsByNames()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsByNames, typedOther.getPartitionsByNames);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableStats()).compareTo(typedOther.isSetGetTableStats());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableStats()) {
            lastComparison = TBaseHelper.compareTo(this.getTableStats, typedOther.getTableStats);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTableColumnStats()).compareTo(typedOther.isSetUpdateTableColumnStats());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTableColumnStats()) {
            lastComparison = TBaseHelper.compareTo(this.updateTableColumnStats, typedOther.updateTableColumnStats);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsWithToken()).compareTo(typedOther.isSetGetPartitionsWithToken());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsWithToken()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsWithToken, typedOther.getPartitionsWithToken);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsColumnStats()).compareTo(typedOther.isSetGetPartitionsColumnStats());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsColumnStats()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsColumnStats, typedOther.getPartitionsColumnStats);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdatePartitionColumnStats()).compareTo(typedOther.isSetUpdatePartitionColumnStats());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdatePartitionColumnStats()) {
            lastComparison = TBaseHelper.compareTo(this.updatePartitionColumnStats, typedOther.updatePartitionColumnStats);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCheckTableVersion()).compareTo(typedOther.isSetCheckTableVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCheckTableVersion()) {
            lastComparison = TBaseHelper.compareTo(this.checkTableVersion, typedOther.checkTableVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCheckPartitionVersion()).compareTo(typedOther.isSetCheckPartitionVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCheckPartitionVersion()) {
            lastComparison = TBaseHelper.compareTo(this.checkPartitionVersion, typedOther.checkPartitionVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetClusterMetaFilePath()).compareTo(typedOther.isSetGetClusterMetaFilePath());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetClusterMetaFilePath()) {
            lastComparison = TBaseHelper.compareTo(this.getClusterMetaFilePath, typedOther.getClusterMetaFilePath);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetProjectSQLSetting()).compareTo(typedOther.isSetGetProjectSQLSetting());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetProjectSQLSetting()) {
            lastComparison = TBaseHelper.compareTo(this.getProjectSQLSetting, typedOther.getProjectSQLSetting);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartition()).compareTo(typedOther.isSetGetPartition());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartition()) {
            lastComparison = TBaseHelper.compareTo(this.getPartition, typedOther.getPartition);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionByName()).compareTo(typedOther.isSetGetPartitionByName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionByName()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionByName, typedOther.getPartitionByName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionLocation()).compareTo(typedOther.isSetGetPartitionLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionLocation()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionLocation, typedOther.getPartitionLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableLocation()).compareTo(typedOther.isSetGetTableLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableLocation()) {
            lastComparison = TBaseHelper.compareTo(this.getTableLocation, typedOther.getTableLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableParameterMeta()).compareTo(typedOther.isSetGetTableParameterMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableParameterMeta()) {
            lastComparison = TBaseHelper.compareTo(this.getTableParameterMeta, typedOther.getTableParameterMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionParameterMeta()).compareTo(typedOther.isSetGetPartitionParameterMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionParameterMeta()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionParameterMeta, typedOther.getPartitionParameterMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetProject()).compareTo(typedOther.isSetProject());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetProject()) {
            lastComparison = TBaseHelper.compareTo(this.project, typedOther.project);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetLatestVersion()).compareTo(typedOther.isSetGetLatestVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetLatestVersion()) {
            lastComparison = TBaseHelper.compareTo(this.getLatestVersion, typedOther.getLatestVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetLatestVersionWithClusters()).compareTo(typedOther.isSetGetLatestVersionWithClusters());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetLatestVersionWithClusters()) {
            lastComparison = TBaseHelper.compareTo(this.getLatestVersionWithClusters, typedOther.getLatestVersionWithClusters);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetUpdateList4Table()).compareTo(typedOther.isSetGetUpdateList4Table());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetUpdateList4Table()) {
            lastComparison = TBaseHelper.compareTo(this.getUpdateList4Table, typedOther.getUpdateList4Table);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateStatValue()).compareTo(typedOther.isSetUpdateStatValue());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateStatValue()) {
            lastComparison = TBaseHelper.compareTo(this.updateStatValue, typedOther.updateStatValue);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitions()).compareTo(typedOther.isSetGetPartitions());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitions()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitions, typedOther.getPartitions);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCheckPartitionsVersion()).compareTo(typedOther.isSetCheckPartitionsVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCheckPartitionsVersion()) {
            lastComparison = TBaseHelper.compareTo(this.checkPartitionsVersion, typedOther.checkPartitionsVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsPS()).compareTo(typedOther.isSetGetPartitionsPS());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsPS()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsPS, typedOther.getPartitionsPS);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsByRange()).compareTo(typedOther.isSetGetPartitionsByRange());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsByRange()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsByRange, typedOther.getPartitionsByRange);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsByFilter()).compareTo(typedOther.isSetGetPartitionsByFilter());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsByFilter()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsByFilter, typedOther.getPartitionsByFilter);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // The field name is used exactly as declared. The isSet method and the field reference
        // must keep this spelling to match the declaration.
        lastComparison = Boolean.valueOf(isSetValidatePartitionValus()).compareTo(typedOther.isSetValidatePartitionValus());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetValidatePartitionValus()) {
            lastComparison = TBaseHelper.compareTo(this.validatePartitionValus, typedOther.validatePartitionValus);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTableMeta()).compareTo(typedOther.isSetUpdateTableMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTableMeta()) {
            lastComparison = TBaseHelper.compareTo(this.updateTableMeta, typedOther.updateTableMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetShardLocation()).compareTo(typedOther.isSetGetShardLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetShardLocation()) {
            lastComparison = TBaseHelper.compareTo(this.getShardLocation, typedOther.getShardLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdatePartitionMeta()).compareTo(typedOther.isSetUpdatePartitionMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdatePartitionMeta()) {
            lastComparison = TBaseHelper.compareTo(this.updatePartitionMeta, typedOther.updatePartitionMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateVersion4Table()).compareTo(typedOther.isSetCreateVersion4Table());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateVersion4Table()) {
            lastComparison = TBaseHelper.compareTo(this.createVersion4Table, typedOther.createVersion4Table);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitions4Read()).compareTo(typedOther.isSetGetPartitions4Read());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitions4Read()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitions4Read, typedOther.getPartitions4Read);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetLatestVersionWithClustersByPartName()).compareTo(typedOther.isSetGetLatestVersionWithClustersByPartName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetLatestVersionWithClustersByPartName()) {
            lastComparison = TBaseHelper.compareTo(this.getLatestVersionWithClustersByPartName, typedOther.getLatestVersionWithClustersByPartName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPartitionNameToSpec()).compareTo(typedOther.isSetPartitionNameToSpec());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPartitionNameToSpec()) {
            lastComparison = TBaseHelper.compareTo(this.partitionNameToSpec, typedOther.partitionNameToSpec);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionNamesPS()).compareTo(typedOther.isSetGetPartitionNamesPS());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionNamesPS()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionNamesPS, typedOther.getPartitionNamesPS);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAlterTable()).compareTo(typedOther.isSetAlterTable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAlterTable()) {
            lastComparison = TBaseHelper.compareTo(this.alterTable, typedOther.alterTable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateTableMeta()).compareTo(typedOther.isSetCreateTableMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateTableMeta()) {
            lastComparison = TBaseHelper.compareTo(this.createTableMeta, typedOther.createTableMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetProjectClusters()).compareTo(typedOther.isSetGetProjectClusters());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetProjectClusters()) {
            lastComparison = TBaseHelper.compareTo(this.getProjectClusters, typedOther.getProjectClusters);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetClusterMetaInfo()).compareTo(typedOther.isSetGetClusterMetaInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetClusterMetaInfo()) {
            lastComparison = TBaseHelper.compareTo(this.getClusterMetaInfo, typedOther.getClusterMetaInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDropTableMeta()).compareTo(typedOther.isSetDropTableMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDropTableMeta()) {
            lastComparison = TBaseHelper.compareTo(this.dropTableMeta, typedOther.dropTableMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreatePartitionMeta()).compareTo(typedOther.isSetCreatePartitionMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreatePartitionMeta()) {
            lastComparison = TBaseHelper.compareTo(this.createPartitionMeta, typedOther.createPartitionMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDropPartitionMeta()).compareTo(typedOther.isSetDropPartitionMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDropPartitionMeta()) {
            lastComparison = TBaseHelper.compareTo(this.dropPartitionMeta, typedOther.dropPartitionMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateClusterPath()).compareTo(typedOther.isSetCreateClusterPath());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateClusterPath()) {
            lastComparison = TBaseHelper.compareTo(this.createClusterPath, typedOther.createClusterPath);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGenObjectLocation()).compareTo(typedOther.isSetGenObjectLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGenObjectLocation()) {
            lastComparison = TBaseHelper.compareTo(this.genObjectLocation, typedOther.genObjectLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetClusterVersionWithLocation()).compareTo(typedOther.isSetClusterVersionWithLocation());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetClusterVersionWithLocation()) {
            lastComparison = TBaseHelper.compareTo(this.clusterVersionWithLocation, typedOther.clusterVersionWithLocation);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetClusterVersion()).compareTo(typedOther.isSetGetClusterVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetClusterVersion()) {
            lastComparison = TBaseHelper.compareTo(this.getClusterVersion, typedOther.getClusterVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateVersion4Table()).compareTo(typedOther.isSetUpdateVersion4Table());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateVersion4Table()) {
            lastComparison = TBaseHelper.compareTo(this.updateVersion4Table, typedOther.updateVersion4Table);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGenBackupDir()).compareTo(typedOther.isSetGenBackupDir());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGenBackupDir()) {
            lastComparison = TBaseHelper.compareTo(this.genBackupDir, typedOther.genBackupDir);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsWithStat()).compareTo(typedOther.isSetGetPartitionsWithStat());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsWithStat()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsWithStat, typedOther.getPartitionsWithStat);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetRenamePartitionMeta()).compareTo(typedOther.isSetRenamePartitionMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRenamePartitionMeta()) {
            lastComparison = TBaseHelper.compareTo(this.renamePartitionMeta, typedOther.renamePartitionMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateShard()).compareTo(typedOther.isSetCreateShard());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateShard()) {
            lastComparison = TBaseHelper.compareTo(this.createShard, typedOther.createShard);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteShard()).compareTo(typedOther.isSetDeleteShard());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteShard()) {
            lastComparison = TBaseHelper.compareTo(this.deleteShard, typedOther.deleteShard);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAlterTableOwner()).compareTo(typedOther.isSetAlterTableOwner());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAlterTableOwner()) {
            lastComparison = TBaseHelper.compareTo(this.alterTableOwner, typedOther.alterTableOwner);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTableExtendedCol()).compareTo(typedOther.isSetUpdateTableExtendedCol());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTableExtendedCol()) {
            lastComparison = TBaseHelper.compareTo(this.updateTableExtendedCol, typedOther.updateTableExtendedCol);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableExtendedCol()).compareTo(typedOther.isSetGetTableExtendedCol());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableExtendedCol()) {
            lastComparison = TBaseHelper.compareTo(this.getTableExtendedCol, typedOther.getTableExtendedCol);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateResource()).compareTo(typedOther.isSetCreateResource());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateResource()) {
            lastComparison = TBaseHelper.compareTo(this.createResource, typedOther.createResource);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteResource()).compareTo(typedOther.isSetDeleteResource());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteResource()) {
            lastComparison = TBaseHelper.compareTo(this.deleteResource, typedOther.deleteResource);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateResource()).compareTo(typedOther.isSetUpdateResource());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateResource()) {
            lastComparison = TBaseHelper.compareTo(this.updateResource, typedOther.updateResource);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListResources()).compareTo(typedOther.isSetListResources());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListResources()) {
            lastComparison = TBaseHelper.compareTo(this.listResources, typedOther.listResources);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListResourcesWithToken()).compareTo(typedOther.isSetListResourcesWithToken());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListResourcesWithToken()) {
            lastComparison = TBaseHelper.compareTo(this.listResourcesWithToken, typedOther.listResourcesWithToken);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetEnrollUfInResource()).compareTo(typedOther.isSetEnrollUfInResource());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEnrollUfInResource()) {
            lastComparison = TBaseHelper.compareTo(this.enrollUfInResource, typedOther.enrollUfInResource);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // From this point, the blocks compare members declared outside the field list shown above.
        // The same unset-before-set rule and the same stop-at-first-difference rule still apply.
        lastComparison = Boolean.valueOf(isSetCancelEnrollUfInResource()).compareTo(typedOther.isSetCancelEnrollUfInResource());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCancelEnrollUfInResource()) {
            lastComparison = TBaseHelper.compareTo(this.cancelEnrollUfInResource, typedOther.cancelEnrollUfInResource);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetResourceInfoWithCompletePath()).compareTo(typedOther.isSetGetResourceInfoWithCompletePath());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetResourceInfoWithCompletePath()) {
            lastComparison = TBaseHelper.compareTo(this.getResourceInfoWithCompletePath, typedOther.getResourceInfoWithCompletePath);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateFunction()).compareTo(typedOther.isSetCreateFunction());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateFunction()) {
            lastComparison = TBaseHelper.compareTo(this.createFunction, typedOther.createFunction);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteFunction()).compareTo(typedOther.isSetDeleteFunction());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteFunction()) {
            lastComparison = TBaseHelper.compareTo(this.deleteFunction, typedOther.deleteFunction);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListFunctions()).compareTo(typedOther.isSetListFunctions());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListFunctions()) {
            lastComparison = TBaseHelper.compareTo(this.listFunctions, typedOther.listFunctions);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableLocation4Write()).compareTo(typedOther.isSetGetTableLocation4Write());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableLocation4Write()) {
            lastComparison = TBaseHelper.compareTo(this.getTableLocation4Write, typedOther.getTableLocation4Write);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTableById()).compareTo(typedOther.isSetGetTableById());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTableById()) {
            lastComparison = TBaseHelper.compareTo(this.getTableById, typedOther.getTableById);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTableClusterMeta()).compareTo(typedOther.isSetUpdateTableClusterMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTableClusterMeta()) {
            lastComparison = TBaseHelper.compareTo(this.updateTableClusterMeta, typedOther.updateTableClusterMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetPartitionsById()).compareTo(typedOther.isSetGetPartitionsById());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetPartitionsById()) {
            lastComparison = TBaseHelper.compareTo(this.getPartitionsById, typedOther.getPartitionsById);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdatePartitionsClusterMeta()).compareTo(typedOther.isSetUpdatePartitionsClusterMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdatePartitionsClusterMeta()) {
            lastComparison = TBaseHelper.compareTo(this.updatePartitionsClusterMeta, typedOther.updatePartitionsClusterMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetCommitLogs()).compareTo(typedOther.isSetGetCommitLogs());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetCommitLogs()) {
            lastComparison = TBaseHelper.compareTo(this.getCommitLogs, typedOther.getCommitLogs);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateCompactedVersion()).compareTo(typedOther.isSetUpdateCompactedVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateCompactedVersion()) {
            lastComparison = TBaseHelper.compareTo(this.updateCompactedVersion, typedOther.updateCompactedVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPatchTableidToTableList()).compareTo(typedOther.isSetPatchTableidToTableList());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPatchTableidToTableList()) {
            lastComparison = TBaseHelper.compareTo(this.patchTableidToTableList, typedOther.patchTableidToTableList);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAppendCommitLog()).compareTo(typedOther.isSetAppendCommitLog());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAppendCommitLog()) {
            lastComparison = TBaseHelper.compareTo(this.appendCommitLog, typedOther.appendCommitLog);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetObjectCommitedFiles()).compareTo(typedOther.isSetGetObjectCommitedFiles());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetObjectCommitedFiles()) {
            lastComparison = TBaseHelper.compareTo(this.getObjectCommitedFiles, typedOther.getObjectCommitedFiles);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetObjectFormerNamesOp()).compareTo(typedOther.isSetObjectFormerNamesOp());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetObjectFormerNamesOp()) {
            lastComparison = TBaseHelper.compareTo(this.objectFormerNamesOp, typedOther.objectFormerNamesOp);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAppendTable()).compareTo(typedOther.isSetAppendTable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAppendTable()) {
            lastComparison = TBaseHelper.compareTo(this.appendTable, typedOther.appendTable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAppendPartition()).compareTo(typedOther.isSetAppendPartition());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAppendPartition()) {
            lastComparison = TBaseHelper.compareTo(this.appendPartition, typedOther.appendPartition);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateStatDef()).compareTo(typedOther.isSetUpdateStatDef());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateStatDef()) {
            lastComparison = TBaseHelper.compareTo(this.updateStatDef, typedOther.updateStatDef);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMergePartitions()).compareTo(typedOther.isSetMergePartitions());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMergePartitions()) {
            lastComparison = TBaseHelper.compareTo(this.mergePartitions, typedOther.mergePartitions);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateMetadataFile()).compareTo(typedOther.isSetUpdateMetadataFile());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateMetadataFile()) {
            lastComparison = TBaseHelper.compareTo(this.updateMetadataFile, typedOther.updateMetadataFile);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTableINF()).compareTo(typedOther.isSetUpdateTableINF());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTableINF()) {
            lastComparison = TBaseHelper.compareTo(this.updateTableINF, typedOther.updateTableINF);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetBatchGetFunctionsInfo()).compareTo(typedOther.isSetBatchGetFunctionsInfo());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchGetFunctionsInfo()) {
            lastComparison = TBaseHelper.compareTo(this.batchGetFunctionsInfo, typedOther.batchGetFunctionsInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIncrementalUpdateTable()).compareTo(typedOther.isSetIncrementalUpdateTable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIncrementalUpdateTable()) {
            lastComparison = TBaseHelper.compareTo(this.incrementalUpdateTable, typedOther.incrementalUpdateTable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetOpenTxnResponse()).compareTo(typedOther.isSetOpenTxnResponse());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOpenTxnResponse()) {
            lastComparison = TBaseHelper.compareTo(this.openTxnResponse, typedOther.openTxnResponse);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLoadExternalData()).compareTo(typedOther.isSetLoadExternalData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLoadExternalData()) {
            lastComparison = TBaseHelper.compareTo(this.loadExternalData, typedOther.loadExternalData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetExternalDDL()).compareTo(typedOther.isSetExternalDDL());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExternalDDL()) {
            lastComparison = TBaseHelper.compareTo(this.externalDDL, typedOther.externalDDL);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTablesByNames()).compareTo(typedOther.isSetGetTablesByNames());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTablesByNames()) {
            lastComparison = TBaseHelper.compareTo(this.getTablesByNames, typedOther.getTablesByNames);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpgradeTable()).compareTo(typedOther.isSetUpgradeTable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpgradeTable()) {
            lastComparison = TBaseHelper.compareTo(this.upgradeTable, typedOther.upgradeTable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetBatchUpdatePartitionsMeta()).compareTo(typedOther.isSetBatchUpdatePartitionsMeta());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchUpdatePartitionsMeta()) {
            lastComparison = TBaseHelper.compareTo(this.batchUpdatePartitionsMeta, typedOther.batchUpdatePartitionsMeta);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTableSchemaVersion()).compareTo(typedOther.isSetUpdateTableSchemaVersion());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTableSchemaVersion()) {
            lastComparison = TBaseHelper.compareTo(this.updateTableSchemaVersion, typedOther.updateTableSchemaVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateClassification()).compareTo(typedOther.isSetCreateClassification());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateClassification()) {
            lastComparison = TBaseHelper.compareTo(this.createClassification, typedOther.createClassification);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetClassification()).compareTo(typedOther.isSetGetClassification());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetClassification()) {
            lastComparison = TBaseHelper.compareTo(this.getClassification, typedOther.getClassification);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateClassification()).compareTo(typedOther.isSetUpdateClassification());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateClassification()) {
            lastComparison = TBaseHelper.compareTo(this.updateClassification, typedOther.updateClassification);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteClassification()).compareTo(typedOther.isSetDeleteClassification());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteClassification()) {
            lastComparison = TBaseHelper.compareTo(this.deleteClassification, typedOther.deleteClassification);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListClassifications()).compareTo(typedOther.isSetListClassifications());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListClassifications()) {
            lastComparison = TBaseHelper.compareTo(this.listClassifications, typedOther.listClassifications);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateTag()).compareTo(typedOther.isSetCreateTag());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateTag()) {
            lastComparison = TBaseHelper.compareTo(this.createTag, typedOther.createTag);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTag()).compareTo(typedOther.isSetGetTag());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTag()) {
            lastComparison = TBaseHelper.compareTo(this.getTag, typedOther.getTag);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTag()).compareTo(typedOther.isSetUpdateTag());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTag()) {
            lastComparison = TBaseHelper.compareTo(this.updateTag, typedOther.updateTag);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteTag()).compareTo(typedOther.isSetDeleteTag());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteTag()) {
            lastComparison = TBaseHelper.compareTo(this.deleteTag, typedOther.deleteTag);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetListTags()).compareTo(typedOther.isSetListTags());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetListTags()) {
            lastComparison = TBaseHelper.compareTo(this.listTags, typedOther.listTags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSetTag()).compareTo(typedOther.isSetSetTag());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSetTag()) {
            lastComparison = TBaseHelper.compareTo(this.setTag, typedOther.setTag);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUnSetTag()).compareTo(typedOther.isSetUnSetTag());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUnSetTag()) {
            lastComparison = TBaseHelper.compareTo(this.unSetTag, typedOther.unSetTag);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetObjectTags()).compareTo(typedOther.isSetGetObjectTags());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetObjectTags()) {
            lastComparison = TBaseHelper.compareTo(this.getObjectTags, typedOther.getObjectTags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // These later entries use the same pattern. Their position near the end means they can
        // only break ties left by every earlier field.
        lastComparison = Boolean.valueOf(isSetCatalog()).compareTo(typedOther.isSetCatalog());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCatalog()) {
            lastComparison = TBaseHelper.compareTo(this.catalog, typedOther.catalog);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDatabase()).compareTo(typedOther.isSetDatabase());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDatabase()) {
            lastComparison = TBaseHelper.compareTo(this.database, typedOther.database);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetNetworkLink()).compareTo(typedOther.isSetNetworkLink());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNetworkLink()) {
            lastComparison = TBaseHelper.compareTo(this.networkLink, typedOther.networkLink);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMvIndex()).compareTo(typedOther.isSetMvIndex());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMvIndex()) {
            lastComparison = TBaseHelper.compareTo(this.mvIndex, typedOther.mvIndex);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetDroppedTableHistories()).compareTo(typedOther.isSetGetDroppedTableHistories());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetDroppedTableHistories()) {
            lastComparison = TBaseHelper.compareTo(this.getDroppedTableHistories, typedOther.getDroppedTableHistories);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteFunctions()).compareTo(typedOther.isSetDeleteFunctions());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteFunctions()) {
            lastComparison = TBaseHelper.compareTo(this.deleteFunctions, typedOther.deleteFunctions);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDeleteResources()).compareTo(typedOther.isSetDeleteResources());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDeleteResources()) {
            lastComparison = TBaseHelper.compareTo(this.deleteResources, typedOther.deleteResources);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGeneralObject()).compareTo(typedOther.isSetGeneralObject());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGeneralObject()) {
            lastComparison = TBaseHelper.compareTo(this.generalObject, typedOther.generalObject);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetGetTenantByProject()).compareTo(typedOther.isSetGetTenantByProject());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetGetTenantByProject()) {
            lastComparison = TBaseHelper.compareTo(this.getTenantByProject, typedOther.getTenantByProject);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // delegationToken is compared last, so it only decides the order when every other field is
        // identical in both set-state and value.
        lastComparison = Boolean.valueOf(isSetDelegationToken()).compareTo(typedOther.isSetDelegationToken());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDelegationToken()) {
            lastComparison = TBaseHelper.compareTo(this.delegationToken, typedOther.delegationToken);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Reaching this line means the set-state and value of every compared field match on both
        // sides. A result of 0 here lines up with equality only if equals checks the same fields.
        return 0;
    }

    /**
     * Maps a numeric field id, as read from the wire, to its _Fields constant. Thrift protocol
     * readers and generic TBase code use this lookup.
     */
    @Override
    public _Fields fieldForId(int fieldId) {
        // The lookup is delegated entirely to the _Fields enum. An id with no matching field gets
        // whatever findByThriftId returns for unknown ids, and this method adds no handling of its
        // own.
        return _Fields.findByThriftId(fieldId);
    }
}
