/*
 * Batches rows into DataBlocks and sends each full block on a single background thread, so filling
 * the next block overlaps with sending the previous one. A block is sent once its data size
 * reaches the configured per-block maximum. sendBlock waits for the prior send before submitting,
 * keeping at most one send in flight, and a failed send surfaces during that wait. finish sends
 * the last block flagged as final, waits for it, and shuts the thread down.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.internal;

import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.datachannel.wrapper.model.BlockSendResult;
import com.aliyun.openservices.ots.datachannel.wrapper.model.BlockSender;
import com.aliyun.openservices.ots.datachannel.wrapper.model.DataBlock;
import com.aliyun.openservices.ots.datachannel.wrapper.model.DataChannelRuntimeException;
import com.aliyun.openservices.ots.datachannel.wrapper.model.DataTransferConfig;
import com.aliyun.openservices.ots.datachannel.wrapper.model.Session;
import com.aliyun.openservices.ots.datachannel.wrapper.model.SessionManager;
import com.aliyun.openservices.ots.model.datachannel.DenseRow;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OTSDataWriter {

	private DenseRowSchema rowSchema;

	/**
	 * Block being filled; replaced with a fresh one after each send.
	 */
	private DataBlock currentDataBlock;

	private DataTransferConfig config;
	
	SessionManager sessionManager;
	
	/**
	 * Rows are counted when a block is handed to sendBlock, before its send completes.
	 */
	private long totalRowsCount;

	ExecutorService exec;
	/**
	 * Send of the most recent block, or null before the first send; waited on before the next
	 * submit.
	 */
	Future<BlockSendResult> runningTask;

	public OTSDataWriter(OTSClient otsClient, String tableName, DenseRowSchema rowSchema,
			PartitionDescriptor partitionDesc, DataTransferConfig config)

	{
	    CodingUtils.assertParameterNotNull(otsClient, "otsClient");
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(partitionDesc, "partitionDesc");
        CodingUtils.assertParameterNotNull(rowSchema, "rowSchema");
        CodingUtils.assertParameterNotNull(config, "config");
        
		this.rowSchema = rowSchema;
		this.config = config;
		this.currentDataBlock = new DataBlock(this.rowSchema);
		this.sessionManager = new SessionManager(otsClient, tableName, partitionDesc, config);
		this.exec = Executors.newFixedThreadPool(1);
		this.runningTask = null;
		this.totalRowsCount = 0;
	}

	public void writeRow(DenseRow row) {
	    
        this.currentDataBlock.addRow(row);
        
        try {
            // The size is checked after adding, so the row that crosses the limit goes out with
            // this block.
            if (this.currentDataBlock.getDataSize() >= config.getMaxDataSizePerBlock()) {
                this.sendBlock(this.currentDataBlock, false);
                this.currentDataBlock = new DataBlock(this.rowSchema);
            }
        } catch (Exception e) {
            // Any failure, including an earlier block's failed send surfacing here, stops the
            // thread and is rethrown wrapped; the current block is not replaced.
            this.exec.shutdown();
            throw new DataChannelRuntimeException("Write row failed", e);
        }
	}
	
	private void waitTask(Future<BlockSendResult> task) {
        BlockSendResult result;
        try {
            // get blocks until the sender returns; an exception thrown inside it arrives as
            // ExecutionException.
            result = task.get();
            if (!result.isSucceeded()) {
                // A send that reports failure rethrows the exception stored in its result.
                throw result.getException();
            }
        } catch (InterruptedException e) {
            throw new DataChannelRuntimeException("Block send failed", e);
        } catch (ExecutionException e) {
            throw new DataChannelRuntimeException("Block send failed", e);
        }
    }

	private void sendBlock(DataBlock dataBlock, boolean finished) {
		totalRowsCount += dataBlock.getTotalRowsCount();
		// Serialization happens before waiting, so this work overlaps the previous block's send.
		Session.DataBlockBytes dataBlockBytes = new Session.DataBlockBytes(dataBlock.getRowWriter().serialize(), dataBlock.getDataSize());
		
		// at most one block is in flight; wait for the previous one first
		if (runningTask != null) {
            waitTask(this.runningTask);
		}
		
		// The single-thread pool runs sends in submission order.
		this.runningTask = this.exec.submit(new BlockSender(this.sessionManager, dataBlockBytes, finished));
		
		if (finished) {
			// The final block is waited on here, so finish returns only after it has been sent or
			// has failed.
			waitTask(this.runningTask);
		}
	}

	public void finish() {
		try {
			this.sendBlock(this.currentDataBlock, true);
		} finally {
			// Shutdown runs even when the last send fails, letting the pool's thread end.
			this.exec.shutdown();
		}
	}

	public long getTotalDataSize() {
		return sessionManager.getTotalDataSize();
	}

	public long getTotalRowsCount() {
		// Includes the final block only after finish has called sendBlock.
		return totalRowsCount;
	}
}
