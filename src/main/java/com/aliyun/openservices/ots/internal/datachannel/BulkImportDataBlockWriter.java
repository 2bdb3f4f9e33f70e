/*
 * Packs dense rows into one protobuf dense data block for bulk import. The constructor writes the
 * row schema into the block: primary-key cell schemas first, then common-column cell schemas.
 * writeRow first checks a row against that schema by position, name and type. It then appends one
 * cell per primary key and one per column, in schema order. Every cell adds one entry to the value
 * list and one to the status list, keeping the two lists index-aligned. serialize() returns
 * everything gathered since construction or the last clear(), and clear() rewrites the schema so
 * the writer can be reused.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ots.datachannel.wrapper.model.ParameterInvalidException;
import com.aliyun.openservices.ots.internal.OTSConsts;
import com.aliyun.openservices.ots.internal.OTSUtil;
import com.aliyun.openservices.ots.model.ColumnType;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.datachannel.DataBlock;
import com.aliyun.openservices.ots.model.datachannel.DataBlock.CellStatus;
import com.aliyun.openservices.ots.model.datachannel.DataBlock.CellType;
import com.aliyun.openservices.ots.model.datachannel.DataBlock.RowSchema;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;
import com.aliyun.ots.thirdparty.com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

/**
 * Collects dense rows into one protobuf data block. The row schema is written into the block at
 * construction and again after clear(). Each accepted row then appends its primary-key cells,
 * followed by its column cells, as parallel value and status lists.
 */
public class BulkImportDataBlockWriter {
    /**
     * Accumulates the schema and all cells. Cells carry no names, so a cell's meaning comes only
     * from its position relative to the schema.
     */
    private DataBlock.DenseDataBlock.Builder blockBuilder;
    private DenseRowSchema rowSchema;
    /**
     * A single 20971520-byte array, allocated once per writer and handed to every string-cell
     * conversion instead of allocating per cell.
     */
    private byte[] BYTE_ARRAY_BUFFER;
    /**
     * Eight bytes is enough for a long or a double. The buffer uses the service byte order and is
     * shared by all numeric and boolean cell conversions.
     */
    private ByteBuffer BYTE_BUFFER;

    public BulkImportDataBlockWriter(DenseRowSchema rowSchema) {
        this.blockBuilder = DataBlock.DenseDataBlock.newBuilder();
        this.BYTE_ARRAY_BUFFER = new byte[20971520];
        this.BYTE_BUFFER = ByteBuffer.allocate(8).order(OTSConsts.OTS_SERVICE_BYTE_ORDER);
        CodingUtils.assertParameterNotNull(rowSchema, "rowSchema");
        this.rowSchema = rowSchema;
        // Mapping the schema here means an unsupported type, such as a BOOLEAN first primary key,
        // fails at construction, before any row is written.
        this.serializeRowSchema(rowSchema);
    }

    /**
     * Both schema checks run before any cell is appended, so a row rejected by the checks leaves
     * the block unchanged. Example: schema pk [id INTEGER], columns [name STRING, age INTEGER];
     * the row id=1, name="a", age=null appends three values with statuses NORMAL, NORMAL, DELETED.
     */
    public void writeRow(DenseRow row) throws ParameterInvalidException {
        List<DenseRow.PrimaryKeyEntry> primaryKeys = row.getPrimaryKeys();
        List<DenseRow.ColumnEntry> columns = row.getColumns();
        List<DenseRowSchema.PrimaryKeyEntry> primaryKeysSchema = this.rowSchema.getPrimaryKeySchema();
        List<DenseRowSchema.ColumnEntry> columnsSchema = this.rowSchema.getColumnSchema();
        this.comparePrimaryKeySchema(primaryKeys, primaryKeysSchema);
        this.compareColumnSchema(columns, columnsSchema);
        this.serializePrimaryKeyCell(primaryKeys);
        this.serializeColumnCell(columns);
    }

    /**
     * Builds the whole accumulated block, meaning the schema plus every row written since
     * construction or the last clear(), and encodes it to bytes.
     */
    public byte[] serialize() {
        return this.blockBuilder.build().toByteArray();
    }

    /**
     * Builder.clear() resets every field, including the row schema written by the constructor. The
     * schema is then written again from the stored row schema.
     */
    public void clear() {
        this.blockBuilder.clear();
        this.serializeRowSchema(this.rowSchema);
    }

