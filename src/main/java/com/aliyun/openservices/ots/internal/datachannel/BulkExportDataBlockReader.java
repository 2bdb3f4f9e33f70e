/*
 * Turns one BulkExportData response into a row reader. getObject must run first: it parses the
 * protobuf DenseDataBlock from the body, keeps the next-token header, and builds the row schema
 * with the primary key columns before the common columns, mapping each wire cell type to a model
 * type. readRow then walks the block's flat cell list, taking one schema-width run of cells per
 * row in that same order, with cellIndex carrying the position between calls.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.parser.ResultParseException;
import com.aliyun.common.parser.ResultParser;
import com.aliyun.common.utils.ResourceManager;
import com.aliyun.common.utils.ServiceConstants;
import com.aliyun.openservices.ots.internal.OTSConsts;
import com.aliyun.openservices.ots.model.ColumnType;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.datachannel.DataBlock;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;
import com.aliyun.ots.thirdparty.com.google.protobuf.ByteString;
import com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException;

/**
 * 读取 BulkExportData 返回的一个数据块：行结构、逐行读取，以及读下一块所需的 next token（读完时为 null）
 */
public class BulkExportDataBlockReader implements ResultParser {

    /**
     * The parsed block, whose cell values and cell statuses are indexed in parallel.
     */
    private DataBlock.DenseDataBlock block;
    private DenseRowSchema rowSchema;
    private String nextToken;
    /**
     * Index of the next unread cell. It moves forward by the row width for each row returned.
     */
    private int cellIndex = 0;

    @Override
    public Object getObject(ResponseMessage response) throws ResultParseException {
        try {
            block = DataBlock.DenseDataBlock.parseFrom(response.getContentBytes());
        } catch (InvalidProtocolBufferException e) {
            throw new ResultParseException(ResourceManager.getInstance(ServiceConstants.RESOURCE_NAME_COMMON)
                    .getString("FailedToParseResponse"), e);
        }
        nextToken = response.getHeaders().get(OTSConsts.OTS_HEADER_NEXT_TOKEN);
        rowSchema = new DenseRowSchema();
        // Schema order fixes cell order, because readRow reads the key cells first. These two
        // loops must stay in this sequence.
        for (DataBlock.CellSchema cell : block.getRowSchema().getPkColumnsList()) {
            rowSchema.addPrimaryKey(cell.getName(), toPrimaryKeyType(cell.getType()));
        }
        for (DataBlock.CellSchema cell : block.getRowSchema().getCommonColumnsList()) {
            rowSchema.addColumn(cell.getName(), toColumnType(cell.getType()));
        }
        return this;
    }

    public DenseRowSchema getRowSchema() {
        return rowSchema;
    }

    public String getNextToken() {
        return nextToken;
    }

    /**
     * The next row of the block, or null after the last one.
     */
    public DenseRow readRow() {
        int width = rowSchema.getPrimaryKeySchema().size() + rowSchema.getColumnSchema().size();
        // Example: 2 keys and 3 columns give a width of 5. With 12 cells, rows start at 0 and 5,
        // then 10 + 5 > 12 returns null and the 2 leftover cells are ignored. A zero width would
        // return empty rows forever without moving cellIndex, so it ends at once.
        if (width == 0 || cellIndex + width > block.getCellValuesCount()) {
            return null;
        }
        DenseRow row = new DenseRow();
        for (DenseRowSchema.PrimaryKeyEntry pk : rowSchema.getPrimaryKeySchema()) {
            // Key cells do not consult the cell statuses and are always decoded.
            ByteString cell = block.getCellValues(cellIndex++);
            switch (pk.type) {
            case STRING:
                row.addPrimaryKey(pk.name, PrimaryKeyValue.fromString(OTSProtocolBufferHelper.toString(cell)));
                break;
            case INTEGER:
                row.addPrimaryKey(pk.name, PrimaryKeyValue.fromLong(OTSProtocolBufferHelper.toLong(cell)));
                break;
            // Only BOOLEAN reaches this branch, since toPrimaryKeyType yields no other type.
            default:
                row.addPrimaryKey(pk.name, PrimaryKeyValue.fromBoolean(OTSProtocolBufferHelper.toBoolean(cell)));
            }
        }
        for (DenseRowSchema.ColumnEntry column : rowSchema.getColumnSchema()) {
            int index = cellIndex++;
            ByteString cell = block.getCellValues(index);
            // A deleted cell becomes a null column value under its name, so the row still lists
            // every schema column. Its bytes are not decoded.
            if (block.getCellStatuses(index) == DataBlock.CellStatus.CELL_DELETED) {
                row.addColumn(column.name, null);
                continue;
            }
            switch (column.type) {
            case STRING:
                row.addColumn(column.name, ColumnValue.fromString(OTSProtocolBufferHelper.toString(cell)));
                break;
            case INTEGER:
                row.addColumn(column.name, ColumnValue.fromLong(OTSProtocolBufferHelper.toLong(cell)));
                break;
            case DOUBLE:
                row.addColumn(column.name, ColumnValue.fromDouble(OTSProtocolBufferHelper.toDouble(cell)));
                break;
            default:
                row.addColumn(column.name, ColumnValue.fromBoolean(OTSProtocolBufferHelper.toBoolean(cell)));
            }
        }
        return row;
    }

    /**
     * Key cells can only be string, integer or boolean. Any other wire type, such as RPC_DOUBLE,
     * stops schema building with IllegalArgumentException.
     */
    private static PrimaryKeyType toPrimaryKeyType(DataBlock.CellType type) {
        switch (type) {
        case RPC_STRING:
            return PrimaryKeyType.STRING;
        case RPC_INTEGER:
            return PrimaryKeyType.INTEGER;
        case RPC_BOOLEAN:
            return PrimaryKeyType.BOOLEAN;
        default:
            throw new IllegalArgumentException("Invalid primary key cell type: " + type);
        }
    }

    /**
     * Unlike keys, any cell type not listed here maps to BOOLEAN instead of failing.
     */
    private static ColumnType toColumnType(DataBlock.CellType type) {
        switch (type) {
        case RPC_STRING:
            return ColumnType.STRING;
        case RPC_INTEGER:
            return ColumnType.INTEGER;
        case RPC_DOUBLE:
            return ColumnType.DOUBLE;
        default:
            return ColumnType.BOOLEAN;
        }
    }
}
