/*
 * Sends the service's four transaction actions through the inherited asyncInvoke, each as a POST.
 * The two start forms open a transaction on a partition key or on one row's primary key, and the
 * other two commit or abort a transaction by id. Each method checks its arguments before logging
 * or sending anything. It then passes asyncInvoke a request body, a consumer that shapes the
 * response, the caller's future, and a retry handler that calls the same method again with retries
 * + 1. Both start forms complete the future with the transaction id taken from the response, and
 * commit and abort complete it with null.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.model.OTSBasicFuture;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.PartitionKeyValue;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 事务：在一个分片键（或一行的主键）上开始事务，得到事务ID；带该ID的读写只作用于事务，提交后才生效
 */
public class OTSAsyncTransactionOperation extends OTSOperation {

    /**
     * Each action name becomes the request path, so this one is sent to "/StartTransaction"; the
     * name must match what the service expects.
     */
    private static final String ACTION_START_TRANSACTION = "StartTransaction";
    private static final String ACTION_START_ROW_TRANSACTION = "StartRowTransaction";
    private static final String ACTION_COMMIT_TRANSACTION = "CommitTransaction";
    private static final String ACTION_ABORT_TRANSACTION = "AbortTransaction";

    public OTSAsyncTransactionOperation(URI endpoint, String instanceName, ServiceClient client,
            ScheduledExecutorService retryExecutor, ServiceCredentials credentials,
            OTSServiceConfiguration serviceConfig, ExecutorService callbackExecutor) {
        super(endpoint, instanceName, client, retryExecutor, credentials, serviceConfig, callbackExecutor);
    }

    /**
     * The retries count starts at whatever the caller passes, normally 0, and rises by one on each
     * scheduled retry; the strategy uses it to decide whether to go on.
     */
    public void startTransaction(final String entityName, final PartitionKeyValue pkValue,
            final OTSBasicFuture<String> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(entityName, "entityName");
        CodingUtils.assertParameterNotNull(pkValue, "pkValue");
        // Logs the attempt number before sending, so a retried call shows one "Execute" event per
        // attempt in the same trace.
        logBeforeExecution(future.getTraceLogger(), retries);
        // The converter casts the parsed body to StartTransactionResponse, so the parser must be
        // built from that message's default instance; the retry lambda captures the same future,
        // so every attempt completes one future.
        asyncInvoke(ACTION_START_TRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildStartTransactionRequest(entityName, pkValue),
                new OTSConvertingConsumer<String>(
                        OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                                OtsProtocol.StartTransactionResponse.getDefaultInstance()),
                        content -> ((OtsProtocol.StartTransactionResponse) content).getTransactionId(),
                        future.getTraceLogger(), logger),
                future, () -> startTransaction(entityName, pkValue, future, retries + 1), retries);
    }

    /**
     * A transaction on one row: the values are the row's primary key in the table's key order.
     */
    public void startTransaction(final String entityName, final List<PrimaryKeyValue> pkValues,
            final OTSBasicFuture<String> future, final int retries) {
        // Unlike the partition-key form, this overload also needs at least one key value; an empty
        // list throws IllegalArgumentException before any request is built.
        CodingUtils.assertStringNotNullOrEmpty(entityName, "entityName");
        CodingUtils.assertParameterNotNull(pkValues, "pkValues");
        if (pkValues.isEmpty()) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
        }
        logBeforeExecution(future.getTraceLogger(), retries);
        // The row form uses a different action and reads its id from the internal-API response
        // type, so its parser and cast must name StartRowTransactionResponse rather than the
        // public one.
        asyncInvoke(ACTION_START_ROW_TRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildStartRowTransactionRequest(entityName, pkValues),
                new OTSConvertingConsumer<String>(
                        OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                                OtsInternalApiProtocol.StartRowTransactionResponse.getDefaultInstance()),
                        content -> ((OtsInternalApiProtocol.StartRowTransactionResponse) content).getTransactionId(),
                        future.getTraceLogger(), logger),
                future, () -> startTransaction(entityName, pkValues, future, retries + 1), retries);
    }

    /**
     * Commit carries only the id; a successful response completes the future with null through
     * OTSNoResultConsumer, and a failure follows the shared retry rules.
     */
    public void commitTransaction(final String transactionId, final OTSBasicFuture<Void> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(transactionId, "transactionId");
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_COMMIT_TRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildCommitTransaction(transactionId),
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> commitTransaction(transactionId, future, retries + 1), retries);
    }

    /**
     * Abort mirrors commit: same checks, an empty result, and a retry handler that re-enters
     * abortTransaction with retries + 1.
     */
    public void abortTransaction(final String transactionId, final OTSBasicFuture<Void> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(transactionId, "transactionId");
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_ABORT_TRANSACTION, HttpMethod.POST, null,
                OTSProtocolHelper.buildAbortTransaction(transactionId),
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> abortTransaction(transactionId, future, retries + 1), retries);
    }
}
