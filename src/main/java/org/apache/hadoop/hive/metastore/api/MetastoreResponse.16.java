package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift wire form of a metastore reply: a response code, an optional message and one nested
 * struct slot per operation. Each slot is keyed on the wire by the short id in its field
 * descriptor, not by its name or position.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
    /**
     * Struct name handed to writeStructBegin. Binary and compact protocols do not put it on the
     * wire, so renaming it does not change the encoded bytes.
     */
    private static final TStruct STRUCT_DESC = new TStruct("MetastoreResponse");
    /**
     * Id 1 carries the response code as an i32. Peers decode by id and type, so changing either
     * breaks readers that are already deployed.
     */
    private static final TField RESPONSE_CODE_FIELD_DESC = new TField("responseCode", TType.I32, (short)1);
    /**
     * Id 2 carries the message as a Thrift string, which is UTF-8 on the wire.
     */
    private static final TField RESPONSE_MESSAGE_FIELD_DESC = new TField("responseMessage", TType.STRING, (short)2);
    /**
     * Operation payloads start at id 100, which leaves room for more header fields between 3 and
     * 99 without renumbering. Every payload is a nested struct (TType.STRUCT), so a reader that
     * does not know an id can skip it whole.
     */
    private static final TField GET_TABLE_FIELD_DESC = new TField("getTable", TType.STRUCT, (short)100);
    /**
     * Ids 100 through 130 run one per declaration in this list. An id, once given out, has to stay
     * with the same payload, even after its field is no longer used.
     */
    private static final TField GET_TABLE4_READ_FIELD_DESC = new TField("getTable4Read", TType.STRUCT, (short)101);
    private static final TField GET_TABLE_SCHEMA_FIELD_DESC = new TField("getTableSchema", TType.STRUCT, (short)102);
    private static final TField GET_TABLE_PATH_FIELD_DESC = new TField("getTablePath", TType.STRUCT, (short)103);
    private static final TField GET_TABLE_DB_LOCATION_FIELD_DESC = new TField("getTableDbLocation", TType.STRUCT, (short)104);
    private static final TField GET_TABLE_OBJECTS_BY_NAME_FIELD_DESC = new TField("getTableObjectsByName", TType.STRUCT, (short)105);
    private static final TField GET_OBJECT_LOCATION_FIELD_DESC = new TField("getObjectLocation", TType.STRUCT, (short)106);
    private static final TField GET_PARTITION_LOCATIONS_FIELD_DESC = new TField("getPartitionLocations", TType.STRUCT, (short)107);
    private static final TField GET_TABLES_FIELD_DESC = new TField("getTables", TType.STRUCT, (short)108);
    private static final TField GET_TABLES_WITH_OWNER_FIELD_DESC = new TField("getTablesWithOwner", TType.STRUCT, (short)109);
    private static final TField GET_TABLES_WITH_OWNER_EX_FIELD_DESC = new TField("getTablesWithOwnerEx", TType.STRUCT, (short)110);
    private static final TField GET_ALL_TABLES_FIELD_DESC = new TField("getAllTables", TType.STRUCT, (short)111);
    private static final TField GET_ALL_TABLES_BASE_INFO_FIELD_DESC = new TField("getAllTablesBaseInfo", TType.STRUCT, (short)112);
    private static final TField GET_TABLE_WITH_STAT_FIELD_DESC = new TField("getTableWithStat", TType.STRUCT, (short)113);
    private static final TField GET_PARTITION4_READ_FIELD_DESC = new TField("getPartition4Read", TType.STRUCT, (short)114);
    private static final TField GET_HBOPLAN_FIELD_DESC = new TField("getHBOPlan", TType.STRUCT, (short)115);
    private static final TField GET_FUNCTION_INFO_FIELD_DESC = new TField("getFunctionInfo", TType.STRUCT, (short)116);
    private static final TField GET_RESOURCE_INFO_FIELD_DESC = new TField("getResourceInfo", TType.STRUCT, (short)117);
    private static final TField GET_SHARD_FIELD_DESC = new TField("getShard", TType.STRUCT, (short)118);
    private static final TField GET_PARTITION_NAMES_FIELD_DESC = new TField("getPartitionNames", TType.STRUCT, (short)119);
    private static final TField GET_PARTITION_WITH_STAT_FIELD_DESC = new TField("getPartitionWithStat", TType.STRUCT, (short)120);
    private static final TField GET_PARTITIONS_BY_NAMES_FIELD_DESC = new TField("getPartitionsByNames", TType.STRUCT, (short)121);
    private static final TField GET_TABLE_STATS_FIELD_DESC = new TField("getTableStats", TType.STRUCT, (short)122);
    private static final TField UPDATE_TABLE_COLUMN_STATS_FIELD_DESC = new TField("updateTableColumnStats", TType.STRUCT, (short)123);
    private static final TField GET_PARTITIONS_WITH_TOKEN_FIELD_DESC = new TField("getPartitionsWithToken", TType.STRUCT, (short)124);
    private static final TField GET_PARTITIONS_COLUMN_STATS_FIELD_DESC = new TField("getPartitionsColumnStats", TType.STRUCT, (short)125);
    private static final TField UPDATE_PARTITION_COLUMN_STATS_FIELD_DESC = new TField("updatePartitionColumnStats", TType.STRUCT, (short)126);
    private static final TField CHECK_TABLE_VERSION_FIELD_DESC = new TField("checkTableVersion", TType.STRUCT, (short)127);
    private static final TField CHECK_PARTITION_VERSION_FIELD_DESC = new TField("checkPartitionVersion", TType.STRUCT, (short)128);
    private static final TField GET_CLUSTER_META_FILE_PATH_FIELD_DESC = new TField("getClusterMetaFilePath", TType.STRUCT, (short)129);
    private static final TField GET_PROJECT_SQLSETTING_FIELD_DESC = new TField("getProjectSQLSetting", TType.STRUCT, (short)130);
    /**
     * Project uses id 137, not the next number after 130. It is written after many fields whose
     * descriptors appear elsewhere in the class. Write order does not have to match id order,
     * because readers match each field by its id.
     */
    private static final TField PROJECT_FIELD_DESC = new TField("project", TType.STRUCT, (short)137);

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
}
