/*
 * Defines a closed set of operation kinds, each bound to a fixed integer code from 100 to 243, so
 * that an operation can travel as a plain integer and be turned back into a constant. Through the
 * Thrift TEnum interface, getValue supplies the integer that Thrift writes for the enum, and
 * findByValue maps a received integer back to its constant with a switch. The constant list and
 * the switch are two separate tables that must agree. The switch has a case for each declared
 * code, so findByValue(c.getValue()) returns c for every constant c, and codes with no constant
 * yield null.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum OperationType implements TEnum {
  /**
   * Numbering starts at 100, not 0, so ordinal() and getValue() differ for every constant; e.g.
   * GET_TABLE has ordinal 0 and value 100. Anything written out should use getValue, because
   * reordering the constants changes their ordinals but not these codes.
   */
  GET_TABLE(100),
  GET_TABLE_4_READ(101),
  GET_TABLE_SCHEMA(102),
  GET_TABLE_PATH(103),
  GET_TABLE_DB_LOCATION(104),
  GET_TABLE_OBJECTS_BY_NAME(105),
  GET_OBJECT_LOCATION(106),
  GET_PARTITION_LOCATIONS(107),
  GET_TABLES(108),
  GET_TABLES_WITH_OWNER(109),
  GET_TABLES_WITH_OWNER_EX(110),
  GET_ALL_TABLES(111),
  GET_ALL_TABLES_BASE_INFO(112),
  GET_TABLE_WITH_STAT(113),
  GET_PARTITION_4_READ(114),
  GET_HBO_PLAN(115),
  GET_FUNCTION_INFO(116),
  GET_RESOURCE_INFO(117),
  GET_SHARD(118),
  GET_PARTITION_NAMES(119),
  GET_PARTITION_WITH_STAT(120),
  GET_PARTITIONS_BY_NAMES(121),
  GET_TABLE_STATS(122),
  UPDATE_TABLE_COLUMN_STATS(123),
  GET_PARTITIONS_WITH_TOKEN(124),
  GET_PARTITIONS_COLUMN_STATS(125),
  UPDATE_PARTITION_COLUMN_STATS(126),
  CHECK_TABLE_VERSION(127),
  CHECK_PARTITION_VERSION(128),
  GET_CLUSTER_META_FILE_PATH(129),
  GET_PROJECT_SQL_SETTING(130),
  GET_PARTITION(131),
  GET_PARTITION_BY_NAME(132),
  GET_PARTITION_LOCATION(133),
  GET_TABLE_LOCATION(134),
  GET_TABLE_PARAMETER_META(135),
  GET_PARTITION_PARAMETER_META(136),
  PROJECT(137),
  GET_LATEST_VERSION(138),
  GET_LATEST_VERSION_WITH_CLUSTERS(139),
  GET_UPDATE_LIST_4_TABLE(140),
  UPDATE_STAT_VALUE(141),
  GET_PARTITIONS(142),
  CHECK_PARTITIONS_VERSION(143),
  GET_PARTITIONS_PS(144),
  GET_PARTITIONS_BY_RANGE(145),
  GET_PARTITIONS_BY_FILTER(146),
  VALIDATE_PARTITION_VALUES(147),
  UPDATE_TABLE_META(148),
  GET_SHARD_LOCATION(149),
  UPDATE_PARTITION_META(150),
  CREATE_VERSION_4_TABLE(151),
  GET_PARTITIONS_4_READ(152),
  GET_LATEST_VERSION_WITH_CLUSTERS_BY_PARTNAME(153),
  PARTITION_NAME_TO_SPEC(154),
  GET_PARTITION_NAMES_PS(155),

  /**
   * Codes must stay unique. The constructor accepts any int, but two constants sharing a code
   * could not both get a case, since Java rejects duplicate case labels, so one of them would
   * never be returned by findByValue.
   */
  ALTER_TABLE(156),
  CREATE_TABLE_META(157),
  GET_PROJECT_CLUSTERS(158),
  GET_CLUSTER_META_INFO(159),
  DROP_TABLE_META(160),
  CREATE_PARTITION_META(161),
  DROP_PARTITION_META(162),
  CREATE_CLUSTER_PATH(163),
  GEN_OBJECT_LOCATION(164),
  CLUSTER_VERSION_WITH_LOCATION(165),
  GET_CLUSTER_VERSION(166),
  UPDATE_VERSION_4_TABLE(167),
  GEN_BACKUP_DIR(168),
  GET_PARTITIONS_WITH_STAT(169),
  RENAME_PARTITION_META(170),

  CREATE_SHARD(171),
  DELETE_SHARD(172),
  ALTER_TABLE_OWNER(173),
  UPDATE_TABLE_EXTENDED_COL(174),
  GET_TABLE_EXTENDED_COL(175),

  CREATE_RESOURCE(176),
  DELETE_RESOURCE(177),
  UPDATE_RESOURCE(178),
  LIST_RESOURCES(179),
  LIST_RESOURCES_WITH_TOKEN(180),
  ENROLL_UF_IN_RESOURCE(181),
  CANCEL_ENROLL_UF_IN_RESOURCE(182),
  GET_RESOURCE_INFO_WITH_COMPLETE_PATH(183),
  CREATE_FUNCTION(184),
  DELETE_FUNCTION(185),
  LIST_FUNCTIONS(186),

  /**
   * Codes 187 and 188 are skipped: no constant carries them, and findByValue returns null for
   * them.
   */
  GET_TABLE_LOCATION_4_WRITE(189),
  GET_TABLE_BY_ID(190),
  UPDATE_TABLE_CLUSTER_META(191),
  GET_PARTITIONS_BY_ID(192),
  UPDATE_PARTITIONS_CLUSTER_META(193),
  GET_COMMIT_LOGS(194),
  UPDATE_COMPACTED_VERSION(195),

  /**
   * The numbering jumps from 195 to 200, leaving 196 to 199 unassigned.
   */
  PATCH_TABLEID_TO_TABLELIST(200),
  APPEND_COMMIT_LOG(201),
  GET_OBJECT_COMMITED_FILES(202),
  /**
   * Code 203 is unassigned, so this constant follows 202 with 204.
   */
  OBJECT_FORMER_NAMES(204),
  APPEND_TABLE(205),
  APPEND_PARTITION(206),

  UPDATE_STAT_DEF(207),
  MERGE_PARTITIONS(208),
  UPDATE_METADATA_FILE(209),
  UPDATE_TABLE_INF(210),

  BATCH_GET_FUNCTIONS_INFO(211),

  INCREMENTAL_UPDATE_TABLE(212),

  OPEN_TXN(213),
  LOAD_EXTERNAL_DATA(214),
  EXECUTE_EXTERNAL_DDL(215),

  GET_TABLES_BY_NAMES(216),
  UPGRADE_TABLE(217),
  BATCH_UPDATE_PARTITIONS_META(218),
  UPDATE_TABLE_SCHEMA_VERSION(219),

  CREATE_CLASSIFICATION(220),
  GET_CLASSIFICATION(221),
  UPDATE_CLASSIFICATION(222),
  DELETE_CLASSIFICATION(223),
  LIST_CLASSIFICATIONS(224),

  CREATE_TAG(225),
  GET_TAG(226),
  UPDATE_TAG(227),
  DELETE_TAG(228),
  LIST_TAGS(229),

  SET_TAG(230),
  UNSET_TAG(231),
  GET_OBJECT_TAGS(232),

  CATALOG(233),
  DATABASE(234),
  NETWORKLINK(235),

  MV_INDEX(236),
  GET_DROPPED_TABLE_HISTORIES(237),

  DELETE_FUNCTIONS(238),
  DELETE_RESOURCES(239),

  GENERAL_OBJECT(240),
  GET_TENANT_BY_PROJECT(241),

  /**
   * Code 242 is unassigned. When adding a constant, also add a case for its code in findByValue;
   * without one, decoding that code returns null even though the constant exists.
   */
  EXTERNAL_DELEGATION_TOKEN(243);

  /**
   * Wire code of the constant, fixed by its declaration; being final, it cannot change after
   * construction, which keeps getValue and the findByValue switch consistent.
   */
  private final int value;

  /**
   * Enum constructors are implicitly private; each constant above calls this once when the enum
   * class is initialized, passing the number in its parentheses.
   */
  private OperationType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  @Override
  public int getValue() {
    // Returns the stored code, not the ordinal; e.g. ALTER_TABLE returns 156 although it is the
    // 57th constant, with ordinal 56.
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static OperationType findByValue(int value) {
    // The lookup is a switch over int literals and never reads the value field, so each case must
    // be kept in step with the constructor argument of its constant by hand. Example:
    // findByValue(156) matches case 156 and returns ALTER_TABLE, whose getValue is also 156.
    switch (value) {
      case 100:
        return GET_TABLE;
      case 101:
        return GET_TABLE_4_READ;
      case 102:
        return GET_TABLE_SCHEMA;
      case 103:
        return GET_TABLE_PATH;
      case 104:
        return GET_TABLE_DB_LOCATION;
      case 105:
        return GET_TABLE_OBJECTS_BY_NAME;
      case 106:
        return GET_OBJECT_LOCATION;
      case 107:
        return GET_PARTITION_LOCATIONS;
      case 108:
        return GET_TABLES;
      case 109:
        return GET_TABLES_WITH_OWNER;
      case 110:
        return GET_TABLES_WITH_OWNER_EX;
      case 111:
        return GET_ALL_TABLES;
      case 112:
        return GET_ALL_TABLES_BASE_INFO;
      case 113:
        return GET_TABLE_WITH_STAT;
      case 114:
        return GET_PARTITION_4_READ;
      case 115:
        return GET_HBO_PLAN;
      case 116:
        return GET_FUNCTION_INFO;
      case 117:
        return GET_RESOURCE_INFO;
      case 118:
        return GET_SHARD;
      case 119:
        return GET_PARTITION_NAMES;
      case 120:
        return GET_PARTITION_WITH_STAT;
      case 121:
        return GET_PARTITIONS_BY_NAMES;
      case 122:
        return GET_TABLE_STATS;
      case 123:
        return UPDATE_TABLE_COLUMN_STATS;
      case 124:
        return GET_PARTITIONS_WITH_TOKEN;
      case 125:
        return GET_PARTITIONS_COLUMN_STATS;
      case 126:
        return UPDATE_PARTITION_COLUMN_STATS;
      case 127:
        return CHECK_TABLE_VERSION;
      case 128:
        return CHECK_PARTITION_VERSION;
      case 129:
        return GET_CLUSTER_META_FILE_PATH;
      case 130:
        return GET_PROJECT_SQL_SETTING;
      case 131:
        return GET_PARTITION;
      case 132:
        return GET_PARTITION_BY_NAME;
      case 133:
        return GET_PARTITION_LOCATION;
      case 134:
        return GET_TABLE_LOCATION;
      case 135:
        return GET_TABLE_PARAMETER_META;
      case 136:
        return GET_PARTITION_PARAMETER_META;

      // Cases follow ascending code order, the same as the declaration order above, which makes a
      // missing or mismatched case easier to spot; Java itself imposes no order on cases.
      case 137:
        return PROJECT;
      case 138:
        return GET_LATEST_VERSION;
      case 139:
        return GET_LATEST_VERSION_WITH_CLUSTERS;
      case 140:
        return GET_UPDATE_LIST_4_TABLE;
      case 141:
        return UPDATE_STAT_VALUE;
      case 142:
        return GET_PARTITIONS;
      case 143:
        return CHECK_PARTITIONS_VERSION;
      case 144:
        return GET_PARTITIONS_PS;
      case 145:
        return GET_PARTITIONS_BY_RANGE;
      case 146:
        return GET_PARTITIONS_BY_FILTER;
      case 147:
        return VALIDATE_PARTITION_VALUES;
      case 148:
        return UPDATE_TABLE_META;
      case 149:
        return GET_SHARD_LOCATION;
      case 150:
        return UPDATE_PARTITION_META;
      case 151:
        return CREATE_VERSION_4_TABLE;
      case 152:
        return GET_PARTITIONS_4_READ;
      case 153:
        return GET_LATEST_VERSION_WITH_CLUSTERS_BY_PARTNAME;
      case 154:
        return PARTITION_NAME_TO_SPEC;
      case 155:
        return GET_PARTITION_NAMES_PS;
      case 156:
        return ALTER_TABLE;
      case 157:
        return CREATE_TABLE_META;
      case 158:
        return GET_PROJECT_CLUSTERS;
      case 159:
        return GET_CLUSTER_META_INFO;
      case 160:
        return DROP_TABLE_META;
      case 161:
        return CREATE_PARTITION_META;
      case 162:
        return DROP_PARTITION_META;
      case 163:
        return CREATE_CLUSTER_PATH;
      case 164:
        return GEN_OBJECT_LOCATION;
      case 165:
        return CLUSTER_VERSION_WITH_LOCATION;
      case 166:
        return GET_CLUSTER_VERSION;
      case 167:
        return UPDATE_VERSION_4_TABLE;
      case 168:
        return GEN_BACKUP_DIR;
      case 169:
        return GET_PARTITIONS_WITH_STAT;
      case 170:
        return RENAME_PARTITION_META;

      case 171:
        return CREATE_SHARD;
      case 172:
        return DELETE_SHARD;
      case 173:
        return ALTER_TABLE_OWNER;
      case 174:
        return UPDATE_TABLE_EXTENDED_COL;
      case 175:
        return GET_TABLE_EXTENDED_COL;

      case 176:
        return CREATE_RESOURCE;
      case 177:
        return DELETE_RESOURCE;
      case 178:
        return UPDATE_RESOURCE;
      case 179:
        return LIST_RESOURCES;
      case 180:
        return LIST_RESOURCES_WITH_TOKEN;
      case 181:
        return ENROLL_UF_IN_RESOURCE;
      case 182:
        return CANCEL_ENROLL_UF_IN_RESOURCE;
      case 183:
        return GET_RESOURCE_INFO_WITH_COMPLETE_PATH;
      case 184:
        return CREATE_FUNCTION;
      case 185:
        return DELETE_FUNCTION;
      case 186:
        return LIST_FUNCTIONS;

      // There are no cases for 187 and 188, so those inputs fall through to default.
      case 189:
        return GET_TABLE_LOCATION_4_WRITE;
      case 190:
        return GET_TABLE_BY_ID;
      case 191:
        return UPDATE_TABLE_CLUSTER_META;
      case 192:
        return GET_PARTITIONS_BY_ID;
      case 193:
        return UPDATE_PARTITIONS_CLUSTER_META;
      case 194:
        return GET_COMMIT_LOGS;
      case 195:
        return UPDATE_COMPACTED_VERSION;

      // Inputs 196 to 199, and 203 further on, also have no case and reach default.
      case 200:
        return PATCH_TABLEID_TO_TABLELIST;
      case 201:
        return APPEND_COMMIT_LOG;
      case 202:
        return GET_OBJECT_COMMITED_FILES;
      case 204:
        return OBJECT_FORMER_NAMES;
      case 205:
        return APPEND_TABLE;
      case 206:
        return APPEND_PARTITION;
      case 207:
        return UPDATE_STAT_DEF;
      case 208:
        return MERGE_PARTITIONS;
      case 209:
        return UPDATE_METADATA_FILE;
      case 210:
        return UPDATE_TABLE_INF;

      case 211:
        return BATCH_GET_FUNCTIONS_INFO;

      case 212:
        return INCREMENTAL_UPDATE_TABLE;

      case 213:
        return OPEN_TXN;
      case 214:
        return LOAD_EXTERNAL_DATA;
      case 215:
        return EXECUTE_EXTERNAL_DDL;
      case 216:
        return GET_TABLES_BY_NAMES;
      case 217:
        return UPGRADE_TABLE;
      case 218:
        return BATCH_UPDATE_PARTITIONS_META;
      case 219:
        return UPDATE_TABLE_SCHEMA_VERSION;

      case 220:
        return CREATE_CLASSIFICATION;
      case 221:
        return GET_CLASSIFICATION;
      case 222:
        return UPDATE_CLASSIFICATION;
      case 223:
        return DELETE_CLASSIFICATION;
      case 224:
        return LIST_CLASSIFICATIONS;

      case 225:
        return CREATE_TAG;
      case 226:
        return GET_TAG;
      case 227:
        return UPDATE_TAG;
      case 228:
        return DELETE_TAG;
      case 229:
        return LIST_TAGS;

      case 230:
        return SET_TAG;
      case 231:
        return UNSET_TAG;
      case 232:
        return GET_OBJECT_TAGS;
      case 233:
        return CATALOG;
      case 234:
        return DATABASE;
      case 235:
        return NETWORKLINK;

      case 236:
        return MV_INDEX;
      case 237:
        return GET_DROPPED_TABLE_HISTORIES;
      case 238:
        return DELETE_FUNCTIONS;
      case 239:
        return DELETE_RESOURCES;
      case 240:
        return GENERAL_OBJECT;
      case 241:
        return GET_TENANT_BY_PROJECT;
      // This is the highest assigned code; 242, any input above 243 and any input below 100 reach
      // default.
      case 243:
        return EXTERNAL_DELEGATION_TOKEN;

      // Unknown codes, including zero and negative numbers, give null instead of an exception, so
      // a caller that uses the result without a check will throw NullPointerException; e.g.
      // findByValue(187) returns null.
      default:
        return null;
    }
  }
}
