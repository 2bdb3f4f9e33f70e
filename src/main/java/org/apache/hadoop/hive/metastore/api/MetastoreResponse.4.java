package org.apache.hadoop.hive.metastore.api;

/**
 * This is a Thrift struct whose field identities are the _Fields constants. The numeric ids are
 * what travel on the wire, so an existing id must keep its meaning for peers that were built
 * against it. Only responseCode is held as a member here.
 */
public class MetastoreResponse implements org.apache.thrift.TBase<MetastoreResponse, MetastoreResponse._Fields>, java.io.Serializable, Cloneable {
    /**
     * This is the struct's only stored value and it is public. It may be null, for example after
     * the no-argument constructor.
     */
    public ResponseCode responseCode;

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

}
