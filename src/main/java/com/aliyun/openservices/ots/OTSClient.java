/*
 * Blocking client that implements OTS by calling OTSClientAsync and waiting on each returned
 * future. It also adds a paging range read that is not part of OTS. Every call goes through
 * waitFor, so a failed request surfaces as a ClientException on the caller's thread. An interrupt
 * while waiting leaves the thread's interrupt flag set.
 */
package com.aliyun.openservices.ots;

import com.aliyun.openservices.ClientConfiguration;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.model.OTSFuture;
import com.aliyun.openservices.ots.model.RangeRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.RowListing;
import com.aliyun.openservices.ots.model.datachannel.DataTransferType;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * OTS的同步客户端：每个调用通过 OTSClientAsync 发出请求并等待其结果
 */
public class OTSClient implements OTS {

    /**
     * The only state. Every call and shutdown share this one async client.
     */
    private final OTSClientAsync asyncClient;

    public OTSClient(String endpoint, String accessKeyId, String accessKeySecret, String instanceName) {
        // Passes null for both the client configuration and the service configuration. Both
        // constructors pass null as the async client's last argument.
        this(endpoint, accessKeyId, accessKeySecret, instanceName, null, null);
    }

    public OTSClient(String endpoint, String accessKeyId, String accessKeySecret, String instanceName,
                     ClientConfiguration config, OTSServiceConfiguration otsConfig) {
        this.asyncClient = new OTSClientAsync(endpoint, accessKeyId, accessKeySecret, instanceName,
                config, otsConfig, null);
    }

    /**
     * Reads the whole range, page after page, following the next token until the service returns
     * none. An empty transactionId reads outside any transaction.
     */
    public List<Row> getRowsByRange(RangeRowQueryCriteria criteria, String transactionId) {
        List<Row> rows = new ArrayList<Row>();
        String nextToken = null;
        // A do-while, so the first page is always requested with a null token. Example: if the
        // pages return tokens "a" and then "", two requests are made, the second with "a", and the
        // loop stops because "" is empty. Rows are appended in page order.
        do {
            RowListing listing = waitFor(asyncClient.getRowsByRange(criteria, transactionId, nextToken));
            rows.addAll(listing.getRows());
            nextToken = listing.getNextToken();
        } while (nextToken != null && !nextToken.isEmpty());
        return rows;
    }

    @Override
    public String openSession(String tableName, PartitionDescriptor partitionDescriptor, DataTransferType type) {
        return waitFor(asyncClient.openSession(tableName, partitionDescriptor, type));
    }

    @Override
    public void closeSession(String tableName, String sessionID, String partitionID) {
        waitFor(asyncClient.closeSession(tableName, sessionID, partitionID));
    }

    @Override
    public void destroySession(String tableName, String sessionID, String partitionID) {
        waitFor(asyncClient.destroySession(tableName, sessionID, partitionID));
    }

    @Override
    public void bulkImportData(String tableName, String sessionID, String partitionID, byte[] protocolBufferBytes) {
        waitFor(asyncClient.bulkImportData(tableName, sessionID, partitionID, protocolBufferBytes));
    }

    public void shutdown() {
        asyncClient.shutdown();
    }

    /**
     * OTSException and ClientException come out of get() as they are; an interrupt or any other
     * failure becomes a ClientException.
     */
    private static <T> T waitFor(OTSFuture<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared, so code further up
            // the stack still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new ClientException("Interrupted while waiting for the response.", e);
        } catch (ExecutionException e) {
            // Whatever the request failed with, its cause's message and the cause itself are
            // wrapped in a new ClientException. Callers therefore catch one type and reach the
            // original through getCause().
            throw new ClientException(e.getCause().getMessage(), e.getCause());
        }
    }
}
