/*
 * Converts between the SDK's table, row and value model objects and the OtsProtocol and
 * OtsInternalApiProtocol Protocol Buffer messages, in both directions. Small static converters map
 * each type enum and each value to a protocol ColumnType or ColumnValue. These feed the column,
 * schema, row and row-change builders, which in turn feed the request builders; each request
 * builder finishes with build().toByteArray(). In the other direction, the response parsers walk
 * received messages and rebuild TableMeta, Row, RowListing and per-item status objects through the
 * reverse converters. The class holds no state, and conversion failures surface as
 * IllegalArgumentException with text from OTSUtil.OTS_RESOURCE_MANAGER.
 */
package com.aliyun.openservices.ots.model;

import com.aliyun.openservices.ots.internal.OTSUtil;
import com.aliyun.openservices.ots.internal.model.RequestMeta;
import com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 用来将OTS的模型转换为Protocol Buffer的模型
 * 
 */
public class OTSProtocolHelper {
    /**
     * Only STRING and INTEGER partition keys have a protocol type. Any other constant leaves the
     * switch and reaches the exception below. A null argument makes the switch itself throw
     * NullPointerException first.
     */
    public static OtsProtocol.ColumnType toPBColumnType(PartitionKeyType pkType) {
        switch (pkType) {
        case INTEGER:
            return OtsProtocol.ColumnType.INTEGER;
        case STRING:
            return OtsProtocol.ColumnType.STRING;
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                "InvalidPartitionKeyType", pkType.toString()));
    }

    /**
     * Same mapping for primary keys, which also allow BOOLEAN. Any unlisted constant falls through
     * to the formatted InvalidPrimaryKeyType error.
     */
    public static OtsProtocol.ColumnType toPBColumnType(PrimaryKeyType pkType) {
        switch (pkType) {
        case STRING:
            return OtsProtocol.ColumnType.STRING;
        case INTEGER:
            return OtsProtocol.ColumnType.INTEGER;
        case BOOLEAN:
            return OtsProtocol.ColumnType.BOOLEAN;
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                "InvalidPrimaryKeyType", pkType.toString()));
    }

    /**
     * Reverse of the PrimaryKeyType mapping. Protocol types with no primary-key counterpart, such
     * as DOUBLE, INF_MIN or INF_MAX, reach the exception, so schemas read from a response can only
     * hold these three key types.
     */
    public static PrimaryKeyType toPrimaryKeyType(OtsProtocol.ColumnType type) {
        switch (type) {
        case BOOLEAN:
            return PrimaryKeyType.BOOLEAN;
        case STRING:
            return PrimaryKeyType.STRING;
        case INTEGER:
            return PrimaryKeyType.INTEGER;
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType",
                type.toString()));
    }

    /**
     * Attribute columns add DOUBLE to the three key types. Unlisted constants are rejected with
     * InvalidColumnType.
     */
    public static OtsProtocol.ColumnType toPBColumnType(ColumnType colType) {
        switch (colType) {
        case BOOLEAN:
            return OtsProtocol.ColumnType.BOOLEAN;
        case INTEGER:
            return OtsProtocol.ColumnType.INTEGER;
        case STRING:
            return OtsProtocol.ColumnType.STRING;
        case DOUBLE:
            return OtsProtocol.ColumnType.DOUBLE;
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType",
                colType.toString()));
    }

    /**
     * Reverse of the ColumnType mapping. The range sentinels INF_MIN and INF_MAX are rejected
     * here.
     */
    public static ColumnType toColumnType(OtsProtocol.ColumnType type) {
        switch (type) {
        case BOOLEAN:
            return ColumnType.BOOLEAN;
        case STRING:
            return ColumnType.STRING;
        case INTEGER:
            return ColumnType.INTEGER;
        case DOUBLE:
            return ColumnType.DOUBLE;
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType",
                type.toString()));
    }

    /**
     * Sets the protocol type first and then fills only the value field that matches it. For
     * example, an INTEGER key of 42 yields type INTEGER with value_i 42 and value_s left unset.
     * The reading side checks that the matching field is present.
     */
    public static OtsProtocol.ColumnValue buildColumnValue(PartitionKeyValue partKey) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        switch (partKey.getType()) {
        case STRING:
            builder.setType(OtsProtocol.ColumnType.STRING);
            builder.setValueS(partKey.toString());
            break;
        case INTEGER:
            builder.setType(OtsProtocol.ColumnType.INTEGER);
            builder.setValueI(partKey.toLong());
            break;
        default:
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                    "InvalidPartitionKeyType", partKey.getType().toString()));
        }
        return builder.build();
    }

    /**
     * Same pattern for the three primary key types. The value is read through the accessor that
     * matches getType(), so each branch fills exactly one of value_b, value_i or value_s.
     */
    public static OtsProtocol.ColumnValue buildColumnValue(PrimaryKeyValue primaryKey) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        switch (primaryKey.getType()) {
        case BOOLEAN:
            builder.setType(OtsProtocol.ColumnType.BOOLEAN);
            builder.setValueB(primaryKey.toBoolean());
            break;
        case INTEGER:
            builder.setType(OtsProtocol.ColumnType.INTEGER);
            builder.setValueI(primaryKey.toLong());
            break;
        case STRING:
            builder.setType(OtsProtocol.ColumnType.STRING);
            builder.setValueS(primaryKey.toString());
            break;
        default:
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                    "InvalidPartitionKeyType", primaryKey.getType().toString()));
        }
        return builder.build();
    }

    /**
     * Range bounds may be the shared PrimaryKeyRange.INF_MIN and INF_MAX objects. They are matched
     * by identity (==), so only those exact instances become sentinel types carrying no value
     * field. Every other value goes through the normal primary-key conversion.
     */
    public static OtsProtocol.ColumnValue buildRangeKeyValue(PrimaryKeyValue value) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        if (value == PrimaryKeyRange.INF_MIN) {
            builder.setType(OtsProtocol.ColumnType.INF_MIN);
            return builder.build();
        }
        if (value == PrimaryKeyRange.INF_MAX) {
            builder.setType(OtsProtocol.ColumnType.INF_MAX);
            return builder.build();
        }
        return buildColumnValue(value);
    }

    /**
     * A proto getter returns a default when its field is unset, so each branch checks hasValueX
     * before reading. For example, type INTEGER without value_i throws ValueNotSet naming
     * ColumnValue.value_i instead of silently producing 0.
     */
    public static PrimaryKeyValue toPrimaryKeyValue(OtsProtocol.ColumnValue value) {
        switch (value.getType()) {
        case BOOLEAN:
            if (!value.hasValueB()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_b"));
            }
            return PrimaryKeyValue.fromBoolean(value.getValueB());
        case INTEGER:
            if (!value.hasValueI()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_i"));
            }
            return PrimaryKeyValue.fromLong(value.getValueI());
        case STRING:
            if (!value.hasValueS()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_s"));
            }
            return PrimaryKeyValue.fromString(value.getValueS());
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType",
                value.getType().toString()));
    }

    /**
     * Attribute values use the same one-field-per-type encoding as keys, with DOUBLE written to
     * value_d.
     */
    public static OtsProtocol.ColumnValue buildColumnValue(ColumnValue column) {
        OtsProtocol.ColumnValue.Builder builder = OtsProtocol.ColumnValue.newBuilder();
        switch (column.getType()) {
        case BOOLEAN:
            builder.setType(OtsProtocol.ColumnType.BOOLEAN);
            builder.setValueB(column.toBoolean());
            break;
        case INTEGER:
            builder.setType(OtsProtocol.ColumnType.INTEGER);
            builder.setValueI(column.toLong());
            break;
        case STRING:
            builder.setType(OtsProtocol.ColumnType.STRING);
            builder.setValueS(column.toString());
            break;
        case DOUBLE:
            builder.setType(OtsProtocol.ColumnType.DOUBLE);
            builder.setValueD(column.toDouble());
            break;
        default:
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                    "InvalidPartitionKeyType", column.getType().toString()));
        }
        return builder.build();
    }

    /**
     * Mirror of buildColumnValue(ColumnValue) with the same presence checks as toPrimaryKeyValue.
     * A sentinel type such as INF_MIN falls through to InvalidColumnType.
     */
    public static ColumnValue toColumnValue(OtsProtocol.ColumnValue value) {
        switch (value.getType()) {
        case BOOLEAN:
            if (!value.hasValueB()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_b"));
            }
            return ColumnValue.fromBoolean(value.getValueB());
        case INTEGER:
            if (!value.hasValueI()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_i"));
            }
            return ColumnValue.fromLong(value.getValueI());
        case STRING:
            if (!value.hasValueS()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_s"));
            }
            return ColumnValue.fromString(value.getValueS());
        case DOUBLE:
            if (!value.hasValueD()) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("ValueNotSet",
                        "ColumnValue.value_d"));
            }
            return ColumnValue.fromDouble(value.getValueD());
        }
        throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType",
                value.getType().toString()));
    }

    /**
     * A protocol Column is just a name paired with an encoded value. This overload encodes
     * primary-key values.
     */
    public static OtsProtocol.Column buildColumn(String name, PrimaryKeyValue value) {
        OtsProtocol.Column.Builder builder = OtsProtocol.Column.newBuilder();
        builder.setName(name);
        builder.setValue(buildColumnValue(value));
        return builder.build();
    }

    /**
     * Same as above, for attribute values.
     */
    public static OtsProtocol.Column buildColumn(String name, ColumnValue value) {
        OtsProtocol.Column.Builder builder = OtsProtocol.Column.newBuilder();
        builder.setName(name);
        builder.setValue(buildColumnValue(value));
        return builder.build();
    }

    /**
     * Both ends of the partition range use the partition-key encoding, so each end must be a
     * STRING or INTEGER PartitionKeyValue.
     */
    public static OtsProtocol.PartitionRange buildPartitionRange(PartitionKeyRange range) {
        OtsProtocol.PartitionRange.Builder builder = OtsProtocol.PartitionRange.newBuilder();
        builder.setBegin(buildColumnValue(range.getBegin()));
        builder.setEnd(buildColumnValue(range.getEnd()));
        return builder.build();
    }

    /**
     * Builds the name and type pair used in table and view schemas for a primary key.
     */
    public static OtsProtocol.ColumnSchema buildColumnSchema(String name, PrimaryKeyType type) {
        OtsProtocol.ColumnSchema.Builder builder = OtsProtocol.ColumnSchema.newBuilder();
        builder.setName(name);
        builder.setType(toPBColumnType(type));
        return builder.build();
    }

    /**
     * Builds the name and type pair for an attribute column; an unsupported type throws from
     * toPBColumnType.
     */
    public static OtsProtocol.ColumnSchema buildColumnSchema(String name, ColumnType type) {
        OtsProtocol.ColumnSchema.Builder builder = OtsProtocol.ColumnSchema.newBuilder();
        builder.setName(name);
        builder.setType(toPBColumnType(type));
        return builder.build();
    }

    /**
     * Primary keys go to primary_keys and attribute columns to columns. Each list follows the
     * iteration order of the entry sets that ViewMeta returns.
     */
    public static OtsProtocol.ViewMeta buildViewMeta(ViewMeta viewMeta) {
        OtsProtocol.ViewMeta.Builder builder = OtsProtocol.ViewMeta.newBuilder();
        builder.setViewName(viewMeta.getViewName());

        for (Map.Entry<String, PrimaryKeyType> entry : viewMeta.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumnSchema(entry.getKey(), entry.getValue()));
        }

        for (Map.Entry<String, ColumnType> entry : viewMeta.getAttributeColumns().entrySet()) {
            builder.addColumns(buildColumnSchema(entry.getKey(), entry.getValue()));
        }

        return builder.build();
    }

    /**
     * Views are encoded first, then the table's own primary keys, in entry-set order.
     * parseGetTableMetaResponse reads both lists back into a TableMeta.
     */
    public static OtsProtocol.TableMeta buildTableMeta(TableMeta tableMeta) {
        OtsProtocol.TableMeta.Builder builder = OtsProtocol.TableMeta.newBuilder();
        builder.setTableName(tableMeta.getTableName());
        
        for (ViewMeta viewMeta : tableMeta.getViews()) {
            builder.addViews(buildViewMeta(viewMeta));
        }
        
        for (Map.Entry<String, PrimaryKeyType> entry : tableMeta.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumnSchema(entry.getKey(), entry.getValue()));
        }

        // The group name is an optional field, so null and empty are both treated as no group and
        // the field stays unset.
        String tableGroupName = tableMeta.getTableGroupName();
        if (tableGroupName != null && !tableGroupName.isEmpty()) {
            builder.setTableGroupName(tableGroupName);
        }
        return builder.build();
    }

    /**
     * The table field takes whatever name OTSUtil.getQueryEntityName derives from the criteria.
     * Key columns are sent with names and values, but the requested columns are sent as names
     * only.
     */
    public static OtsProtocol.GetRowParameter buildGetRowParameter(SingleRowQueryCriteria criteria) {
        OtsProtocol.GetRowParameter.Builder builder = OtsProtocol.GetRowParameter.newBuilder();
        builder.setTableName(OTSUtil.getQueryEntityName(criteria));
        for (Map.Entry<String, PrimaryKeyValue> entry : criteria.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumn(entry.getKey(), entry.getValue()));
        }
        for (String name : criteria.getColumnNames()) {
            builder.addColumnNames(name);
        }

        return builder.build();
    }

    /**
     * Primary keys and attribute columns go to separate repeated fields; parseRow later merges
     * both back into one Row.
     */
    public static OtsProtocol.Row buildRow(Map<String, PrimaryKeyValue> primaryKeys,
            Map<String, ColumnValue> attributeColumns) {
        OtsProtocol.Row.Builder builder = OtsProtocol.Row.newBuilder();
        for (Map.Entry<String, PrimaryKeyValue> entry : primaryKeys.entrySet()) {
            builder.addPrimaryKeys(buildColumn(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, ColumnValue> entry : attributeColumns.entrySet()) {
            builder.addColumns(buildColumn(entry.getKey(), entry.getValue()));
        }
        return builder.build();
    }

    // 注意：调用者要确保字段的合法性
    public static OtsProtocol.RowPutChange buildRowPutChange(RowPutChange rowChange) {
        // The row is built first from the change's keys and attributes. The checking mode then
        // maps one-to-one onto the protocol's CheckingType.
        OtsProtocol.RowPutChange.Builder builder = OtsProtocol.RowPutChange.newBuilder();
        builder.setRow(buildRow(rowChange.getPrimaryKeys(), rowChange.getAttributeColumns()));
        switch (rowChange.getChecking()) {
        case NO:
            builder.setCheckingType(OtsProtocol.RowPutChange.CheckingType.NO);
            break;
        case UPDATE:
            builder.setCheckingType(OtsProtocol.RowPutChange.CheckingType.UPDATE);
            break;
        case INSERT:
            builder.setCheckingType(OtsProtocol.RowPutChange.CheckingType.INSERT);
            break;
        }
        return builder.build();
    }

    /**
     * A delete carries its key columns plus the names of the columns to delete; no values are
     * encoded for those names.
     */
    public static OtsProtocol.RowDeleteChange buildRowDeleteChange(RowDeleteChange rowChange) {
        OtsProtocol.RowDeleteChange.Builder builder = OtsProtocol.RowDeleteChange.newBuilder();
        for (Map.Entry<String, PrimaryKeyValue> entry : rowChange.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeys(buildColumn(entry.getKey(), entry.getValue()));
        }
        for (String name : rowChange.getColumnNames()) {
            builder.addColumnNames(name);
        }
        return builder.build();
    }

    /**
     * Wraps a put change with its target table name. Single and multi put requests both use this
     * wrapper.
     */
    public static OtsProtocol.PutRowParameter buildPutRowParameter(String tableName, RowPutChange rowChange) {
        OtsProtocol.PutRowParameter.Builder builder = OtsProtocol.PutRowParameter.newBuilder();
        builder.setTableName(tableName);
        builder.setRowChange(buildRowPutChange(rowChange));
        return builder.build();
    }
    
    /**
     * Wraps a delete change with its target table name for the single and multi delete requests.
     */
    public static OtsProtocol.DeleteRowParameter buildDeleteRowParameter(String tableName, RowDeleteChange rowChange) {
        OtsProtocol.DeleteRowParameter.Builder builder = OtsProtocol.DeleteRowParameter.newBuilder();
        builder.setTableName(tableName);
        builder.setRowChange(buildRowDeleteChange(rowChange));
        return builder.build();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // 请求的proto构造
    ///////////////////////////////////////////////////////////////////////////////////
    public static byte[] buildCreateTableGroupRequest(String tableGroupName, 
            PartitionKeyType pkType) {
        // Each request builder below fills one protocol request and returns its serialized bytes,
        // ready to be sent as a request body.
        OtsProtocol.CreateTableGroupRequest.Builder builder 
                        = OtsProtocol.CreateTableGroupRequest.newBuilder();
        builder.setTableGroupName(tableGroupName);
        builder.setPartitionKeyType(toPBColumnType(pkType));
        return builder.build().toByteArray();
    }

    public static byte[] buildCreateTableGroupExRequest(String tableGroupName, 
            PartitionSchema partitionSchema) {
        OtsProtocol.CreateTableGroupExRequest.Builder builder 
                    = OtsProtocol.CreateTableGroupExRequest.newBuilder();
        builder.setTableGroupName(tableGroupName);
        // Only range partitioning can be encoded. Any other schema type, including null, fails
        // instanceof and is rejected before any partition is added.
        if (!(partitionSchema instanceof PartitionRangeSchema)) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER
                    .getString("InvalidPartitionSchema"));
        }
        PartitionRangeSchema ps = (PartitionRangeSchema) partitionSchema;
        for (PartitionKeyRange range : ps.getRanges()) {
            builder.addPartitions(buildPartitionRange(range));
        }
        return builder.build().toByteArray();
    }
    
    public static byte[] buildDeleteTableGroupRequest(String tableGroupName) {
        OtsProtocol.DeleteTableGroupRequest.Builder builder 
                    = OtsProtocol.DeleteTableGroupRequest.newBuilder();
        builder.setTableGroupName(tableGroupName);
        return builder.build().toByteArray();
    }

    /**
     * Reuses buildTableMeta, so an unsupported primary-key type fails here before any bytes are
     * produced.
     */
    public static byte[] buildCreateTableRequest(TableMeta tableMeta) {
        OtsProtocol.CreateTableRequest.Builder builder = OtsProtocol.CreateTableRequest.newBuilder();
        builder.setTableMeta(buildTableMeta(tableMeta));
        return builder.build().toByteArray();
    }
    
    public static byte[] buildCreateTableExRequest(TableMeta tableMeta, 
            PartitionSchema schema) {
        OtsProtocol.CreateTableExRequest.Builder builder 
                        = OtsProtocol.CreateTableExRequest.newBuilder();
        builder.setTableMeta(buildTableMeta(tableMeta));

        // The table meta is converted before this check, so a bad key type surfaces ahead of a bad
        // schema type. Each range then becomes one PartitionRange in list order.
        if (!(schema instanceof PartitionRangeSchema)) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER
                    .getString("InvalidPartitionSchema"));
        }
        PartitionRangeSchema ps = (PartitionRangeSchema) schema;
        for (PartitionKeyRange range : ps.getRanges()) {
            builder.addPartitions(buildPartitionRange(range));
        }
        return builder.build().toByteArray();
    }

    public static byte[] buildGetTableMetaRequest(String tableName) {
        OtsProtocol.GetTableMetaRequest.Builder builder = OtsProtocol.GetTableMetaRequest.newBuilder();
        builder.setTableName(tableName);
        return builder.build().toByteArray();
    }
    
    public static byte[] buildDeleteTableRequest(String tableName) {
        OtsProtocol.DeleteTableRequest.Builder builder = OtsProtocol.DeleteTableRequest.newBuilder();
        builder.setTableName(tableName);
        return builder.build().toByteArray();
    }

    public static byte[] buildGetRowRequest(SingleRowQueryCriteria criteria, String transactionId) {
        OtsProtocol.GetRowRequest.Builder builder = OtsProtocol.GetRowRequest.newBuilder();
        builder.setGetRowParameter(buildGetRowParameter(criteria));
        // An empty transaction id is treated the same as null: the field stays unset and the read
        // runs outside a transaction.
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    public static byte[] buildGetRowsByRangeRequest(RangeRowQueryCriteria criteria, 
            String transactionId, String nextToken) {
        OtsProtocol.GetRowsByRangeRequest.Builder builder
            = OtsProtocol.GetRowsByRangeRequest.newBuilder();
            // The entity name comes from the criteria through OTSUtil.getQueryEntityName, as in
            // buildGetRowParameter.
            builder.setTableName(OTSUtil.getQueryEntityName(criteria));
        
        // The fixed leading primary-key columns are sent as a prefix. The single ranged key then
        // follows with its own name and bounds.
        for (Map.Entry<String, PrimaryKeyValue> entry: criteria.getPrimaryKeys().entrySet()) {
            builder.addPrimaryKeyPrefix(buildColumn(entry.getKey(), entry.getValue()));
        }
        builder.setRangeKeyName(criteria.getRange().getPrimaryKeyName());
        // Bounds go through buildRangeKeyValue so that INF_MIN and INF_MAX become open ends. For
        // example, begin INF_MIN and end 100 scans every row up to the key 100.
        builder.setRangeBegin(buildRangeKeyValue(criteria.getRange().getBegin()));
        builder.setRangeEnd(buildRangeKeyValue(criteria.getRange().getEnd()));
        for (String colName : criteria.getColumnNames()) {
            builder.addColumnNames(colName);
        }
        builder.setIsReverse(criteria.getIsReverse());
        // A negative limit leaves the field unset. Zero and any positive value are sent as given.
        if (criteria.getLimit() >= 0) {
            builder.setLimit(criteria.getLimit());
        }
        // With no token supplied, the field is still written, as an explicit empty string rather
        // than left unset.
        if (nextToken != null && !nextToken.isEmpty()) {
            builder.setNextToken(nextToken);
        } else {
            builder.setNextToken("");
        }
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        // Always set to true on range requests.
        builder.setCanReturnNone(true);
        return builder.build().toByteArray();
    }

    /**
     * Adds one GetRowParameter per criteria, in list order, so the response items can be matched
     * to the request by position.
     */
    public static byte[] buildMultiGetRowRequest(List<SingleRowQueryCriteria> criterias) {
        OtsProtocol.MultiGetRowRequest.Builder builder
            = OtsProtocol.MultiGetRowRequest.newBuilder();
        for (SingleRowQueryCriteria criteria : criterias) {
            builder.addParameters(buildGetRowParameter(criteria));
        }
        return builder.build().toByteArray();
    }

    /**
     * The transaction id follows the same rule as the other single-row requests: it is set only
     * when non-null and non-empty.
     */
    public static byte[] buildDeleteRowRequest(String tableName, RowDeleteChange rowChange, 
            String transactionId) {
        OtsProtocol.DeleteRowRequest.Builder builder = OtsProtocol.DeleteRowRequest.newBuilder();
        builder.setDeleteRowParameter(buildDeleteRowParameter(tableName, rowChange));
        if (transactionId != null && !transactionId.isEmpty()) { 
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }
    
    /**
     * Each item names its own table, so one request can delete rows from several tables.
     */
    public static byte[] buildMultiDeleteRowRequest(List<MultiDeleteRowItem> rowChanges) {
        OtsProtocol.MultiDeleteRowRequest.Builder builder
            = OtsProtocol.MultiDeleteRowRequest.newBuilder();
        for (MultiDeleteRowItem item : rowChanges) {
            builder.addParameters(buildDeleteRowParameter(item.getTableName(), 
                            item.getRowDeleteChange()));
        }
        return builder.build().toByteArray();
    }

    /**
     * All changes target the one table given here. Each change becomes a ModifyItem in the
     * collection's iteration order.
     */
    public static byte[] buildBatchModifyRowRequest(String tableName, 
            Collection<RowChange> rowChanges, String transactionId) {
        OtsProtocol.BatchModifyRowRequest.Builder builder
            = OtsProtocol.BatchModifyRowRequest.newBuilder();
        builder.setTableName(tableName);
        for (RowChange rowChange : rowChanges) {
            OtsProtocol.ModifyItem.Builder miBuilder 
                    = OtsProtocol.ModifyItem.newBuilder();
            // The runtime type of the change selects the ModifyType tag and which of the two
            // change fields is filled in.
            if (rowChange instanceof RowPutChange) {
                miBuilder.setType(OtsProtocol.ModifyItem.ModifyType.PUT);
                miBuilder.setRowPutChange(buildRowPutChange((RowPutChange) rowChange));
            } else if (rowChange instanceof RowDeleteChange) {
                miBuilder.setType(OtsProtocol.ModifyItem.ModifyType.DELETE);
                miBuilder.setRowDeleteChange(buildRowDeleteChange((RowDeleteChange) rowChange));
            }
            builder.addModifyItems(miBuilder.build());
        }
        // The batch joins the transaction only when a non-empty id is given.
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    /**
     * Wraps buildPutRowParameter and adds the transaction id when it is non-null and non-empty.
     */
    public static byte[] buildPutRowRequest(String tableName, RowPutChange rowChange, String transactionId) {
        OtsProtocol.PutRowRequest.Builder builder = OtsProtocol.PutRowRequest.newBuilder();
        builder.setPutRowParameter(buildPutRowParameter(tableName, rowChange));
        if (transactionId != null && !transactionId.isEmpty()) {
            builder.setTransactionId(transactionId);
        }
        return builder.build().toByteArray();
    }

    /**
     * Like the multi delete request, each item carries its own table name and put change, kept in
     * list order.
     */
    public static byte[] buildMultiPutRowRequest(List<MultiPutRowItem> rowChanges) {
        OtsProtocol.MultiPutRowRequest.Builder builder 
            = OtsProtocol.MultiPutRowRequest.newBuilder();
        for (MultiPutRowItem item : rowChanges) {
            builder.addParameters(buildPutRowParameter(item.getTableName(),
                    item.getRowPutChange()));
        }
        return builder.build().toByteArray();
    }

    /**
     * A transaction is opened on one entity and a single partition key value, which must be STRING
     * or INTEGER.
     */
    public static byte[] buildStartTransactionRequest(String entityName, PartitionKeyValue pkValue) {
        OtsProtocol.StartTransactionRequest.Builder builder
            = OtsProtocol.StartTransactionRequest.newBuilder();
        builder.setEntityName(entityName);
        builder.setPartitionKeyValue(buildColumnValue(pkValue)); 
        return builder.build().toByteArray();
    }
    
    /**
     * Uses the internal API protocol. The entity name is written as the table name, and the key
     * values are added by position, in list order, without column names.
     */
    public static byte[] buildStartRowTransactionRequest(String entityName, List<PrimaryKeyValue> pks) {
        OtsInternalApiProtocol.StartRowTransactionRequest.Builder builder 
            = OtsInternalApiProtocol.StartRowTransactionRequest.newBuilder();
        builder.setTableName(entityName);
        for (PrimaryKeyValue value : pks) {
            builder.addPrimaryKeysValue(buildColumnValue(value));
        }
        return builder.build().toByteArray();
    }

    /**
     * Commit carries only the transaction id. There is no empty or null check here, unlike the
     * optional ids on data requests.
     */
    public static byte[] buildCommitTransaction(String transactionId) {
        OtsProtocol.CommitTransactionRequest.Builder builder
            = OtsProtocol.CommitTransactionRequest.newBuilder();
        builder.setTransactionId(transactionId);
        return builder.build().toByteArray();
    }

    /**
     * Abort mirrors commit and also sends only the transaction id.
     */
    public static byte[] buildAbortTransaction(String transactionId) {
        OtsProtocol.AbortTransactionRequest.Builder builder
            = OtsProtocol.AbortTransactionRequest.newBuilder();
        builder.setTransactionId(transactionId);
        return builder.build().toByteArray();
    }

    //////////////////////////////////////////////////////////////////////////////////
    // 响应的proto解析
    //////////////////////////////////////////////////////////////////////////////////

    public static TableMeta parseGetTableMetaResponse(OtsProtocol.GetTableMetaResponse response) {
        // Rebuilds the model in the same order that buildTableMeta writes it: views first, then
        // the table's primary keys.
        OtsProtocol.TableMeta tm = response.getTableMeta();
        TableMeta tableMeta = new TableMeta(tm.getTableName());
        
        for (OtsProtocol.ViewMeta vm : tm.getViewsList()) {
            ViewMeta viewMeta = new ViewMeta(vm.getViewName());

            // toPrimaryKeyType and toColumnType throw on unknown types, so a schema containing an
            // unsupported type fails the whole parse.
            for (OtsProtocol.ColumnSchema pk : vm.getPrimaryKeysList()) {
                viewMeta.addPrimaryKey(pk.getName(), toPrimaryKeyType(pk.getType()));
            }

            for (OtsProtocol.ColumnSchema col : vm.getColumnsList()) {
                viewMeta.addAttributeColumn(col.getName(), toColumnType(col.getType()));
            }

            tableMeta.addView(viewMeta);
        }
        
        for (OtsProtocol.ColumnSchema pk : tm.getPrimaryKeysList()) {
            tableMeta.addPrimaryKey(pk.getName(), toPrimaryKeyType(pk.getType()));
        }

        // The group name is copied only when the field is present, leaving the TableMeta default
        // otherwise.
        if (tm.hasTableGroupName()) {
            tableMeta.setTableGroupName(tm.getTableGroupName());
        }
 
        return tableMeta;
    }

    /**
     * Key and attribute columns are merged into one Row, keys first, and all are decoded as
     * ColumnValue. A key of any type therefore comes back as a ColumnValue, and a sentinel or
     * unset value throws.
     */
    public static Row parseRow(OtsProtocol.Row pbRow) {
        Row row = new Row();
        for (OtsProtocol.Column pk : pbRow.getPrimaryKeysList()) {
            row.addColumn(pk.getName(), toColumnValue(pk.getValue()));
        }
        for (OtsProtocol.Column col : pbRow.getColumnsList()) {
            row.addColumn(col.getName(), toColumnValue(col.getValue()));
        }
        return row;
    }

    /**
     * A single-row read is simply parseRow on the embedded row message.
     */
    public static Row parseGetRowResponse(OtsProtocol.GetRowResponse response) {
        return parseRow(response.getRow());
    }

    public static RowListing parseGetRowsByRangeResponse(OtsProtocol.GetRowsByRangeResponse response) {
        RowListing result = new RowListing();
        // The list is presized to the row count and filled in response order.
        List<Row> rows = new ArrayList<Row>(response.getRowsCount());
        for (OtsProtocol.Row row : response.getRowsList()) {
            rows.add(parseRow(row));
        }
        result.setRows(rows);
        // The next token is copied only when present, so a response without one leaves the
        // listing's token at its default.
        if (response.hasNextToken()) {
            result.setNextToken(response.getNextToken());
        }
        return result;
    }

    public static List<MultiGetRowItem> parseMultiGetRowResponse(
                OtsProtocol.MultiGetRowResponse response, RequestMeta requestMeta) {
        // Produces exactly one MultiGetRowItem per response item, in response order, so index i
        // answers criteria i of the request.
        List<MultiGetRowItem> result = new ArrayList<MultiGetRowItem>(response.getItemsCount());
        for (OtsProtocol.MultiGetRowResponseItem itemRes : response.getItemsList()) {
            MultiGetRowItem item = new MultiGetRowItem();
            // Every item carries the request and host ids of the whole call, taken from
            // requestMeta.
            item.setRequestID(requestMeta.getRequestID());
            item.setHostID(requestMeta.getHostID());
            // The table name is copied before any presence check, so failed items also get it, or
            // the proto default if it is unset.
            item.setTableName(itemRes.getTableName());
            if (itemRes.getIsSucceed()) {
                // A succeeded item must carry both a table name and a row; if either is missing,
                // the whole parse throws rather than returning partial results.
                if (!itemRes.hasTableName() || !itemRes.hasRow()) {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                            "ValueNotSet", "MultiGetRowResponseItem.table_name or MultiGetRowResponseItem.row")); 
                }
                // A succeeded item with no error gets code OK; otherwise its error code is kept
                // alongside the row.
                if (!itemRes.hasError()) {
                    item.setCode("OK");
                } else {
                    item.setCode(itemRes.getError().getCode());
                }
                item.setRow(parseRow(itemRes.getRow()));
            } else {
                // A failed item must carry an error. Its code is required, while the message is
                // copied only when present.
                if (!itemRes.hasError()) {
                    throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString(
                            "ValueNotSet", "MultiGetRowResponseItem.error")); 
                }
                OtsProtocol.ErrorMessage errMsg = itemRes.getError();
                item.setCode(errMsg.getCode());
                if (errMsg.hasMessage()) {
                    item.setMessage(errMsg.getMessage());
                }
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Builds one status per error message, in response order, each stamped with the call's request
     * and host ids. An empty message list yields an empty result.
     */
    public static List<RowOperationStatus> parseMultiPutRowResponse(
                OtsProtocol.MultiPutRowResponse response, RequestMeta requestMeta) {
        List<RowOperationStatus> result = new ArrayList<RowOperationStatus>();
        for (OtsProtocol.ErrorMessage errMsg : response.getMessagesList()) {
            RowOperationStatus status = new RowOperationStatus();
            status.setRequestID(requestMeta.getRequestID());
            status.setHostID(requestMeta.getHostID());
            status.setCode(errMsg.getCode());
            if (errMsg.hasMessage()) {
                status.setMessage(errMsg.getMessage());
            }
            result.add(status);
        }
        return result;
    }
    
    /**
     * Same conversion as parseMultiPutRowResponse, applied to the messages of a multi delete
     * response.
     */
    public static List<RowOperationStatus> parseMultiDeleteRowResponse(
                OtsProtocol.MultiDeleteRowResponse response, RequestMeta requestMeta) {
        List<RowOperationStatus> result = new ArrayList<RowOperationStatus>();
        for (OtsProtocol.ErrorMessage errMsg : response.getMessagesList()) {
            RowOperationStatus status = new RowOperationStatus();
            status.setRequestID(requestMeta.getRequestID());
            status.setHostID(requestMeta.getHostID());
            status.setCode(errMsg.getCode());
            if (errMsg.hasMessage()) {
                status.setMessage(errMsg.getMessage());
            }
            result.add(status);
        }
        return result;
    }

}
