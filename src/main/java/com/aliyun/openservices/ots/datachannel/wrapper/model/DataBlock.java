/*
 * Writes rows into a BulkImportDataBlockWriter built from the given schema, and keeps running
 * totals of the rows added and their summed data sizes.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

import com.aliyun.openservices.ots.internal.datachannel.BulkImportDataBlockWriter;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;

public class DataBlock {

    private int totalDataSize = 0;
    private BulkImportDataBlockWriter writer;
    private int totalRowsCount = 0;

    public DataBlock(DenseRowSchema rowSchema) {
        writer = new BulkImportDataBlockWriter(rowSchema);
    }

    public void addRow(DenseRow row) {
        ++totalRowsCount;
        writer.writeRow(row);
        // The size is the sum of each row's getDataSize(), so rows of 10 and 25 give 35. It is an
        // int, so a total past Integer.MAX_VALUE wraps to a negative number.
        totalDataSize += row.getDataSize();
    }

    public int getDataSize() {
        return totalDataSize;
    }

    public int getTotalRowsCount() {
        return totalRowsCount;
    }

    public BulkImportDataBlockWriter getRowWriter() {
        return writer;
    }

}