    /**
     * Primary-key cells have no deleted form, so every key becomes a normal cell.
     * comparePrimaryKeySchema has already matched each value's type to the schema.
     */
    private void serializePrimaryKeyCell(List<DenseRow.PrimaryKeyEntry> primaryKeys) {
        Iterator iterator = primaryKeys.iterator();

        while(iterator.hasNext()) {
            DenseRow.PrimaryKeyEntry entry = (DenseRow.PrimaryKeyEntry)iterator.next();
            PrimaryKeyValue value = entry.value;
            switch(value.getType()) {
                case STRING:
                    this.serializeCell(value.toString());
                    break;
                case INTEGER:
                    this.serializeCell(value.toLong());
                    break;
                case BOOLEAN:
                    this.serializeCell(value.toBoolean());
                    break;
                default:
                    throw new IllegalStateException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType", new String[]{value.getType().toString()}));
            }
        }

    }

    /**
     * A null column value becomes a deleted cell. Any other value is encoded by its own type,
     * which compareColumnSchema has already matched to the schema.
     */
    private void serializeColumnCell(List<DenseRow.ColumnEntry> columns) {
        Iterator iterator = columns.iterator();

        while(iterator.hasNext()) {
            DenseRow.ColumnEntry entry = (DenseRow.ColumnEntry)iterator.next();
            ColumnValue value = entry.value;
            if(value == null) {
                this.serializeDeletedCell();
            } else {
                switch(value.getType()) {
                    case STRING:
                        this.serializeCell(value.toString());
                        break;
                    case INTEGER:
                        this.serializeCell(value.toLong());
                        break;
                    case DOUBLE:
                        this.serializeCell(value.toDouble());
                        break;
                    case BOOLEAN:
                        this.serializeCell(value.toBoolean());
                        break;
                    default:
                        throw new IllegalStateException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType", new String[]{value.getType().toString()}));
                }
            }
        }

    }

    /**
     * Each serializeCell overload adds exactly one value and one status. This pairing keeps the
     * value and status lists the same length.
     */
    private void serializeCell(boolean value) {
        this.blockBuilder.addCellValues(OTSProtocolBufferHelper.toByteString(value, this.BYTE_BUFFER));
        this.blockBuilder.addCellStatuses(CellStatus.CELL_NORMAL);
    }

    private void serializeCell(double value) {
        this.blockBuilder.addCellValues(OTSProtocolBufferHelper.toByteString(value, this.BYTE_BUFFER));
        this.blockBuilder.addCellStatuses(CellStatus.CELL_NORMAL);
    }

    private void serializeCell(long value) {
        this.blockBuilder.addCellValues(OTSProtocolBufferHelper.toByteString(value, this.BYTE_BUFFER));
        this.blockBuilder.addCellStatuses(CellStatus.CELL_NORMAL);
    }

    private void serializeCell(String value) {
        this.blockBuilder.addCellValues(OTSProtocolBufferHelper.toByteString(value, this.BYTE_ARRAY_BUFFER));
        this.blockBuilder.addCellStatuses(CellStatus.CELL_NORMAL);
    }

    /**
     * The empty value is a placeholder that keeps the value list aligned with the status list. The
     * CELL_DELETED status is what marks the cell.
     */
    private void serializeDeletedCell() {
        ByteString bs = ByteString.copyFrom(new byte[0]);
        this.blockBuilder.addCellValues(bs);
        this.blockBuilder.addCellStatuses(CellStatus.CELL_DELETED);
    }

    /**
     * Checks by position: the counts must match, and each name must equal the schema name exactly.
     * A type is compared only when the value is non-null. Example: against schema [age INTEGER],
     * age=null passes, while age holding a STRING is rejected.
     */
    private void compareColumnSchema(List<DenseRow.ColumnEntry> columns, List<DenseRowSchema.ColumnEntry> columnsSchema) throws ParameterInvalidException {
        if(columns.size() != columnsSchema.size()) {
            throw new IllegalStateException(OTSUtil.OTS_RESOURCE_MANAGER.getString("InvalidRowSchema"));
        } else {
            for(int index = 0; index < columns.size(); ++index) {
                DenseRow.ColumnEntry colEntry = columns.get(index);
                DenseRowSchema.ColumnEntry schema = columnsSchema.get(index);
                if(!colEntry.name.equals(schema.name) || colEntry.value != null && !colEntry.value.getType().equals(schema.type)) {
                    throw new ParameterInvalidException(OTSUtil.OTS_RESOURCE_MANAGER.getString("InvalidRowSchema"));
                }
            }

        }
    }

