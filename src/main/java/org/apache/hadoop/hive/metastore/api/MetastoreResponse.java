package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TIOStreamTransport;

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
     * Struct name handed to writeStructBegin. Binary and compact protocols do not put it on the
     * wire, so renaming it does not change the encoded bytes.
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


  /**
   * Every response slot below is marked nullable: an unset field serializes as absent, not as an
   * empty struct, so null here means the server did not return that result.
   */
  @org.apache.thrift.annotation.Nullable public GetShardLocationResponse getShardLocation;

  @org.apache.thrift.annotation.Nullable public UpdatePartitionMetaResponse updatePartitionMeta;

  @org.apache.thrift.annotation.Nullable public CreateVersion4TableResponse createVersion4Table;

  @org.apache.thrift.annotation.Nullable public GetPartitions4ReadResponse getPartitions4Read;

  @org.apache.thrift.annotation.Nullable public GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName;

  @org.apache.thrift.annotation.Nullable public PartitionNameToSpecResponse partitionNameToSpec;

  @org.apache.thrift.annotation.Nullable public GetPartitionNamesPSResponse getPartitionNamesPS;

  @org.apache.thrift.annotation.Nullable public AlterTableResponse alterTable;

  @org.apache.thrift.annotation.Nullable public CreateTableMetaResponse createTableMeta;

  @org.apache.thrift.annotation.Nullable public GetProjectClustersResponse getProjectClusters;

  @org.apache.thrift.annotation.Nullable public GetClusterMetaInfoResponse getClusterMetaInfo;

  @org.apache.thrift.annotation.Nullable public DropTableMetaResponse dropTableMeta;

  @org.apache.thrift.annotation.Nullable public CreatePartitionMetaResponse createPartitionMeta;

  @org.apache.thrift.annotation.Nullable public DropPartitionMetaResponse dropPartitionMeta;

  @org.apache.thrift.annotation.Nullable public CreateClusterPathResponse createClusterPath;

  @org.apache.thrift.annotation.Nullable public GenObjectLocationResponse genObjectLocation;

  @org.apache.thrift.annotation.Nullable public ClusterVersionWithLocationResponse clusterVersionWithLocation;

  @org.apache.thrift.annotation.Nullable public GetClusterVersionResponse getClusterVersion;

  @org.apache.thrift.annotation.Nullable public UpdateVersion4TableResponse updateVersion4Table;

  @org.apache.thrift.annotation.Nullable public GenBackupDirResponse genBackupDir;

  @org.apache.thrift.annotation.Nullable public GetPartitionsWithStatResponse getPartitionsWithStat;

  @org.apache.thrift.annotation.Nullable public RenamePartitionMetaResponse renamePartitionMeta;

  @org.apache.thrift.annotation.Nullable public CreateShardResponse createShard;

  @org.apache.thrift.annotation.Nullable public DeleteShardResponse deleteShard;

  @org.apache.thrift.annotation.Nullable public AlterTableOwnerResponse alterTableOwner;

  @org.apache.thrift.annotation.Nullable public UpdateTableExtendedColResponse updateTableExtendedCol;

  @org.apache.thrift.annotation.Nullable public GetTableExtendedColResponse getTableExtendedCol;

  @org.apache.thrift.annotation.Nullable public CreateResourceResponse createResource;

  @org.apache.thrift.annotation.Nullable public DeleteResourceResponse deleteResource;

  @org.apache.thrift.annotation.Nullable public UpdateResourceResponse updateResource;

  @org.apache.thrift.annotation.Nullable public ListResourcesResponse listResources;

  @org.apache.thrift.annotation.Nullable public ListResourcesWithTokenResponse listResourcesWithToken;

  @org.apache.thrift.annotation.Nullable public EnrollUfInResourceResponse enrollUfInResource;

  @org.apache.thrift.annotation.Nullable public CancelEnrollUfInResourceResponse cancelEnrollUfInResource;

  @org.apache.thrift.annotation.Nullable public GetResourceInfoWithCompletePathResponse getResourceInfoWithCompletePath;

  @org.apache.thrift.annotation.Nullable public CreateFunctionResponse createFunction;

  @org.apache.thrift.annotation.Nullable public DeleteFunctionResponse deleteFunction;

  @org.apache.thrift.annotation.Nullable public ListFunctionsResponse listFunctions;

  @org.apache.thrift.annotation.Nullable public GetTableLocation4WriteResponse getTableLocation4Write;

  @org.apache.thrift.annotation.Nullable public GetTableByIdResponse getTableById;

  @org.apache.thrift.annotation.Nullable public UpdateTableClusterMetaResponse updateTableClusterMeta;

  @org.apache.thrift.annotation.Nullable public GetPartitionsByIdResponse getPartitionsById;

  @org.apache.thrift.annotation.Nullable public UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta;

  @org.apache.thrift.annotation.Nullable public GetCommitLogsResponse getCommitLogs;

  @org.apache.thrift.annotation.Nullable public UpdateCompactedVersionResponse updateCompactedVersion;

  @org.apache.thrift.annotation.Nullable public PatchTableidToTableListResponse patchTableidToTableList;

  @org.apache.thrift.annotation.Nullable public AppendCommitLogResponse appendCommitLog;

  @org.apache.thrift.annotation.Nullable public GetObjectCommitedFilesResponse getObjectCommitedFiles;

  @org.apache.thrift.annotation.Nullable public ObjectFormerNamesOpResponse objectFormerNamesOp;

  @org.apache.thrift.annotation.Nullable public AppendTableResponse appendTable;

  @org.apache.thrift.annotation.Nullable public AppendPartitionResponse appendPartition;

  @org.apache.thrift.annotation.Nullable public UpdateStatDefResponse updateStatDef;

  @org.apache.thrift.annotation.Nullable public MergePartitionsResponse mergePartitions;

  @org.apache.thrift.annotation.Nullable public UpdateMetadataFileResponse updateMetadataFile;

  @org.apache.thrift.annotation.Nullable public UpdateTableINFResponse updateTableINF;

  @org.apache.thrift.annotation.Nullable public BatchGetFunctionsInfoResponse batchGetFunctionsInfo;

  @org.apache.thrift.annotation.Nullable public IncrementalUpdateTableResponse incrementalUpdateTable;

  /**
   * Unlike its neighbours, this field keeps the Response suffix in its name. Code that builds
   * field names from response types must treat it as an exception.
   */
  @org.apache.thrift.annotation.Nullable public OpenTxnResponse openTxnResponse;

  @org.apache.thrift.annotation.Nullable public LoadExternalDataResponse loadExternalData;

  @org.apache.thrift.annotation.Nullable public ExternalDDLResponse externalDDL;

  @org.apache.thrift.annotation.Nullable public GetTablesByNamesResponse getTablesByNames;

  @org.apache.thrift.annotation.Nullable public UpgradeTableResponse upgradeTable;

  @org.apache.thrift.annotation.Nullable public BatchUpdatePartitionsMetaResponse batchUpdatePartitionsMeta;

  @org.apache.thrift.annotation.Nullable public UpdateTableSchemaVersionResponse updateTableSchemaVersion;

  @org.apache.thrift.annotation.Nullable public CreateClassificationResponse createClassification;

  @org.apache.thrift.annotation.Nullable public GetClassificationResponse getClassification;

  @org.apache.thrift.annotation.Nullable public UpdateClassificationResponse updateClassification;

  @org.apache.thrift.annotation.Nullable public DeleteClassificationResponse deleteClassification;

  @org.apache.thrift.annotation.Nullable public ListClassificationsResponse listClassifications;

  @org.apache.thrift.annotation.Nullable public CreateTagResponse createTag;

  @org.apache.thrift.annotation.Nullable public GetTagResponse getTag;

  @org.apache.thrift.annotation.Nullable public UpdateTagResponse updateTag;

  @org.apache.thrift.annotation.Nullable public DeleteTagResponse deleteTag;

  @org.apache.thrift.annotation.Nullable public ListTagsResponse listTags;

  @org.apache.thrift.annotation.Nullable public SetTagResponse setTag;

  @org.apache.thrift.annotation.Nullable public UnSetTagResponse unSetTag;

  @org.apache.thrift.annotation.Nullable public GetObjectTagsResponse getObjectTags;

  /**
   * The fields from here to the end of the list use shorter names than the operation-style fields
   * above. Any lookup by name has to use the exact field name and cannot derive it from the type.
   */
  @org.apache.thrift.annotation.Nullable public CatalogResponse catalog;

  @org.apache.thrift.annotation.Nullable public DatabaseResponse database;

  @org.apache.thrift.annotation.Nullable public NetworkLinkResponse networkLink;

  @org.apache.thrift.annotation.Nullable public MvIndexResponse mvIndex;

  @org.apache.thrift.annotation.Nullable public GetDroppedTableHistoriesResponse getDroppedTableHistories;

  @org.apache.thrift.annotation.Nullable public DeleteFunctionsResponse deleteFunctions;

  @org.apache.thrift.annotation.Nullable public DeleteResourcesResponse deleteResources;

  @org.apache.thrift.annotation.Nullable public GeneralObjectResponse generalObject;

  @org.apache.thrift.annotation.Nullable public GetTenantByProjectResponse getTenantByProject;

  /**
   * The field name differs from its type name, so mapping by type name will not find this field.
   */
  @org.apache.thrift.annotation.Nullable public ExternalDelegationTokenResponse delegationToken;

  /**
   * Metadata for each field, keyed by _Fields. Thrift's reflection and validation helpers read
   * this map, so every field needs an entry here. A field without an entry cannot be described to
   * those helpers.
   */
  public static final java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;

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


    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum _Fields implements org.apache.thrift.TFieldIdEnum {
        /**
         *
         * @see ResponseCode
         */
        RESPONSE_CODE((short)1, "responseCode"),
        /**
         * Ids 1 and 2 sit apart from the block that starts at 100. An added constant needs a
         * unique id together with a matching case in findByThriftId. Without that case, the new id
         * would be reported as unknown.
         */
        RESPONSE_MESSAGE((short)2, "responseMessage"),
        /**
         * From here on, each constant pairs a short id with a name. findByName matches the name
         * exactly, including case. For example, "getTable" maps to GET_TABLE, while "GetTable"
         * returns null.
         */
        GET_TABLE((short)100, "getTable"),
        GET_TABLE4_READ((short)101, "getTable4Read"),
        GET_TABLE_SCHEMA((short)102, "getTableSchema"),
        GET_TABLE_PATH((short)103, "getTablePath"),
        GET_TABLE_DB_LOCATION((short)104, "getTableDbLocation"),
        GET_TABLE_OBJECTS_BY_NAME((short)105, "getTableObjectsByName"),
        GET_OBJECT_LOCATION((short)106, "getObjectLocation"),
        GET_PARTITION_LOCATIONS((short)107, "getPartitionLocations"),
        GET_TABLES((short)108, "getTables"),
        GET_TABLES_WITH_OWNER((short)109, "getTablesWithOwner"),
        GET_TABLES_WITH_OWNER_EX((short)110, "getTablesWithOwnerEx"),
        GET_ALL_TABLES((short)111, "getAllTables"),
        GET_ALL_TABLES_BASE_INFO((short)112, "getAllTablesBaseInfo"),
        GET_TABLE_WITH_STAT((short)113, "getTableWithStat"),
        GET_PARTITION4_READ((short)114, "getPartition4Read"),
        GET_HBOPLAN((short)115, "getHBOPlan"),
        GET_FUNCTION_INFO((short)116, "getFunctionInfo"),
        GET_RESOURCE_INFO((short)117, "getResourceInfo"),
        GET_SHARD((short)118, "getShard"),
        GET_PARTITION_NAMES((short)119, "getPartitionNames"),
        GET_PARTITION_WITH_STAT((short)120, "getPartitionWithStat"),
        GET_PARTITIONS_BY_NAMES((short)121, "getPartitionsByNames"),
        GET_TABLE_STATS((short)122, "getTableStats"),
        UPDATE_TABLE_COLUMN_STATS((short)123, "updateTableColumnStats"),
        GET_PARTITIONS_WITH_TOKEN((short)124, "getPartitionsWithToken"),
        GET_PARTITIONS_COLUMN_STATS((short)125, "getPartitionsColumnStats"),
        UPDATE_PARTITION_COLUMN_STATS((short)126, "updatePartitionColumnStats"),
        CHECK_TABLE_VERSION((short)127, "checkTableVersion"),
        CHECK_PARTITION_VERSION((short)128, "checkPartitionVersion"),
        GET_CLUSTER_META_FILE_PATH((short)129, "getClusterMetaFilePath"),
        GET_PROJECT_SQLSETTING((short)130, "getProjectSQLSetting"),
        GET_PARTITION((short)131, "getPartition"),
        GET_PARTITION_BY_NAME((short)132, "getPartitionByName"),
        GET_PARTITION_LOCATION((short)133, "getPartitionLocation"),
        GET_TABLE_LOCATION((short)134, "getTableLocation"),
        GET_TABLE_PARAMETER_META((short)135, "getTableParameterMeta"),
        GET_PARTITION_PARAMETER_META((short)136, "getPartitionParameterMeta"),
        PROJECT((short)137, "project"),
        GET_LATEST_VERSION((short)138, "getLatestVersion"),
        GET_LATEST_VERSION_WITH_CLUSTERS((short)139, "getLatestVersionWithClusters"),
        GET_UPDATE_LIST4_TABLE((short)140, "getUpdateList4Table"),
        UPDATE_STAT_VALUE((short)141, "updateStatValue"),
        GET_PARTITIONS((short)142, "getPartitions"),
        CHECK_PARTITIONS_VERSION((short)143, "checkPartitionsVersion"),
        GET_PARTITIONS_PS((short)144, "getPartitionsPS"),
        GET_PARTITIONS_BY_RANGE((short)145, "getPartitionsByRange"),
        GET_PARTITIONS_BY_FILTER((short)146, "getPartitionsByFilter"),
        VALIDATE_PARTITION_VALUS((short)147, "validatePartitionValus"),
        UPDATE_TABLE_META((short)148, "updateTableMeta"),
        GET_SHARD_LOCATION((short)149, "getShardLocation"),
        UPDATE_PARTITION_META((short)150, "updatePartitionMeta"),
        CREATE_VERSION4_TABLE((short)151, "createVersion4Table"),
        GET_PARTITIONS4_READ((short)152, "getPartitions4Read"),
        GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME((short)153, "getLatestVersionWithClustersByPartName"),
        PARTITION_NAME_TO_SPEC((short)154, "partitionNameToSpec"),
        GET_PARTITION_NAMES_PS((short)155, "getPartitionNamesPS"),
        ALTER_TABLE((short)156, "alterTable"),
        CREATE_TABLE_META((short)157, "createTableMeta"),
        GET_PROJECT_CLUSTERS((short)158, "getProjectClusters"),
        GET_CLUSTER_META_INFO((short)159, "getClusterMetaInfo"),
        DROP_TABLE_META((short)160, "dropTableMeta"),
        CREATE_PARTITION_META((short)161, "createPartitionMeta"),
        DROP_PARTITION_META((short)162, "dropPartitionMeta"),
        CREATE_CLUSTER_PATH((short)163, "createClusterPath"),
        GEN_OBJECT_LOCATION((short)164, "genObjectLocation"),
        CLUSTER_VERSION_WITH_LOCATION((short)165, "clusterVersionWithLocation"),
        GET_CLUSTER_VERSION((short)166, "getClusterVersion"),
        UPDATE_VERSION4_TABLE((short)167, "updateVersion4Table"),
        GEN_BACKUP_DIR((short)168, "genBackupDir"),
        GET_PARTITIONS_WITH_STAT((short)169, "getPartitionsWithStat"),
        RENAME_PARTITION_META((short)170, "renamePartitionMeta"),
        CREATE_SHARD((short)171, "createShard"),
        DELETE_SHARD((short)172, "deleteShard"),
        ALTER_TABLE_OWNER((short)173, "alterTableOwner"),
        UPDATE_TABLE_EXTENDED_COL((short)174, "updateTableExtendedCol"),
        GET_TABLE_EXTENDED_COL((short)175, "getTableExtendedCol"),
        CREATE_RESOURCE((short)176, "createResource"),
        DELETE_RESOURCE((short)177, "deleteResource"),
        UPDATE_RESOURCE((short)178, "updateResource"),
        LIST_RESOURCES((short)179, "listResources"),
        LIST_RESOURCES_WITH_TOKEN((short)180, "listResourcesWithToken"),
        ENROLL_UF_IN_RESOURCE((short)181, "enrollUfInResource"),
        CANCEL_ENROLL_UF_IN_RESOURCE((short)182, "cancelEnrollUfInResource"),
        GET_RESOURCE_INFO_WITH_COMPLETE_PATH((short)183, "getResourceInfoWithCompletePath"),
        CREATE_FUNCTION((short)184, "createFunction"),
        DELETE_FUNCTION((short)185, "deleteFunction"),
        LIST_FUNCTIONS((short)186, "listFunctions"),
        /**
         * The id jumps from 186 to 189 here, so 187 and 188 resolve to null in findByThriftId.
         */
        GET_TABLE_LOCATION4_WRITE((short)189, "getTableLocation4Write"),
        GET_TABLE_BY_ID((short)190, "getTableById"),
        UPDATE_TABLE_CLUSTER_META((short)191, "updateTableClusterMeta"),
        GET_PARTITIONS_BY_ID((short)192, "getPartitionsById"),
        UPDATE_PARTITIONS_CLUSTER_META((short)193, "updatePartitionsClusterMeta"),
        GET_COMMIT_LOGS((short)194, "getCommitLogs"),
        UPDATE_COMPACTED_VERSION((short)195, "updateCompactedVersion"),
        /**
         * The id jumps from 195 to 200 here, so 196 to 199 resolve to null.
         */
        PATCH_TABLEID_TO_TABLE_LIST((short)200, "patchTableidToTableList"),
        APPEND_COMMIT_LOG((short)201, "appendCommitLog"),
        GET_OBJECT_COMMITED_FILES((short)202, "getObjectCommitedFiles"),
        /**
         * Id 203 is skipped between GET_OBJECT_COMMITED_FILES and this constant.
         */
        OBJECT_FORMER_NAMES_OP((short)204, "objectFormerNamesOp"),
        APPEND_TABLE((short)205, "appendTable"),
        APPEND_PARTITION((short)206, "appendPartition"),
        UPDATE_STAT_DEF((short)207, "updateStatDef"),
        MERGE_PARTITIONS((short)208, "mergePartitions"),
        UPDATE_METADATA_FILE((short)209, "updateMetadataFile"),
        UPDATE_TABLE_INF((short)210, "updateTableINF"),
        BATCH_GET_FUNCTIONS_INFO((short)211, "batchGetFunctionsInfo"),
        INCREMENTAL_UPDATE_TABLE((short)212, "incrementalUpdateTable"),
        OPEN_TXN_RESPONSE((short)213, "openTxnResponse"),
        LOAD_EXTERNAL_DATA((short)214, "loadExternalData"),
        EXTERNAL_DDL((short)215, "externalDDL"),
        GET_TABLES_BY_NAMES((short)216, "getTablesByNames"),
        UPGRADE_TABLE((short)217, "upgradeTable"),
        BATCH_UPDATE_PARTITIONS_META((short)218, "batchUpdatePartitionsMeta"),
        UPDATE_TABLE_SCHEMA_VERSION((short)219, "updateTableSchemaVersion"),
        CREATE_CLASSIFICATION((short)220, "createClassification"),
        GET_CLASSIFICATION((short)221, "getClassification"),
        UPDATE_CLASSIFICATION((short)222, "updateClassification"),
        DELETE_CLASSIFICATION((short)223, "deleteClassification"),
        LIST_CLASSIFICATIONS((short)224, "listClassifications"),
        CREATE_TAG((short)225, "createTag"),
        GET_TAG((short)226, "getTag"),
        UPDATE_TAG((short)227, "updateTag"),
        DELETE_TAG((short)228, "deleteTag"),
        LIST_TAGS((short)229, "listTags"),
        SET_TAG((short)230, "setTag"),
        UN_SET_TAG((short)231, "unSetTag"),
        GET_OBJECT_TAGS((short)232, "getObjectTags"),
        CATALOG((short)233, "catalog"),
        DATABASE((short)234, "database"),
        NETWORK_LINK((short)235, "networkLink"),
        MV_INDEX((short)236, "mvIndex"),
        GET_DROPPED_TABLE_HISTORIES((short)237, "getDroppedTableHistories"),
        DELETE_FUNCTIONS((short)238, "deleteFunctions"),
        DELETE_RESOURCES((short)239, "deleteResources"),
        GENERAL_OBJECT((short)240, "generalObject"),
        GET_TENANT_BY_PROJECT((short)241, "getTenantByProject"),
        /**
         * Id 242 is skipped before this last constant. The semicolon after it ends the constant
         * list.
         */
        DELEGATION_TOKEN((short)243, "delegationToken")
        ;

        /**
         * This is filled once in the static initializer and never written afterwards. Lookups by
         * name only read it, so it needs no synchronization after class initialization.
         */
        private static final java.util.Map<String, _Fields> byName = new java.util.HashMap<String, _Fields>();

        static {
            // This runs after every enum constant has been constructed, so allOf sees the full
            // set. If two constants ever shared a field name, the later one would silently replace
            // the earlier one in the map.
            for (_Fields field : java.util.EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // The ids are not contiguous: 187, 188, 196 to 199, 203 and 242 have no constant. Any
            // id without a case, including those gaps, falls through to the default and yields
            // null rather than an exception. A caller can therefore tell an unknown field id apart
            // and skip it without failing.
            switch(fieldId) {
                case 1: // RESPONSE_CODE
                    return RESPONSE_CODE;
                case 2: // RESPONSE_MESSAGE
                    return RESPONSE_MESSAGE;
                case 100: // GET_TABLE
                    return GET_TABLE;
                case 101: // GET_TABLE4_READ
                    return GET_TABLE4_READ;
                case 102: // GET_TABLE_SCHEMA
                    return GET_TABLE_SCHEMA;
                case 103: // GET_TABLE_PATH
                    return GET_TABLE_PATH;
                case 104: // GET_TABLE_DB_LOCATION
                    return GET_TABLE_DB_LOCATION;
                case 105: // GET_TABLE_OBJECTS_BY_NAME
                    return GET_TABLE_OBJECTS_BY_NAME;
                case 106: // GET_OBJECT_LOCATION
                    return GET_OBJECT_LOCATION;
                case 107: // GET_PARTITION_LOCATIONS
                    return GET_PARTITION_LOCATIONS;
                case 108: // GET_TABLES
                    return GET_TABLES;
                case 109: // GET_TABLES_WITH_OWNER
                    return GET_TABLES_WITH_OWNER;
                case 110: // GET_TABLES_WITH_OWNER_EX
                    return GET_TABLES_WITH_OWNER_EX;
                case 111: // GET_ALL_TABLES
                    return GET_ALL_TABLES;
                case 112: // GET_ALL_TABLES_BASE_INFO
                    return GET_ALL_TABLES_BASE_INFO;
                case 113: // GET_TABLE_WITH_STAT
                    return GET_TABLE_WITH_STAT;
                case 114: // GET_PARTITION4_READ
                    return GET_PARTITION4_READ;
                case 115: // GET_HBOPLAN
                    return GET_HBOPLAN;
                case 116: // GET_FUNCTION_INFO
                    return GET_FUNCTION_INFO;
                case 117: // GET_RESOURCE_INFO
                    return GET_RESOURCE_INFO;
                case 118: // GET_SHARD
                    return GET_SHARD;
                case 119: // GET_PARTITION_NAMES
                    return GET_PARTITION_NAMES;
                case 120: // GET_PARTITION_WITH_STAT
                    return GET_PARTITION_WITH_STAT;
                case 121: // GET_PARTITIONS_BY_NAMES
                    return GET_PARTITIONS_BY_NAMES;
                case 122: // GET_TABLE_STATS
                    return GET_TABLE_STATS;
                case 123: // UPDATE_TABLE_COLUMN_STATS
                    return UPDATE_TABLE_COLUMN_STATS;
                case 124: // GET_PARTITIONS_WITH_TOKEN
                    return GET_PARTITIONS_WITH_TOKEN;
                case 125: // GET_PARTITIONS_COLUMN_STATS
                    return GET_PARTITIONS_COLUMN_STATS;
                case 126: // UPDATE_PARTITION_COLUMN_STATS
                    return UPDATE_PARTITION_COLUMN_STATS;
                case 127: // CHECK_TABLE_VERSION
                    return CHECK_TABLE_VERSION;
                case 128: // CHECK_PARTITION_VERSION
                    return CHECK_PARTITION_VERSION;
                case 129: // GET_CLUSTER_META_FILE_PATH
                    return GET_CLUSTER_META_FILE_PATH;
                case 130: // GET_PROJECT_SQLSETTING
                    return GET_PROJECT_SQLSETTING;
                case 131: // GET_PARTITION
                    return GET_PARTITION;
                case 132: // GET_PARTITION_BY_NAME
                    return GET_PARTITION_BY_NAME;
                case 133: // GET_PARTITION_LOCATION
                    return GET_PARTITION_LOCATION;
                case 134: // GET_TABLE_LOCATION
                    return GET_TABLE_LOCATION;
                case 135: // GET_TABLE_PARAMETER_META
                    return GET_TABLE_PARAMETER_META;
                case 136: // GET_PARTITION_PARAMETER_META
                    return GET_PARTITION_PARAMETER_META;
                case 137: // PROJECT
                    return PROJECT;
                case 138: // GET_LATEST_VERSION
                    return GET_LATEST_VERSION;
                case 139: // GET_LATEST_VERSION_WITH_CLUSTERS
                    return GET_LATEST_VERSION_WITH_CLUSTERS;
                case 140: // GET_UPDATE_LIST4_TABLE
                    return GET_UPDATE_LIST4_TABLE;
                case 141: // UPDATE_STAT_VALUE
                    return UPDATE_STAT_VALUE;
                case 142: // GET_PARTITIONS
                    return GET_PARTITIONS;
                case 143: // CHECK_PARTITIONS_VERSION
                    return CHECK_PARTITIONS_VERSION;
                case 144: // GET_PARTITIONS_PS
                    return GET_PARTITIONS_PS;
                case 145: // GET_PARTITIONS_BY_RANGE
                    return GET_PARTITIONS_BY_RANGE;
                case 146: // GET_PARTITIONS_BY_FILTER
                    return GET_PARTITIONS_BY_FILTER;
                case 147: // VALIDATE_PARTITION_VALUS
                    return VALIDATE_PARTITION_VALUS;
                case 148: // UPDATE_TABLE_META
                    return UPDATE_TABLE_META;
                case 149: // GET_SHARD_LOCATION
                    return GET_SHARD_LOCATION;
                case 150: // UPDATE_PARTITION_META
                    return UPDATE_PARTITION_META;
                case 151: // CREATE_VERSION4_TABLE
                    return CREATE_VERSION4_TABLE;
                case 152: // GET_PARTITIONS4_READ
                    return GET_PARTITIONS4_READ;
                case 153: // GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME
                    return GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME;
                case 154: // PARTITION_NAME_TO_SPEC
                    return PARTITION_NAME_TO_SPEC;
                case 155: // GET_PARTITION_NAMES_PS
                    return GET_PARTITION_NAMES_PS;
                case 156: // ALTER_TABLE
                    return ALTER_TABLE;
                case 157: // CREATE_TABLE_META
                    return CREATE_TABLE_META;
                case 158: // GET_PROJECT_CLUSTERS
                    return GET_PROJECT_CLUSTERS;
                case 159: // GET_CLUSTER_META_INFO
                    return GET_CLUSTER_META_INFO;
                case 160: // DROP_TABLE_META
                    return DROP_TABLE_META;
                case 161: // CREATE_PARTITION_META
                    return CREATE_PARTITION_META;
                case 162: // DROP_PARTITION_META
                    return DROP_PARTITION_META;
                case 163: // CREATE_CLUSTER_PATH
                    return CREATE_CLUSTER_PATH;
                case 164: // GEN_OBJECT_LOCATION
                    return GEN_OBJECT_LOCATION;
                case 165: // CLUSTER_VERSION_WITH_LOCATION
                    return CLUSTER_VERSION_WITH_LOCATION;
                case 166: // GET_CLUSTER_VERSION
                    return GET_CLUSTER_VERSION;
                case 167: // UPDATE_VERSION4_TABLE
                    return UPDATE_VERSION4_TABLE;
                case 168: // GEN_BACKUP_DIR
                    return GEN_BACKUP_DIR;
                case 169: // GET_PARTITIONS_WITH_STAT
                    return GET_PARTITIONS_WITH_STAT;
                case 170: // RENAME_PARTITION_META
                    return RENAME_PARTITION_META;
                case 171: // CREATE_SHARD
                    return CREATE_SHARD;
                case 172: // DELETE_SHARD
                    return DELETE_SHARD;
                case 173: // ALTER_TABLE_OWNER
                    return ALTER_TABLE_OWNER;
                case 174: // UPDATE_TABLE_EXTENDED_COL
                    return UPDATE_TABLE_EXTENDED_COL;
                case 175: // GET_TABLE_EXTENDED_COL
                    return GET_TABLE_EXTENDED_COL;
                case 176: // CREATE_RESOURCE
                    return CREATE_RESOURCE;
                case 177: // DELETE_RESOURCE
                    return DELETE_RESOURCE;
                case 178: // UPDATE_RESOURCE
                    return UPDATE_RESOURCE;
                case 179: // LIST_RESOURCES
                    return LIST_RESOURCES;
                case 180: // LIST_RESOURCES_WITH_TOKEN
                    return LIST_RESOURCES_WITH_TOKEN;
                case 181: // ENROLL_UF_IN_RESOURCE
                    return ENROLL_UF_IN_RESOURCE;
                case 182: // CANCEL_ENROLL_UF_IN_RESOURCE
                    return CANCEL_ENROLL_UF_IN_RESOURCE;
                case 183: // GET_RESOURCE_INFO_WITH_COMPLETE_PATH
                    return GET_RESOURCE_INFO_WITH_COMPLETE_PATH;
                case 184: // CREATE_FUNCTION
                    return CREATE_FUNCTION;
                case 185: // DELETE_FUNCTION
                    return DELETE_FUNCTION;
                case 186: // LIST_FUNCTIONS
                    return LIST_FUNCTIONS;
                case 189: // GET_TABLE_LOCATION4_WRITE
                    return GET_TABLE_LOCATION4_WRITE;
                case 190: // GET_TABLE_BY_ID
                    return GET_TABLE_BY_ID;
                case 191: // UPDATE_TABLE_CLUSTER_META
                    return UPDATE_TABLE_CLUSTER_META;
                case 192: // GET_PARTITIONS_BY_ID
                    return GET_PARTITIONS_BY_ID;
                case 193: // UPDATE_PARTITIONS_CLUSTER_META
                    return UPDATE_PARTITIONS_CLUSTER_META;
                case 194: // GET_COMMIT_LOGS
                    return GET_COMMIT_LOGS;
                case 195: // UPDATE_COMPACTED_VERSION
                    return UPDATE_COMPACTED_VERSION;
                case 200: // PATCH_TABLEID_TO_TABLE_LIST
                    return PATCH_TABLEID_TO_TABLE_LIST;
                case 201: // APPEND_COMMIT_LOG
                    return APPEND_COMMIT_LOG;
                case 202: // GET_OBJECT_COMMITED_FILES
                    return GET_OBJECT_COMMITED_FILES;
                case 204: // OBJECT_FORMER_NAMES_OP
                    return OBJECT_FORMER_NAMES_OP;
                case 205: // APPEND_TABLE
                    return APPEND_TABLE;
                case 206: // APPEND_PARTITION
                    return APPEND_PARTITION;
                case 207: // UPDATE_STAT_DEF
                    return UPDATE_STAT_DEF;
                case 208: // MERGE_PARTITIONS
                    return MERGE_PARTITIONS;
                case 209: // UPDATE_METADATA_FILE
                    return UPDATE_METADATA_FILE;
                case 210: // UPDATE_TABLE_INF
                    return UPDATE_TABLE_INF;
                case 211: // BATCH_GET_FUNCTIONS_INFO
                    return BATCH_GET_FUNCTIONS_INFO;
                case 212: // INCREMENTAL_UPDATE_TABLE
                    return INCREMENTAL_UPDATE_TABLE;
                case 213: // OPEN_TXN_RESPONSE
                    return OPEN_TXN_RESPONSE;
                case 214: // LOAD_EXTERNAL_DATA
                    return LOAD_EXTERNAL_DATA;
                case 215: // EXTERNAL_DDL
                    return EXTERNAL_DDL;
                case 216: // GET_TABLES_BY_NAMES
                    return GET_TABLES_BY_NAMES;
                case 217: // UPGRADE_TABLE
                    return UPGRADE_TABLE;
                case 218: // BATCH_UPDATE_PARTITIONS_META
                    return BATCH_UPDATE_PARTITIONS_META;
                case 219: // UPDATE_TABLE_SCHEMA_VERSION
                    return UPDATE_TABLE_SCHEMA_VERSION;
                case 220: // CREATE_CLASSIFICATION
                    return CREATE_CLASSIFICATION;
                case 221: // GET_CLASSIFICATION
                    return GET_CLASSIFICATION;
                case 222: // UPDATE_CLASSIFICATION
                    return UPDATE_CLASSIFICATION;
                case 223: // DELETE_CLASSIFICATION
                    return DELETE_CLASSIFICATION;
                case 224: // LIST_CLASSIFICATIONS
                    return LIST_CLASSIFICATIONS;
                case 225: // CREATE_TAG
                    return CREATE_TAG;
                case 226: // GET_TAG
                    return GET_TAG;
                case 227: // UPDATE_TAG
                    return UPDATE_TAG;
                case 228: // DELETE_TAG
                    return DELETE_TAG;
                case 229: // LIST_TAGS
                    return LIST_TAGS;
                case 230: // SET_TAG
                    return SET_TAG;
                case 231: // UN_SET_TAG
                    return UN_SET_TAG;
                case 232: // GET_OBJECT_TAGS
                    return GET_OBJECT_TAGS;
                case 233: // CATALOG
                    return CATALOG;
                case 234: // DATABASE
                    return DATABASE;
                case 235: // NETWORK_LINK
                    return NETWORK_LINK;
                case 236: // MV_INDEX
                    return MV_INDEX;
                case 237: // GET_DROPPED_TABLE_HISTORIES
                    return GET_DROPPED_TABLE_HISTORIES;
                case 238: // DELETE_FUNCTIONS
                    return DELETE_FUNCTIONS;
                case 239: // DELETE_RESOURCES
                    return DELETE_RESOURCES;
                case 240: // GENERAL_OBJECT
                    return GENERAL_OBJECT;
                case 241: // GET_TENANT_BY_PROJECT
                    return GET_TENANT_BY_PROJECT;
                case 243: // DELEGATION_TOKEN
                    return DELEGATION_TOKEN;
                // Returning null here, instead of throwing, is what lets findByThriftIdOrThrow add
                // its own strict check on top.
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // This delegates to the lenient lookup, so both methods always agree on which ids
            // exist.
            _Fields fields = findByThriftId(fieldId);
            // A missing id becomes an IllegalArgumentException whose message carries the numeric
            // id. For example, 187 gives "Field 187 doesn't exist!".
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            // A null or unknown name returns null, because HashMap.get accepts a null key. No
            // exception is thrown.
            return byName.get(name);
        }

        /**
         * This is stored as a short to match the Thrift field id type. Every value used above fits
         * well inside the short range.
         */
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Each constant's id and name are fixed at construction and never change. This keeps both
         * lookup tables stable for the life of the class.
         */
        _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        /**
         * This returns the id that goes on the wire. It always equals the number in the matching
         * case of findByThriftId.
         */
        public short getThriftFieldId() {
            return _thriftId;
        }

        /**
         * This is the key used in byName. It always equals the string given in the constant's
         * declaration.
         */
        public String getFieldName() {
            return _fieldName;
        }
    }


    /**
     * This leaves responseCode null. Callers that need a code must set it afterwards.
     */
    public MetastoreResponse() {
    }


    /**
     * This is a convenience constructor that sets the single stored field.
     */
    public MetastoreResponse(
      ResponseCode responseCode)
    {
        // This runs the no-argument constructor first, so any defaults set there apply before the
        // field is assigned.
        this();
        // The reference is stored as given, and a null argument is kept as null.
        this.responseCode = responseCode;
    }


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


    /**
     * Stores the reference as given, without copying, so later changes to the passed object show
     * through this response; passing null has the same effect as unsetGetTableStats.
     */
    public MetastoreResponse setGetTableStats(GetTableStatsResponse getTableStats) {
      this.getTableStats = getTableStats;
      return this;
    }


    public void unsetGetTableStats() {
      this.getTableStats = null;
    }


    /** Returns true if field getTableStats is set (has been assigned a value) and false otherwise */
    public boolean isSetGetTableStats() {
      return this.getTableStats != null;
    }


    /**
     * Only false has an effect: it clears the field. Passing true leaves the field as it was,
     * because presence comes from the field holding a value and no value is available here to
     * assign.
     */
    public void setGetTableStatsIsSet(boolean value) {
      if (!value) {
        this.getTableStats = null;
      }
    }


    /**
     * There is no getter for getTableStats here; callers read the public field directly.
     */
    public GetPartitionNamesPSResponse getGetPartitionNamesPS() {
      return this.getPartitionNamesPS;
    }


    /**
     * Stores the reference as given; a null argument leaves the field unset as far as
     * isSetGetPartitionNamesPS is concerned.
     */
    public MetastoreResponse setGetPartitionNamesPS(GetPartitionNamesPSResponse getPartitionNamesPS) {
      this.getPartitionNamesPS = getPartitionNamesPS;
      return this;
    }


    /**
     * Unlike the other fields, getPartitionNamesPS has no setGetPartitionNamesPSIsSet(boolean);
     * unsetGetPartitionNamesPS() is the only way to clear it through a method.
     */
    public void unsetGetPartitionNamesPS() {
      this.getPartitionNamesPS = null;
    }


    /** Returns true if field getPartitionNamesPS is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionNamesPS() {
      return this.getPartitionNamesPS != null;
    }


    public UpdateTableColumnStatisticsResponse getUpdateTableColumnStats() {
      return this.updateTableColumnStats;
    }


    /**
     * Same pattern as the other setters: the reference is stored as is, null counts as unset, and
     * this is returned for chaining.
     */
    public MetastoreResponse setUpdateTableColumnStats(UpdateTableColumnStatisticsResponse updateTableColumnStats) {
      this.updateTableColumnStats = updateTableColumnStats;
      return this;
    }


    public void unsetUpdateTableColumnStats() {
      this.updateTableColumnStats = null;
    }


    /** Returns true if field updateTableColumnStats is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdateTableColumnStats() {
      return this.updateTableColumnStats != null;
    }


    /**
     * Passing true does nothing; set a value through setUpdateTableColumnStats to make the field
     * present.
     */
    public void setUpdateTableColumnStatsIsSet(boolean value) {
      if (!value) {
        this.updateTableColumnStats = null;
      }
    }


    public GetPartitionsWithTokenResponse getGetPartitionsWithToken() {
      return this.getPartitionsWithToken;
    }


    public MetastoreResponse setGetPartitionsWithToken(GetPartitionsWithTokenResponse getPartitionsWithToken) {
      this.getPartitionsWithToken = getPartitionsWithToken;
      return this;
    }


    public void unsetGetPartitionsWithToken() {
      this.getPartitionsWithToken = null;
    }


    /** Returns true if field getPartitionsWithToken is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsWithToken() {
      return this.getPartitionsWithToken != null;
    }


    /**
     * Passing true does nothing; only false clears the field.
     */
    public void setGetPartitionsWithTokenIsSet(boolean value) {
      if (!value) {
        this.getPartitionsWithToken = null;
      }
    }


    public GetPartitionsColumnStatsResponse getGetPartitionsColumnStats() {
      return this.getPartitionsColumnStats;
    }


    public MetastoreResponse setGetPartitionsColumnStats(GetPartitionsColumnStatsResponse getPartitionsColumnStats) {
      this.getPartitionsColumnStats = getPartitionsColumnStats;
      return this;
    }


    public void unsetGetPartitionsColumnStats() {
      this.getPartitionsColumnStats = null;
    }


    /** Returns true if field getPartitionsColumnStats is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsColumnStats() {
      return this.getPartitionsColumnStats != null;
    }


    public void setGetPartitionsColumnStatsIsSet(boolean value) {
      if (!value) {
        this.getPartitionsColumnStats = null;
      }
    }


    public UpdatePartitionColumnStatisticsResponse getUpdatePartitionColumnStats() {
      return this.updatePartitionColumnStats;
    }


    public MetastoreResponse setUpdatePartitionColumnStats(UpdatePartitionColumnStatisticsResponse updatePartitionColumnStats) {
      this.updatePartitionColumnStats = updatePartitionColumnStats;
      return this;
    }


    public void unsetUpdatePartitionColumnStats() {
      this.updatePartitionColumnStats = null;
    }


    /** Returns true if field updatePartitionColumnStats is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdatePartitionColumnStats() {
      return this.updatePartitionColumnStats != null;
    }


    public void setUpdatePartitionColumnStatsIsSet(boolean value) {
      if (!value) {
        this.updatePartitionColumnStats = null;
      }
    }


    public CheckTableVersionResponse getCheckTableVersion() {
      return this.checkTableVersion;
    }


    /**
     * Stores the reference as given; null leaves isSetCheckTableVersion false.
     */
    public MetastoreResponse setCheckTableVersion(CheckTableVersionResponse checkTableVersion) {
      this.checkTableVersion = checkTableVersion;
      return this;
    }


    public void unsetCheckTableVersion() {
      this.checkTableVersion = null;
    }


    /** Returns true if field checkTableVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetCheckTableVersion() {
      return this.checkTableVersion != null;
    }


    public void setCheckTableVersionIsSet(boolean value) {
      if (!value) {
        this.checkTableVersion = null;
      }
    }


    public CheckPartitionVersionResponse getCheckPartitionVersion() {
      return this.checkPartitionVersion;
    }


    public MetastoreResponse setCheckPartitionVersion(CheckPartitionVersionResponse checkPartitionVersion) {
      this.checkPartitionVersion = checkPartitionVersion;
      return this;
    }


    public void unsetCheckPartitionVersion() {
      this.checkPartitionVersion = null;
    }


    /** Returns true if field checkPartitionVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetCheckPartitionVersion() {
      return this.checkPartitionVersion != null;
    }


    public void setCheckPartitionVersionIsSet(boolean value) {
      if (!value) {
        this.checkPartitionVersion = null;
      }
    }


    public GetClusterMetaFilePathResponse getGetClusterMetaFilePath() {
      return this.getClusterMetaFilePath;
    }


    public MetastoreResponse setGetClusterMetaFilePath(GetClusterMetaFilePathResponse getClusterMetaFilePath) {
      this.getClusterMetaFilePath = getClusterMetaFilePath;
      return this;
    }


    public void unsetGetClusterMetaFilePath() {
      this.getClusterMetaFilePath = null;
    }


    /** Returns true if field getClusterMetaFilePath is set (has been assigned a value) and false otherwise */
    public boolean isSetGetClusterMetaFilePath() {
      return this.getClusterMetaFilePath != null;
    }


    public void setGetClusterMetaFilePathIsSet(boolean value) {
      if (!value) {
        this.getClusterMetaFilePath = null;
      }
    }


    public GetProjectSQLSettingResponse getGetProjectSQLSetting() {
      return this.getProjectSQLSetting;
    }


    public MetastoreResponse setGetProjectSQLSetting(GetProjectSQLSettingResponse getProjectSQLSetting) {
      this.getProjectSQLSetting = getProjectSQLSetting;
      return this;
    }


    public void unsetGetProjectSQLSetting() {
      this.getProjectSQLSetting = null;
    }


    /** Returns true if field getProjectSQLSetting is set (has been assigned a value) and false otherwise */
    public boolean isSetGetProjectSQLSetting() {
      return this.getProjectSQLSetting != null;
    }


    public void setGetProjectSQLSettingIsSet(boolean value) {
      if (!value) {
        this.getProjectSQLSetting = null;
      }
    }


    public GetPartitionResponse getGetPartition() {
      return this.getPartition;
    }


    public MetastoreResponse setGetPartition(GetPartitionResponse getPartition) {
      this.getPartition = getPartition;
      return this;
    }


    public void unsetGetPartition() {
      this.getPartition = null;
    }


    /** Returns true if field getPartition is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartition() {
      return this.getPartition != null;
    }


    /**
     * Passing true does not create a value; the field stays null until setGetPartition is called
     * with one.
     */
    public void setGetPartitionIsSet(boolean value) {
      if (!value) {
        this.getPartition = null;
      }
    }


    public GetPartitionByNameResponse getGetPartitionByName() {
      return this.getPartitionByName;
    }


    public MetastoreResponse setGetPartitionByName(GetPartitionByNameResponse getPartitionByName) {
      this.getPartitionByName = getPartitionByName;
      return this;
    }


    public void unsetGetPartitionByName() {
      this.getPartitionByName = null;
    }


    /** Returns true if field getPartitionByName is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionByName() {
      return this.getPartitionByName != null;
    }


    public void setGetPartitionByNameIsSet(boolean value) {
      if (!value) {
        this.getPartitionByName = null;
      }
    }


    public GetPartitionLocationResponse getGetPartitionLocation() {
      return this.getPartitionLocation;
    }


    public MetastoreResponse setGetPartitionLocation(GetPartitionLocationResponse getPartitionLocation) {
      this.getPartitionLocation = getPartitionLocation;
      return this;
    }


    public void unsetGetPartitionLocation() {
      this.getPartitionLocation = null;
    }


    /** Returns true if field getPartitionLocation is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionLocation() {
      return this.getPartitionLocation != null;
    }


    public void setGetPartitionLocationIsSet(boolean value) {
      if (!value) {
        this.getPartitionLocation = null;
      }
    }


    public GetTableLocationResponse getGetTableLocation() {
      return this.getTableLocation;
    }


    public MetastoreResponse setGetTableLocation(GetTableLocationResponse getTableLocation) {
      this.getTableLocation = getTableLocation;
      return this;
    }


    public void unsetGetTableLocation() {
      this.getTableLocation = null;
    }


    /** Returns true if field getTableLocation is set (has been assigned a value) and false otherwise */
    public boolean isSetGetTableLocation() {
      return this.getTableLocation != null;
    }


    public void setGetTableLocationIsSet(boolean value) {
      if (!value) {
        this.getTableLocation = null;
      }
    }


    public GetTableParameterMetaResponse getGetTableParameterMeta() {
      return this.getTableParameterMeta;
    }


    public MetastoreResponse setGetTableParameterMeta(GetTableParameterMetaResponse getTableParameterMeta) {
      this.getTableParameterMeta = getTableParameterMeta;
      return this;
    }


    public void unsetGetTableParameterMeta() {
      this.getTableParameterMeta = null;
    }


    /** Returns true if field getTableParameterMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetGetTableParameterMeta() {
      return this.getTableParameterMeta != null;
    }


    public void setGetTableParameterMetaIsSet(boolean value) {
      if (!value) {
        this.getTableParameterMeta = null;
      }
    }


    public GetPartitionParameterMetaResponse getGetPartitionParameterMeta() {
      return this.getPartitionParameterMeta;
    }


    public MetastoreResponse setGetPartitionParameterMeta(GetPartitionParameterMetaResponse getPartitionParameterMeta) {
      this.getPartitionParameterMeta = getPartitionParameterMeta;
      return this;
    }


    public void unsetGetPartitionParameterMeta() {
      this.getPartitionParameterMeta = null;
    }


    /** Returns true if field getPartitionParameterMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionParameterMeta() {
      return this.getPartitionParameterMeta != null;
    }


    public void setGetPartitionParameterMetaIsSet(boolean value) {
      if (!value) {
        this.getPartitionParameterMeta = null;
      }
    }


    /**
     * The getter names getProject, getUpdateTableColumnStats, getUpdateStatValue and similar ones
     * drop the doubled "get" because their fields do not start with "get"; fields that do start
     * with "get" have getters named getGet....
     */
    public ProjectResponse getProject() {
      return this.project;
    }


    public MetastoreResponse setProject(ProjectResponse project) {
      this.project = project;
      return this;
    }


    public void unsetProject() {
      this.project = null;
    }


    /** Returns true if field project is set (has been assigned a value) and false otherwise */
    public boolean isSetProject() {
      return this.project != null;
    }


    /**
     * Only false has an effect; it sets project to null.
     */
    public void setProjectIsSet(boolean value) {
      if (!value) {
        this.project = null;
      }
    }


    public GetLatestVersionResponse getGetLatestVersion() {
      return this.getLatestVersion;
    }


    public MetastoreResponse setGetLatestVersion(GetLatestVersionResponse getLatestVersion) {
      this.getLatestVersion = getLatestVersion;
      return this;
    }


    public void unsetGetLatestVersion() {
      this.getLatestVersion = null;
    }


    /** Returns true if field getLatestVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetGetLatestVersion() {
      return this.getLatestVersion != null;
    }


    public void setGetLatestVersionIsSet(boolean value) {
      if (!value) {
        this.getLatestVersion = null;
      }
    }


    public GetLatestVersionWithClustersResponse getGetLatestVersionWithClusters() {
      return this.getLatestVersionWithClusters;
    }


    public MetastoreResponse setGetLatestVersionWithClusters(GetLatestVersionWithClustersResponse getLatestVersionWithClusters) {
      this.getLatestVersionWithClusters = getLatestVersionWithClusters;
      return this;
    }


    public void unsetGetLatestVersionWithClusters() {
      this.getLatestVersionWithClusters = null;
    }


    /** Returns true if field getLatestVersionWithClusters is set (has been assigned a value) and false otherwise */
    public boolean isSetGetLatestVersionWithClusters() {
      return this.getLatestVersionWithClusters != null;
    }


    public void setGetLatestVersionWithClustersIsSet(boolean value) {
      if (!value) {
        this.getLatestVersionWithClusters = null;
      }
    }


    public GetUpdateList4TableResponse getGetUpdateList4Table() {
      return this.getUpdateList4Table;
    }


    public MetastoreResponse setGetUpdateList4Table(GetUpdateList4TableResponse getUpdateList4Table) {
      this.getUpdateList4Table = getUpdateList4Table;
      return this;
    }


    public void unsetGetUpdateList4Table() {
      this.getUpdateList4Table = null;
    }


    /** Returns true if field getUpdateList4Table is set (has been assigned a value) and false otherwise */
    public boolean isSetGetUpdateList4Table() {
      return this.getUpdateList4Table != null;
    }


    public void setGetUpdateList4TableIsSet(boolean value) {
      if (!value) {
        this.getUpdateList4Table = null;
      }
    }


    public UpdateStatValueResponse getUpdateStatValue() {
      return this.updateStatValue;
    }


    public MetastoreResponse setUpdateStatValue(UpdateStatValueResponse updateStatValue) {
      this.updateStatValue = updateStatValue;
      return this;
    }


    public void unsetUpdateStatValue() {
      this.updateStatValue = null;
    }


    /** Returns true if field updateStatValue is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdateStatValue() {
      return this.updateStatValue != null;
    }


    public void setUpdateStatValueIsSet(boolean value) {
      if (!value) {
        this.updateStatValue = null;
      }
    }


    public GetPartitionsResponse getGetPartitions() {
      return this.getPartitions;
    }


    public MetastoreResponse setGetPartitions(GetPartitionsResponse getPartitions) {
      this.getPartitions = getPartitions;
      return this;
    }


    public void unsetGetPartitions() {
      this.getPartitions = null;
    }


    /** Returns true if field getPartitions is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitions() {
      return this.getPartitions != null;
    }


    public void setGetPartitionsIsSet(boolean value) {
      if (!value) {
        this.getPartitions = null;
      }
    }


    public CheckPartitionsVersionResponse getCheckPartitionsVersion() {
      return this.checkPartitionsVersion;
    }


    public MetastoreResponse setCheckPartitionsVersion(CheckPartitionsVersionResponse checkPartitionsVersion) {
      this.checkPartitionsVersion = checkPartitionsVersion;
      return this;
    }


    public void unsetCheckPartitionsVersion() {
      this.checkPartitionsVersion = null;
    }


    /** Returns true if field checkPartitionsVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetCheckPartitionsVersion() {
      return this.checkPartitionsVersion != null;
    }


    public void setCheckPartitionsVersionIsSet(boolean value) {
      if (!value) {
        this.checkPartitionsVersion = null;
      }
    }


    public GetPartitionsPSResponse getGetPartitionsPS() {
      return this.getPartitionsPS;
    }


    public MetastoreResponse setGetPartitionsPS(GetPartitionsPSResponse getPartitionsPS) {
      this.getPartitionsPS = getPartitionsPS;
      return this;
    }


    public void unsetGetPartitionsPS() {
      this.getPartitionsPS = null;
    }


    /** Returns true if field getPartitionsPS is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsPS() {
      return this.getPartitionsPS != null;
    }


    public void setGetPartitionsPSIsSet(boolean value) {
      if (!value) {
        this.getPartitionsPS = null;
      }
    }


    public GetPartitionsByRangeResponse getGetPartitionsByRange() {
      return this.getPartitionsByRange;
    }


    public MetastoreResponse setGetPartitionsByRange(GetPartitionsByRangeResponse getPartitionsByRange) {
      this.getPartitionsByRange = getPartitionsByRange;
      return this;
    }


    public void unsetGetPartitionsByRange() {
      this.getPartitionsByRange = null;
    }


    /** Returns true if field getPartitionsByRange is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsByRange() {
      return this.getPartitionsByRange != null;
    }


    public void setGetPartitionsByRangeIsSet(boolean value) {
      if (!value) {
        this.getPartitionsByRange = null;
      }
    }


    public GetPartitionsByFilterResponse getGetPartitionsByFilter() {
      return this.getPartitionsByFilter;
    }


    public MetastoreResponse setGetPartitionsByFilter(GetPartitionsByFilterResponse getPartitionsByFilter) {
      this.getPartitionsByFilter = getPartitionsByFilter;
      return this;
    }


    public void unsetGetPartitionsByFilter() {
      this.getPartitionsByFilter = null;
    }


    /** Returns true if field getPartitionsByFilter is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsByFilter() {
      return this.getPartitionsByFilter != null;
    }


    public void setGetPartitionsByFilterIsSet(boolean value) {
      if (!value) {
        this.getPartitionsByFilter = null;
      }
    }


    /**
     * The field and its methods use the name validatePartitionValus as it stands, while its type
     * is ValidatePartitionValuesResponse; renaming either would change the public method names
     * callers use.
     */
    public ValidatePartitionValuesResponse getValidatePartitionValus() {
      return this.validatePartitionValus;
    }


    public MetastoreResponse setValidatePartitionValus(ValidatePartitionValuesResponse validatePartitionValus) {
      this.validatePartitionValus = validatePartitionValus;
      return this;
    }


    public void unsetValidatePartitionValus() {
      this.validatePartitionValus = null;
    }


    /** Returns true if field validatePartitionValus is set (has been assigned a value) and false otherwise */
    public boolean isSetValidatePartitionValus() {
      return this.validatePartitionValus != null;
    }


    /**
     * Passing true does nothing; only false clears validatePartitionValus.
     */
    public void setValidatePartitionValusIsSet(boolean value) {
      if (!value) {
        this.validatePartitionValus = null;
      }
    }


    public UpdateTableMetaResponse getUpdateTableMeta() {
      return this.updateTableMeta;
    }


    public MetastoreResponse setUpdateTableMeta(UpdateTableMetaResponse updateTableMeta) {
      this.updateTableMeta = updateTableMeta;
      return this;
    }


    public void unsetUpdateTableMeta() {
      this.updateTableMeta = null;
    }


    /** Returns true if field updateTableMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdateTableMeta() {
      return this.updateTableMeta != null;
    }


    public void setUpdateTableMetaIsSet(boolean value) {
      if (!value) {
        this.updateTableMeta = null;
      }
    }


    public GetShardLocationResponse getGetShardLocation() {
      return this.getShardLocation;
    }


    public MetastoreResponse setGetShardLocation(GetShardLocationResponse getShardLocation) {
      this.getShardLocation = getShardLocation;
      return this;
    }


    public void unsetGetShardLocation() {
      this.getShardLocation = null;
    }


    /** Returns true if field getShardLocation is set (has been assigned a value) and false otherwise */
    public boolean isSetGetShardLocation() {
      return this.getShardLocation != null;
    }


    public void setGetShardLocationIsSet(boolean value) {
      if (!value) {
        this.getShardLocation = null;
      }
    }


    public UpdatePartitionMetaResponse getUpdatePartitionMeta() {
      return this.updatePartitionMeta;
    }


    public MetastoreResponse setUpdatePartitionMeta(UpdatePartitionMetaResponse updatePartitionMeta) {
      this.updatePartitionMeta = updatePartitionMeta;
      return this;
    }


    public void unsetUpdatePartitionMeta() {
      this.updatePartitionMeta = null;
    }


    /** Returns true if field updatePartitionMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdatePartitionMeta() {
      return this.updatePartitionMeta != null;
    }


    public void setUpdatePartitionMetaIsSet(boolean value) {
      if (!value) {
        this.updatePartitionMeta = null;
      }
    }


    public CreateVersion4TableResponse getCreateVersion4Table() {
      return this.createVersion4Table;
    }


    public MetastoreResponse setCreateVersion4Table(CreateVersion4TableResponse createVersion4Table) {
      this.createVersion4Table = createVersion4Table;
      return this;
    }


    public void unsetCreateVersion4Table() {
      this.createVersion4Table = null;
    }


    /** Returns true if field createVersion4Table is set (has been assigned a value) and false otherwise */
    public boolean isSetCreateVersion4Table() {
      return this.createVersion4Table != null;
    }


    public void setCreateVersion4TableIsSet(boolean value) {
      if (!value) {
        this.createVersion4Table = null;
      }
    }


    public GetPartitions4ReadResponse getGetPartitions4Read() {
      return this.getPartitions4Read;
    }


    public MetastoreResponse setGetPartitions4Read(GetPartitions4ReadResponse getPartitions4Read) {
      this.getPartitions4Read = getPartitions4Read;
      return this;
    }


    public void unsetGetPartitions4Read() {
      this.getPartitions4Read = null;
    }


    /** Returns true if field getPartitions4Read is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitions4Read() {
      return this.getPartitions4Read != null;
    }


    public void setGetPartitions4ReadIsSet(boolean value) {
      if (!value) {
        this.getPartitions4Read = null;
      }
    }


    /**
     * Returns null when the field is unset, so callers should check
     * isSetGetLatestVersionWithClustersByPartName first or handle null.
     */
    public GetLatestVersionWithClustersByPartNameResponse getGetLatestVersionWithClustersByPartName() {
      return this.getLatestVersionWithClustersByPartName;
    }


    public MetastoreResponse setGetLatestVersionWithClustersByPartName(GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName) {
      this.getLatestVersionWithClustersByPartName = getLatestVersionWithClustersByPartName;
      return this;
    }


    public void unsetGetLatestVersionWithClustersByPartName() {
      this.getLatestVersionWithClustersByPartName = null;
    }


    /** Returns true if field getLatestVersionWithClustersByPartName is set (has been assigned a value) and false otherwise */
    public boolean isSetGetLatestVersionWithClustersByPartName() {
      return this.getLatestVersionWithClustersByPartName != null;
    }


    /**
     * Only false has an effect; it sets the field to null.
     */
    public void setGetLatestVersionWithClustersByPartNameIsSet(boolean value) {
      if (!value) {
        this.getLatestVersionWithClustersByPartName = null;
      }
    }


    /**
     * This getter has no doubled "get" because its field is named partitionNameToSpec.
     */
    public PartitionNameToSpecResponse getPartitionNameToSpec() {
      return this.partitionNameToSpec;
    }


    public MetastoreResponse setPartitionNameToSpec(PartitionNameToSpecResponse partitionNameToSpec) {
      this.partitionNameToSpec = partitionNameToSpec;
      return this;
    }


    public void unsetPartitionNameToSpec() {
      this.partitionNameToSpec = null;
    }


    /** Returns true if field partitionNameToSpec is set (has been assigned a value) and false otherwise */
    public boolean isSetPartitionNameToSpec() {
      return this.partitionNameToSpec != null;
    }


    /**
     * Passing true leaves the field unchanged; only false clears it.
     */
    public void setPartitionNameToSpecIsSet(boolean value) {
      if (!value) {
        this.partitionNameToSpec = null;
      }
    }


  /**
   * Passing true changes nothing, because being set is read from the field being non-null; only
   * false has an effect, and it clears the stored response.
   */
  public void setGetPartitionNamesPSIsSet(boolean value) {
    if (!value) {
      this.getPartitionNamesPS = null;
    }
  }


  public AlterTableResponse getAlterTable() {
    return this.alterTable;
  }


  /**
   * Returns this so that calls can be chained; passing null has the same effect as
   * unsetAlterTable.
   */
  public MetastoreResponse setAlterTable(AlterTableResponse alterTable) {
    this.alterTable = alterTable;
    return this;
  }


  /**
   * Clearing to null is the whole of unsetting; isSetAlterTable turns false at once.
   */
  public void unsetAlterTable() {
    this.alterTable = null;
  }


  /** Returns true if field alterTable is set (has been assigned a value) and false otherwise */
  public boolean isSetAlterTable() {
    return this.alterTable != null;
  }


  /**
   * A true argument is ignored, since there is no flag to raise; a field becomes set only when a
   * non-null AlterTableResponse is assigned.
   */
  public void setAlterTableIsSet(boolean value) {
    if (!value) {
      this.alterTable = null;
    }
  }


  public CreateTableMetaResponse getCreateTableMeta() {
    return this.createTableMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateTableMeta(CreateTableMetaResponse createTableMeta) {
    this.createTableMeta = createTableMeta;
    return this;
  }


  public void unsetCreateTableMeta() {
    this.createTableMeta = null;
  }


  /** Returns true if field createTableMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateTableMeta() {
    return this.createTableMeta != null;
  }


  /**
   * Only false has an effect and clears the field; true leaves a null field still unset.
   */
  public void setCreateTableMetaIsSet(boolean value) {
    if (!value) {
      this.createTableMeta = null;
    }
  }


  public GetProjectClustersResponse getGetProjectClusters() {
    return this.getProjectClusters;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetProjectClusters(GetProjectClustersResponse getProjectClusters) {
    this.getProjectClusters = getProjectClusters;
    return this;
  }


  public void unsetGetProjectClusters() {
    this.getProjectClusters = null;
  }


  /** Returns true if field getProjectClusters is set (has been assigned a value) and false otherwise */
  public boolean isSetGetProjectClusters() {
    return this.getProjectClusters != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetProjectClustersIsSet(boolean value) {
    if (!value) {
      this.getProjectClusters = null;
    }
  }


  public GetClusterMetaInfoResponse getGetClusterMetaInfo() {
    return this.getClusterMetaInfo;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetClusterMetaInfo(GetClusterMetaInfoResponse getClusterMetaInfo) {
    this.getClusterMetaInfo = getClusterMetaInfo;
    return this;
  }


  public void unsetGetClusterMetaInfo() {
    this.getClusterMetaInfo = null;
  }


  /** Returns true if field getClusterMetaInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetGetClusterMetaInfo() {
    return this.getClusterMetaInfo != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetClusterMetaInfoIsSet(boolean value) {
    if (!value) {
      this.getClusterMetaInfo = null;
    }
  }


  public DropTableMetaResponse getDropTableMeta() {
    return this.dropTableMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDropTableMeta(DropTableMetaResponse dropTableMeta) {
    this.dropTableMeta = dropTableMeta;
    return this;
  }


  public void unsetDropTableMeta() {
    this.dropTableMeta = null;
  }


  /** Returns true if field dropTableMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetDropTableMeta() {
    return this.dropTableMeta != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDropTableMetaIsSet(boolean value) {
    if (!value) {
      this.dropTableMeta = null;
    }
  }


  public CreatePartitionMetaResponse getCreatePartitionMeta() {
    return this.createPartitionMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreatePartitionMeta(CreatePartitionMetaResponse createPartitionMeta) {
    this.createPartitionMeta = createPartitionMeta;
    return this;
  }


  public void unsetCreatePartitionMeta() {
    this.createPartitionMeta = null;
  }


  /** Returns true if field createPartitionMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetCreatePartitionMeta() {
    return this.createPartitionMeta != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreatePartitionMetaIsSet(boolean value) {
    if (!value) {
      this.createPartitionMeta = null;
    }
  }


  public DropPartitionMetaResponse getDropPartitionMeta() {
    return this.dropPartitionMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDropPartitionMeta(DropPartitionMetaResponse dropPartitionMeta) {
    this.dropPartitionMeta = dropPartitionMeta;
    return this;
  }


  public void unsetDropPartitionMeta() {
    this.dropPartitionMeta = null;
  }


  /** Returns true if field dropPartitionMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetDropPartitionMeta() {
    return this.dropPartitionMeta != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDropPartitionMetaIsSet(boolean value) {
    if (!value) {
      this.dropPartitionMeta = null;
    }
  }


  public CreateClusterPathResponse getCreateClusterPath() {
    return this.createClusterPath;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateClusterPath(CreateClusterPathResponse createClusterPath) {
    this.createClusterPath = createClusterPath;
    return this;
  }


  public void unsetCreateClusterPath() {
    this.createClusterPath = null;
  }


  /** Returns true if field createClusterPath is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateClusterPath() {
    return this.createClusterPath != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateClusterPathIsSet(boolean value) {
    if (!value) {
      this.createClusterPath = null;
    }
  }


  public GenObjectLocationResponse getGenObjectLocation() {
    return this.genObjectLocation;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGenObjectLocation(GenObjectLocationResponse genObjectLocation) {
    this.genObjectLocation = genObjectLocation;
    return this;
  }


  public void unsetGenObjectLocation() {
    this.genObjectLocation = null;
  }


  /** Returns true if field genObjectLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetGenObjectLocation() {
    return this.genObjectLocation != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGenObjectLocationIsSet(boolean value) {
    if (!value) {
      this.genObjectLocation = null;
    }
  }


  public ClusterVersionWithLocationResponse getClusterVersionWithLocation() {
    return this.clusterVersionWithLocation;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setClusterVersionWithLocation(ClusterVersionWithLocationResponse clusterVersionWithLocation) {
    this.clusterVersionWithLocation = clusterVersionWithLocation;
    return this;
  }


  public void unsetClusterVersionWithLocation() {
    this.clusterVersionWithLocation = null;
  }


  /** Returns true if field clusterVersionWithLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterVersionWithLocation() {
    return this.clusterVersionWithLocation != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setClusterVersionWithLocationIsSet(boolean value) {
    if (!value) {
      this.clusterVersionWithLocation = null;
    }
  }


  public GetClusterVersionResponse getGetClusterVersion() {
    return this.getClusterVersion;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetClusterVersion(GetClusterVersionResponse getClusterVersion) {
    this.getClusterVersion = getClusterVersion;
    return this;
  }


  public void unsetGetClusterVersion() {
    this.getClusterVersion = null;
  }


  /** Returns true if field getClusterVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetGetClusterVersion() {
    return this.getClusterVersion != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetClusterVersionIsSet(boolean value) {
    if (!value) {
      this.getClusterVersion = null;
    }
  }


  public UpdateVersion4TableResponse getUpdateVersion4Table() {
    return this.updateVersion4Table;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateVersion4Table(UpdateVersion4TableResponse updateVersion4Table) {
    this.updateVersion4Table = updateVersion4Table;
    return this;
  }


  public void unsetUpdateVersion4Table() {
    this.updateVersion4Table = null;
  }


  /** Returns true if field updateVersion4Table is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateVersion4Table() {
    return this.updateVersion4Table != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateVersion4TableIsSet(boolean value) {
    if (!value) {
      this.updateVersion4Table = null;
    }
  }


  public GenBackupDirResponse getGenBackupDir() {
    return this.genBackupDir;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGenBackupDir(GenBackupDirResponse genBackupDir) {
    this.genBackupDir = genBackupDir;
    return this;
  }


  public void unsetGenBackupDir() {
    this.genBackupDir = null;
  }


  /** Returns true if field genBackupDir is set (has been assigned a value) and false otherwise */
  public boolean isSetGenBackupDir() {
    return this.genBackupDir != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGenBackupDirIsSet(boolean value) {
    if (!value) {
      this.genBackupDir = null;
    }
  }


  public GetPartitionsWithStatResponse getGetPartitionsWithStat() {
    return this.getPartitionsWithStat;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetPartitionsWithStat(GetPartitionsWithStatResponse getPartitionsWithStat) {
    this.getPartitionsWithStat = getPartitionsWithStat;
    return this;
  }


  public void unsetGetPartitionsWithStat() {
    this.getPartitionsWithStat = null;
  }


  /** Returns true if field getPartitionsWithStat is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionsWithStat() {
    return this.getPartitionsWithStat != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetPartitionsWithStatIsSet(boolean value) {
    if (!value) {
      this.getPartitionsWithStat = null;
    }
  }


  public RenamePartitionMetaResponse getRenamePartitionMeta() {
    return this.renamePartitionMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setRenamePartitionMeta(RenamePartitionMetaResponse renamePartitionMeta) {
    this.renamePartitionMeta = renamePartitionMeta;
    return this;
  }


  public void unsetRenamePartitionMeta() {
    this.renamePartitionMeta = null;
  }


  /** Returns true if field renamePartitionMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetRenamePartitionMeta() {
    return this.renamePartitionMeta != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setRenamePartitionMetaIsSet(boolean value) {
    if (!value) {
      this.renamePartitionMeta = null;
    }
  }


  public CreateShardResponse getCreateShard() {
    return this.createShard;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateShard(CreateShardResponse createShard) {
    this.createShard = createShard;
    return this;
  }


  public void unsetCreateShard() {
    this.createShard = null;
  }


  /** Returns true if field createShard is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateShard() {
    return this.createShard != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateShardIsSet(boolean value) {
    if (!value) {
      this.createShard = null;
    }
  }


  public DeleteShardResponse getDeleteShard() {
    return this.deleteShard;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDeleteShard(DeleteShardResponse deleteShard) {
    this.deleteShard = deleteShard;
    return this;
  }


  public void unsetDeleteShard() {
    this.deleteShard = null;
  }


  /** Returns true if field deleteShard is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteShard() {
    return this.deleteShard != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDeleteShardIsSet(boolean value) {
    if (!value) {
      this.deleteShard = null;
    }
  }


  public AlterTableOwnerResponse getAlterTableOwner() {
    return this.alterTableOwner;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setAlterTableOwner(AlterTableOwnerResponse alterTableOwner) {
    this.alterTableOwner = alterTableOwner;
    return this;
  }


  public void unsetAlterTableOwner() {
    this.alterTableOwner = null;
  }


  /** Returns true if field alterTableOwner is set (has been assigned a value) and false otherwise */
  public boolean isSetAlterTableOwner() {
    return this.alterTableOwner != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setAlterTableOwnerIsSet(boolean value) {
    if (!value) {
      this.alterTableOwner = null;
    }
  }


  public UpdateTableExtendedColResponse getUpdateTableExtendedCol() {
    return this.updateTableExtendedCol;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateTableExtendedCol(UpdateTableExtendedColResponse updateTableExtendedCol) {
    this.updateTableExtendedCol = updateTableExtendedCol;
    return this;
  }


  public void unsetUpdateTableExtendedCol() {
    this.updateTableExtendedCol = null;
  }


  /** Returns true if field updateTableExtendedCol is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableExtendedCol() {
    return this.updateTableExtendedCol != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateTableExtendedColIsSet(boolean value) {
    if (!value) {
      this.updateTableExtendedCol = null;
    }
  }


  public GetTableExtendedColResponse getGetTableExtendedCol() {
    return this.getTableExtendedCol;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetTableExtendedCol(GetTableExtendedColResponse getTableExtendedCol) {
    this.getTableExtendedCol = getTableExtendedCol;
    return this;
  }


  public void unsetGetTableExtendedCol() {
    this.getTableExtendedCol = null;
  }


  /** Returns true if field getTableExtendedCol is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableExtendedCol() {
    return this.getTableExtendedCol != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetTableExtendedColIsSet(boolean value) {
    if (!value) {
      this.getTableExtendedCol = null;
    }
  }


  public CreateResourceResponse getCreateResource() {
    return this.createResource;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateResource(CreateResourceResponse createResource) {
    this.createResource = createResource;
    return this;
  }


  public void unsetCreateResource() {
    this.createResource = null;
  }


  /** Returns true if field createResource is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateResource() {
    return this.createResource != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateResourceIsSet(boolean value) {
    if (!value) {
      this.createResource = null;
    }
  }


  public DeleteResourceResponse getDeleteResource() {
    return this.deleteResource;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDeleteResource(DeleteResourceResponse deleteResource) {
    this.deleteResource = deleteResource;
    return this;
  }


  public void unsetDeleteResource() {
    this.deleteResource = null;
  }


  /** Returns true if field deleteResource is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteResource() {
    return this.deleteResource != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDeleteResourceIsSet(boolean value) {
    if (!value) {
      this.deleteResource = null;
    }
  }


  public UpdateResourceResponse getUpdateResource() {
    return this.updateResource;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateResource(UpdateResourceResponse updateResource) {
    this.updateResource = updateResource;
    return this;
  }


  public void unsetUpdateResource() {
    this.updateResource = null;
  }


  /** Returns true if field updateResource is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateResource() {
    return this.updateResource != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateResourceIsSet(boolean value) {
    if (!value) {
      this.updateResource = null;
    }
  }


  public ListResourcesResponse getListResources() {
    return this.listResources;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setListResources(ListResourcesResponse listResources) {
    this.listResources = listResources;
    return this;
  }


  public void unsetListResources() {
    this.listResources = null;
  }


  /** Returns true if field listResources is set (has been assigned a value) and false otherwise */
  public boolean isSetListResources() {
    return this.listResources != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setListResourcesIsSet(boolean value) {
    if (!value) {
      this.listResources = null;
    }
  }


  public ListResourcesWithTokenResponse getListResourcesWithToken() {
    return this.listResourcesWithToken;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setListResourcesWithToken(ListResourcesWithTokenResponse listResourcesWithToken) {
    this.listResourcesWithToken = listResourcesWithToken;
    return this;
  }


  public void unsetListResourcesWithToken() {
    this.listResourcesWithToken = null;
  }


  /** Returns true if field listResourcesWithToken is set (has been assigned a value) and false otherwise */
  public boolean isSetListResourcesWithToken() {
    return this.listResourcesWithToken != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setListResourcesWithTokenIsSet(boolean value) {
    if (!value) {
      this.listResourcesWithToken = null;
    }
  }


  public EnrollUfInResourceResponse getEnrollUfInResource() {
    return this.enrollUfInResource;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setEnrollUfInResource(EnrollUfInResourceResponse enrollUfInResource) {
    this.enrollUfInResource = enrollUfInResource;
    return this;
  }


  public void unsetEnrollUfInResource() {
    this.enrollUfInResource = null;
  }


  /** Returns true if field enrollUfInResource is set (has been assigned a value) and false otherwise */
  public boolean isSetEnrollUfInResource() {
    return this.enrollUfInResource != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setEnrollUfInResourceIsSet(boolean value) {
    if (!value) {
      this.enrollUfInResource = null;
    }
  }


  public CancelEnrollUfInResourceResponse getCancelEnrollUfInResource() {
    return this.cancelEnrollUfInResource;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCancelEnrollUfInResource(CancelEnrollUfInResourceResponse cancelEnrollUfInResource) {
    this.cancelEnrollUfInResource = cancelEnrollUfInResource;
    return this;
  }


  public void unsetCancelEnrollUfInResource() {
    this.cancelEnrollUfInResource = null;
  }


  /** Returns true if field cancelEnrollUfInResource is set (has been assigned a value) and false otherwise */
  public boolean isSetCancelEnrollUfInResource() {
    return this.cancelEnrollUfInResource != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCancelEnrollUfInResourceIsSet(boolean value) {
    if (!value) {
      this.cancelEnrollUfInResource = null;
    }
  }


  public GetResourceInfoWithCompletePathResponse getGetResourceInfoWithCompletePath() {
    return this.getResourceInfoWithCompletePath;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetResourceInfoWithCompletePath(GetResourceInfoWithCompletePathResponse getResourceInfoWithCompletePath) {
    this.getResourceInfoWithCompletePath = getResourceInfoWithCompletePath;
    return this;
  }


  public void unsetGetResourceInfoWithCompletePath() {
    this.getResourceInfoWithCompletePath = null;
  }


  /** Returns true if field getResourceInfoWithCompletePath is set (has been assigned a value) and false otherwise */
  public boolean isSetGetResourceInfoWithCompletePath() {
    return this.getResourceInfoWithCompletePath != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetResourceInfoWithCompletePathIsSet(boolean value) {
    if (!value) {
      this.getResourceInfoWithCompletePath = null;
    }
  }


  public CreateFunctionResponse getCreateFunction() {
    return this.createFunction;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateFunction(CreateFunctionResponse createFunction) {
    this.createFunction = createFunction;
    return this;
  }


  public void unsetCreateFunction() {
    this.createFunction = null;
  }


  /** Returns true if field createFunction is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateFunction() {
    return this.createFunction != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateFunctionIsSet(boolean value) {
    if (!value) {
      this.createFunction = null;
    }
  }


  public DeleteFunctionResponse getDeleteFunction() {
    return this.deleteFunction;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDeleteFunction(DeleteFunctionResponse deleteFunction) {
    this.deleteFunction = deleteFunction;
    return this;
  }


  public void unsetDeleteFunction() {
    this.deleteFunction = null;
  }


  /** Returns true if field deleteFunction is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteFunction() {
    return this.deleteFunction != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDeleteFunctionIsSet(boolean value) {
    if (!value) {
      this.deleteFunction = null;
    }
  }


  public ListFunctionsResponse getListFunctions() {
    return this.listFunctions;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setListFunctions(ListFunctionsResponse listFunctions) {
    this.listFunctions = listFunctions;
    return this;
  }


  public void unsetListFunctions() {
    this.listFunctions = null;
  }


  /** Returns true if field listFunctions is set (has been assigned a value) and false otherwise */
  public boolean isSetListFunctions() {
    return this.listFunctions != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setListFunctionsIsSet(boolean value) {
    if (!value) {
      this.listFunctions = null;
    }
  }


  public GetTableLocation4WriteResponse getGetTableLocation4Write() {
    return this.getTableLocation4Write;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetTableLocation4Write(GetTableLocation4WriteResponse getTableLocation4Write) {
    this.getTableLocation4Write = getTableLocation4Write;
    return this;
  }


  public void unsetGetTableLocation4Write() {
    this.getTableLocation4Write = null;
  }


  /** Returns true if field getTableLocation4Write is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableLocation4Write() {
    return this.getTableLocation4Write != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetTableLocation4WriteIsSet(boolean value) {
    if (!value) {
      this.getTableLocation4Write = null;
    }
  }


  public GetTableByIdResponse getGetTableById() {
    return this.getTableById;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetTableById(GetTableByIdResponse getTableById) {
    this.getTableById = getTableById;
    return this;
  }


  public void unsetGetTableById() {
    this.getTableById = null;
  }


  /** Returns true if field getTableById is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableById() {
    return this.getTableById != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetTableByIdIsSet(boolean value) {
    if (!value) {
      this.getTableById = null;
    }
  }


  public UpdateTableClusterMetaResponse getUpdateTableClusterMeta() {
    return this.updateTableClusterMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateTableClusterMeta(UpdateTableClusterMetaResponse updateTableClusterMeta) {
    this.updateTableClusterMeta = updateTableClusterMeta;
    return this;
  }


  public void unsetUpdateTableClusterMeta() {
    this.updateTableClusterMeta = null;
  }


  /** Returns true if field updateTableClusterMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableClusterMeta() {
    return this.updateTableClusterMeta != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateTableClusterMetaIsSet(boolean value) {
    if (!value) {
      this.updateTableClusterMeta = null;
    }
  }


  public GetPartitionsByIdResponse getGetPartitionsById() {
    return this.getPartitionsById;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetPartitionsById(GetPartitionsByIdResponse getPartitionsById) {
    this.getPartitionsById = getPartitionsById;
    return this;
  }


  public void unsetGetPartitionsById() {
    this.getPartitionsById = null;
  }


  /** Returns true if field getPartitionsById is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionsById() {
    return this.getPartitionsById != null;
  }


  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetPartitionsByIdIsSet(boolean value) {
    if (!value) {
      this.getPartitionsById = null;
    }
  }


  public UpdatePartitionsClusterMetaResponse getUpdatePartitionsClusterMeta() {
    return this.updatePartitionsClusterMeta;
  }


  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdatePartitionsClusterMeta(UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta) {
    this.updatePartitionsClusterMeta = updatePartitionsClusterMeta;
    return this;
  }


  public void unsetUpdatePartitionsClusterMeta() {
    this.updatePartitionsClusterMeta = null;
  }


  /**
   * Presence means non-null. There is no default value that could be mistaken for a set field.
   */
  public boolean isSetUpdatePartitionsClusterMeta() {
    return this.updatePartitionsClusterMeta != null;
  }


  /**
   * Passing true does nothing, because a reference field cannot be marked present without a value.
   * Only false has an effect, and it clears the field so it reads as unset.
   */
  public void setUpdatePartitionsClusterMetaIsSet(boolean value) {
    if (!value) {
      this.updatePartitionsClusterMeta = null;
    }
  }


  /**
   * This returns null when the field is unset, so callers should check isSetGetCommitLogs first.
   */
  public GetCommitLogsResponse getGetCommitLogs() {
    return this.getCommitLogs;
  }


  /**
   * Storing null here is the same as calling unsetGetCommitLogs. The setter returns this so
   * several fields can be set in one chained expression.
   */
  public MetastoreResponse setGetCommitLogs(GetCommitLogsResponse getCommitLogs) {
    this.getCommitLogs = getCommitLogs;
    return this;
  }


  public void unsetGetCommitLogs() {
    this.getCommitLogs = null;
  }


  /** Returns true if field getCommitLogs is set (has been assigned a value) and false otherwise */
  public boolean isSetGetCommitLogs() {
    return this.getCommitLogs != null;
  }


  /**
   * Only false changes anything here. It clears the field, while true leaves it as it was, whether
   * null or not.
   */
  public void setGetCommitLogsIsSet(boolean value) {
    if (!value) {
      this.getCommitLogs = null;
    }
  }


  public UpdateCompactedVersionResponse getUpdateCompactedVersion() {
    return this.updateCompactedVersion;
  }


  /**
   * Passing null leaves the field unset. The setter returns this so calls can be chained.
   */
  public MetastoreResponse setUpdateCompactedVersion(UpdateCompactedVersionResponse updateCompactedVersion) {
    this.updateCompactedVersion = updateCompactedVersion;
    return this;
  }


  public void unsetUpdateCompactedVersion() {
    this.updateCompactedVersion = null;
  }


  /** Returns true if field updateCompactedVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateCompactedVersion() {
    return this.updateCompactedVersion != null;
  }


  /**
   * Passing true has no effect and passing false clears the field. The same rule holds for every
   * setXIsSet method in this class.
   */
  public void setUpdateCompactedVersionIsSet(boolean value) {
    if (!value) {
      this.updateCompactedVersion = null;
    }
  }


  public PatchTableidToTableListResponse getPatchTableidToTableList() {
    return this.patchTableidToTableList;
  }


  public MetastoreResponse setPatchTableidToTableList(PatchTableidToTableListResponse patchTableidToTableList) {
    this.patchTableidToTableList = patchTableidToTableList;
    return this;
  }


  public void unsetPatchTableidToTableList() {
    this.patchTableidToTableList = null;
  }


  /** Returns true if field patchTableidToTableList is set (has been assigned a value) and false otherwise */
  public boolean isSetPatchTableidToTableList() {
    return this.patchTableidToTableList != null;
  }


  public void setPatchTableidToTableListIsSet(boolean value) {
    if (!value) {
      this.patchTableidToTableList = null;
    }
  }


  public AppendCommitLogResponse getAppendCommitLog() {
    return this.appendCommitLog;
  }


  public MetastoreResponse setAppendCommitLog(AppendCommitLogResponse appendCommitLog) {
    this.appendCommitLog = appendCommitLog;
    return this;
  }


  public void unsetAppendCommitLog() {
    this.appendCommitLog = null;
  }


  /** Returns true if field appendCommitLog is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendCommitLog() {
    return this.appendCommitLog != null;
  }


  public void setAppendCommitLogIsSet(boolean value) {
    if (!value) {
      this.appendCommitLog = null;
    }
  }


  /**
   * This returns null when no committed-files reply has been stored.
   */
  public GetObjectCommitedFilesResponse getGetObjectCommitedFiles() {
    return this.getObjectCommitedFiles;
  }


  public MetastoreResponse setGetObjectCommitedFiles(GetObjectCommitedFilesResponse getObjectCommitedFiles) {
    this.getObjectCommitedFiles = getObjectCommitedFiles;
    return this;
  }


  public void unsetGetObjectCommitedFiles() {
    this.getObjectCommitedFiles = null;
  }


  /** Returns true if field getObjectCommitedFiles is set (has been assigned a value) and false otherwise */
  public boolean isSetGetObjectCommitedFiles() {
    return this.getObjectCommitedFiles != null;
  }


  public void setGetObjectCommitedFilesIsSet(boolean value) {
    if (!value) {
      this.getObjectCommitedFiles = null;
    }
  }


  public ObjectFormerNamesOpResponse getObjectFormerNamesOp() {
    return this.objectFormerNamesOp;
  }


  public MetastoreResponse setObjectFormerNamesOp(ObjectFormerNamesOpResponse objectFormerNamesOp) {
    this.objectFormerNamesOp = objectFormerNamesOp;
    return this;
  }


  public void unsetObjectFormerNamesOp() {
    this.objectFormerNamesOp = null;
  }


  /** Returns true if field objectFormerNamesOp is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectFormerNamesOp() {
    return this.objectFormerNamesOp != null;
  }


  public void setObjectFormerNamesOpIsSet(boolean value) {
    if (!value) {
      this.objectFormerNamesOp = null;
    }
  }


  public AppendTableResponse getAppendTable() {
    return this.appendTable;
  }


  public MetastoreResponse setAppendTable(AppendTableResponse appendTable) {
    this.appendTable = appendTable;
    return this;
  }


  public void unsetAppendTable() {
    this.appendTable = null;
  }


  /** Returns true if field appendTable is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendTable() {
    return this.appendTable != null;
  }


  public void setAppendTableIsSet(boolean value) {
    if (!value) {
      this.appendTable = null;
    }
  }


  public AppendPartitionResponse getAppendPartition() {
    return this.appendPartition;
  }


  public MetastoreResponse setAppendPartition(AppendPartitionResponse appendPartition) {
    this.appendPartition = appendPartition;
    return this;
  }


  public void unsetAppendPartition() {
    this.appendPartition = null;
  }


  /** Returns true if field appendPartition is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendPartition() {
    return this.appendPartition != null;
  }


  public void setAppendPartitionIsSet(boolean value) {
    if (!value) {
      this.appendPartition = null;
    }
  }


  public UpdateStatDefResponse getUpdateStatDef() {
    return this.updateStatDef;
  }


  public MetastoreResponse setUpdateStatDef(UpdateStatDefResponse updateStatDef) {
    this.updateStatDef = updateStatDef;
    return this;
  }


  public void unsetUpdateStatDef() {
    this.updateStatDef = null;
  }


  /** Returns true if field updateStatDef is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateStatDef() {
    return this.updateStatDef != null;
  }


  public void setUpdateStatDefIsSet(boolean value) {
    if (!value) {
      this.updateStatDef = null;
    }
  }


  public MergePartitionsResponse getMergePartitions() {
    return this.mergePartitions;
  }


  public MetastoreResponse setMergePartitions(MergePartitionsResponse mergePartitions) {
    this.mergePartitions = mergePartitions;
    return this;
  }


  public void unsetMergePartitions() {
    this.mergePartitions = null;
  }


  /** Returns true if field mergePartitions is set (has been assigned a value) and false otherwise */
  public boolean isSetMergePartitions() {
    return this.mergePartitions != null;
  }


  public void setMergePartitionsIsSet(boolean value) {
    if (!value) {
      this.mergePartitions = null;
    }
  }


  public UpdateMetadataFileResponse getUpdateMetadataFile() {
    return this.updateMetadataFile;
  }


  public MetastoreResponse setUpdateMetadataFile(UpdateMetadataFileResponse updateMetadataFile) {
    this.updateMetadataFile = updateMetadataFile;
    return this;
  }


  public void unsetUpdateMetadataFile() {
    this.updateMetadataFile = null;
  }


  /** Returns true if field updateMetadataFile is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateMetadataFile() {
    return this.updateMetadataFile != null;
  }


  public void setUpdateMetadataFileIsSet(boolean value) {
    if (!value) {
      this.updateMetadataFile = null;
    }
  }


  public UpdateTableINFResponse getUpdateTableINF() {
    return this.updateTableINF;
  }


  public MetastoreResponse setUpdateTableINF(UpdateTableINFResponse updateTableINF) {
    this.updateTableINF = updateTableINF;
    return this;
  }


  public void unsetUpdateTableINF() {
    this.updateTableINF = null;
  }


  /** Returns true if field updateTableINF is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableINF() {
    return this.updateTableINF != null;
  }


  public void setUpdateTableINFIsSet(boolean value) {
    if (!value) {
      this.updateTableINF = null;
    }
  }


  public BatchGetFunctionsInfoResponse getBatchGetFunctionsInfo() {
    return this.batchGetFunctionsInfo;
  }


  public MetastoreResponse setBatchGetFunctionsInfo(BatchGetFunctionsInfoResponse batchGetFunctionsInfo) {
    this.batchGetFunctionsInfo = batchGetFunctionsInfo;
    return this;
  }


  public void unsetBatchGetFunctionsInfo() {
    this.batchGetFunctionsInfo = null;
  }


  /** Returns true if field batchGetFunctionsInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetBatchGetFunctionsInfo() {
    return this.batchGetFunctionsInfo != null;
  }


  public void setBatchGetFunctionsInfoIsSet(boolean value) {
    if (!value) {
      this.batchGetFunctionsInfo = null;
    }
  }


  public IncrementalUpdateTableResponse getIncrementalUpdateTable() {
    return this.incrementalUpdateTable;
  }


  public MetastoreResponse setIncrementalUpdateTable(IncrementalUpdateTableResponse incrementalUpdateTable) {
    this.incrementalUpdateTable = incrementalUpdateTable;
    return this;
  }


  public void unsetIncrementalUpdateTable() {
    this.incrementalUpdateTable = null;
  }


  /** Returns true if field incrementalUpdateTable is set (has been assigned a value) and false otherwise */
  public boolean isSetIncrementalUpdateTable() {
    return this.incrementalUpdateTable != null;
  }


  public void setIncrementalUpdateTableIsSet(boolean value) {
    if (!value) {
      this.incrementalUpdateTable = null;
    }
  }


  /**
   * This is the only getter whose name keeps the Response suffix, because the field itself is
   * named openTxnResponse. Callers must use getOpenTxnResponse, not getOpenTxn.
   */
  public OpenTxnResponse getOpenTxnResponse() {
    return this.openTxnResponse;
  }


  /**
   * Storing null here makes isSetOpenTxnResponse return false.
   */
  public MetastoreResponse setOpenTxnResponse(OpenTxnResponse openTxnResponse) {
    this.openTxnResponse = openTxnResponse;
    return this;
  }


  public void unsetOpenTxnResponse() {
    this.openTxnResponse = null;
  }


  /** Returns true if field openTxnResponse is set (has been assigned a value) and false otherwise */
  public boolean isSetOpenTxnResponse() {
    return this.openTxnResponse != null;
  }


  /**
   * Only false clears openTxnResponse, and true is ignored.
   */
  public void setOpenTxnResponseIsSet(boolean value) {
    if (!value) {
      this.openTxnResponse = null;
    }
  }


  public LoadExternalDataResponse getLoadExternalData() {
    return this.loadExternalData;
  }


  public MetastoreResponse setLoadExternalData(LoadExternalDataResponse loadExternalData) {
    this.loadExternalData = loadExternalData;
    return this;
  }


  public void unsetLoadExternalData() {
    this.loadExternalData = null;
  }


  /** Returns true if field loadExternalData is set (has been assigned a value) and false otherwise */
  public boolean isSetLoadExternalData() {
    return this.loadExternalData != null;
  }


  public void setLoadExternalDataIsSet(boolean value) {
    if (!value) {
      this.loadExternalData = null;
    }
  }


  public ExternalDDLResponse getExternalDDL() {
    return this.externalDDL;
  }


  public MetastoreResponse setExternalDDL(ExternalDDLResponse externalDDL) {
    this.externalDDL = externalDDL;
    return this;
  }


  public void unsetExternalDDL() {
    this.externalDDL = null;
  }


  /** Returns true if field externalDDL is set (has been assigned a value) and false otherwise */
  public boolean isSetExternalDDL() {
    return this.externalDDL != null;
  }


  public void setExternalDDLIsSet(boolean value) {
    if (!value) {
      this.externalDDL = null;
    }
  }


  /**
   * This returns null unless a value was set.
   */
  public GetTablesByNamesResponse getGetTablesByNames() {
    return this.getTablesByNames;
  }


  public MetastoreResponse setGetTablesByNames(GetTablesByNamesResponse getTablesByNames) {
    this.getTablesByNames = getTablesByNames;
    return this;
  }


  public void unsetGetTablesByNames() {
    this.getTablesByNames = null;
  }


  /** Returns true if field getTablesByNames is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTablesByNames() {
    return this.getTablesByNames != null;
  }


  public void setGetTablesByNamesIsSet(boolean value) {
    if (!value) {
      this.getTablesByNames = null;
    }
  }


  public UpgradeTableResponse getUpgradeTable() {
    return this.upgradeTable;
  }


  public MetastoreResponse setUpgradeTable(UpgradeTableResponse upgradeTable) {
    this.upgradeTable = upgradeTable;
    return this;
  }


  public void unsetUpgradeTable() {
    this.upgradeTable = null;
  }


  /** Returns true if field upgradeTable is set (has been assigned a value) and false otherwise */
  public boolean isSetUpgradeTable() {
    return this.upgradeTable != null;
  }


  public void setUpgradeTableIsSet(boolean value) {
    if (!value) {
      this.upgradeTable = null;
    }
  }


  public BatchUpdatePartitionsMetaResponse getBatchUpdatePartitionsMeta() {
    return this.batchUpdatePartitionsMeta;
  }


  /**
   * Passing null leaves batchUpdatePartitionsMeta unset. The setter returns this.
   */
  public MetastoreResponse setBatchUpdatePartitionsMeta(BatchUpdatePartitionsMetaResponse batchUpdatePartitionsMeta) {
    this.batchUpdatePartitionsMeta = batchUpdatePartitionsMeta;
    return this;
  }


  public void unsetBatchUpdatePartitionsMeta() {
    this.batchUpdatePartitionsMeta = null;
  }


  /** Returns true if field batchUpdatePartitionsMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetBatchUpdatePartitionsMeta() {
    return this.batchUpdatePartitionsMeta != null;
  }


  public void setBatchUpdatePartitionsMetaIsSet(boolean value) {
    if (!value) {
      this.batchUpdatePartitionsMeta = null;
    }
  }


  public UpdateTableSchemaVersionResponse getUpdateTableSchemaVersion() {
    return this.updateTableSchemaVersion;
  }


  /**
   * Passing null leaves updateTableSchemaVersion unset. The setter returns this.
   */
  public MetastoreResponse setUpdateTableSchemaVersion(UpdateTableSchemaVersionResponse updateTableSchemaVersion) {
    this.updateTableSchemaVersion = updateTableSchemaVersion;
    return this;
  }


  public void unsetUpdateTableSchemaVersion() {
    this.updateTableSchemaVersion = null;
  }


  /** Returns true if field updateTableSchemaVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableSchemaVersion() {
    return this.updateTableSchemaVersion != null;
  }


  public void setUpdateTableSchemaVersionIsSet(boolean value) {
    if (!value) {
      this.updateTableSchemaVersion = null;
    }
  }


  public CreateClassificationResponse getCreateClassification() {
    return this.createClassification;
  }


  public MetastoreResponse setCreateClassification(CreateClassificationResponse createClassification) {
    this.createClassification = createClassification;
    return this;
  }


  public void unsetCreateClassification() {
    this.createClassification = null;
  }


  /** Returns true if field createClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateClassification() {
    return this.createClassification != null;
  }


  public void setCreateClassificationIsSet(boolean value) {
    if (!value) {
      this.createClassification = null;
    }
  }


  public GetClassificationResponse getGetClassification() {
    return this.getClassification;
  }


  public MetastoreResponse setGetClassification(GetClassificationResponse getClassification) {
    this.getClassification = getClassification;
    return this;
  }


  public void unsetGetClassification() {
    this.getClassification = null;
  }


  /** Returns true if field getClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetGetClassification() {
    return this.getClassification != null;
  }


  public void setGetClassificationIsSet(boolean value) {
    if (!value) {
      this.getClassification = null;
    }
  }


  public UpdateClassificationResponse getUpdateClassification() {
    return this.updateClassification;
  }


  public MetastoreResponse setUpdateClassification(UpdateClassificationResponse updateClassification) {
    this.updateClassification = updateClassification;
    return this;
  }


  public void unsetUpdateClassification() {
    this.updateClassification = null;
  }


  /** Returns true if field updateClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateClassification() {
    return this.updateClassification != null;
  }


  public void setUpdateClassificationIsSet(boolean value) {
    if (!value) {
      this.updateClassification = null;
    }
  }


  public DeleteClassificationResponse getDeleteClassification() {
    return this.deleteClassification;
  }


  public MetastoreResponse setDeleteClassification(DeleteClassificationResponse deleteClassification) {
    this.deleteClassification = deleteClassification;
    return this;
  }


  public void unsetDeleteClassification() {
    this.deleteClassification = null;
  }


  /** Returns true if field deleteClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteClassification() {
    return this.deleteClassification != null;
  }


  public void setDeleteClassificationIsSet(boolean value) {
    if (!value) {
      this.deleteClassification = null;
    }
  }


  public ListClassificationsResponse getListClassifications() {
    return this.listClassifications;
  }


  public MetastoreResponse setListClassifications(ListClassificationsResponse listClassifications) {
    this.listClassifications = listClassifications;
    return this;
  }


  public void unsetListClassifications() {
    this.listClassifications = null;
  }


  /** Returns true if field listClassifications is set (has been assigned a value) and false otherwise */
  public boolean isSetListClassifications() {
    return this.listClassifications != null;
  }


  public void setListClassificationsIsSet(boolean value) {
    if (!value) {
      this.listClassifications = null;
    }
  }


  public CreateTagResponse getCreateTag() {
    return this.createTag;
  }


  public MetastoreResponse setCreateTag(CreateTagResponse createTag) {
    this.createTag = createTag;
    return this;
  }


  public void unsetCreateTag() {
    this.createTag = null;
  }


  /** Returns true if field createTag is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateTag() {
    return this.createTag != null;
  }


  public void setCreateTagIsSet(boolean value) {
    if (!value) {
      this.createTag = null;
    }
  }


  public GetTagResponse getGetTag() {
    return this.getTag;
  }


  public MetastoreResponse setGetTag(GetTagResponse getTag) {
    this.getTag = getTag;
    return this;
  }


  public void unsetGetTag() {
    this.getTag = null;
  }


  /** Returns true if field getTag is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTag() {
    return this.getTag != null;
  }


  public void setGetTagIsSet(boolean value) {
    if (!value) {
      this.getTag = null;
    }
  }


  public UpdateTagResponse getUpdateTag() {
    return this.updateTag;
  }


  public MetastoreResponse setUpdateTag(UpdateTagResponse updateTag) {
    this.updateTag = updateTag;
    return this;
  }


  public void unsetUpdateTag() {
    this.updateTag = null;
  }


  /** Returns true if field updateTag is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTag() {
    return this.updateTag != null;
  }


  public void setUpdateTagIsSet(boolean value) {
    if (!value) {
      this.updateTag = null;
    }
  }


  public DeleteTagResponse getDeleteTag() {
    return this.deleteTag;
  }


  public MetastoreResponse setDeleteTag(DeleteTagResponse deleteTag) {
    this.deleteTag = deleteTag;
    return this;
  }


  public void unsetDeleteTag() {
    this.deleteTag = null;
  }


  /** Returns true if field deleteTag is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteTag() {
    return this.deleteTag != null;
  }


  public void setDeleteTagIsSet(boolean value) {
    if (!value) {
      this.deleteTag = null;
    }
  }


  public ListTagsResponse getListTags() {
    return this.listTags;
  }


  public MetastoreResponse setListTags(ListTagsResponse listTags) {
    this.listTags = listTags;
    return this;
  }


  public void unsetListTags() {
    this.listTags = null;
  }


  /** Returns true if field listTags is set (has been assigned a value) and false otherwise */
  public boolean isSetListTags() {
    return this.listTags != null;
  }


  public void setListTagsIsSet(boolean value) {
    if (!value) {
      this.listTags = null;
    }
  }


  public SetTagResponse getSetTag() {
    return this.setTag;
  }


  /**
   * Passing null here makes the field read as unset, the same as calling unsetSetTag.
   */
  public MetastoreResponse setSetTag(SetTagResponse setTag) {
    this.setTag = setTag;
    return this;
  }


  /**
   * This clears only setTag. The unSetTag field is left as it is.
   */
  public void unsetSetTag() {
    this.setTag = null;
  }


  /** Returns true if field setTag is set (has been assigned a value) and false otherwise */
  public boolean isSetSetTag() {
    return this.setTag != null;
  }


  public void setSetTagIsSet(boolean value) {
    if (!value) {
      this.setTag = null;
    }
  }


  /**
   * The field is named unSetTag, so its clearing method is unsetUnSetTag. That name differs from
   * setSetTag and unsetSetTag only in letter case, so check which one you mean before calling it.
   */
  public UnSetTagResponse getUnSetTag() {
    return this.unSetTag;
  }


  public MetastoreResponse setUnSetTag(UnSetTagResponse unSetTag) {
    this.unSetTag = unSetTag;
    return this;
  }


  /**
   * This clears the unSetTag field. It does not touch setTag.
   */
  public void unsetUnSetTag() {
    this.unSetTag = null;
  }


  /** Returns true if field unSetTag is set (has been assigned a value) and false otherwise */
  public boolean isSetUnSetTag() {
    return this.unSetTag != null;
  }


  public void setUnSetTagIsSet(boolean value) {
    if (!value) {
      this.unSetTag = null;
    }
  }


  public GetObjectTagsResponse getGetObjectTags() {
    return this.getObjectTags;
  }


  public MetastoreResponse setGetObjectTags(GetObjectTagsResponse getObjectTags) {
    this.getObjectTags = getObjectTags;
    return this;
  }


  public void unsetGetObjectTags() {
    this.getObjectTags = null;
  }


  /** Returns true if field getObjectTags is set (has been assigned a value) and false otherwise */
  public boolean isSetGetObjectTags() {
    return this.getObjectTags != null;
  }


  public void setGetObjectTagsIsSet(boolean value) {
    if (!value) {
      this.getObjectTags = null;
    }
  }


  /**
   * This returns null when unset. The same holds for every getter in this class.
   */
  public CatalogResponse getCatalog() {
    return this.catalog;
  }


  public MetastoreResponse setCatalog(CatalogResponse catalog) {
    this.catalog = catalog;
    return this;
  }


  public void unsetCatalog() {
    this.catalog = null;
  }


  /** Returns true if field catalog is set (has been assigned a value) and false otherwise */
  public boolean isSetCatalog() {
    return this.catalog != null;
  }


  /**
   * Only false has an effect, and it clears catalog.
   */
  public void setCatalogIsSet(boolean value) {
    if (!value) {
      this.catalog = null;
    }
  }


  public DatabaseResponse getDatabase() {
    return this.database;
  }


  public MetastoreResponse setDatabase(DatabaseResponse database) {
    this.database = database;
    return this;
  }


  public void unsetDatabase() {
    this.database = null;
  }


  /** Returns true if field database is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabase() {
    return this.database != null;
  }


  /**
   * Only false has an effect, and it clears database.
   */
  public void setDatabaseIsSet(boolean value) {
    if (!value) {
      this.database = null;
    }
  }


  public NetworkLinkResponse getNetworkLink() {
    return this.networkLink;
  }


  public MetastoreResponse setNetworkLink(NetworkLinkResponse networkLink) {
    this.networkLink = networkLink;
    return this;
  }


  public void unsetNetworkLink() {
    this.networkLink = null;
  }


  /** Returns true if field networkLink is set (has been assigned a value) and false otherwise */
  public boolean isSetNetworkLink() {
    return this.networkLink != null;
  }


  /**
   * Only false has an effect, and it clears networkLink.
   */
  public void setNetworkLinkIsSet(boolean value) {
    if (!value) {
      this.networkLink = null;
    }
  }


  public MvIndexResponse getMvIndex() {
    return this.mvIndex;
  }


  /**
   * Passing null clears the field. The setter returns this for chaining.
   */
  public MetastoreResponse setMvIndex(MvIndexResponse mvIndex) {
    this.mvIndex = mvIndex;
    return this;
  }


  public void unsetMvIndex() {
    this.mvIndex = null;
  }


  /** Returns true if field mvIndex is set (has been assigned a value) and false otherwise */
  public boolean isSetMvIndex() {
    return this.mvIndex != null;
  }


  /**
   * Passing true does nothing and passing false clears mvIndex.
   */
  public void setMvIndexIsSet(boolean value) {
    if (!value) {
      this.mvIndex = null;
    }
  }


  public GetDroppedTableHistoriesResponse getGetDroppedTableHistories() {
    return getDroppedTableHistories;
  }


  /**
   * Returns this so that several setters can be chained. Passing null has the same effect as
   * calling unsetGetDroppedTableHistories.
   */
  public MetastoreResponse setGetDroppedTableHistories(GetDroppedTableHistoriesResponse getDroppedTableHistories) {
    this.getDroppedTableHistories = getDroppedTableHistories;
    return this;
  }


  public void unsetGetDroppedTableHistories() {
    getDroppedTableHistories = null;
  }


  /**
   * This is the single source of truth for whether the member is present. The other isSet methods
   * of this class follow the same null test.
   */
  public boolean isSetGetDroppedTableHistories() {
    return getDroppedTableHistories != null;
  }


  /**
   * Passing true changes nothing, because presence is only ever a non-null value. To mark this
   * member as set, assign a response object through the setter. Only false has an effect, which is
   * to clear the field.
   */
  public void setGetDroppedTableHistoriesIsSet(boolean value) {
    if (!value) {
      getDroppedTableHistories = null;
    }
  }


  public DeleteFunctionsResponse getDeleteFunctions() {
    return deleteFunctions;
  }


  /**
   * As with the other setters, a null argument leaves the member unset, and the return value
   * allows chaining.
   */
  public MetastoreResponse setDeleteFunctions(DeleteFunctionsResponse deleteFunctions) {
    this.deleteFunctions = deleteFunctions;
    return this;
  }


  public void unsetDeleteFunctions() {
    deleteFunctions = null;
  }


  public boolean isSetDeleteFunctions() {
    return deleteFunctions != null;
  }


  public void setDeleteFunctionsIsSet(boolean value) {
    if (!value) {
      deleteFunctions = null;
    }
  }


  public DeleteResourcesResponse getDeleteResources() {
    return deleteResources;
  }


  public MetastoreResponse setDeleteResources(DeleteResourcesResponse deleteResources) {
    this.deleteResources = deleteResources;
    return this;
  }


  public void unsetDeleteResources() {
    deleteResources = null;
  }


  public boolean isSetDeleteResources() {
    return deleteResources != null;
  }


  public void setDeleteResourcesIsSet(boolean value) {
    if (!value) {
      deleteResources = null;
    }
  }


  public GeneralObjectResponse getGeneralObject() {
    return generalObject;
  }


  public MetastoreResponse setGeneralObject(GeneralObjectResponse generalObject) {
    this.generalObject = generalObject;
    return this;
  }


  public void unsetGeneralObject() {
    generalObject = null;
  }


  public boolean isSetGeneralObject() {
    return generalObject != null;
  }


  public void setGeneralObjectIsSet(boolean value) {
    if (!value) {
      generalObject = null;
    }
  }


  public GetTenantByProjectResponse getGetTenantByProject() {
    return getTenantByProject;
  }


  public MetastoreResponse setGetTenantByProject(GetTenantByProjectResponse getTenantByProject) {
    this.getTenantByProject = getTenantByProject;
    return this;
  }


  public void unsetGetTenantByProject() {
    getTenantByProject = null;
  }


  public boolean isSetGetTenantByProject() {
    return getTenantByProject != null;
  }


  public void setGetTenantByProjectIsSet(boolean value) {
    if (!value) {
      getTenantByProject = null;
    }
  }


  public ExternalDelegationTokenResponse getDelegationToken() {
    return delegationToken;
  }


  /**
   * Stores the given reference as it is, so later changes to that object are visible through this
   * response.
   */
  public MetastoreResponse setDelegationToken(ExternalDelegationTokenResponse delegationToken) {
    this.delegationToken = delegationToken;
    return this;
  }


  public void unsetDelegationToken() {
    delegationToken = null;
  }


  public boolean isSetDelegationToken() {
    return delegationToken != null;
  }


  public void setDelegationTokenIsSet(boolean value) {
    if (!value) {
      delegationToken = null;
    }
  }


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


  /**
   * Generic accessor that maps each _Fields constant to its typed getter and returns the result as
   * an Object. Primitive fields such as the response code come back boxed. Each new field needs a
   * case here and a matching case in isSet, or that field falls through to the
   * IllegalStateException below.
   */
  @Override
  public java.lang.Object getFieldValue(_Fields field) {
    // Unlike isSet, this method has no explicit null check, so a null field makes the switch
    // itself throw NullPointerException rather than IllegalArgumentException. Callers that may
    // pass null should check first.
    switch (field) {
    case RESPONSE_CODE:
      return getResponseCode();

    case RESPONSE_MESSAGE:
      return getResponseMessage();

    case GET_TABLE:
      return getGetTable();

    case GET_TABLE4_READ:
      return getGetTable4Read();

    case GET_TABLE_SCHEMA:
      return getGetTableSchema();

    case GET_TABLE_PATH:
      return getGetTablePath();

    case GET_TABLE_DB_LOCATION:
      return getGetTableDbLocation();

    case GET_TABLE_OBJECTS_BY_NAME:
      return getGetTableObjectsByName();

    case GET_OBJECT_LOCATION:
      return getGetObjectLocation();

    case GET_PARTITION_LOCATIONS:
      return getGetPartitionLocations();

    case GET_TABLES:
      return getGetTables();

    case GET_TABLES_WITH_OWNER:
      return getGetTablesWithOwner();

    case GET_TABLES_WITH_OWNER_EX:
      return getGetTablesWithOwnerEx();

    case GET_ALL_TABLES:
      return getGetAllTables();

    case GET_ALL_TABLES_BASE_INFO:
      return getGetAllTablesBaseInfo();

    case GET_TABLE_WITH_STAT:
      return getGetTableWithStat();

    case GET_PARTITION4_READ:
      return getGetPartition4Read();

    case GET_HBOPLAN:
      return getGetHBOPlan();

    case GET_FUNCTION_INFO:
      return getGetFunctionInfo();

    case GET_RESOURCE_INFO:
      return getGetResourceInfo();

    case GET_SHARD:
      return getGetShard();

    case GET_PARTITION_NAMES:
      return getGetPartitionNames();

    case GET_PARTITION_WITH_STAT:
      return getGetPartitionWithStat();

    case GET_PARTITIONS_BY_NAMES:
      return getGetPartitionsByNames();

    case GET_TABLE_STATS:
      return getGetTableStats();

    case UPDATE_TABLE_COLUMN_STATS:
      return getUpdateTableColumnStats();

    case GET_PARTITIONS_WITH_TOKEN:
      return getGetPartitionsWithToken();

    case GET_PARTITIONS_COLUMN_STATS:
      return getGetPartitionsColumnStats();

    case UPDATE_PARTITION_COLUMN_STATS:
      return getUpdatePartitionColumnStats();

    case CHECK_TABLE_VERSION:
      return getCheckTableVersion();

    case CHECK_PARTITION_VERSION:
      return getCheckPartitionVersion();

    case GET_CLUSTER_META_FILE_PATH:
      return getGetClusterMetaFilePath();

    case GET_PROJECT_SQLSETTING:
      return getGetProjectSQLSetting();

    case GET_PARTITION:
      return getGetPartition();

    case GET_PARTITION_BY_NAME:
      return getGetPartitionByName();

    case GET_PARTITION_LOCATION:
      return getGetPartitionLocation();

    case GET_TABLE_LOCATION:
      return getGetTableLocation();

    case GET_TABLE_PARAMETER_META:
      return getGetTableParameterMeta();

    case GET_PARTITION_PARAMETER_META:
      return getGetPartitionParameterMeta();

    case PROJECT:
      return getProject();

    case GET_LATEST_VERSION:
      return getGetLatestVersion();

    case GET_LATEST_VERSION_WITH_CLUSTERS:
      return getGetLatestVersionWithClusters();

    case GET_UPDATE_LIST4_TABLE:
      return getGetUpdateList4Table();

    case UPDATE_STAT_VALUE:
      return getUpdateStatValue();

    case GET_PARTITIONS:
      return getGetPartitions();

    case CHECK_PARTITIONS_VERSION:
      return getCheckPartitionsVersion();

    case GET_PARTITIONS_PS:
      return getGetPartitionsPS();

    case GET_PARTITIONS_BY_RANGE:
      return getGetPartitionsByRange();

    case GET_PARTITIONS_BY_FILTER:
      return getGetPartitionsByFilter();

    case VALIDATE_PARTITION_VALUS:
      return getValidatePartitionValus();

    case UPDATE_TABLE_META:
      return getUpdateTableMeta();

    case GET_SHARD_LOCATION:
      return getGetShardLocation();

    case UPDATE_PARTITION_META:
      return getUpdatePartitionMeta();

    case CREATE_VERSION4_TABLE:
      return getCreateVersion4Table();

    case GET_PARTITIONS4_READ:
      return getGetPartitions4Read();

    case GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME:
      return getGetLatestVersionWithClustersByPartName();

    case PARTITION_NAME_TO_SPEC:
      return getPartitionNameToSpec();

    case GET_PARTITION_NAMES_PS:
      return getGetPartitionNamesPS();

    case ALTER_TABLE:
      return getAlterTable();

    case CREATE_TABLE_META:
      return getCreateTableMeta();

    case GET_PROJECT_CLUSTERS:
      return getGetProjectClusters();

    case GET_CLUSTER_META_INFO:
      return getGetClusterMetaInfo();

    case DROP_TABLE_META:
      return getDropTableMeta();

    case CREATE_PARTITION_META:
      return getCreatePartitionMeta();

    case DROP_PARTITION_META:
      return getDropPartitionMeta();

    case CREATE_CLUSTER_PATH:
      return getCreateClusterPath();

    case GEN_OBJECT_LOCATION:
      return getGenObjectLocation();

    case CLUSTER_VERSION_WITH_LOCATION:
      return getClusterVersionWithLocation();

    case GET_CLUSTER_VERSION:
      return getGetClusterVersion();

    case UPDATE_VERSION4_TABLE:
      return getUpdateVersion4Table();

    case GEN_BACKUP_DIR:
      return getGenBackupDir();

    case GET_PARTITIONS_WITH_STAT:
      return getGetPartitionsWithStat();

    case RENAME_PARTITION_META:
      return getRenamePartitionMeta();

    case CREATE_SHARD:
      return getCreateShard();

    case DELETE_SHARD:
      return getDeleteShard();

    case ALTER_TABLE_OWNER:
      return getAlterTableOwner();

    case UPDATE_TABLE_EXTENDED_COL:
      return getUpdateTableExtendedCol();

    case GET_TABLE_EXTENDED_COL:
      return getGetTableExtendedCol();

    case CREATE_RESOURCE:
      return getCreateResource();

    case DELETE_RESOURCE:
      return getDeleteResource();

    case UPDATE_RESOURCE:
      return getUpdateResource();

    case LIST_RESOURCES:
      return getListResources();

    case LIST_RESOURCES_WITH_TOKEN:
      return getListResourcesWithToken();

    case ENROLL_UF_IN_RESOURCE:
      return getEnrollUfInResource();

    case CANCEL_ENROLL_UF_IN_RESOURCE:
      return getCancelEnrollUfInResource();

    case GET_RESOURCE_INFO_WITH_COMPLETE_PATH:
      return getGetResourceInfoWithCompletePath();

    case CREATE_FUNCTION:
      return getCreateFunction();

    case DELETE_FUNCTION:
      return getDeleteFunction();

    case LIST_FUNCTIONS:
      return getListFunctions();

    case GET_TABLE_LOCATION4_WRITE:
      return getGetTableLocation4Write();

    case GET_TABLE_BY_ID:
      return getGetTableById();

    case UPDATE_TABLE_CLUSTER_META:
      return getUpdateTableClusterMeta();

    case GET_PARTITIONS_BY_ID:
      return getGetPartitionsById();

    case UPDATE_PARTITIONS_CLUSTER_META:
      return getUpdatePartitionsClusterMeta();

    case GET_COMMIT_LOGS:
      return getGetCommitLogs();

    case UPDATE_COMPACTED_VERSION:
      return getUpdateCompactedVersion();

    case PATCH_TABLEID_TO_TABLE_LIST:
      return getPatchTableidToTableList();

    case APPEND_COMMIT_LOG:
      return getAppendCommitLog();

    case GET_OBJECT_COMMITED_FILES:
      return getGetObjectCommitedFiles();

    case OBJECT_FORMER_NAMES_OP:
      return getObjectFormerNamesOp();

    case APPEND_TABLE:
      return getAppendTable();

    case APPEND_PARTITION:
      return getAppendPartition();

    case UPDATE_STAT_DEF:
      return getUpdateStatDef();

    case MERGE_PARTITIONS:
      return getMergePartitions();

    case UPDATE_METADATA_FILE:
      return getUpdateMetadataFile();

    case UPDATE_TABLE_INF:
      return getUpdateTableINF();

    case BATCH_GET_FUNCTIONS_INFO:
      return getBatchGetFunctionsInfo();

    case INCREMENTAL_UPDATE_TABLE:
      return getIncrementalUpdateTable();

    case OPEN_TXN_RESPONSE:
      return getOpenTxnResponse();

    case LOAD_EXTERNAL_DATA:
      return getLoadExternalData();

    case EXTERNAL_DDL:
      return getExternalDDL();

    case GET_TABLES_BY_NAMES:
      return getGetTablesByNames();

    case UPGRADE_TABLE:
      return getUpgradeTable();

    case BATCH_UPDATE_PARTITIONS_META:
      return getBatchUpdatePartitionsMeta();

    case UPDATE_TABLE_SCHEMA_VERSION:
      return getUpdateTableSchemaVersion();

    case CREATE_CLASSIFICATION:
      return getCreateClassification();

    case GET_CLASSIFICATION:
      return getGetClassification();

    case UPDATE_CLASSIFICATION:
      return getUpdateClassification();

    case DELETE_CLASSIFICATION:
      return getDeleteClassification();

    case LIST_CLASSIFICATIONS:
      return getListClassifications();

    case CREATE_TAG:
      return getCreateTag();

    case GET_TAG:
      return getGetTag();

    case UPDATE_TAG:
      return getUpdateTag();

    case DELETE_TAG:
      return getDeleteTag();

    case LIST_TAGS:
      return getListTags();

    case SET_TAG:
      return getSetTag();

    case UN_SET_TAG:
      return getUnSetTag();

    case GET_OBJECT_TAGS:
      return getGetObjectTags();

    case CATALOG:
      return getCatalog();

    case DATABASE:
      return getDatabase();

    case NETWORK_LINK:
      return getNetworkLink();

    case MV_INDEX:
      return getMvIndex();

    case GET_DROPPED_TABLE_HISTORIES:
      return getGetDroppedTableHistories();

    case DELETE_FUNCTIONS:
      return getDeleteFunctions();

    case DELETE_RESOURCES:
      return getDeleteResources();

    case GENERAL_OBJECT:
      return getGeneralObject();

    case GET_TENANT_BY_PROJECT:
      return getGetTenantByProject();

    case DELEGATION_TOKEN:
      return getDelegationToken();

    }
    // This is reached only when the switch has no case for the given constant. If a constant is
    // added to _Fields without a matching case here, every lookup of that field fails with
    // IllegalStateException instead of returning a value.
    throw new java.lang.IllegalStateException();
  }


  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
   */
  @Override
  public boolean isSet(_Fields field) {
    // A null field is rejected here with IllegalArgumentException. The switch below would
    // otherwise throw NullPointerException.
    if (field == null) {
      throw new java.lang.IllegalArgumentException();
    }

    // This switch must list the same constants as getFieldValue. A field present in one switch and
    // absent from the other would report as set but be unreadable here, or readable but always
    // throw on isSet.
    switch (field) {
    case RESPONSE_CODE:
      return isSetResponseCode();
    case RESPONSE_MESSAGE:
      return isSetResponseMessage();
    case GET_TABLE:
      return isSetGetTable();
    case GET_TABLE4_READ:
      return isSetGetTable4Read();
    case GET_TABLE_SCHEMA:
      return isSetGetTableSchema();
    case GET_TABLE_PATH:
      return isSetGetTablePath();
    case GET_TABLE_DB_LOCATION:
      return isSetGetTableDbLocation();
    case GET_TABLE_OBJECTS_BY_NAME:
      return isSetGetTableObjectsByName();
    case GET_OBJECT_LOCATION:
      return isSetGetObjectLocation();
    case GET_PARTITION_LOCATIONS:
      return isSetGetPartitionLocations();
    case GET_TABLES:
      return isSetGetTables();
    case GET_TABLES_WITH_OWNER:
      return isSetGetTablesWithOwner();
    case GET_TABLES_WITH_OWNER_EX:
      return isSetGetTablesWithOwnerEx();
    case GET_ALL_TABLES:
      return isSetGetAllTables();
    case GET_ALL_TABLES_BASE_INFO:
      return isSetGetAllTablesBaseInfo();
    case GET_TABLE_WITH_STAT:
      return isSetGetTableWithStat();
    case GET_PARTITION4_READ:
      return isSetGetPartition4Read();
    case GET_HBOPLAN:
      return isSetGetHBOPlan();
    case GET_FUNCTION_INFO:
      return isSetGetFunctionInfo();
    case GET_RESOURCE_INFO:
      return isSetGetResourceInfo();
    case GET_SHARD:
      return isSetGetShard();
    case GET_PARTITION_NAMES:
      return isSetGetPartitionNames();
    case GET_PARTITION_WITH_STAT:
      return isSetGetPartitionWithStat();
    case GET_PARTITIONS_BY_NAMES:
      return isSetGetPartitionsByNames();
    case GET_TABLE_STATS:
      return isSetGetTableStats();
    case UPDATE_TABLE_COLUMN_STATS:
      return isSetUpdateTableColumnStats();
    case GET_PARTITIONS_WITH_TOKEN:
      return isSetGetPartitionsWithToken();
    case GET_PARTITIONS_COLUMN_STATS:
      return isSetGetPartitionsColumnStats();
    case UPDATE_PARTITION_COLUMN_STATS:
      return isSetUpdatePartitionColumnStats();
    case CHECK_TABLE_VERSION:
      return isSetCheckTableVersion();
    case CHECK_PARTITION_VERSION:
      return isSetCheckPartitionVersion();
    case GET_CLUSTER_META_FILE_PATH:
      return isSetGetClusterMetaFilePath();
    case GET_PROJECT_SQLSETTING:
      return isSetGetProjectSQLSetting();
    case GET_PARTITION:
      return isSetGetPartition();
    case GET_PARTITION_BY_NAME:
      return isSetGetPartitionByName();
    case GET_PARTITION_LOCATION:
      return isSetGetPartitionLocation();
    case GET_TABLE_LOCATION:
      return isSetGetTableLocation();
    case GET_TABLE_PARAMETER_META:
      return isSetGetTableParameterMeta();
    case GET_PARTITION_PARAMETER_META:
      return isSetGetPartitionParameterMeta();
    case PROJECT:
      return isSetProject();
    case GET_LATEST_VERSION:
      return isSetGetLatestVersion();
    case GET_LATEST_VERSION_WITH_CLUSTERS:
      return isSetGetLatestVersionWithClusters();
    case GET_UPDATE_LIST4_TABLE:
      return isSetGetUpdateList4Table();
    case UPDATE_STAT_VALUE:
      return isSetUpdateStatValue();
    case GET_PARTITIONS:
      return isSetGetPartitions();
    case CHECK_PARTITIONS_VERSION:
      return isSetCheckPartitionsVersion();
    case GET_PARTITIONS_PS:
      return isSetGetPartitionsPS();
    case GET_PARTITIONS_BY_RANGE:
      return isSetGetPartitionsByRange();
    case GET_PARTITIONS_BY_FILTER:
      return isSetGetPartitionsByFilter();
    case VALIDATE_PARTITION_VALUS:
      return isSetValidatePartitionValus();
    case UPDATE_TABLE_META:
      return isSetUpdateTableMeta();
    case GET_SHARD_LOCATION:
      return isSetGetShardLocation();
    case UPDATE_PARTITION_META:
      return isSetUpdatePartitionMeta();
    case CREATE_VERSION4_TABLE:
      return isSetCreateVersion4Table();
    case GET_PARTITIONS4_READ:
      return isSetGetPartitions4Read();
    case GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME:
      return isSetGetLatestVersionWithClustersByPartName();
    case PARTITION_NAME_TO_SPEC:
      return isSetPartitionNameToSpec();
    case GET_PARTITION_NAMES_PS:
      return isSetGetPartitionNamesPS();
    case ALTER_TABLE:
      return isSetAlterTable();
    case CREATE_TABLE_META:
      return isSetCreateTableMeta();
    case GET_PROJECT_CLUSTERS:
      return isSetGetProjectClusters();
    case GET_CLUSTER_META_INFO:
      return isSetGetClusterMetaInfo();
    case DROP_TABLE_META:
      return isSetDropTableMeta();
    case CREATE_PARTITION_META:
      return isSetCreatePartitionMeta();
    case DROP_PARTITION_META:
      return isSetDropPartitionMeta();
    case CREATE_CLUSTER_PATH:
      return isSetCreateClusterPath();
    case GEN_OBJECT_LOCATION:
      return isSetGenObjectLocation();
    case CLUSTER_VERSION_WITH_LOCATION:
      return isSetClusterVersionWithLocation();
    case GET_CLUSTER_VERSION:
      return isSetGetClusterVersion();
    case UPDATE_VERSION4_TABLE:
      return isSetUpdateVersion4Table();
    case GEN_BACKUP_DIR:
      return isSetGenBackupDir();
    case GET_PARTITIONS_WITH_STAT:
      return isSetGetPartitionsWithStat();
    case RENAME_PARTITION_META:
      return isSetRenamePartitionMeta();
    case CREATE_SHARD:
      return isSetCreateShard();
    case DELETE_SHARD:
      return isSetDeleteShard();
    case ALTER_TABLE_OWNER:
      return isSetAlterTableOwner();
    case UPDATE_TABLE_EXTENDED_COL:
      return isSetUpdateTableExtendedCol();
    case GET_TABLE_EXTENDED_COL:
      return isSetGetTableExtendedCol();
    case CREATE_RESOURCE:
      return isSetCreateResource();
    case DELETE_RESOURCE:
      return isSetDeleteResource();
    case UPDATE_RESOURCE:
      return isSetUpdateResource();
    case LIST_RESOURCES:
      return isSetListResources();
    case LIST_RESOURCES_WITH_TOKEN:
      return isSetListResourcesWithToken();
    case ENROLL_UF_IN_RESOURCE:
      return isSetEnrollUfInResource();
    case CANCEL_ENROLL_UF_IN_RESOURCE:
      return isSetCancelEnrollUfInResource();
    case GET_RESOURCE_INFO_WITH_COMPLETE_PATH:
      return isSetGetResourceInfoWithCompletePath();
    case CREATE_FUNCTION:
      return isSetCreateFunction();
    case DELETE_FUNCTION:
      return isSetDeleteFunction();
    case LIST_FUNCTIONS:
      return isSetListFunctions();
    case GET_TABLE_LOCATION4_WRITE:
      return isSetGetTableLocation4Write();
    case GET_TABLE_BY_ID:
      return isSetGetTableById();
    case UPDATE_TABLE_CLUSTER_META:
      return isSetUpdateTableClusterMeta();
    case GET_PARTITIONS_BY_ID:
      return isSetGetPartitionsById();
    case UPDATE_PARTITIONS_CLUSTER_META:
      return isSetUpdatePartitionsClusterMeta();
    case GET_COMMIT_LOGS:
      return isSetGetCommitLogs();
    case UPDATE_COMPACTED_VERSION:
      return isSetUpdateCompactedVersion();
    case PATCH_TABLEID_TO_TABLE_LIST:
      return isSetPatchTableidToTableList();
    case APPEND_COMMIT_LOG:
      return isSetAppendCommitLog();
    case GET_OBJECT_COMMITED_FILES:
      return isSetGetObjectCommitedFiles();
    case OBJECT_FORMER_NAMES_OP:
      return isSetObjectFormerNamesOp();
    case APPEND_TABLE:
      return isSetAppendTable();
    case APPEND_PARTITION:
      return isSetAppendPartition();
    case UPDATE_STAT_DEF:
      return isSetUpdateStatDef();
    case MERGE_PARTITIONS:
      return isSetMergePartitions();
    case UPDATE_METADATA_FILE:
      return isSetUpdateMetadataFile();
    case UPDATE_TABLE_INF:
      return isSetUpdateTableINF();
    case BATCH_GET_FUNCTIONS_INFO:
      return isSetBatchGetFunctionsInfo();
    case INCREMENTAL_UPDATE_TABLE:
      return isSetIncrementalUpdateTable();
    case OPEN_TXN_RESPONSE:
      return isSetOpenTxnResponse();
    case LOAD_EXTERNAL_DATA:
      return isSetLoadExternalData();
    case EXTERNAL_DDL:
      return isSetExternalDDL();
    case GET_TABLES_BY_NAMES:
      return isSetGetTablesByNames();
    case UPGRADE_TABLE:
      return isSetUpgradeTable();
    case BATCH_UPDATE_PARTITIONS_META:
      return isSetBatchUpdatePartitionsMeta();
    case UPDATE_TABLE_SCHEMA_VERSION:
      return isSetUpdateTableSchemaVersion();
    case CREATE_CLASSIFICATION:
      return isSetCreateClassification();
    case GET_CLASSIFICATION:
      return isSetGetClassification();
    case UPDATE_CLASSIFICATION:
      return isSetUpdateClassification();
    case DELETE_CLASSIFICATION:
      return isSetDeleteClassification();
    case LIST_CLASSIFICATIONS:
      return isSetListClassifications();
    case CREATE_TAG:
      return isSetCreateTag();
    case GET_TAG:
      return isSetGetTag();
    case UPDATE_TAG:
      return isSetUpdateTag();
    case DELETE_TAG:
      return isSetDeleteTag();
    case LIST_TAGS:
      return isSetListTags();
    case SET_TAG:
      return isSetSetTag();
    case UN_SET_TAG:
      return isSetUnSetTag();
    case GET_OBJECT_TAGS:
      return isSetGetObjectTags();
    case CATALOG:
      return isSetCatalog();
    case DATABASE:
      return isSetDatabase();
    case NETWORK_LINK:
      return isSetNetworkLink();
    case MV_INDEX:
      return isSetMvIndex();
    case GET_DROPPED_TABLE_HISTORIES:
      return isSetGetDroppedTableHistories();
    case DELETE_FUNCTIONS:
      return isSetDeleteFunctions();
    case DELETE_RESOURCES:
      return isSetDeleteResources();
    case GENERAL_OBJECT:
      return isSetGeneralObject();
    case GET_TENANT_BY_PROJECT:
      return isSetGetTenantByProject();
    case DELEGATION_TOKEN:
      return isSetDelegationToken();
    }
    // This is reached only for a _Fields constant with no case above. In that case it signals an
    // inconsistent field list rather than answering false.
    throw new java.lang.IllegalStateException();
  }


  /**
   * Untyped equals that routes to the typed equals(MetastoreResponse) overload. Any other type,
   * and null, compares unequal. Subclass instances pass the instanceof test, so they are compared
   * through the same typed method.
   */
  @Override
  public boolean equals(java.lang.Object that) {
    // The instanceof test below already returns false for null. This check only makes the null
    // case explicit and short-circuits it.
    if (that == null)
      return false;
    // The cast selects the MetastoreResponse overload at compile time. Without it, this call would
    // resolve back to equals(Object) and recurse until the stack overflows.
    if (that instanceof MetastoreResponse)
      return this.equals((MetastoreResponse)that);
    return false;
  }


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


    /**
     * Writes only the fields that hold a value, then a stop marker. An absent field is simply left
     * out, and the reader treats it as unset. It does not receive a null.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation runs before anything is written. A struct that fails throws here and leaves
        // nothing on the protocol, rather than a half-written struct that the peer could not
        // parse.
        validate();

        // Begin and end must pair with writeStructEnd below. Every field in between is framed by
        // writeFieldBegin and writeFieldEnd, in that order.
        oprot.writeStructBegin(STRUCT_DESC);
        // The response code is written whenever it is non-null. It has no isSet test, unlike every
        // field after it.
        if (this.responseCode != null) {
            oprot.writeFieldBegin(RESPONSE_CODE_FIELD_DESC);
            // Only the enum's int value goes on the wire. The reader maps it back through the same
            // enum, so a constant's value must never be renumbered.
            oprot.writeI32(this.responseCode.getValue());
            oprot.writeFieldEnd();
        }
        // The null check and isSet both have to pass before anything is written. The message
        // string is written as is, and an empty string is still sent as a present field.
        if (this.responseMessage != null) {
            // Only the descriptor chosen in this branch decides the id that goes on the wire.
            // Copying a block and keeping the old descriptor constant would put this payload under
            // the wrong id.
            if (isSetResponseMessage()) {
                oprot.writeFieldBegin(RESPONSE_MESSAGE_FIELD_DESC);
                oprot.writeString(this.responseMessage);
                oprot.writeFieldEnd();
            }
        }
        // From here on, each block follows one rule: write the nested struct under its own id only
        // when the reference is non-null and isSet agrees. Every set payload is emitted, so a
        // reply can carry several of them at once.
        if (this.getTable != null) {
            if (isSetGetTable()) {
                oprot.writeFieldBegin(GET_TABLE_FIELD_DESC);
                // The nested struct writes its own begin, fields, stop and end inside this field
                // frame. Any exception it throws leaves the outer struct unfinished.
                this.getTable.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTable4Read != null) {
            if (isSetGetTable4Read()) {
                oprot.writeFieldBegin(GET_TABLE4_READ_FIELD_DESC);
                this.getTable4Read.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableSchema != null) {
            if (isSetGetTableSchema()) {
                oprot.writeFieldBegin(GET_TABLE_SCHEMA_FIELD_DESC);
                this.getTableSchema.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTablePath != null) {
            if (isSetGetTablePath()) {
                oprot.writeFieldBegin(GET_TABLE_PATH_FIELD_DESC);
                this.getTablePath.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableDbLocation != null) {
            if (isSetGetTableDbLocation()) {
                oprot.writeFieldBegin(GET_TABLE_DB_LOCATION_FIELD_DESC);
                this.getTableDbLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableObjectsByName != null) {
            if (isSetGetTableObjectsByName()) {
                oprot.writeFieldBegin(GET_TABLE_OBJECTS_BY_NAME_FIELD_DESC);
                this.getTableObjectsByName.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getObjectLocation != null) {
            if (isSetGetObjectLocation()) {
                oprot.writeFieldBegin(GET_OBJECT_LOCATION_FIELD_DESC);
                this.getObjectLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionLocations != null) {
            if (isSetGetPartitionLocations()) {
                oprot.writeFieldBegin(GET_PARTITION_LOCATIONS_FIELD_DESC);
                this.getPartitionLocations.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTables != null) {
            if (isSetGetTables()) {
                oprot.writeFieldBegin(GET_TABLES_FIELD_DESC);
                this.getTables.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTablesWithOwner != null) {
            if (isSetGetTablesWithOwner()) {
                oprot.writeFieldBegin(GET_TABLES_WITH_OWNER_FIELD_DESC);
                this.getTablesWithOwner.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTablesWithOwnerEx != null) {
            if (isSetGetTablesWithOwnerEx()) {
                oprot.writeFieldBegin(GET_TABLES_WITH_OWNER_EX_FIELD_DESC);
                this.getTablesWithOwnerEx.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getAllTables != null) {
            if (isSetGetAllTables()) {
                oprot.writeFieldBegin(GET_ALL_TABLES_FIELD_DESC);
                this.getAllTables.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getAllTablesBaseInfo != null) {
            if (isSetGetAllTablesBaseInfo()) {
                oprot.writeFieldBegin(GET_ALL_TABLES_BASE_INFO_FIELD_DESC);
                this.getAllTablesBaseInfo.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableWithStat != null) {
            if (isSetGetTableWithStat()) {
                oprot.writeFieldBegin(GET_TABLE_WITH_STAT_FIELD_DESC);
                this.getTableWithStat.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartition4Read != null) {
            if (isSetGetPartition4Read()) {
                oprot.writeFieldBegin(GET_PARTITION4_READ_FIELD_DESC);
                this.getPartition4Read.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getHBOPlan != null) {
            if (isSetGetHBOPlan()) {
                oprot.writeFieldBegin(GET_HBOPLAN_FIELD_DESC);
                this.getHBOPlan.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getFunctionInfo != null) {
            if (isSetGetFunctionInfo()) {
                oprot.writeFieldBegin(GET_FUNCTION_INFO_FIELD_DESC);
                this.getFunctionInfo.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getResourceInfo != null) {
            if (isSetGetResourceInfo()) {
                oprot.writeFieldBegin(GET_RESOURCE_INFO_FIELD_DESC);
                this.getResourceInfo.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getShard != null) {
            if (isSetGetShard()) {
                oprot.writeFieldBegin(GET_SHARD_FIELD_DESC);
                this.getShard.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionNames != null) {
            if (isSetGetPartitionNames()) {
                oprot.writeFieldBegin(GET_PARTITION_NAMES_FIELD_DESC);
                this.getPartitionNames.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionWithStat != null) {
            if (isSetGetPartitionWithStat()) {
                oprot.writeFieldBegin(GET_PARTITION_WITH_STAT_FIELD_DESC);
                this.getPartitionWithStat.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsByNames != null) {
            if (isSetGetPartitionsByNames()) {
                oprot.writeFieldBegin(GET_PARTITIONS_BY_NAMES_FIELD_DESC);
                this.getPartitionsByNames.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableStats != null) {
            if (isSetGetTableStats()) {
                oprot.writeFieldBegin(GET_TABLE_STATS_FIELD_DESC);
                this.getTableStats.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTableColumnStats != null) {
            if (isSetUpdateTableColumnStats()) {
                oprot.writeFieldBegin(UPDATE_TABLE_COLUMN_STATS_FIELD_DESC);
                this.updateTableColumnStats.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsWithToken != null) {
            if (isSetGetPartitionsWithToken()) {
                oprot.writeFieldBegin(GET_PARTITIONS_WITH_TOKEN_FIELD_DESC);
                this.getPartitionsWithToken.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsColumnStats != null) {
            if (isSetGetPartitionsColumnStats()) {
                oprot.writeFieldBegin(GET_PARTITIONS_COLUMN_STATS_FIELD_DESC);
                this.getPartitionsColumnStats.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updatePartitionColumnStats != null) {
            if (isSetUpdatePartitionColumnStats()) {
                oprot.writeFieldBegin(UPDATE_PARTITION_COLUMN_STATS_FIELD_DESC);
                this.updatePartitionColumnStats.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.checkTableVersion != null) {
            if (isSetCheckTableVersion()) {
                oprot.writeFieldBegin(CHECK_TABLE_VERSION_FIELD_DESC);
                this.checkTableVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.checkPartitionVersion != null) {
            if (isSetCheckPartitionVersion()) {
                oprot.writeFieldBegin(CHECK_PARTITION_VERSION_FIELD_DESC);
                this.checkPartitionVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getClusterMetaFilePath != null) {
            if (isSetGetClusterMetaFilePath()) {
                oprot.writeFieldBegin(GET_CLUSTER_META_FILE_PATH_FIELD_DESC);
                this.getClusterMetaFilePath.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getProjectSQLSetting != null) {
            if (isSetGetProjectSQLSetting()) {
                oprot.writeFieldBegin(GET_PROJECT_SQLSETTING_FIELD_DESC);
                this.getProjectSQLSetting.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        // The blocks from here on use field descriptors declared elsewhere in the class. Their ids
        // come from those constants, not from their place in this method.
        if (this.getPartition != null) {
            if (isSetGetPartition()) {
                oprot.writeFieldBegin(GET_PARTITION_FIELD_DESC);
                this.getPartition.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionByName != null) {
            if (isSetGetPartitionByName()) {
                oprot.writeFieldBegin(GET_PARTITION_BY_NAME_FIELD_DESC);
                this.getPartitionByName.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionLocation != null) {
            if (isSetGetPartitionLocation()) {
                oprot.writeFieldBegin(GET_PARTITION_LOCATION_FIELD_DESC);
                this.getPartitionLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableLocation != null) {
            if (isSetGetTableLocation()) {
                oprot.writeFieldBegin(GET_TABLE_LOCATION_FIELD_DESC);
                this.getTableLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableParameterMeta != null) {
            if (isSetGetTableParameterMeta()) {
                oprot.writeFieldBegin(GET_TABLE_PARAMETER_META_FIELD_DESC);
                this.getTableParameterMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionParameterMeta != null) {
            if (isSetGetPartitionParameterMeta()) {
                oprot.writeFieldBegin(GET_PARTITION_PARAMETER_META_FIELD_DESC);
                this.getPartitionParameterMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        // Project is written under id 137 (PROJECT_FIELD_DESC), even though it sits among fields
        // whose ids are declared elsewhere. This position in the sequence has no meaning on the
        // wire.
        if (this.project != null) {
            if (isSetProject()) {
                oprot.writeFieldBegin(PROJECT_FIELD_DESC);
                this.project.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getLatestVersion != null) {
            if (isSetGetLatestVersion()) {
                oprot.writeFieldBegin(GET_LATEST_VERSION_FIELD_DESC);
                this.getLatestVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getLatestVersionWithClusters != null) {
            if (isSetGetLatestVersionWithClusters()) {
                oprot.writeFieldBegin(GET_LATEST_VERSION_WITH_CLUSTERS_FIELD_DESC);
                this.getLatestVersionWithClusters.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getUpdateList4Table != null) {
            if (isSetGetUpdateList4Table()) {
                oprot.writeFieldBegin(GET_UPDATE_LIST4_TABLE_FIELD_DESC);
                this.getUpdateList4Table.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateStatValue != null) {
            if (isSetUpdateStatValue()) {
                oprot.writeFieldBegin(UPDATE_STAT_VALUE_FIELD_DESC);
                this.updateStatValue.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitions != null) {
            if (isSetGetPartitions()) {
                oprot.writeFieldBegin(GET_PARTITIONS_FIELD_DESC);
                this.getPartitions.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.checkPartitionsVersion != null) {
            if (isSetCheckPartitionsVersion()) {
                oprot.writeFieldBegin(CHECK_PARTITIONS_VERSION_FIELD_DESC);
                this.checkPartitionsVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsPS != null) {
            if (isSetGetPartitionsPS()) {
                oprot.writeFieldBegin(GET_PARTITIONS_PS_FIELD_DESC);
                this.getPartitionsPS.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsByRange != null) {
            if (isSetGetPartitionsByRange()) {
                oprot.writeFieldBegin(GET_PARTITIONS_BY_RANGE_FIELD_DESC);
                this.getPartitionsByRange.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsByFilter != null) {
            if (isSetGetPartitionsByFilter()) {
                oprot.writeFieldBegin(GET_PARTITIONS_BY_FILTER_FIELD_DESC);
                this.getPartitionsByFilter.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.validatePartitionValus != null) {
            if (isSetValidatePartitionValus()) {
                oprot.writeFieldBegin(VALIDATE_PARTITION_VALUS_FIELD_DESC);
                this.validatePartitionValus.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTableMeta != null) {
            if (isSetUpdateTableMeta()) {
                oprot.writeFieldBegin(UPDATE_TABLE_META_FIELD_DESC);
                this.updateTableMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getShardLocation != null) {
            if (isSetGetShardLocation()) {
                oprot.writeFieldBegin(GET_SHARD_LOCATION_FIELD_DESC);
                this.getShardLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updatePartitionMeta != null) {
            if (isSetUpdatePartitionMeta()) {
                oprot.writeFieldBegin(UPDATE_PARTITION_META_FIELD_DESC);
                this.updatePartitionMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createVersion4Table != null) {
            if (isSetCreateVersion4Table()) {
                oprot.writeFieldBegin(CREATE_VERSION4_TABLE_FIELD_DESC);
                this.createVersion4Table.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitions4Read != null) {
            if (isSetGetPartitions4Read()) {
                oprot.writeFieldBegin(GET_PARTITIONS4_READ_FIELD_DESC);
                this.getPartitions4Read.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getLatestVersionWithClustersByPartName != null) {
            if (isSetGetLatestVersionWithClustersByPartName()) {
                oprot.writeFieldBegin(GET_LATEST_VERSION_WITH_CLUSTERS_BY_PART_NAME_FIELD_DESC);
                this.getLatestVersionWithClustersByPartName.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.partitionNameToSpec != null) {
            if (isSetPartitionNameToSpec()) {
                oprot.writeFieldBegin(PARTITION_NAME_TO_SPEC_FIELD_DESC);
                this.partitionNameToSpec.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionNamesPS != null) {
            if (isSetGetPartitionNamesPS()) {
                oprot.writeFieldBegin(GET_PARTITION_NAMES_PS_FIELD_DESC);
                this.getPartitionNamesPS.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.alterTable != null) {
            if (isSetAlterTable()) {
                oprot.writeFieldBegin(ALTER_TABLE_FIELD_DESC);
                this.alterTable.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createTableMeta != null) {
            if (isSetCreateTableMeta()) {
                oprot.writeFieldBegin(CREATE_TABLE_META_FIELD_DESC);
                this.createTableMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getProjectClusters != null) {
            if (isSetGetProjectClusters()) {
                oprot.writeFieldBegin(GET_PROJECT_CLUSTERS_FIELD_DESC);
                this.getProjectClusters.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getClusterMetaInfo != null) {
            if (isSetGetClusterMetaInfo()) {
                oprot.writeFieldBegin(GET_CLUSTER_META_INFO_FIELD_DESC);
                this.getClusterMetaInfo.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.dropTableMeta != null) {
            if (isSetDropTableMeta()) {
                oprot.writeFieldBegin(DROP_TABLE_META_FIELD_DESC);
                this.dropTableMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createPartitionMeta != null) {
            if (isSetCreatePartitionMeta()) {
                oprot.writeFieldBegin(CREATE_PARTITION_META_FIELD_DESC);
                this.createPartitionMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.dropPartitionMeta != null) {
            if (isSetDropPartitionMeta()) {
                oprot.writeFieldBegin(DROP_PARTITION_META_FIELD_DESC);
                this.dropPartitionMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createClusterPath != null) {
            if (isSetCreateClusterPath()) {
                oprot.writeFieldBegin(CREATE_CLUSTER_PATH_FIELD_DESC);
                this.createClusterPath.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.genObjectLocation != null) {
            if (isSetGenObjectLocation()) {
                oprot.writeFieldBegin(GEN_OBJECT_LOCATION_FIELD_DESC);
                this.genObjectLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.clusterVersionWithLocation != null) {
            if (isSetClusterVersionWithLocation()) {
                oprot.writeFieldBegin(CLUSTER_VERSION_WITH_LOCATION_FIELD_DESC);
                this.clusterVersionWithLocation.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getClusterVersion != null) {
            if (isSetGetClusterVersion()) {
                oprot.writeFieldBegin(GET_CLUSTER_VERSION_FIELD_DESC);
                this.getClusterVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateVersion4Table != null) {
            if (isSetUpdateVersion4Table()) {
                oprot.writeFieldBegin(UPDATE_VERSION4_TABLE_FIELD_DESC);
                this.updateVersion4Table.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.genBackupDir != null) {
            if (isSetGenBackupDir()) {
                oprot.writeFieldBegin(GEN_BACKUP_DIR_FIELD_DESC);
                this.genBackupDir.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsWithStat != null) {
            if (isSetGetPartitionsWithStat()) {
                oprot.writeFieldBegin(GET_PARTITIONS_WITH_STAT_FIELD_DESC);
                this.getPartitionsWithStat.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.renamePartitionMeta != null) {
            if (isSetRenamePartitionMeta()) {
                oprot.writeFieldBegin(RENAME_PARTITION_META_FIELD_DESC);
                this.renamePartitionMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createShard != null) {
            if (isSetCreateShard()) {
                oprot.writeFieldBegin(CREATE_SHARD_FIELD_DESC);
                this.createShard.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteShard != null) {
            if (isSetDeleteShard()) {
                oprot.writeFieldBegin(DELETE_SHARD_FIELD_DESC);
                this.deleteShard.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.alterTableOwner != null) {
            if (isSetAlterTableOwner()) {
                oprot.writeFieldBegin(ALTER_TABLE_OWNER_FIELD_DESC);
                this.alterTableOwner.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTableExtendedCol != null) {
            if (isSetUpdateTableExtendedCol()) {
                oprot.writeFieldBegin(UPDATE_TABLE_EXTENDED_COL_FIELD_DESC);
                this.updateTableExtendedCol.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableExtendedCol != null) {
            if (isSetGetTableExtendedCol()) {
                oprot.writeFieldBegin(GET_TABLE_EXTENDED_COL_FIELD_DESC);
                this.getTableExtendedCol.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createResource != null) {
            if (isSetCreateResource()) {
                oprot.writeFieldBegin(CREATE_RESOURCE_FIELD_DESC);
                this.createResource.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteResource != null) {
            if (isSetDeleteResource()) {
                oprot.writeFieldBegin(DELETE_RESOURCE_FIELD_DESC);
                this.deleteResource.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateResource != null) {
            if (isSetUpdateResource()) {
                oprot.writeFieldBegin(UPDATE_RESOURCE_FIELD_DESC);
                this.updateResource.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.listResources != null) {
            if (isSetListResources()) {
                oprot.writeFieldBegin(LIST_RESOURCES_FIELD_DESC);
                this.listResources.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.listResourcesWithToken != null) {
            if (isSetListResourcesWithToken()) {
                oprot.writeFieldBegin(LIST_RESOURCES_WITH_TOKEN_FIELD_DESC);
                this.listResourcesWithToken.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.enrollUfInResource != null) {
            if (isSetEnrollUfInResource()) {
                oprot.writeFieldBegin(ENROLL_UF_IN_RESOURCE_FIELD_DESC);
                this.enrollUfInResource.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.cancelEnrollUfInResource != null) {
            if (isSetCancelEnrollUfInResource()) {
                oprot.writeFieldBegin(CANCEL_ENROLL_UF_IN_RESOURCE_FIELD_DESC);
                this.cancelEnrollUfInResource.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getResourceInfoWithCompletePath != null) {
            if (isSetGetResourceInfoWithCompletePath()) {
                oprot.writeFieldBegin(GET_RESOURCE_INFO_WITH_COMPLETE_PATH_FIELD_DESC);
                this.getResourceInfoWithCompletePath.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createFunction != null) {
            if (isSetCreateFunction()) {
                oprot.writeFieldBegin(CREATE_FUNCTION_FIELD_DESC);
                this.createFunction.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteFunction != null) {
            if (isSetDeleteFunction()) {
                oprot.writeFieldBegin(DELETE_FUNCTION_FIELD_DESC);
                this.deleteFunction.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.listFunctions != null) {
            if (isSetListFunctions()) {
                oprot.writeFieldBegin(LIST_FUNCTIONS_FIELD_DESC);
                this.listFunctions.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableLocation4Write != null) {
            if (isSetGetTableLocation4Write()) {
                oprot.writeFieldBegin(GET_TABLE_LOCATION4_WRITE_FIELD_DESC);
                this.getTableLocation4Write.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTableById != null) {
            if (isSetGetTableById()) {
                oprot.writeFieldBegin(GET_TABLE_BY_ID_FIELD_DESC);
                this.getTableById.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTableClusterMeta != null) {
            if (isSetUpdateTableClusterMeta()) {
                oprot.writeFieldBegin(UPDATE_TABLE_CLUSTER_META_FIELD_DESC);
                this.updateTableClusterMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getPartitionsById != null) {
            if (isSetGetPartitionsById()) {
                oprot.writeFieldBegin(GET_PARTITIONS_BY_ID_FIELD_DESC);
                this.getPartitionsById.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updatePartitionsClusterMeta != null) {
            if (isSetUpdatePartitionsClusterMeta()) {
                oprot.writeFieldBegin(UPDATE_PARTITIONS_CLUSTER_META_FIELD_DESC);
                this.updatePartitionsClusterMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getCommitLogs != null) {
            if (isSetGetCommitLogs()) {
                oprot.writeFieldBegin(GET_COMMIT_LOGS_FIELD_DESC);
                this.getCommitLogs.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateCompactedVersion != null) {
            if (isSetUpdateCompactedVersion()) {
                oprot.writeFieldBegin(UPDATE_COMPACTED_VERSION_FIELD_DESC);
                this.updateCompactedVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.patchTableidToTableList != null) {
            if (isSetPatchTableidToTableList()) {
                oprot.writeFieldBegin(PATCH_TABLEID_TO_TABLE_LIST_FIELD_DESC);
                this.patchTableidToTableList.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.appendCommitLog != null) {
            if (isSetAppendCommitLog()) {
                oprot.writeFieldBegin(APPEND_COMMIT_LOG_FIELD_DESC);
                this.appendCommitLog.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getObjectCommitedFiles != null) {
            if (isSetGetObjectCommitedFiles()) {
                oprot.writeFieldBegin(GET_OBJECT_COMMITED_FILES_FIELD_DESC);
                this.getObjectCommitedFiles.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.objectFormerNamesOp != null) {
            if (isSetObjectFormerNamesOp()) {
                oprot.writeFieldBegin(OBJECT_FORMER_NAMES_OP_FIELD_DESC);
                this.objectFormerNamesOp.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.appendTable != null) {
            if (isSetAppendTable()) {
                oprot.writeFieldBegin(APPEND_TABLE_FIELD_DESC);
                this.appendTable.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.appendPartition != null) {
            if (isSetAppendPartition()) {
                oprot.writeFieldBegin(APPEND_PARTITION_FIELD_DESC);
                this.appendPartition.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateStatDef != null) {
            if (isSetUpdateStatDef()) {
                oprot.writeFieldBegin(UPDATE_STAT_DEF_FIELD_DESC);
                this.updateStatDef.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.mergePartitions != null) {
            if (isSetMergePartitions()) {
                oprot.writeFieldBegin(MERGE_PARTITIONS_FIELD_DESC);
                this.mergePartitions.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateMetadataFile != null) {
            if (isSetUpdateMetadataFile()) {
                oprot.writeFieldBegin(UPDATE_METADATA_FILE_FIELD_DESC);
                this.updateMetadataFile.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTableINF != null) {
            if (isSetUpdateTableINF()) {
                oprot.writeFieldBegin(UPDATE_TABLE_INF_FIELD_DESC);
                this.updateTableINF.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.batchGetFunctionsInfo != null) {
            if (isSetBatchGetFunctionsInfo()) {
                oprot.writeFieldBegin(BATCH_GET_FUNCTIONS_INFO_FIELD_DESC);
                this.batchGetFunctionsInfo.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.incrementalUpdateTable != null) {
            if (isSetIncrementalUpdateTable()) {
                oprot.writeFieldBegin(INCREMENTAL_UPDATE_TABLE_FIELD_DESC);
                this.incrementalUpdateTable.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        // This slot holds a response struct instead of a request-style payload. It is still framed
        // and keyed by its id in the same way as the other operation fields.
        if (this.openTxnResponse != null) {
            if (isSetOpenTxnResponse()) {
                oprot.writeFieldBegin(OPEN_TXN_RESPONSE_FIELD_DESC);
                this.openTxnResponse.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.loadExternalData != null) {
            if (isSetLoadExternalData()) {
                oprot.writeFieldBegin(LOAD_EXTERNAL_DATA_FIELD_DESC);
                this.loadExternalData.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.externalDDL != null) {
            if (isSetExternalDDL()) {
                oprot.writeFieldBegin(EXTERNAL_DDL_FIELD_DESC);
                this.externalDDL.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTablesByNames != null) {
            if (isSetGetTablesByNames()) {
                oprot.writeFieldBegin(GET_TABLES_BY_NAMES_FIELD_DESC);
                this.getTablesByNames.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.upgradeTable != null) {
            if (isSetUpgradeTable()) {
                oprot.writeFieldBegin(UPGRADE_TABLE_FIELD_DESC);
                this.upgradeTable.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.batchUpdatePartitionsMeta != null) {
            if (isSetBatchUpdatePartitionsMeta()) {
                oprot.writeFieldBegin(BATCH_UPDATE_PARTITIONS_META_FIELD_DESC);
                this.batchUpdatePartitionsMeta.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTableSchemaVersion != null) {
            if (isSetUpdateTableSchemaVersion()) {
                oprot.writeFieldBegin(UPDATE_TABLE_SCHEMA_VERSION_FIELD_DESC);
                this.updateTableSchemaVersion.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createClassification != null) {
            if (isSetCreateClassification()) {
                oprot.writeFieldBegin(CREATE_CLASSIFICATION_FIELD_DESC);
                this.createClassification.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getClassification != null) {
            if (isSetGetClassification()) {
                oprot.writeFieldBegin(GET_CLASSIFICATION_FIELD_DESC);
                this.getClassification.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateClassification != null) {
            if (isSetUpdateClassification()) {
                oprot.writeFieldBegin(UPDATE_CLASSIFICATION_FIELD_DESC);
                this.updateClassification.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteClassification != null) {
            if (isSetDeleteClassification()) {
                oprot.writeFieldBegin(DELETE_CLASSIFICATION_FIELD_DESC);
                this.deleteClassification.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.listClassifications != null) {
            if (isSetListClassifications()) {
                oprot.writeFieldBegin(LIST_CLASSIFICATIONS_FIELD_DESC);
                this.listClassifications.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.createTag != null) {
            if (isSetCreateTag()) {
                oprot.writeFieldBegin(CREATE_TAG_FIELD_DESC);
                this.createTag.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTag != null) {
            if (isSetGetTag()) {
                oprot.writeFieldBegin(GET_TAG_FIELD_DESC);
                this.getTag.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.updateTag != null) {
            if (isSetUpdateTag()) {
                oprot.writeFieldBegin(UPDATE_TAG_FIELD_DESC);
                this.updateTag.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteTag != null) {
            if (isSetDeleteTag()) {
                oprot.writeFieldBegin(DELETE_TAG_FIELD_DESC);
                this.deleteTag.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.listTags != null) {
            if (isSetListTags()) {
                oprot.writeFieldBegin(LIST_TAGS_FIELD_DESC);
                this.listTags.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.setTag != null) {
            if (isSetSetTag()) {
                oprot.writeFieldBegin(SET_TAG_FIELD_DESC);
                this.setTag.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.unSetTag != null) {
            if (isSetUnSetTag()) {
                oprot.writeFieldBegin(UN_SET_TAG_FIELD_DESC);
                this.unSetTag.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getObjectTags != null) {
            if (isSetGetObjectTags()) {
                oprot.writeFieldBegin(GET_OBJECT_TAGS_FIELD_DESC);
                this.getObjectTags.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.catalog != null) {
            if (isSetCatalog()) {
                oprot.writeFieldBegin(CATALOG_FIELD_DESC);
                this.catalog.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.database != null) {
            if (isSetDatabase()) {
                oprot.writeFieldBegin(DATABASE_FIELD_DESC);
                this.database.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.networkLink != null) {
            if (isSetNetworkLink()) {
                oprot.writeFieldBegin(NETWORK_LINK_FIELD_DESC);
                this.networkLink.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.mvIndex != null) {
            if (isSetMvIndex()) {
                oprot.writeFieldBegin(MV_INDEX_FIELD_DESC);
                this.mvIndex.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getDroppedTableHistories != null) {
            if (isSetGetDroppedTableHistories()) {
                oprot.writeFieldBegin(GET_DROPPED_TABLE_HISTORIES_FIELD_DESC);
                this.getDroppedTableHistories.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteFunctions != null) {
            if (isSetDeleteFunctions()) {
                oprot.writeFieldBegin(DELETE_FUNCTIONS_FIELD_DESC);
                this.deleteFunctions.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.deleteResources != null) {
            if (isSetDeleteResources()) {
                oprot.writeFieldBegin(DELETE_RESOURCES_FIELD_DESC);
                this.deleteResources.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.generalObject != null) {
            if (isSetGeneralObject()) {
                oprot.writeFieldBegin(GENERAL_OBJECT_FIELD_DESC);
                this.generalObject.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        if (this.getTenantByProject != null) {
            if (isSetGetTenantByProject()) {
                oprot.writeFieldBegin(GET_TENANT_BY_PROJECT_FIELD_DESC);
                this.getTenantByProject.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        // The delegation token payload is written in full whenever it is set. Whatever it contains
        // goes onto the wire exactly as held.
        if (this.delegationToken != null) {
            if (isSetDelegationToken()) {
                oprot.writeFieldBegin(DELEGATION_TOKEN_FIELD_DESC);
                this.delegationToken.write(oprot);
                oprot.writeFieldEnd();
            }
        }
        // The stop marker ends the field list. Without it, a reader keeps reading the bytes that
        // follow as more fields of this struct.
        oprot.writeFieldStop();
        // This closes the writeStructBegin above. It must come after the stop marker so that a
        // nested write of this struct leaves the enclosing frame balanced.
        oprot.writeStructEnd();
    }
 // optional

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
