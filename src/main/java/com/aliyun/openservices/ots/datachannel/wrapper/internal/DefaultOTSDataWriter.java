/*
 * Checks and orders rows before passing them to OTSDataWriter, holding back one row so that rows
 * with equal primary keys collapse to the last one given. Each row must have columns and primary
 * keys. Its first primary key must lie in the partition's half-open range, and keys must never
 * decrease, or an exception is thrown. The pending row is sent only when a strictly larger key
 * arrives or when finish is called, so finish must be called for the final row to be written.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.internal;

import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ClientConfiguration;
import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.datachannel.OTSWriter;
import com.aliyun.openservices.ots.datachannel.wrapper.model.DataTransferConfig;
import com.aliyun.openservices.ots.datachannel.wrapper.model.ParameterInvalidException;
import com.aliyun.openservices.ots.datachannel.wrapper.model.RowsNotSortedException;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

import java.util.List;

public class DefaultOTSDataWriter implements OTSWriter {

	private OTSDataWriter writer;

	private PartitionDescriptor partitionDesc;

	/**
	 * Row held back until a larger key or finish arrives; null until the first writeRow.
	 */
	private DenseRow lastRow;

	private List<DenseRow.PrimaryKeyEntry> lastPrimaryKey;

	public DefaultOTSDataWriter(String tableName, DenseRowSchema rowSchema,
	    PartitionDescriptor partitionDesc, DataTransferConfig config)
	{
	    CodingUtils.assertParameterNotNull(tableName, "tableName");
	    CodingUtils.assertParameterNotNull(partitionDesc, "partitionDesc");
	    CodingUtils.assertParameterNotNull(rowSchema, "rowSchema");
	    CodingUtils.assertParameterNotNull(config, "config");

		ClientConfiguration clientConfig = new ClientConfiguration();
		OTSClient otsClient = new OTSClient(config.getEndPoint(), config.getAccessID(), 
				config.getAccessKey(), config.getInstanceName(), clientConfig, config.getServiceConfig());
		writer = new OTSDataWriter(otsClient, tableName, rowSchema, partitionDesc, config);
		this.partitionDesc = partitionDesc;
	}

	@Override
	public void writeRow(DenseRow row) {
		// The emptiness check comes first, so pks.get(0) below cannot fail on an empty list.
		if (row.getColumns().size() == 0 || row.getPrimaryKeys().size() == 0) {
			throw new ParameterInvalidException("Primary key or column can not be empty.");
		}

		List<DenseRow.PrimaryKeyEntry> pks = row.getPrimaryKeys();
		// The first primary key serves as the partition key checked against the range.
		PrimaryKeyValue partitionKey = pks.get(0).value;

		checkPartitionKeyRange(partitionDesc, partitionKey);

		if (lastRow == null) {
		    lastRow = row;
		    lastPrimaryKey = row.getPrimaryKeys();
		} else {
            int res = OTSDataChannelUtil.compare(pks, lastPrimaryKey);
            // A smaller key than the pending row's key throws, and nothing is sent for this row;
            // the pending row is kept.
            if (res < 0) {
                throw new RowsNotSortedException("Rows not sorted.");
            } else if (res == 0) {
                // same primary key: the later row replaces the pending one
                lastRow = row;
            } else {
                // A strictly larger key means the pending row is final. For example, keys
                // (1),(1),(2) send the second (1) here when (2) arrives.
                writer.writeRow(lastRow);
                lastRow = row;
                lastPrimaryKey = row.getPrimaryKeys();
            }
		}
	}

	@Override
	public long getTotalDataSize() {
		return writer.getTotalDataSize();
	}

	private void checkPartitionKeyRange(PartitionDescriptor pd, PrimaryKeyValue partitionKey) {
	    pd.getPartitionRange().getBeginKey();
	    
		// compare(bound, key) has the sign of bound minus key, so c1 <= 0 means begin <= key and
		// c2 > 0 means end > key, giving the range [begin, end). For range [10, 20), key 10 passes
		// and key 20 throws.
		int c1 = OTSDataChannelUtil.compare(pd.getPartitionRange().getBeginKey(), partitionKey);
		int c2 = OTSDataChannelUtil.compare(pd.getPartitionRange().getEndKey(), partitionKey);
		if (!(c1 <= 0 && c2 > 0)) {
			throw new ParameterInvalidException("Partition key not in partition range:" + partitionKey.toString() 
					+ ", range is [" + pd.getPartitionRange().getBeginKey() + ", "
					+ pd.getPartitionRange().getEndKey() + ").");
		}
	}

    @Override
    public void finish() {
        // Null means writeRow was never called; the underlying writer still finishes and sends its
        // current, here empty, block.
        if (lastRow != null) {
            writer.writeRow(lastRow);
        }

        writer.finish();
    }

    @Override
    public long getTotalRowsCount() {
        return writer.getTotalRowsCount();
    }
}
