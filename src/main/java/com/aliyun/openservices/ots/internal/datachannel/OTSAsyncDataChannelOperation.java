/*
 * Issues asynchronous data channel requests: listing partitions, the session lifecycle, session
 * status, bulk import and bulk export. Each public method checks its required arguments, builds
 * the request parameters, logs the attempt and hands asyncInvoke an action name, a body, a
 * consumer that turns the response into the future's value, and a retry handler. The handler calls
 * the same method again with the same arguments and retries + 1, so every attempt repeats
 * validation and logging. Import sends a protobuf body and puts its identifiers in the query
 * string. The other actions send a JSON body with no query parameters.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.internal.JSONSchemaBuilder;
import com.aliyun.openservices.ots.internal.OTSDataChannelOperationBase;
import com.aliyun.openservices.ots.internal.OTSNoResultConsumer;
import com.aliyun.openservices.ots.model.OTSBasicFuture;
import com.aliyun.openservices.ots.model.datachannel.DataTransferStatus;
import com.aliyun.openservices.ots.model.datachannel.DataTransferType;
import com.aliyun.openservices.ots.model.datachannel.OpenSessionResponse;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;
import com.aliyun.openservices.ots.model.datachannel.TablePartitionDescriptor;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class OTSAsyncDataChannelOperation extends OTSDataChannelOperationBase {

    private static final String ACTION_GETPARTITIONS = "GetPartitions";
    private static final String ACTION_OPENSESSION = "OpenSession";
    private static final String ACTION_CLOSESESSION = "CloseSession";
    private static final String ACTION_DESTROYSESSION = "DestroySession";
    private static final String ACTION_BULKIMPORTDATA = "BulkImportData";
    private static final String ACTION_BULKEXPORTDATA = "BulkExportData";
    private static final String ACTION_GETSESSIONSTATUS = "GetSessionStatus";
    /**
     * One static map shared by every call of the JSON-body actions. It must stay empty, because
     * any change would leak into every later request.
     */
    private static final Map<String, String> EMPTY_QUERY_PARAMETERS = new HashMap<String, String>();

    public OTSAsyncDataChannelOperation(URI endpoint, String instanceName, ServiceClient client, ScheduledExecutorService retryExecutor,
                                        ServiceCredentials credentials, final OTSServiceConfiguration serviceConfig, final ExecutorService callbackExecutor) {
        super(endpoint, instanceName, client, retryExecutor, credentials, serviceConfig, callbackExecutor);
    }

    public void getPartitions(final String tableName, OTSBasicFuture<TablePartitionDescriptor> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        // These names become the JSON request body through JSONSchemaBuilder.toJson.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("TableName", tableName);
        logBeforeExecution(future.getTraceLogger(), retries);
        // Captures the original arguments so that a retry rebuilds an identical request, differing
        // only in the attempt count passed on.
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                getPartitions(tableName, future, retries+1);
            }
        };
        asyncInvoke(ACTION_GETPARTITIONS, HttpMethod.POST,
                EMPTY_QUERY_PARAMETERS,
                JSONSchemaBuilder.toJson(params),
                new OTSGetPartitionsConsumer(OTSDataChannelResultParserFactory.createFactory().createResultParser(TablePartitionDescriptor.class), future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }

    /**
     * Only tableName is asserted. The partition descriptor and transfer type are written into the
     * JSON body as given.
     */
    public void openSession(final String tableName, final PartitionDescriptor partitionDescriptor, final DataTransferType type, OTSBasicFuture<String> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("TableName", tableName);
        params.put("PartitionDescriptor", partitionDescriptor);
        params.put("DataTransferType", type);
        logBeforeExecution(future.getTraceLogger(), retries);
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                openSession(tableName, partitionDescriptor, type, future, retries+1);
            }
        };
        // The parser's model class is OpenSessionResponse, while the future is typed String.
        // OTSOpenSessionConsumer sits between the two.
        asyncInvoke(ACTION_OPENSESSION, HttpMethod.POST,
                EMPTY_QUERY_PARAMETERS,
                JSONSchemaBuilder.toJson(params),
                new OTSOpenSessionConsumer(OTSDataChannelResultParserFactory.createFactory().createResultParser(OpenSessionResponse.class), future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }

    /**
     * closeSession and destroySession send the same three fields under different actions. Both
     * complete a Void future through OTSNoResultConsumer, so no response body is read into a
     * value.
     */
    public void closeSession(final String tableName, final String sessionID, final String partitionID, OTSBasicFuture<Void> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(sessionID, "sessionID");
        CodingUtils.assertParameterNotNull(partitionID, "partitionID");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("TableName", tableName);
        params.put("SessionID", sessionID);
        params.put("PartitionID", partitionID);
        logBeforeExecution(future.getTraceLogger(), retries);
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                closeSession(tableName, sessionID, partitionID, future, retries+1);
            }
        };
        asyncInvoke(ACTION_CLOSESESSION, HttpMethod.POST,
                EMPTY_QUERY_PARAMETERS,
                JSONSchemaBuilder.toJson(params),
                new OTSNoResultConsumer(future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }

    public void destroySession(final String tableName, final String sessionID, final String partitionID, OTSBasicFuture<Void> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(sessionID, "sessionID");
        CodingUtils.assertParameterNotNull(partitionID, "partitionID");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("TableName", tableName);
        params.put("SessionID", sessionID);
        params.put("PartitionID", partitionID);
        logBeforeExecution(future.getTraceLogger(), retries);
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                destroySession(tableName, sessionID, partitionID, future, retries+1);
            }
        };
        asyncInvoke(ACTION_DESTROYSESSION, HttpMethod.POST,
                EMPTY_QUERY_PARAMETERS,
                JSONSchemaBuilder.toJson(params),
                new OTSNoResultConsumer(future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }

    /**
     * Same request shape as closeSession, but the response is parsed into a DataTransferStatus for
     * the future.
     */
    public void getSessionStatus(final String tableName, final String sessionID, final String partitionID, OTSBasicFuture<DataTransferStatus> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(sessionID, "sessionID");
        CodingUtils.assertParameterNotNull(partitionID, "partitionID");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("TableName", tableName);
        params.put("SessionID", sessionID);
        params.put("PartitionID", partitionID);
        logBeforeExecution(future.getTraceLogger(), retries);
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                getSessionStatus(tableName, sessionID, partitionID, future, retries+1);
            }
        };
        asyncInvoke(ACTION_GETSESSIONSTATUS, HttpMethod.POST,
                EMPTY_QUERY_PARAMETERS,
                JSONSchemaBuilder.toJson(params),
                new OTSGetSessionStatusConsumer(OTSDataChannelResultParserFactory.createFactory().createResultParser(DataTransferStatus.class), future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }

    /**
     * Serializes the writer once, before the request. Retries go through the byte[] overload and
     * reuse those bytes. toByteArray returns a new array, so the writer can be cleared or refilled
     * as soon as this returns without affecting any retry.
     */
    public void bulkImportData(final String tableName, final String sessionID, final String partitionID, final BulkImportDataBlockWriter dataBlock, OTSBasicFuture<Void> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(dataBlock, "dataBlock");
        this.bulkImportData(tableName, sessionID, partitionID, dataBlock.serialize(), future, retries);
    }

    /**
     * The body is the raw protobuf block, so the table, session and partition identifiers travel
     * as query parameters instead of JSON.
     */
    public void bulkImportData(final String tableName, final String sessionID, final String partitionID, final byte[] protocolBufferBytes, OTSBasicFuture<Void> future, int retries) throws ClientException {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(sessionID, "sessionID");
        CodingUtils.assertParameterNotNull(partitionID, "partitionID");
        CodingUtils.assertParameterNotNull(protocolBufferBytes, "protocolBufferBytes");
        logBeforeExecution(future.getTraceLogger(), retries);
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                bulkImportData(tableName, sessionID, partitionID, protocolBufferBytes, future, retries+1);
            }
        };
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("TableName", tableName);
        queryParams.put("SessionID", sessionID);
        queryParams.put("PartitionID", partitionID);
        asyncInvoke(ACTION_BULKIMPORTDATA, HttpMethod.POST,
                queryParams,
                protocolBufferBytes,
                new OTSNoResultConsumer(future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }

    /**
     * The argument order here is partitionID before sessionID, unlike the session methods. Callers
     * must pass them in this order.
     */
    public void bulkExportData(final String tableName, final String partitionID, final String sessionID, final String nextToken, OTSBasicFuture<BulkExportDataBlockReader> future, int retries) {
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(partitionID, "partitionID");
        CodingUtils.assertParameterNotNull(sessionID, "sessionID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("TableName", tableName);
        params.put("SessionID", sessionID);
        params.put("PartitionID", partitionID);
        // NextToken is sent only when non-null. A retry resends the same token, so it repeats the
        // same request.
        if(nextToken != null)
            params.put("NextToken", nextToken);
        logBeforeExecution(future.getTraceLogger(), retries);
        RetryHandler retryHandler = new RetryHandler() {
            @Override
            public void doRetry() {
                bulkExportData(tableName, partitionID, sessionID, nextToken, future, retries+1);
            }
        };
        // The response goes through a BulkExportDataBlockReader parser, not a JSON parser.
        asyncInvoke(ACTION_BULKEXPORTDATA, HttpMethod.POST,
                EMPTY_QUERY_PARAMETERS,
                JSONSchemaBuilder.toJson(params),
                new OTSBulkExportDataConsumer(OTSDataChannelResultParserFactory.createFactory().createBulkExportDataResultParser(), future.getTraceLogger(), logger),
                future,
                retryHandler,
                retries
        );
    }
}
