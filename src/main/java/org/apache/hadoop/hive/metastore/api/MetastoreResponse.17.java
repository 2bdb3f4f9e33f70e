package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Thrift struct for one metastore reply. responseCode is the only required field. Every other
 * field holds the typed result of one operation and stays unset when not used. The class is also
 * Serializable, and Java serialization is routed through the Thrift encoding further down.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
    /**
     * Required. validate() rejects the struct when this is null, so a reply must set it before it
     * is checked or sent.
     */
    public ResponseCode responseCode; // required
    /**
     * Optional text that goes with responseCode. Like every field marked optional here, toString()
     * prints it only when its isSet check passes.
     */
    public String responseMessage; // optional
    /**
     * Payload fields start here. Each one is a separate optional slot, and a reader should not
     * assume that only one of them is filled.
     */
    public GetTableResponse getTable; // optional
    public GetTable4ReadResponse getTable4Read; // optional
    public GetTableSchemaResponse getTableSchema; // optional
    public GetTablePathResponse getTablePath; // optional
    public GetTableDbLocationResponse getTableDbLocation; // optional
    public GetTableObjectsByNameResponse getTableObjectsByName; // optional
    public GetObjectLocationResponse getObjectLocation; // optional
    public GetPartitionLocationsResponse getPartitionLocations; // optional
    public GetTablesResponse getTables; // optional
    public GetTablesWithOwnerResponse getTablesWithOwner; // optional
    public GetTablesWithOwnerExResponse getTablesWithOwnerEx; // optional
    public GetAllTablesResponse getAllTables; // optional
    public GetAllTablesBaseInfoResponse getAllTablesBaseInfo; // optional
    public GetTableWithStatResponse getTableWithStat; // optional
    public GetPartition4ReadResponse getPartition4Read; // optional
    public GetHBOPlanResponse getHBOPlan; // optional
    public GetFunctionInfoResponse getFunctionInfo; // optional
    public GetResourceInfoResponse getResourceInfo; // optional
    public GetShardResponse getShard; // optional
    public GetPartitionNamesResponse getPartitionNames; // optional
    public GetPartitionWithStatResponse getPartitionWithStat; // optional
    public GetPartitionsByNamesResponse getPartitionsByNames; // optional
    public GetTableStatsResponse getTableStats; // optional
    public UpdateTableColumnStatisticsResponse updateTableColumnStats; // optional
    public GetPartitionsWithTokenResponse getPartitionsWithToken; // optional
    public GetPartitionsColumnStatsResponse getPartitionsColumnStats; // optional
    public UpdatePartitionColumnStatisticsResponse updatePartitionColumnStats; // optional
    public CheckTableVersionResponse checkTableVersion; // optional
    public CheckPartitionVersionResponse checkPartitionVersion; // optional
    public GetClusterMetaFilePathResponse getClusterMetaFilePath; // optional
    public GetProjectSQLSettingResponse getProjectSQLSetting; // optional
    public GetPartitionResponse getPartition; // optional
    public GetPartitionByNameResponse getPartitionByName; // optional
    public GetPartitionLocationResponse getPartitionLocation; // optional
    public GetTableLocationResponse getTableLocation; // optional
    public GetTableParameterMetaResponse getTableParameterMeta; // optional
    public GetPartitionParameterMetaResponse getPartitionParameterMeta; // optional
    public ProjectResponse project; // optional
    public GetLatestVersionResponse getLatestVersion; // optional
    public GetLatestVersionWithClustersResponse getLatestVersionWithClusters; // optional
    public GetUpdateList4TableResponse getUpdateList4Table; // optional
    public UpdateStatValueResponse updateStatValue; // optional
    public GetPartitionsResponse getPartitions; // optional
    public CheckPartitionsVersionResponse checkPartitionsVersion; // optional
    public GetPartitionsPSResponse getPartitionsPS; // optional
    public GetPartitionsByRangeResponse getPartitionsByRange; // optional
    public GetPartitionsByFilterResponse getPartitionsByFilter; // optional
    public ValidatePartitionValuesResponse validatePartitionValus; // optional
    public UpdateTableMetaResponse updateTableMeta; // optional
    public GetShardLocationResponse getShardLocation; // optional
    public UpdatePartitionMetaResponse updatePartitionMeta; // optional
    public CreateVersion4TableResponse createVersion4Table; // optional
    public GetPartitions4ReadResponse getPartitions4Read; // optional
    public GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName; // optional
    public PartitionNameToSpecResponse partitionNameToSpec; // optional
    public GetPartitionNamesPSResponse getPartitionNamesPS; // optional
    public AlterTableResponse alterTable; // optional
    public CreateTableMetaResponse createTableMeta; // optional
    public GetProjectClustersResponse getProjectClusters; // optional
    public GetClusterMetaInfoResponse getClusterMetaInfo; // optional
    public DropTableMetaResponse dropTableMeta; // optional
    public CreatePartitionMetaResponse createPartitionMeta; // optional
    public DropPartitionMetaResponse dropPartitionMeta; // optional
    public CreateClusterPathResponse createClusterPath; // optional
    public GenObjectLocationResponse genObjectLocation; // optional
    public ClusterVersionWithLocationResponse clusterVersionWithLocation; // optional
    public GetClusterVersionResponse getClusterVersion; // optional
    public UpdateVersion4TableResponse updateVersion4Table; // optional
    public GenBackupDirResponse genBackupDir; // optional
    public GetPartitionsWithStatResponse getPartitionsWithStat; // optional
    public RenamePartitionMetaResponse renamePartitionMeta; // optional
    public CreateShardResponse createShard; // optional
    public DeleteShardResponse deleteShard; // optional
    public AlterTableOwnerResponse alterTableOwner; // optional
    public UpdateTableExtendedColResponse updateTableExtendedCol; // optional
    public GetTableExtendedColResponse getTableExtendedCol; // optional
    public CreateResourceResponse createResource; // optional
    public DeleteResourceResponse deleteResource; // optional
    public UpdateResourceResponse updateResource; // optional
    public ListResourcesResponse listResources; // optional
    public ListResourcesWithTokenResponse listResourcesWithToken; // optional
    public EnrollUfInResourceResponse enrollUfInResource; // optional
    public CreateFunctionResponse createFunction; // optional

    /**
     * Builds a debug string shaped like "MetastoreResponse(responseCode:X, name:value, ...)". It
     * lists the required code first, then only the optional fields whose isSet check passes, in
     * declaration order.
     */
    @Override
    public String toString() {
        // The struct name and opening parenthesis go first. The closing parenthesis is added once,
        // at the end.
        StringBuilder sb = new StringBuilder("MetastoreResponse(");
        // Tracks whether a separator is needed before the next entry, so the output never starts
        // with a stray ", ".
        boolean first = true;

        // The required field is always printed, even when unset. This is why a missing
        // responseCode still shows up as "responseCode:null" in validate()'s error message.
        sb.append("responseCode:");
        // This null check keeps the output as the literal "null" rather than relying on how append
        // treats a null reference.
        if (this.responseCode == null) {
            sb.append("null");
        } else {
            sb.append(this.responseCode);
        }
        // At least one entry has now been written, so every optional field that follows gets a ",
        // " prefix.
        first = false;
        // Optional fields are skipped entirely when unset. An empty optional therefore leaves no
        // "name:null" entry, unlike the required field above.
        if (isSetResponseMessage()) {
            // This is always true after the required field, but keeping the same check in every
            // block means any block can be moved or removed without changing the separators.
            if (!first) sb.append(", ");
            sb.append("responseMessage:");
            // If the isSet check passes while the value is null, the entry is still printed as
            // "null" instead of throwing.
            if (this.responseMessage == null) {
                sb.append("null");
            } else {
                sb.append(this.responseMessage);
            }
            first = false;
        }
        // The remaining blocks repeat the same pattern for each payload field: check isSet, add
        // the separator, write "name:", then the value or "null".
        if (isSetGetTable()) {
            if (!first) sb.append(", ");
            sb.append("getTable:");
            if (this.getTable == null) {
                sb.append("null");
            } else {
                // The nested response prints through its own toString(), so the output is nested.
                // For example, "getTable:GetTableResponse(...)".
                sb.append(this.getTable);
            }
            first = false;
        }
        if (isSetGetTable4Read()) {
            if (!first) sb.append(", ");
            sb.append("getTable4Read:");
            if (this.getTable4Read == null) {
                sb.append("null");
            } else {
                sb.append(this.getTable4Read);
            }
            first = false;
        }
        if (isSetGetTableSchema()) {
            if (!first) sb.append(", ");
            sb.append("getTableSchema:");
            if (this.getTableSchema == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableSchema);
            }
            first = false;
        }
        if (isSetGetTablePath()) {
            if (!first) sb.append(", ");
            sb.append("getTablePath:");
            if (this.getTablePath == null) {
                sb.append("null");
            } else {
                sb.append(this.getTablePath);
            }
            first = false;
        }
        if (isSetGetTableDbLocation()) {
            if (!first) sb.append(", ");
            sb.append("getTableDbLocation:");
            if (this.getTableDbLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableDbLocation);
            }
            first = false;
        }
        if (isSetGetTableObjectsByName()) {
            if (!first) sb.append(", ");
            sb.append("getTableObjectsByName:");
            if (this.getTableObjectsByName == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableObjectsByName);
            }
            first = false;
        }
        if (isSetGetObjectLocation()) {
            if (!first) sb.append(", ");
            sb.append("getObjectLocation:");
            if (this.getObjectLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.getObjectLocation);
            }
            first = false;
        }
        if (isSetGetPartitionLocations()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionLocations:");
            if (this.getPartitionLocations == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionLocations);
            }
            first = false;
        }
        if (isSetGetTables()) {
            if (!first) sb.append(", ");
            sb.append("getTables:");
            if (this.getTables == null) {
                sb.append("null");
            } else {
                sb.append(this.getTables);
            }
            first = false;
        }
        if (isSetGetTablesWithOwner()) {
            if (!first) sb.append(", ");
            sb.append("getTablesWithOwner:");
            if (this.getTablesWithOwner == null) {
                sb.append("null");
            } else {
                sb.append(this.getTablesWithOwner);
            }
            first = false;
        }
        if (isSetGetTablesWithOwnerEx()) {
            if (!first) sb.append(", ");
            sb.append("getTablesWithOwnerEx:");
            if (this.getTablesWithOwnerEx == null) {
                sb.append("null");
            } else {
                sb.append(this.getTablesWithOwnerEx);
            }
            first = false;
        }
        if (isSetGetAllTables()) {
            if (!first) sb.append(", ");
            sb.append("getAllTables:");
            if (this.getAllTables == null) {
                sb.append("null");
            } else {
                sb.append(this.getAllTables);
            }
            first = false;
        }
        if (isSetGetAllTablesBaseInfo()) {
            if (!first) sb.append(", ");
            sb.append("getAllTablesBaseInfo:");
            if (this.getAllTablesBaseInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.getAllTablesBaseInfo);
            }
            first = false;
        }
        if (isSetGetTableWithStat()) {
            if (!first) sb.append(", ");
            sb.append("getTableWithStat:");
            if (this.getTableWithStat == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableWithStat);
            }
            first = false;
        }
        if (isSetGetPartition4Read()) {
            if (!first) sb.append(", ");
            sb.append("getPartition4Read:");
            if (this.getPartition4Read == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartition4Read);
            }
            first = false;
        }
        if (isSetGetHBOPlan()) {
            if (!first) sb.append(", ");
            sb.append("getHBOPlan:");
            if (this.getHBOPlan == null) {
                sb.append("null");
            } else {
                sb.append(this.getHBOPlan);
            }
            first = false;
        }
        if (isSetGetFunctionInfo()) {
            if (!first) sb.append(", ");
            sb.append("getFunctionInfo:");
            if (this.getFunctionInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.getFunctionInfo);
            }
            first = false;
        }
        if (isSetGetResourceInfo()) {
            if (!first) sb.append(", ");
            sb.append("getResourceInfo:");
            if (this.getResourceInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.getResourceInfo);
            }
            first = false;
        }
        if (isSetGetShard()) {
            if (!first) sb.append(", ");
            sb.append("getShard:");
            if (this.getShard == null) {
                sb.append("null");
            } else {
                sb.append(this.getShard);
            }
            first = false;
        }
        if (isSetGetPartitionNames()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionNames:");
            if (this.getPartitionNames == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionNames);
            }
            first = false;
        }
        if (isSetGetPartitionWithStat()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionWithStat:");
            if (this.getPartitionWithStat == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionWithStat);
            }
            first = false;
        }
        if (isSetGetPartitionsByNames()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsByNames:");
            if (this.getPartitionsByNames == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsByNames);
            }
            first = false;
        }
        if (isSetGetTableStats()) {
            if (!first) sb.append(", ");
            sb.append("getTableStats:");
            if (this.getTableStats == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableStats);
            }
            first = false;
        }
        if (isSetUpdateTableColumnStats()) {
            if (!first) sb.append(", ");
            sb.append("updateTableColumnStats:");
            if (this.updateTableColumnStats == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTableColumnStats);
            }
            first = false;
        }
        if (isSetGetPartitionsWithToken()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsWithToken:");
            if (this.getPartitionsWithToken == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsWithToken);
            }
            first = false;
        }
        if (isSetGetPartitionsColumnStats()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsColumnStats:");
            if (this.getPartitionsColumnStats == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsColumnStats);
            }
            first = false;
        }
        if (isSetUpdatePartitionColumnStats()) {
            if (!first) sb.append(", ");
            sb.append("updatePartitionColumnStats:");
            if (this.updatePartitionColumnStats == null) {
                sb.append("null");
            } else {
                sb.append(this.updatePartitionColumnStats);
            }
            first = false;
        }
        if (isSetCheckTableVersion()) {
            if (!first) sb.append(", ");
            sb.append("checkTableVersion:");
            if (this.checkTableVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.checkTableVersion);
            }
            first = false;
        }
        if (isSetCheckPartitionVersion()) {
            if (!first) sb.append(", ");
            sb.append("checkPartitionVersion:");
            if (this.checkPartitionVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.checkPartitionVersion);
            }
            first = false;
        }
        if (isSetGetClusterMetaFilePath()) {
            if (!first) sb.append(", ");
            sb.append("getClusterMetaFilePath:");
            if (this.getClusterMetaFilePath == null) {
                sb.append("null");
            } else {
                sb.append(this.getClusterMetaFilePath);
            }
            first = false;
        }
        if (isSetGetProjectSQLSetting()) {
            if (!first) sb.append(", ");
            sb.append("getProjectSQLSetting:");
            if (this.getProjectSQLSetting == null) {
                sb.append("null");
            } else {
                sb.append(this.getProjectSQLSetting);
            }
            first = false;
        }
        if (isSetGetPartition()) {
            if (!first) sb.append(", ");
            sb.append("getPartition:");
            if (this.getPartition == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartition);
            }
            first = false;
        }
        if (isSetGetPartitionByName()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionByName:");
            if (this.getPartitionByName == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionByName);
            }
            first = false;
        }
        if (isSetGetPartitionLocation()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionLocation:");
            if (this.getPartitionLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionLocation);
            }
            first = false;
        }
        if (isSetGetTableLocation()) {
            if (!first) sb.append(", ");
            sb.append("getTableLocation:");
            if (this.getTableLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableLocation);
            }
            first = false;
        }
        if (isSetGetTableParameterMeta()) {
            if (!first) sb.append(", ");
            sb.append("getTableParameterMeta:");
            if (this.getTableParameterMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableParameterMeta);
            }
            first = false;
        }
        if (isSetGetPartitionParameterMeta()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionParameterMeta:");
            if (this.getPartitionParameterMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionParameterMeta);
            }
            first = false;
        }
        if (isSetProject()) {
            if (!first) sb.append(", ");
            sb.append("project:");
            if (this.project == null) {
                sb.append("null");
            } else {
                sb.append(this.project);
            }
            first = false;
        }
        if (isSetGetLatestVersion()) {
            if (!first) sb.append(", ");
            sb.append("getLatestVersion:");
            if (this.getLatestVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.getLatestVersion);
            }
            first = false;
        }
        if (isSetGetLatestVersionWithClusters()) {
            if (!first) sb.append(", ");
            sb.append("getLatestVersionWithClusters:");
            if (this.getLatestVersionWithClusters == null) {
                sb.append("null");
            } else {
                sb.append(this.getLatestVersionWithClusters);
            }
            first = false;
        }
        if (isSetGetUpdateList4Table()) {
            if (!first) sb.append(", ");
            sb.append("getUpdateList4Table:");
            if (this.getUpdateList4Table == null) {
                sb.append("null");
            } else {
                sb.append(this.getUpdateList4Table);
            }
            first = false;
        }
        if (isSetUpdateStatValue()) {
            if (!first) sb.append(", ");
            sb.append("updateStatValue:");
            if (this.updateStatValue == null) {
                sb.append("null");
            } else {
                sb.append(this.updateStatValue);
            }
            first = false;
        }
        if (isSetGetPartitions()) {
            if (!first) sb.append(", ");
            sb.append("getPartitions:");
            if (this.getPartitions == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitions);
            }
            first = false;
        }
        if (isSetCheckPartitionsVersion()) {
            if (!first) sb.append(", ");
            sb.append("checkPartitionsVersion:");
            if (this.checkPartitionsVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.checkPartitionsVersion);
            }
            first = false;
        }
        if (isSetGetPartitionsPS()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsPS:");
            if (this.getPartitionsPS == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsPS);
            }
            first = false;
        }
        if (isSetGetPartitionsByRange()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsByRange:");
            if (this.getPartitionsByRange == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsByRange);
            }
            first = false;
        }
        if (isSetGetPartitionsByFilter()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsByFilter:");
            if (this.getPartitionsByFilter == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsByFilter);
            }
            first = false;
        }
        if (isSetValidatePartitionValus()) {
            if (!first) sb.append(", ");
            sb.append("validatePartitionValus:");
            if (this.validatePartitionValus == null) {
                sb.append("null");
            } else {
                sb.append(this.validatePartitionValus);
            }
            first = false;
        }
        if (isSetUpdateTableMeta()) {
            if (!first) sb.append(", ");
            sb.append("updateTableMeta:");
            if (this.updateTableMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTableMeta);
            }
            first = false;
        }
        if (isSetGetShardLocation()) {
            if (!first) sb.append(", ");
            sb.append("getShardLocation:");
            if (this.getShardLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.getShardLocation);
            }
            first = false;
        }
        if (isSetUpdatePartitionMeta()) {
            if (!first) sb.append(", ");
            sb.append("updatePartitionMeta:");
            if (this.updatePartitionMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.updatePartitionMeta);
            }
            first = false;
        }
        if (isSetCreateVersion4Table()) {
            if (!first) sb.append(", ");
            sb.append("createVersion4Table:");
            if (this.createVersion4Table == null) {
                sb.append("null");
            } else {
                sb.append(this.createVersion4Table);
            }
            first = false;
        }
        if (isSetGetPartitions4Read()) {
            if (!first) sb.append(", ");
            sb.append("getPartitions4Read:");
            if (this.getPartitions4Read == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitions4Read);
            }
            first = false;
        }
        if (isSetGetLatestVersionWithClustersByPartName()) {
            if (!first) sb.append(", ");
            sb.append("getLatestVersionWithClustersByPartName:");
            if (this.getLatestVersionWithClustersByPartName == null) {
                sb.append("null");
            } else {
                sb.append(this.getLatestVersionWithClustersByPartName);
            }
            first = false;
        }
        if (isSetPartitionNameToSpec()) {
            if (!first) sb.append(", ");
            sb.append("partitionNameToSpec:");
            if (this.partitionNameToSpec == null) {
                sb.append("null");
            } else {
                sb.append(this.partitionNameToSpec);
            }
            first = false;
        }
        if (isSetGetPartitionNamesPS()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionNamesPS:");
            if (this.getPartitionNamesPS == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionNamesPS);
            }
            first = false;
        }
        if (isSetAlterTable()) {
            if (!first) sb.append(", ");
            sb.append("alterTable:");
            if (this.alterTable == null) {
                sb.append("null");
            } else {
                sb.append(this.alterTable);
            }
            first = false;
        }
        if (isSetCreateTableMeta()) {
            if (!first) sb.append(", ");
            sb.append("createTableMeta:");
            if (this.createTableMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.createTableMeta);
            }
            first = false;
        }
        if (isSetGetProjectClusters()) {
            if (!first) sb.append(", ");
            sb.append("getProjectClusters:");
            if (this.getProjectClusters == null) {
                sb.append("null");
            } else {
                sb.append(this.getProjectClusters);
            }
            first = false;
        }
        if (isSetGetClusterMetaInfo()) {
            if (!first) sb.append(", ");
            sb.append("getClusterMetaInfo:");
            if (this.getClusterMetaInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.getClusterMetaInfo);
            }
            first = false;
        }
        if (isSetDropTableMeta()) {
            if (!first) sb.append(", ");
            sb.append("dropTableMeta:");
            if (this.dropTableMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.dropTableMeta);
            }
            first = false;
        }
        if (isSetCreatePartitionMeta()) {
            if (!first) sb.append(", ");
            sb.append("createPartitionMeta:");
            if (this.createPartitionMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.createPartitionMeta);
            }
            first = false;
        }
        if (isSetDropPartitionMeta()) {
            if (!first) sb.append(", ");
            sb.append("dropPartitionMeta:");
            if (this.dropPartitionMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.dropPartitionMeta);
            }
            first = false;
        }
        if (isSetCreateClusterPath()) {
            if (!first) sb.append(", ");
            sb.append("createClusterPath:");
            if (this.createClusterPath == null) {
                sb.append("null");
            } else {
                sb.append(this.createClusterPath);
            }
            first = false;
        }
        if (isSetGenObjectLocation()) {
            if (!first) sb.append(", ");
            sb.append("genObjectLocation:");
            if (this.genObjectLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.genObjectLocation);
            }
            first = false;
        }
        if (isSetClusterVersionWithLocation()) {
            if (!first) sb.append(", ");
            sb.append("clusterVersionWithLocation:");
            if (this.clusterVersionWithLocation == null) {
                sb.append("null");
            } else {
                sb.append(this.clusterVersionWithLocation);
            }
            first = false;
        }
        if (isSetGetClusterVersion()) {
            if (!first) sb.append(", ");
            sb.append("getClusterVersion:");
            if (this.getClusterVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.getClusterVersion);
            }
            first = false;
        }
        if (isSetUpdateVersion4Table()) {
            if (!first) sb.append(", ");
            sb.append("updateVersion4Table:");
            if (this.updateVersion4Table == null) {
                sb.append("null");
            } else {
                sb.append(this.updateVersion4Table);
            }
            first = false;
        }
        if (isSetGenBackupDir()) {
            if (!first) sb.append(", ");
            sb.append("genBackupDir:");
            if (this.genBackupDir == null) {
                sb.append("null");
            } else {
                sb.append(this.genBackupDir);
            }
            first = false;
        }
        if (isSetGetPartitionsWithStat()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsWithStat:");
            if (this.getPartitionsWithStat == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsWithStat);
            }
            first = false;
        }
        if (isSetRenamePartitionMeta()) {
            if (!first) sb.append(", ");
            sb.append("renamePartitionMeta:");
            if (this.renamePartitionMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.renamePartitionMeta);
            }
            first = false;
        }
        if (isSetCreateShard()) {
            if (!first) sb.append(", ");
            sb.append("createShard:");
            if (this.createShard == null) {
                sb.append("null");
            } else {
                sb.append(this.createShard);
            }
            first = false;
        }
        if (isSetDeleteShard()) {
            if (!first) sb.append(", ");
            sb.append("deleteShard:");
            if (this.deleteShard == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteShard);
            }
            first = false;
        }
        if (isSetAlterTableOwner()) {
            if (!first) sb.append(", ");
            sb.append("alterTableOwner:");
            if (this.alterTableOwner == null) {
                sb.append("null");
            } else {
                sb.append(this.alterTableOwner);
            }
            first = false;
        }
        if (isSetUpdateTableExtendedCol()) {
            if (!first) sb.append(", ");
            sb.append("updateTableExtendedCol:");
            if (this.updateTableExtendedCol == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTableExtendedCol);
            }
            first = false;
        }
        if (isSetGetTableExtendedCol()) {
            if (!first) sb.append(", ");
            sb.append("getTableExtendedCol:");
            if (this.getTableExtendedCol == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableExtendedCol);
            }
            first = false;
        }
        if (isSetCreateResource()) {
            if (!first) sb.append(", ");
            sb.append("createResource:");
            if (this.createResource == null) {
                sb.append("null");
            } else {
                sb.append(this.createResource);
            }
            first = false;
        }
        if (isSetDeleteResource()) {
            if (!first) sb.append(", ");
            sb.append("deleteResource:");
            if (this.deleteResource == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteResource);
            }
            first = false;
        }
        if (isSetUpdateResource()) {
            if (!first) sb.append(", ");
            sb.append("updateResource:");
            if (this.updateResource == null) {
                sb.append("null");
            } else {
                sb.append(this.updateResource);
            }
            first = false;
        }
        if (isSetListResources()) {
            if (!first) sb.append(", ");
            sb.append("listResources:");
            if (this.listResources == null) {
                sb.append("null");
            } else {
                sb.append(this.listResources);
            }
            first = false;
        }
        if (isSetListResourcesWithToken()) {
            if (!first) sb.append(", ");
            sb.append("listResourcesWithToken:");
            if (this.listResourcesWithToken == null) {
                sb.append("null");
            } else {
                sb.append(this.listResourcesWithToken);
            }
            first = false;
        }
        if (isSetEnrollUfInResource()) {
            if (!first) sb.append(", ");
            sb.append("enrollUfInResource:");
            if (this.enrollUfInResource == null) {
                sb.append("null");
            } else {
                sb.append(this.enrollUfInResource);
            }
            first = false;
        }
        if (isSetCancelEnrollUfInResource()) {
            if (!first) sb.append(", ");
            sb.append("cancelEnrollUfInResource:");
            if (this.cancelEnrollUfInResource == null) {
                sb.append("null");
            } else {
                sb.append(this.cancelEnrollUfInResource);
            }
            first = false;
        }
        if (isSetGetResourceInfoWithCompletePath()) {
            if (!first) sb.append(", ");
            sb.append("getResourceInfoWithCompletePath:");
            if (this.getResourceInfoWithCompletePath == null) {
                sb.append("null");
            } else {
                sb.append(this.getResourceInfoWithCompletePath);
            }
            first = false;
        }
        if (isSetCreateFunction()) {
            if (!first) sb.append(", ");
            sb.append("createFunction:");
            if (this.createFunction == null) {
                sb.append("null");
            } else {
                sb.append(this.createFunction);
            }
            first = false;
        }
        if (isSetDeleteFunction()) {
            if (!first) sb.append(", ");
            sb.append("deleteFunction:");
            if (this.deleteFunction == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteFunction);
            }
            first = false;
        }
        if (isSetListFunctions()) {
            if (!first) sb.append(", ");
            sb.append("listFunctions:");
            if (this.listFunctions == null) {
                sb.append("null");
            } else {
                sb.append(this.listFunctions);
            }
            first = false;
        }
        if (isSetGetTableLocation4Write()) {
            if (!first) sb.append(", ");
            sb.append("getTableLocation4Write:");
            if (this.getTableLocation4Write == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableLocation4Write);
            }
            first = false;
        }
        if (isSetGetTableById()) {
            if (!first) sb.append(", ");
            sb.append("getTableById:");
            if (this.getTableById == null) {
                sb.append("null");
            } else {
                sb.append(this.getTableById);
            }
            first = false;
        }
        if (isSetUpdateTableClusterMeta()) {
            if (!first) sb.append(", ");
            sb.append("updateTableClusterMeta:");
            if (this.updateTableClusterMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTableClusterMeta);
            }
            first = false;
        }
        if (isSetGetPartitionsById()) {
            if (!first) sb.append(", ");
            sb.append("getPartitionsById:");
            if (this.getPartitionsById == null) {
                sb.append("null");
            } else {
                sb.append(this.getPartitionsById);
            }
            first = false;
        }
        if (isSetUpdatePartitionsClusterMeta()) {
            if (!first) sb.append(", ");
            sb.append("updatePartitionsClusterMeta:");
            if (this.updatePartitionsClusterMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.updatePartitionsClusterMeta);
            }
            first = false;
        }
        if (isSetGetCommitLogs()) {
            if (!first) sb.append(", ");
            sb.append("getCommitLogs:");
            if (this.getCommitLogs == null) {
                sb.append("null");
            } else {
                sb.append(this.getCommitLogs);
            }
            first = false;
        }
        if (isSetUpdateCompactedVersion()) {
            if (!first) sb.append(", ");
            sb.append("updateCompactedVersion:");
            if (this.updateCompactedVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.updateCompactedVersion);
            }
            first = false;
        }
        if (isSetPatchTableidToTableList()) {
            if (!first) sb.append(", ");
            sb.append("patchTableidToTableList:");
            if (this.patchTableidToTableList == null) {
                sb.append("null");
            } else {
                sb.append(this.patchTableidToTableList);
            }
            first = false;
        }
        if (isSetAppendCommitLog()) {
            if (!first) sb.append(", ");
            sb.append("appendCommitLog:");
            if (this.appendCommitLog == null) {
                sb.append("null");
            } else {
                sb.append(this.appendCommitLog);
            }
            first = false;
        }
        if (isSetGetObjectCommitedFiles()) {
            if (!first) sb.append(", ");
            sb.append("getObjectCommitedFiles:");
            if (this.getObjectCommitedFiles == null) {
                sb.append("null");
            } else {
                sb.append(this.getObjectCommitedFiles);
            }
            first = false;
        }
        if (isSetObjectFormerNamesOp()) {
            if (!first) sb.append(", ");
            sb.append("objectFormerNamesOp:");
            if (this.objectFormerNamesOp == null) {
                sb.append("null");
            } else {
                sb.append(this.objectFormerNamesOp);
            }
            first = false;
        }
        if (isSetAppendTable()) {
            if (!first) sb.append(", ");
            sb.append("appendTable:");
            if (this.appendTable == null) {
                sb.append("null");
            } else {
                sb.append(this.appendTable);
            }
            first = false;
        }
        if (isSetAppendPartition()) {
            if (!first) sb.append(", ");
            sb.append("appendPartition:");
            if (this.appendPartition == null) {
                sb.append("null");
            } else {
                sb.append(this.appendPartition);
            }
            first = false;
        }
        if (isSetUpdateStatDef()) {
            if (!first) sb.append(", ");
            sb.append("updateStatDef:");
            if (this.updateStatDef == null) {
                sb.append("null");
            } else {
                sb.append(this.updateStatDef);
            }
            first = false;
        }
        if (isSetMergePartitions()) {
            if (!first) sb.append(", ");
            sb.append("mergePartitions:");
            if (this.mergePartitions == null) {
                sb.append("null");
            } else {
                sb.append(this.mergePartitions);
            }
            first = false;
        }
        if (isSetUpdateMetadataFile()) {
            if (!first) sb.append(", ");
            sb.append("updateMetadataFile:");
            if (this.updateMetadataFile == null) {
                sb.append("null");
            } else {
                sb.append(this.updateMetadataFile);
            }
            first = false;
        }
        if (isSetUpdateTableINF()) {
            if (!first) sb.append(", ");
            sb.append("updateTableINF:");
            if (this.updateTableINF == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTableINF);
            }
            first = false;
        }
        if (isSetBatchGetFunctionsInfo()) {
            if (!first) sb.append(", ");
            sb.append("batchGetFunctionsInfo:");
            if (this.batchGetFunctionsInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.batchGetFunctionsInfo);
            }
            first = false;
        }
        if (isSetIncrementalUpdateTable()) {
            if (!first) sb.append(", ");
            sb.append("incrementalUpdateTable:");
            if (this.incrementalUpdateTable == null) {
                sb.append("null");
            } else {
                sb.append(this.incrementalUpdateTable);
            }
            first = false;
        }
        if (isSetOpenTxnResponse()) {
            if (!first) sb.append(", ");
            sb.append("openTxnResponse:");
            if (this.openTxnResponse == null) {
                sb.append("null");
            } else {
                sb.append(this.openTxnResponse);
            }
            first = false;
        }
        if (isSetLoadExternalData()) {
            if (!first) sb.append(", ");
            sb.append("loadExternalData:");
            if (this.loadExternalData == null) {
                sb.append("null");
            } else {
                sb.append(this.loadExternalData);
            }
            first = false;
        }
        if (isSetExternalDDL()) {
            if (!first) sb.append(", ");
            sb.append("externalDDL:");
            if (this.externalDDL == null) {
                sb.append("null");
            } else {
                sb.append(this.externalDDL);
            }
            first = false;
        }
        if (isSetGetTablesByNames()) {
            if (!first) sb.append(", ");
            sb.append("getTablesByNames:");
            if (this.getTablesByNames == null) {
                sb.append("null");
            } else {
                sb.append(this.getTablesByNames);
            }
            first = false;
        }
        if (isSetUpgradeTable()) {
            if (!first) sb.append(", ");
            sb.append("upgradeTable:");
            if (this.upgradeTable == null) {
                sb.append("null");
            } else {
                sb.append(this.upgradeTable);
            }
            first = false;
        }
        if (isSetBatchUpdatePartitionsMeta()) {
            if (!first) sb.append(", ");
            sb.append("batchUpdatePartitionsMeta:");
            if (this.batchUpdatePartitionsMeta == null) {
                sb.append("null");
            } else {
                sb.append(this.batchUpdatePartitionsMeta);
            }
            first = false;
        }
        if (isSetUpdateTableSchemaVersion()) {
            if (!first) sb.append(", ");
            sb.append("updateTableSchemaVersion:");
            if (this.updateTableSchemaVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTableSchemaVersion);
            }
            first = false;
        }
        if (isSetCreateClassification()) {
            if (!first) sb.append(", ");
            sb.append("createClassification:");
            if (this.createClassification == null) {
                sb.append("null");
            } else {
                sb.append(this.createClassification);
            }
            first = false;
        }
        if (isSetGetClassification()) {
            if (!first) sb.append(", ");
            sb.append("getClassification:");
            if (this.getClassification == null) {
                sb.append("null");
            } else {
                sb.append(this.getClassification);
            }
            first = false;
        }
        if (isSetUpdateClassification()) {
            if (!first) sb.append(", ");
            sb.append("updateClassification:");
            if (this.updateClassification == null) {
                sb.append("null");
            } else {
                sb.append(this.updateClassification);
            }
            first = false;
        }
        if (isSetDeleteClassification()) {
            if (!first) sb.append(", ");
            sb.append("deleteClassification:");
            if (this.deleteClassification == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteClassification);
            }
            first = false;
        }
        if (isSetListClassifications()) {
            if (!first) sb.append(", ");
            sb.append("listClassifications:");
            if (this.listClassifications == null) {
                sb.append("null");
            } else {
                sb.append(this.listClassifications);
            }
            first = false;
        }
        if (isSetCreateTag()) {
            if (!first) sb.append(", ");
            sb.append("createTag:");
            if (this.createTag == null) {
                sb.append("null");
            } else {
                sb.append(this.createTag);
            }
            first = false;
        }
        if (isSetGetTag()) {
            if (!first) sb.append(", ");
            sb.append("getTag:");
            if (this.getTag == null) {
                sb.append("null");
            } else {
                sb.append(this.getTag);
            }
            first = false;
        }
        if (isSetUpdateTag()) {
            if (!first) sb.append(", ");
            sb.append("updateTag:");
            if (this.updateTag == null) {
                sb.append("null");
            } else {
                sb.append(this.updateTag);
            }
            first = false;
        }
        if (isSetDeleteTag()) {
            if (!first) sb.append(", ");
            sb.append("deleteTag:");
            if (this.deleteTag == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteTag);
            }
            first = false;
        }
        if (isSetListTags()) {
            if (!first) sb.append(", ");
            sb.append("listTags:");
            if (this.listTags == null) {
                sb.append("null");
            } else {
                sb.append(this.listTags);
            }
            first = false;
        }
        if (isSetSetTag()) {
            if (!first) sb.append(", ");
            sb.append("setTag:");
            if (this.setTag == null) {
                sb.append("null");
            } else {
                sb.append(this.setTag);
            }
            first = false;
        }
        if (isSetUnSetTag()) {
            if (!first) sb.append(", ");
            sb.append("unSetTag:");
            if (this.unSetTag == null) {
                sb.append("null");
            } else {
                sb.append(this.unSetTag);
            }
            first = false;
        }
        if (isSetGetObjectTags()) {
            if (!first) sb.append(", ");
            sb.append("getObjectTags:");
            if (this.getObjectTags == null) {
                sb.append("null");
            } else {
                sb.append(this.getObjectTags);
            }
            first = false;
        }
        if (isSetCatalog()) {
            if (!first) sb.append(", ");
            sb.append("catalog:");
            if (this.catalog == null) {
                sb.append("null");
            } else {
                sb.append(this.catalog);
            }
            first = false;
        }
        if (isSetDatabase()) {
            if (!first) sb.append(", ");
            sb.append("database:");
            if (this.database == null) {
                sb.append("null");
            } else {
                sb.append(this.database);
            }
            first = false;
        }
        if (isSetNetworkLink()) {
            if (!first) sb.append(", ");
            sb.append("networkLink:");
            if (this.networkLink == null) {
                sb.append("null");
            } else {
                sb.append(this.networkLink);
            }
            first = false;
        }
        if (isSetMvIndex()) {
            if (!first) sb.append(", ");
            sb.append("mvIndex:");
            if (this.mvIndex == null) {
                sb.append("null");
            } else {
                sb.append(this.mvIndex);
            }
            first = false;
        }
        if (isSetGetDroppedTableHistories()) {
            if (!first) sb.append(", ");
            sb.append("getDroppedTableHistories:");
            if (this.getDroppedTableHistories == null) {
                sb.append("null");
            } else {
                sb.append(this.getDroppedTableHistories);
            }
            first = false;
        }
        if (isSetDeleteFunctions()) {
            if (!first) sb.append(", ");
            sb.append("deleteFunctions:");
            if (this.deleteFunctions == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteFunctions);
            }
            first = false;
        }
        if (isSetDeleteResources()) {
            if (!first) sb.append(", ");
            sb.append("deleteResources:");
            if (this.deleteResources == null) {
                sb.append("null");
            } else {
                sb.append(this.deleteResources);
            }
            first = false;
        }
        if (isSetGeneralObject()) {
            if (!first) sb.append(", ");
            sb.append("generalObject:");
            if (this.generalObject == null) {
                sb.append("null");
            } else {
                sb.append(this.generalObject);
            }
            first = false;
        }
        if (isSetGetTenantByProject()) {
            if (!first) sb.append(", ");
            sb.append("getTenantByProject:");
            if (this.getTenantByProject == null) {
                sb.append("null");
            } else {
                sb.append(this.getTenantByProject);
            }
            first = false;
        }
        if (isSetDelegationToken()) {
            if (!first) sb.append(", ");
            sb.append("delegationToken:");
            if (this.delegationToken == null) {
                sb.append("null");
            } else {
                sb.append(this.delegationToken);
            }
            first = false;
        }
        // Closes the parenthesis opened in the StringBuilder constructor. Because no entry ends
        // with a separator, the result ends in ")" directly.
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only that responseCode is present. Optional payloads are never checked here, so a
     * response with no payload at all passes validation.
     */
    public void validate() throws TException {
        // check for required fields
        if (responseCode == null) {
            // The whole struct is included in the message through toString(). This stays safe when
            // responseCode is null because toString() prints "null" for it instead of
            // dereferencing it.
            throw new TProtocolException("Required field 'responseCode' was not present! Struct: " + toString());
        }
    }

    /**
     * Custom Java serialization hook. Instead of the default field-by-field form, the object is
     * written as a Thrift compact-protocol stream inside the Java object stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            // Reading must use the same protocol. readObject builds a TCompactProtocol as well,
            // and changing one side without the other would make stored or transmitted objects
            // unreadable.
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            // writeObject may throw only IOException, so the Thrift error is wrapped. The cause
            // stays attached for callers that unwrap it.
            throw new IOException(te);
        }
    }

    /**
     * Counterpart of writeObject. The fields are filled in by Thrift's read, not by Java's default
     * field restore, so the stream must have been produced by writeObject above.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // This must stay a compact protocol to match writeObject. Any other protocol would
            // misread the field headers written there.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            // Same wrapping as in writeObject, because readObject's signature allows only
            // IOException and ClassNotFoundException.
            throw new IOException(te);
        }
    }

}