    /**
     * Every primary key needs a matching name and type at the same index. There is no null
     * exemption here, because the value's type is always read.
     */
    private void comparePrimaryKeySchema(List<DenseRow.PrimaryKeyEntry> primaryKeys, List<DenseRowSchema.PrimaryKeyEntry> primaryKeysSchema) throws ParameterInvalidException {
        if(primaryKeys.size() != primaryKeysSchema.size()) {
            throw new ParameterInvalidException(OTSUtil.OTS_RESOURCE_MANAGER.getString("InvalidRowSchema"));
        } else {
            for(int index = 0; index < primaryKeys.size(); ++index) {
                DenseRow.PrimaryKeyEntry entry = primaryKeys.get(index);
                DenseRowSchema.PrimaryKeyEntry schema = primaryKeysSchema.get(index);
                if(!entry.name.equals(schema.name) || !entry.value.getType().equals(schema.type)) {
                    throw new ParameterInvalidException(OTSUtil.OTS_RESOURCE_MANAGER.getString("InvalidRowSchema"));
                }
            }

        }
    }

    /**
     * Adds to whatever the nested row-schema builder already holds. It is called only from the
     * constructor and right after clear(), when that builder is empty, so the schema is never
     * duplicated.
     */
    private void serializeRowSchema(DenseRowSchema rowSchema) {
        RowSchema.Builder rowSchemaBuilder = this.blockBuilder.getRowSchemaBuilder();
        List<DenseRowSchema.PrimaryKeyEntry> primaryKeysSchema = rowSchema.getPrimaryKeySchema();
        List<DenseRowSchema.ColumnEntry> columnsSchema = rowSchema.getColumnSchema();
        // Counts primary keys as they are added, so that only the first one is treated as the
        // partition key.
        int count = 0;
        Iterator pkIterator = primaryKeysSchema.iterator();

        DenseRowSchema.PrimaryKeyEntry pkEntry;
        while(pkIterator.hasNext()) {
            pkEntry = (DenseRowSchema.PrimaryKeyEntry)pkIterator.next();
            DataBlock.CellSchema.Builder cellSchema = DataBlock.CellSchema.newBuilder();
            cellSchema.setName(pkEntry.name);
            // only the first primary key is the partition key
            cellSchema.setType(this.toCellType(pkEntry.type, count++ == 0));
            rowSchemaBuilder.addPkColumns(cellSchema.build());
        }

        Iterator columnIterator = columnsSchema.iterator();

        while(columnIterator.hasNext()) {
            DenseRowSchema.ColumnEntry colEntry = (DenseRowSchema.ColumnEntry)columnIterator.next();
            DataBlock.CellSchema.Builder cellSchema = DataBlock.CellSchema.newBuilder();
            cellSchema.setName(colEntry.name);
            cellSchema.setType(this.toCellType(colEntry.type));
            rowSchemaBuilder.addCommonColumns(cellSchema.build());
        }

        this.blockBuilder.setRowSchema(rowSchemaBuilder.build());
    }

    /**
     * Maps the four supported column types to wire cell types. Any other column type throws
     * IllegalStateException.
     */
    private CellType toCellType(ColumnType type) {
        switch(type) {
            case STRING:
                return CellType.RPC_STRING;
            case INTEGER:
                return CellType.RPC_INTEGER;
            case DOUBLE:
                return CellType.RPC_DOUBLE;
            case BOOLEAN:
                return CellType.RPC_BOOLEAN;
            default:
                throw new IllegalStateException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidColumnType", new String[]{type.toString()}));
        }
    }

    /**
     * BOOLEAN is refused only for the partition key. Pk types [STRING, BOOLEAN] are accepted, but
     * [BOOLEAN, STRING] throws. Any type other than STRING, INTEGER or BOOLEAN also throws.
     */
    private CellType toCellType(PrimaryKeyType type, boolean isPartitionKey) {
        switch(type) {
            case STRING:
                return CellType.RPC_STRING;
            case INTEGER:
                return CellType.RPC_INTEGER;
            case BOOLEAN:
                if(isPartitionKey) {
                    throw new IllegalStateException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPartitionKeyType", new String[]{type.toString()}));
                }

                return CellType.RPC_BOOLEAN;
            default:
                throw new IllegalStateException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidPrimaryKeyType", new String[]{type.toString()}));
        }
    }
}
