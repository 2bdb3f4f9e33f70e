package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;

/**
 * Thrift struct that carries one response code, an optional message and a set of per-operation
 * result structs, each under its own numeric field id.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
    /**
     * Type byte 12 is the Thrift STRUCT type, so every operation result in this block is written
     * as a nested struct.
     */
    private static final TField UPDATE_TABLE_CLUSTER_META_FIELD_DESC = new TField("updateTableClusterMeta", (byte) 12, (short) 191);
    private static final TField GET_PARTITIONS_BY_ID_FIELD_DESC = new TField("getPartitionsById", (byte) 12, (short) 192);
    private static final TField UPDATE_PARTITIONS_CLUSTER_META_FIELD_DESC = new TField("updatePartitionsClusterMeta", (byte) 12, (short) 193);
    private static final TField GET_COMMIT_LOGS_FIELD_DESC = new TField("getCommitLogs", (byte) 12, (short) 194);
    private static final TField UPDATE_COMPACTED_VERSION_FIELD_DESC = new TField("updateCompactedVersion", (byte) 12, (short) 195);
    /**
     * Ids jump from 195 to 200, so 196 through 199 are not bound to any field in this struct.
     */
    private static final TField PATCH_TABLEID_TO_TABLE_LIST_FIELD_DESC = new TField("patchTableidToTableList", (byte) 12, (short) 200);
    private static final TField APPEND_COMMIT_LOG_FIELD_DESC = new TField("appendCommitLog", (byte) 12, (short) 201);
    private static final TField GET_OBJECT_COMMITED_FILES_FIELD_DESC = new TField("getObjectCommitedFiles", (byte) 12, (short) 202);
    /**
     * Id 203 is skipped between appendCommitLog and objectFormerNamesOp.
     */
    private static final TField OBJECT_FORMER_NAMES_OP_FIELD_DESC = new TField("objectFormerNamesOp", (byte) 12, (short) 204);
    private static final TField APPEND_TABLE_FIELD_DESC = new TField("appendTable", (byte) 12, (short) 205);
    private static final TField APPEND_PARTITION_FIELD_DESC = new TField("appendPartition", (byte) 12, (short) 206);
    private static final TField UPDATE_STAT_DEF_FIELD_DESC = new TField("updateStatDef", (byte) 12, (short) 207);
    private static final TField MERGE_PARTITIONS_FIELD_DESC = new TField("mergePartitions", (byte) 12, (short) 208);
    private static final TField UPDATE_METADATA_FILE_FIELD_DESC = new TField("updateMetadataFile", (byte) 12, (short) 209);
    private static final TField UPDATE_TABLE_INF_FIELD_DESC = new TField("updateTableINF", (byte) 12, (short) 210);
    private static final TField BATCH_GET_FUNCTIONS_INFO_FIELD_DESC = new TField("batchGetFunctionsInfo", (byte) 12, (short) 211);
    private static final TField INCREMENTAL_UPDATE_TABLE_FIELD_DESC = new TField("incrementalUpdateTable", (byte) 12, (short) 212);
    private static final TField OPEN_TXN_RESPONSE_FIELD_DESC = new TField("openTxnResponse", (byte) 12, (short) 213);
    private static final TField LOAD_EXTERNAL_DATA_FIELD_DESC = new TField("loadExternalData", (byte) 12, (short) 214);
    private static final TField EXTERNAL_DDL_FIELD_DESC = new TField("externalDDL", (byte) 12, (short) 215);
    private static final TField GET_TABLES_BY_NAMES_FIELD_DESC = new TField("getTablesByNames", (byte) 12, (short) 216);
    private static final TField UPGRADE_TABLE_FIELD_DESC = new TField("upgradeTable", (byte) 12, (short) 217);
    private static final TField BATCH_UPDATE_PARTITIONS_META_FIELD_DESC = new TField("batchUpdatePartitionsMeta", (byte) 12, (short) 218);
    private static final TField UPDATE_TABLE_SCHEMA_VERSION_FIELD_DESC = new TField("updateTableSchemaVersion", (byte) 12, (short) 219);
    private static final TField CREATE_CLASSIFICATION_FIELD_DESC = new TField("createClassification", (byte) 12, (short) 220);
    private static final TField GET_CLASSIFICATION_FIELD_DESC = new TField("getClassification", (byte) 12, (short) 221);
    private static final TField UPDATE_CLASSIFICATION_FIELD_DESC = new TField("updateClassification", (byte) 12, (short) 222);
    private static final TField DELETE_CLASSIFICATION_FIELD_DESC = new TField("deleteClassification", (byte) 12, (short) 223);
    private static final TField LIST_CLASSIFICATIONS_FIELD_DESC = new TField("listClassifications", (byte) 12, (short) 224);
    private static final TField CREATE_TAG_FIELD_DESC = new TField("createTag", (byte) 12, (short) 225);
    private static final TField GET_TAG_FIELD_DESC = new TField("getTag", (byte) 12, (short) 226);
    private static final TField UPDATE_TAG_FIELD_DESC = new TField("updateTag", (byte) 12, (short) 227);
    private static final TField DELETE_TAG_FIELD_DESC = new TField("deleteTag", (byte) 12, (short) 228);
    private static final TField LIST_TAGS_FIELD_DESC = new TField("listTags", (byte) 12, (short) 229);
    private static final TField SET_TAG_FIELD_DESC = new TField("setTag", (byte) 12, (short) 230);
    private static final TField UN_SET_TAG_FIELD_DESC = new TField("unSetTag", (byte) 12, (short) 231);
    private static final TField GET_OBJECT_TAGS_FIELD_DESC = new TField("getObjectTags", (byte) 12, (short) 232);
    private static final TField CATALOG_FIELD_DESC = new TField("catalog", (byte) 12, (short) 233);
    private static final TField DATABASE_FIELD_DESC = new TField("database", (byte) 12, (short) 234);
    private static final TField NETWORK_LINK_FIELD_DESC = new TField("networkLink", (byte) 12, (short) 235);
    private static final TField MV_INDEX_FIELD_DESC = new TField("mvIndex", (byte) 12, (short) 236);
    private static final TField GET_DROPPED_TABLE_HISTORIES_FIELD_DESC = new TField("getDroppedTableHistories", (byte) 12, (short) 237);
    private static final TField DELETE_FUNCTIONS_FIELD_DESC = new TField("deleteFunctions", (byte) 12, (short) 238);
    private static final TField DELETE_RESOURCES_FIELD_DESC = new TField("deleteResources", (byte) 12, (short) 239);
    private static final TField GENERAL_OBJECT_FIELD_DESC = new TField("generalObject", (byte) 12, (short) 240);
    private static final TField GET_TENANT_BY_PROJECT_FIELD_DESC = new TField("getTenantByProject", (byte) 12, (short) 241);
    /**
     * Id 242 is skipped, so delegationToken sits at 243 rather than directly after 241.
     */
    private static final TField DELEGATION_TOKEN_FIELD_DESC = new TField("delegationToken", (byte) 12, (short) 243);

    /**
     * The struct name written by protocols that record names; binary encodings identify fields by
     * id rather than by this name.
     */
    private static final TStruct STRUCT_DESC = new TStruct("MetastoreResponse");
    /**
     * Type byte 8 is the Thrift I32 type, so responseCode travels as a 32-bit integer even though
     * the Java field is the ResponseCode type.
     */
    private static final TField RESPONSE_CODE_FIELD_DESC = new TField("responseCode", (byte) 8, (short) 1);
    /**
     * Type byte 11 is the Thrift STRING type, carrying the message text at id 2.
     */
    private static final TField RESPONSE_MESSAGE_FIELD_DESC = new TField("responseMessage", (byte) 11, (short) 2);
    /**
     * Result fields start at id 100, which leaves ids 3 through 99 free next to the code and
     * message.
     */
    private static final TField GET_TABLE_FIELD_DESC = new TField("getTable", (byte) 12, (short) 100);
    private static final TField GET_TABLE4_READ_FIELD_DESC = new TField("getTable4Read", (byte) 12, (short) 101);
    private static final TField GET_TABLE_SCHEMA_FIELD_DESC = new TField("getTableSchema", (byte) 12, (short) 102);
    private static final TField GET_TABLE_PATH_FIELD_DESC = new TField("getTablePath", (byte) 12, (short) 103);
    private static final TField GET_TABLE_DB_LOCATION_FIELD_DESC = new TField("getTableDbLocation", (byte) 12, (short) 104);
    private static final TField GET_TABLE_OBJECTS_BY_NAME_FIELD_DESC = new TField("getTableObjectsByName", (byte) 12, (short) 105);
    private static final TField GET_OBJECT_LOCATION_FIELD_DESC = new TField("getObjectLocation", (byte) 12, (short) 106);
    private static final TField GET_PARTITION_LOCATIONS_FIELD_DESC = new TField("getPartitionLocations", (byte) 12, (short) 107);
    private static final TField GET_TABLES_FIELD_DESC = new TField("getTables", (byte) 12, (short) 108);
    private static final TField GET_TABLES_WITH_OWNER_FIELD_DESC = new TField("getTablesWithOwner", (byte) 12, (short) 109);
    private static final TField GET_TABLES_WITH_OWNER_EX_FIELD_DESC = new TField("getTablesWithOwnerEx", (byte) 12, (short) 110);
    private static final TField GET_ALL_TABLES_FIELD_DESC = new TField("getAllTables", (byte) 12, (short) 111);
    private static final TField GET_ALL_TABLES_BASE_INFO_FIELD_DESC = new TField("getAllTablesBaseInfo", (byte) 12, (short) 112);
    private static final TField GET_TABLE_WITH_STAT_FIELD_DESC = new TField("getTableWithStat", (byte) 12, (short) 113);
    private static final TField GET_PARTITION4_READ_FIELD_DESC = new TField("getPartition4Read", (byte) 12, (short) 114);
    private static final TField GET_HBOPLAN_FIELD_DESC = new TField("getHBOPlan", (byte) 12, (short) 115);
    private static final TField GET_FUNCTION_INFO_FIELD_DESC = new TField("getFunctionInfo", (byte) 12, (short) 116);
    private static final TField GET_RESOURCE_INFO_FIELD_DESC = new TField("getResourceInfo", (byte) 12, (short) 117);
    private static final TField GET_SHARD_FIELD_DESC = new TField("getShard", (byte) 12, (short) 118);
    private static final TField GET_PARTITION_NAMES_FIELD_DESC = new TField("getPartitionNames", (byte) 12, (short) 119);
    private static final TField GET_PARTITION_WITH_STAT_FIELD_DESC = new TField("getPartitionWithStat", (byte) 12, (short) 120);
    private static final TField GET_PARTITIONS_BY_NAMES_FIELD_DESC = new TField("getPartitionsByNames", (byte) 12, (short) 121);
    private static final TField GET_TABLE_STATS_FIELD_DESC = new TField("getTableStats", (byte) 12, (short) 122);
    private static final TField UPDATE_TABLE_COLUMN_STATS_FIELD_DESC = new TField("updateTableColumnStats", (byte) 12, (short) 123);
    private static final TField GET_PARTITIONS_WITH_TOKEN_FIELD_DESC = new TField("getPartitionsWithToken", (byte) 12, (short) 124);
    private static final TField GET_PARTITIONS_COLUMN_STATS_FIELD_DESC = new TField("getPartitionsColumnStats", (byte) 12, (short) 125);
    private static final TField UPDATE_PARTITION_COLUMN_STATS_FIELD_DESC = new TField("updatePartitionColumnStats", (byte) 12, (short) 126);
    private static final TField CHECK_TABLE_VERSION_FIELD_DESC = new TField("checkTableVersion", (byte) 12, (short) 127);
    private static final TField CHECK_PARTITION_VERSION_FIELD_DESC = new TField("checkPartitionVersion", (byte) 12, (short) 128);
    private static final TField GET_CLUSTER_META_FILE_PATH_FIELD_DESC = new TField("getClusterMetaFilePath", (byte) 12, (short) 129);
    private static final TField GET_PROJECT_SQLSETTING_FIELD_DESC = new TField("getProjectSQLSetting", (byte) 12, (short) 130);
    private static final TField GET_PARTITION_FIELD_DESC = new TField("getPartition", (byte) 12, (short) 131);
    private static final TField GET_PARTITION_BY_NAME_FIELD_DESC = new TField("getPartitionByName", (byte) 12, (short) 132);
    private static final TField GET_PARTITION_LOCATION_FIELD_DESC = new TField("getPartitionLocation", (byte) 12, (short) 133);
    private static final TField GET_TABLE_LOCATION_FIELD_DESC = new TField("getTableLocation", (byte) 12, (short) 134);
    private static final TField GET_TABLE_PARAMETER_META_FIELD_DESC = new TField("getTableParameterMeta", (byte) 12, (short) 135);
    private static final TField GET_PARTITION_PARAMETER_META_FIELD_DESC = new TField("getPartitionParameterMeta", (byte) 12, (short) 136);
    private static final TField PROJECT_FIELD_DESC = new TField("project", (byte) 12, (short) 137);
    private static final TField GET_LATEST_VERSION_FIELD_DESC = new TField("getLatestVersion", (byte) 12, (short) 138);
    private static final TField GET_LATEST_VERSION_WITH_CLUSTERS_FIELD_DESC = new TField("getLatestVersionWithClusters", (byte) 12, (short) 139);
    private static final TField GET_UPDATE_LIST4_TABLE_FIELD_DESC = new TField("getUpdateList4Table", (byte) 12, (short) 140);
    private static final TField UPDATE_STAT_VALUE_FIELD_DESC = new TField("updateStatValue", (byte) 12, (short) 141);
    private static final TField GET_PARTITIONS_FIELD_DESC = new TField("getPartitions", (byte) 12, (short) 142);
    private static final TField CHECK_PARTITIONS_VERSION_FIELD_DESC = new TField("checkPartitionsVersion", (byte) 12, (short) 143);
    private static final TField GET_PARTITIONS_PS_FIELD_DESC = new TField("getPartitionsPS", (byte) 12, (short) 144);
    private static final TField GET_PARTITIONS_BY_RANGE_FIELD_DESC = new TField("getPartitionsByRange", (byte) 12, (short) 145);
    private static final TField GET_PARTITIONS_BY_FILTER_FIELD_DESC = new TField("getPartitionsByFilter", (byte) 12, (short) 146);
    private static final TField VALIDATE_PARTITION_VALUS_FIELD_DESC = new TField("validatePartitionValus", (byte) 12, (short) 147);
    private static final TField UPDATE_TABLE_META_FIELD_DESC = new TField("updateTableMeta", (byte) 12, (short) 148);
    private static final TField GET_SHARD_LOCATION_FIELD_DESC = new TField("getShardLocation", (byte) 12, (short) 149);
    private static final TField UPDATE_PARTITION_META_FIELD_DESC = new TField("updatePartitionMeta", (byte) 12, (short) 150);
    private static final TField CREATE_VERSION4_TABLE_FIELD_DESC = new TField("createVersion4Table", (byte) 12, (short) 151);
    private static final TField GET_PARTITIONS4_READ_FIELD_DESC = new TField("getPartitions4Read", (byte) 12, (short) 152);
    private static final TField GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME_FIELD_DESC = new TField("getLatestVersionWithClustersByPartName", (byte) 12, (short) 153);
    private static final TField PARTITION_NAME_TO_SPEC_FIELD_DESC = new TField("partitionNameToSpec", (byte) 12, (short) 154);
    private static final TField GET_PARTITION_NAMES_PS_FIELD_DESC = new TField("getPartitionNamesPS", (byte) 12, (short) 155);
    private static final TField ALTER_TABLE_FIELD_DESC = new TField("alterTable", (byte) 12, (short) 156);
    private static final TField CREATE_TABLE_META_FIELD_DESC = new TField("createTableMeta", (byte) 12, (short) 157);
    private static final TField GET_PROJECT_CLUSTERS_FIELD_DESC = new TField("getProjectClusters", (byte) 12, (short) 158);
    private static final TField GET_CLUSTER_META_INFO_FIELD_DESC = new TField("getClusterMetaInfo", (byte) 12, (short) 159);
    private static final TField DROP_TABLE_META_FIELD_DESC = new TField("dropTableMeta", (byte) 12, (short) 160);
    private static final TField CREATE_PARTITION_META_FIELD_DESC = new TField("createPartitionMeta", (byte) 12, (short) 161);
    private static final TField DROP_PARTITION_META_FIELD_DESC = new TField("dropPartitionMeta", (byte) 12, (short) 162);
    private static final TField CREATE_CLUSTER_PATH_FIELD_DESC = new TField("createClusterPath", (byte) 12, (short) 163);
    private static final TField GEN_OBJECT_LOCATION_FIELD_DESC = new TField("genObjectLocation", (byte) 12, (short) 164);
    private static final TField CLUSTER_VERSION_WITH_LOCATION_FIELD_DESC = new TField("clusterVersionWithLocation", (byte) 12, (short) 165);
    private static final TField GET_CLUSTER_VERSION_FIELD_DESC = new TField("getClusterVersion", (byte) 12, (short) 166);
    private static final TField UPDATE_VERSION4_TABLE_FIELD_DESC = new TField("updateVersion4Table", (byte) 12, (short) 167);
    private static final TField GEN_BACKUP_DIR_FIELD_DESC = new TField("genBackupDir", (byte) 12, (short) 168);
    private static final TField GET_PARTITIONS_WITH_STAT_FIELD_DESC = new TField("getPartitionsWithStat", (byte) 12, (short) 169);
    private static final TField RENAME_PARTITION_META_FIELD_DESC = new TField("renamePartitionMeta", (byte) 12, (short) 170);
    private static final TField CREATE_SHARD_FIELD_DESC = new TField("createShard", (byte) 12, (short) 171);
    private static final TField DELETE_SHARD_FIELD_DESC = new TField("deleteShard", (byte) 12, (short) 172);
    private static final TField ALTER_TABLE_OWNER_FIELD_DESC = new TField("alterTableOwner", (byte) 12, (short) 173);
    private static final TField UPDATE_TABLE_EXTENDED_COL_FIELD_DESC = new TField("updateTableExtendedCol", (byte) 12, (short) 174);
    private static final TField GET_TABLE_EXTENDED_COL_FIELD_DESC = new TField("getTableExtendedCol", (byte) 12, (short) 175);
    private static final TField CREATE_RESOURCE_FIELD_DESC = new TField("createResource", (byte) 12, (short) 176);
    private static final TField DELETE_RESOURCE_FIELD_DESC = new TField("deleteResource", (byte) 12, (short) 177);
    private static final TField UPDATE_RESOURCE_FIELD_DESC = new TField("updateResource", (byte) 12, (short) 178);
    private static final TField LIST_RESOURCES_FIELD_DESC = new TField("listResources", (byte) 12, (short) 179);
    private static final TField LIST_RESOURCES_WITH_TOKEN_FIELD_DESC = new TField("listResourcesWithToken", (byte) 12, (short) 180);
    private static final TField ENROLL_UF_IN_RESOURCE_FIELD_DESC = new TField("enrollUfInResource", (byte) 12, (short) 181);
    private static final TField CANCEL_ENROLL_UF_IN_RESOURCE_FIELD_DESC = new TField("cancelEnrollUfInResource", (byte) 12, (short) 182);
    private static final TField GET_RESOURCE_INFO_WITH_COMPLETE_PATH_FIELD_DESC = new TField("getResourceInfoWithCompletePath", (byte) 12, (short) 183);
    private static final TField CREATE_FUNCTION_FIELD_DESC = new TField("createFunction", (byte) 12, (short) 184);
    private static final TField DELETE_FUNCTION_FIELD_DESC = new TField("deleteFunction", (byte) 12, (short) 185);
    private static final TField LIST_FUNCTIONS_FIELD_DESC = new TField("listFunctions", (byte) 12, (short) 186);
    /**
     * Ids 187 and 188 are skipped, so getTableLocation4Write is bound to 189 rather than 187.
     */
    private static final TField GET_TABLE_LOCATION4_WRITE_FIELD_DESC = new TField("getTableLocation4Write", (byte) 12, (short) 189);
    private static final TField GET_TABLE_BY_ID_FIELD_DESC = new TField("getTableById", (byte) 12, (short) 190);
    /**
     * Public fields hold the payload directly. Each one pairs with the descriptor of the same
     * name, and that descriptor's type byte has to match how the field is written.
     */
    public ResponseCode responseCode;
    /**
     * Carries the STRING field at id 2.
     */
    public String responseMessage;
    /**
     * From here on, each field holds the nested struct for one operation, and its field id comes
     * from the matching descriptor above.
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
     * The field keeps the validatePartitionValus spelling from its descriptor name string, while
     * its type is ValidatePartitionValuesResponse. Changing the field name on its own would break
     * the pairing with that descriptor.
     */
    public ValidatePartitionValuesResponse validatePartitionValus;
    public UpdateTableMetaResponse updateTableMeta;
}
