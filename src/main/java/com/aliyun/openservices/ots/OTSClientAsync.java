/*
 * Asynchronous client that checks the endpoint and key pair, then offers table-group, table,
 * transaction, row and data-channel requests as methods that return a future at once. Each request
 * method builds an OTSBasicFuture holding an optional wrapped callback and a fresh trace logger,
 * passes it to one of four lazily created operation objects, and returns it for the operation to
 * complete later. Every operation object shares this client's endpoint, instance name, service
 * client, retry scheduler, credentials and service configuration. User callbacks run on a separate
 * callback executor, and shutdown stops both executors and the service client.
 */
package com.aliyun.openservices.ots;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.AsyncServiceClient;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ClientConfiguration;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.internal.OTSAsyncDataOperation;
import com.aliyun.openservices.ots.internal.OTSAsyncTableOperation;
import com.aliyun.openservices.ots.internal.OTSAsyncTransactionOperation;
import com.aliyun.openservices.ots.internal.OTSCallback;
import com.aliyun.openservices.ots.internal.OTSTraceLogger;
import com.aliyun.openservices.ots.internal.OTSUtil;
import com.aliyun.openservices.ots.internal.datachannel.BulkExportDataBlockReader;
import com.aliyun.openservices.ots.internal.datachannel.BulkImportDataBlockWriter;
import com.aliyun.openservices.ots.internal.datachannel.OTSAsyncDataChannelOperation;
import com.aliyun.openservices.ots.model.MultiDeleteRowItem;
import com.aliyun.openservices.ots.model.MultiGetRowItem;
import com.aliyun.openservices.ots.model.MultiPutRowItem;
import com.aliyun.openservices.ots.model.OTSBasicFuture;
import com.aliyun.openservices.ots.model.OTSFuture;
import com.aliyun.openservices.ots.model.OTSFutureCallback;
import com.aliyun.openservices.ots.model.PartitionKeyType;
import com.aliyun.openservices.ots.model.PartitionKeyValue;
import com.aliyun.openservices.ots.model.PartitionSchema;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import com.aliyun.openservices.ots.model.RangeRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.RowChange;
import com.aliyun.openservices.ots.model.RowDeleteChange;
import com.aliyun.openservices.ots.model.RowListing;
import com.aliyun.openservices.ots.model.RowOperationStatus;
import com.aliyun.openservices.ots.model.RowPutChange;
import com.aliyun.openservices.ots.model.SingleRowQueryCriteria;
import com.aliyun.openservices.ots.model.TableMeta;
import com.aliyun.openservices.ots.model.datachannel.DataTransferStatus;
import com.aliyun.openservices.ots.model.datachannel.DataTransferType;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;
import com.aliyun.openservices.ots.model.datachannel.TablePartitionDescriptor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * OTS的异步客户端
 * 
 */
public class OTSClientAsync implements OTSAsync {

    /**
     * Read once when the class loads; it sets the size of the default callback pool built by the
     * full constructor.
     */
    private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    private URI endpoint;
    /**
     * Null when one of the shorter constructors is used; it is passed unchanged to every operation
     * object.
     */
    private String instanceName;
    private ServiceCredentials credentials;
    /**
     * One AsyncServiceClient is shared by all four operation objects and closed in shutdown.
     */
    private ServiceClient client;
    /**
     * Supplies the trace logger time threshold and is handed to every operation object.
     */
    private OTSServiceConfiguration serviceConfig;

    /**
     * Scheduled pool handed to each operation object. Its size comes from
     * ClientConfiguration.getRetryThreadCount, and each client instance owns its own pool.
     */
    private ScheduledExecutorService retryExecutor;
    /**
     * Runs the user's OTSCallback methods. It is either supplied by the caller or a fixed pool
     * created here, and it is shut down in both cases.
     */
    private ExecutorService callbackExecutor;

    /**
     * Each of these four fields stays null until its getter first runs, and that instance is then
     * reused for the life of the client.
     */
    private OTSAsyncTableOperation asyncTableOp;
    private OTSAsyncTransactionOperation asyncTransactionOp;
    private OTSAsyncDataOperation asyncDataOp;
    private OTSAsyncDataChannelOperation asyncDataChannelOp;

    /**
     * Shared generator that supplies the first half of each trace ID.
     */
    private Random random = new Random();

    /**
     * Null until setExtraHeaders is called, and read only when an operation object is first
     * created.
     */
    private Map<String, String> extraHeaders;
    
    /**
     * Delegates with a null instance name, so the next constructor passes null for the client
     * configuration as well.
     */
    public OTSClientAsync(String endpoint, 
            String accessKeyId,
            String accessKeySecret) {
        this(endpoint, accessKeyId, accessKeySecret, null);
    }
    
    /**
     * Delegates with a null ClientConfiguration, which the full constructor replaces with a
     * default one.
     */
    public OTSClientAsync(String endpoint, 
            String accessKeyId,
            String accessKeySecret,
            String instanceName) {
        this(endpoint, accessKeyId, accessKeySecret, instanceName, null);
    }
    
    /**
     * Passes null for the service configuration and the callback executor, so the full constructor
     * creates a default of each.
     */
    public OTSClientAsync(String endpoint, 
            String accessKeyId,
            String accessKeySecret,
            String instanceName,
            ClientConfiguration config) {
        this(endpoint, accessKeyId, accessKeySecret, instanceName, config, null, null);
    }
    
    /**
     * Full constructor. A null config, otsConfig or callbackExecutor is each replaced by a default
     * before any request can be made.
     */
    public OTSClientAsync(String endpoint,
            String accessKeyId,
            String accessKeySecret,
            String instanceName,
            ClientConfiguration config,
            OTSServiceConfiguration otsConfig,
            ExecutorService callbackExecutor) {
        // Null or empty required strings fail here, before either thread pool exists, so a
        // rejected argument leaves no pools behind.
        CodingUtils.assertStringNotNullOrEmpty(endpoint, "endpoint");
        CodingUtils.assertStringNotNullOrEmpty(accessKeyId, "accessKeyId");
        CodingUtils.assertStringNotNullOrEmpty(accessKeySecret, "accessKeySecret");
        
        // Stored without a check, so a null instance name is accepted.
        this.instanceName = instanceName;
        
        try {
            if (!endpoint.startsWith("http://")) {
                throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("EndpointProtocolInvalid"));
            }

            // A string that passes the prefix check but is not valid URI syntax is turned into an
            // IllegalArgumentException that keeps the parse error as its cause.
            this.endpoint = new URI(endpoint);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("EndpointInvalid"), e);
        }
        this.credentials = new ServiceCredentials(accessKeyId, accessKeySecret);
        
        // Defaulted first because both the service client and the retry pool read their settings
        // from this object.
        if (config == null) {
            config = new ClientConfiguration();
        }
        this.client = new AsyncServiceClient(config);
        this.retryExecutor = Executors.newScheduledThreadPool(config.getRetryThreadCount());
        // A caller-supplied OTSServiceConfiguration is kept by reference. Otherwise a new default
        // instance is used.
        this.serviceConfig = otsConfig != null ? otsConfig : new OTSServiceConfiguration();
        if (callbackExecutor != null) {
            // A caller-supplied executor is used as given. Because shutdown also stops it, the
            // caller should not share it with work that must outlive this client.
            this.callbackExecutor = callbackExecutor;
        } else {
            // The default pool has one thread per processor. For example, a host reporting 8
            // processors gets 8 callback threads.
            this.callbackExecutor = Executors.newFixedThreadPool(AVAILABLE_PROCESSORS);
        }
    }
    
    /**
     * 返回OTSClientAsync使用的Endpoint
     * 
     */
    public URI getEndpoint() {
        // Returns the URI parsed in the constructor.
        return endpoint;
    }
    
    public String getInstanceName() {
        // May return null when the client was built without an instance name.
        return instanceName;
    }
    
    /**
     * 设置随请求携带的http消息头
     * 
     * @param extraHeaders
     *            随请求携带的http消息头
     */
    public void setExtraHeaders(Map<String, String> extraHeaders) {
        // Only the field is replaced. Operation objects already built keep the headers they got
        // when created, so this must be called before the first request of each kind (table,
        // transaction, data, data channel) for the headers to reach that kind.
        this.extraHeaders = extraHeaders;
    }
    
    /**
     * Builds the table operation on the first call and returns the same instance afterwards. The
     * current extraHeaders value is passed to it only at that moment.
     */
    private OTSAsyncTableOperation getAsyncTableOperation() {
        if (this.asyncTableOp == null) {
            this.asyncTableOp = new OTSAsyncTableOperation(
                this.endpoint,
                this.instanceName,
                this.client,
                this.retryExecutor,
                this.credentials, 
                this.serviceConfig,
                null);
            this.asyncTableOp.setExtraHeaders(this.extraHeaders);
        }
        return this.asyncTableOp;
    }
    
    /**
     * Same lazy pattern as the table operation, used by the start, commit and abort transaction
     * methods.
     */
    private OTSAsyncTransactionOperation getAsyncTransactionOperation() {
        if (this.asyncTransactionOp == null) {
            this.asyncTransactionOp = new OTSAsyncTransactionOperation(
                this.endpoint, 
                this.instanceName,
                this.client,
                this.retryExecutor,
                this.credentials, 
                this.serviceConfig,
                null);  
            this.asyncTransactionOp.setExtraHeaders(this.extraHeaders);  
        }
        return this.asyncTransactionOp;
    }
    
    /**
     * Same lazy pattern, serving getRow, getRowsByRange, the multi-row methods, putRow, deleteRow
     * and batchModifyRow.
     */
    private OTSAsyncDataOperation getAsyncDataOperation() {
        if (this.asyncDataOp == null) {
            this.asyncDataOp = new OTSAsyncDataOperation(
                this.endpoint,
                this.instanceName,
                this.client,
                this.retryExecutor,
                this.credentials, 
                this.serviceConfig,
                null);
            this.asyncDataOp.setExtraHeaders(this.extraHeaders);
        }
        return this.asyncDataOp;
    }
    
    /**
     * Same lazy pattern, serving partition listing, session management and bulk import and export.
     */
    private OTSAsyncDataChannelOperation getAsyncDataChannelOperation() {
        if (this.asyncDataChannelOp == null) {
            this.asyncDataChannelOp = new OTSAsyncDataChannelOperation(
                this.endpoint,
                this.instanceName,
                this.client,
                this.retryExecutor,
                this.credentials, 
                this.serviceConfig,
                null);
            this.asyncDataChannelOp.setExtraHeaders(this.extraHeaders);
        }
        return this.asyncDataChannelOp;
    }
    
    /**
     * Called once per request, so every request gets its own logger. The ID is a UUID built from
     * one long taken from the shared Random and one from a newly created Random. The threshold is
     * read from the service configuration each time.
     */
    private OTSTraceLogger getOTSTraceLogger() {
        String traceId = new UUID(random.nextLong(), new Random().nextLong()).toString();
        return new OTSTraceLogger(traceId, this.serviceConfig.getTimeThresholdOfTraceLogger());
    }

    /**
     * Adapts the user's OTSCallback to the OTSFutureCallback that the future invokes. A null
     * callback gives a null result, so the future has no callback and the caller must read the
     * outcome from the returned future.
     */
    private <Res> OTSFutureCallback<Res> buildFutureCallback(final OTSCallback<Res> otsCallback) {
        if (otsCallback == null) {
            return null;
        }

        return new OTSFutureCallback<Res>() {
            @Override
            public void completed(final Res result) {
                // The call is handed to callbackExecutor, so user code runs on that pool and not
                // on the thread that completed the future. A slow callback therefore holds up only
                // a callback thread.
                callbackExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        otsCallback.onCompleted(result);
                    }
                });
            }

            @Override
            public void failed(final Exception ex) {
                // onFailed has separate overloads for OTSException and ClientException, and these
                // type checks and casts choose which one runs. OTSException is tested first, so it
                // takes precedence for any exception that matches both.
                if (ex instanceof OTSException) {
                    callbackExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            otsCallback.onFailed((OTSException) ex);
                        }
                    });
                } else if (ex instanceof ClientException) {
                    callbackExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            otsCallback.onFailed((ClientException) ex);
                        }
                    });
                }
            }
        };
    }

    /**
     * Like every overload without a callback below, this passes null, so only the returned future
     * reports the outcome.
     */
    @Override
    public OTSFuture<Void> createTableGroup(String tableGroupName, PartitionKeyType pkType) {
        return this.createTableGroup(tableGroupName, pkType, null);
    }
    
    @Override
    public OTSFuture<Void> createTableGroup(String tableGroupName, PartitionKeyType pkType, OTSCallback<Void> callback) throws ClientException { 
        // The future is created first and handed to the operation, which completes it later. The
        // method returns without waiting, and 0 is passed as the last argument just as in every
        // request method below.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().createTableGroup(tableGroupName, pkType, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> createTableGroupEx(String tableGroupName, PartitionSchema schema) {
        // The Ex form takes a full PartitionSchema instead of a single PartitionKeyType and
        // follows the same future pattern.
        return this.createTableGroupEx(tableGroupName, schema, null);
    }
    
    @Override
    public OTSFuture<Void> createTableGroupEx(String tableGroupName, PartitionSchema schema, OTSCallback<Void> callback) throws ClientException { 
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().createTableGroupEx(tableGroupName, schema, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<List<String>> listTableGroups() throws ClientException {
        return this.listTableGroups(null);
    }
    
    @Override
    public OTSFuture<List<String>> listTableGroups(OTSCallback<List<String>> callback) throws ClientException { 
        // The list of group names arrives through the future, or through callback.onCompleted when
        // a callback is given.
        OTSBasicFuture<List<String>> future = new OTSBasicFuture<List<String>>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().listTableGroups(future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> deleteTableGroup(String tableGroupName) throws ClientException {
        return this.deleteTableGroup(tableGroupName, null);
    }
    
    @Override
    public OTSFuture<Void> deleteTableGroup(String tableGroupName, OTSCallback<Void> callback) throws ClientException { 
        // Deletion by name. The Void future carries only success or failure.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().deleteTableGroup(tableGroupName, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> createTable(TableMeta tableMeta) throws ClientException {
        return this.createTable(tableMeta, null);
    }
    
    @Override
    public OTSFuture<Void> createTable(TableMeta tableMeta, OTSCallback<Void> callback) throws ClientException {
        // The whole TableMeta goes to the table operation unchanged.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().createTable(tableMeta, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> createTableEx(TableMeta tableMeta, PartitionSchema schema) throws ClientException {
        return this.createTableEx(tableMeta, schema, null);
    }
    
    @Override
    public OTSFuture<Void> createTableEx(TableMeta tableMeta, PartitionSchema schema, OTSCallback<Void> callback) throws ClientException {
        // Sends a PartitionSchema alongside the TableMeta through createTableEx on the same table
        // operation.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().createTableEx(tableMeta, schema, future, 0);
        return future;
    }

    @Override
    public OTSFuture<TableMeta> getTableMeta(String tableName) {
        return this.getTableMeta(tableName, null);
    }

    @Override
    public OTSFuture<TableMeta> getTableMeta(String tableName, OTSCallback<TableMeta> callback) throws ClientException {
        // The future yields a TableMeta for the named table.
        OTSBasicFuture<TableMeta> future = new OTSBasicFuture<TableMeta>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().getTableMeta(tableName, future, 0);
        return future;
    }

    @Override
    public OTSFuture<List<String>> listTables() throws ClientException {
        return this.listTables(null);
    }
    
    @Override
    public OTSFuture<List<String>> listTables(OTSCallback<List<String>> callback) throws ClientException {
        // Same flow as listTableGroups, but through the listTables request.
        OTSBasicFuture<List<String>> future = new OTSBasicFuture<List<String>>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().listTables(future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> deleteTable(String tableName) throws ClientException {
        return this.deleteTable(tableName, null);
    }
    
    @Override
    public OTSFuture<Void> deleteTable(String tableName, OTSCallback<Void> callback) throws ClientException {
        // Uses the same table operation object as table creation.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncTableOperation().deleteTable(tableName, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<String> startTransaction(String entityName, PartitionKeyValue pkValue) {
        return this.startTransaction(entityName, pkValue, null);
    }
    
    @Override
    public OTSFuture<String> startTransaction(
        String entityName, 
        PartitionKeyValue pkValue, 
        OTSCallback<String> callback) throws ClientException {
        // Transaction requests go to the separate transaction operation object, but its future and
        // callback are built the same way. The started transaction arrives as a String.
        OTSBasicFuture<String> future = new OTSBasicFuture<String>(buildFutureCallback(callback), getOTSTraceLogger());
        this.getAsyncTransactionOperation().startTransaction(entityName, pkValue, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<String> startTransaction(String entityName, List<PrimaryKeyValue> pkValues) throws ClientException {
        return this.startTransaction(entityName, pkValues, null);
    }
    
    @Override
    public OTSFuture<String> startTransaction(
        String entityName, 
        List<PrimaryKeyValue> pkValues,
        OTSCallback<String> callback) throws ClientException {
        // Overload that takes a list of PrimaryKeyValue instead of one PartitionKeyValue and
        // returns the same kind of String future.
        OTSBasicFuture<String> future = new OTSBasicFuture<String>(buildFutureCallback(callback), getOTSTraceLogger());
        this.getAsyncTransactionOperation().startTransaction(entityName, pkValues, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> commitTransaction(String transactionId) {
        return this.commitTransaction(transactionId, null);
    }
    
    @Override
    public OTSFuture<Void> commitTransaction(String transactionId, OTSCallback<Void> callback) throws ClientException {
        // Takes the String that a startTransaction future produced.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(buildFutureCallback(callback), getOTSTraceLogger());
        this.getAsyncTransactionOperation().commitTransaction(transactionId, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> abortTransaction(String transactionId) throws ClientException {
        return this.abortTransaction(transactionId, null);
    }
    
    @Override
    public OTSFuture<Void> abortTransaction(String transactionId, OTSCallback<Void> callback) throws ClientException {
        // Ends a transaction by ID through the same transaction operation object as commit.
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(buildFutureCallback(callback), getOTSTraceLogger());
        this.getAsyncTransactionOperation().abortTransaction(transactionId, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Row> getRow(SingleRowQueryCriteria criteria, String transactionId) throws ClientException {
        return this.getRow(criteria, transactionId, null);
    }
    
    @Override
    public OTSFuture<Row> getRow(SingleRowQueryCriteria criteria, String transactionId, OTSCallback<Row> callback) throws ClientException {
        // The transactionId is passed through unchanged to the data operation together with the
        // criteria.
        OTSBasicFuture<Row> future = new OTSBasicFuture<Row>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncDataOperation().getRow(criteria, transactionId, future, 0);
        return future;
    }

    @Override
    public OTSFuture<RowListing> getRowsByRange(RangeRowQueryCriteria criteria, String transactionId, String nextToken) throws ClientException {
        return this.getRowsByRange(criteria, transactionId, nextToken, null);
    }
    
    @Override
    public OTSFuture<RowListing> getRowsByRange(RangeRowQueryCriteria criteria, String transactionId, String nextToken, OTSCallback<RowListing> callback) throws ClientException {
        // nextToken is forwarded as given, and the RowListing comes back through the future.
        OTSBasicFuture<RowListing> future = new OTSBasicFuture<RowListing>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncDataOperation().getRowsByRange(criteria, transactionId, nextToken, future, 0);
        return future;
    }

    @Override
    public OTSFuture<List<MultiGetRowItem>> multiGetRow(List<SingleRowQueryCriteria> criterias) throws ClientException {
        return this.multiGetRow(criterias, null);
    }
    
    @Override
    public OTSFuture<List<MultiGetRowItem>> multiGetRow(List<SingleRowQueryCriteria> criterias, OTSCallback<List<MultiGetRowItem>> callback) throws ClientException {
        // Every criteria item goes in one request, and the results come back as a list of
        // MultiGetRowItem.
        OTSBasicFuture<List<MultiGetRowItem>> future = new OTSBasicFuture<List<MultiGetRowItem>>(this.buildFutureCallback(callback), getOTSTraceLogger());
        getAsyncDataOperation().multiGetRow(criterias, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> putRow(String tableName, RowPutChange rowChange, String transactionId) {
        return this.putRow(tableName, rowChange, transactionId, null);
    }

    @Override
    public OTSFuture<Void> putRow(String tableName, RowPutChange rowChange, String transactionId, OTSCallback<Void> callback) throws ClientException {
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // putRow maps to the data operation's putData method.
        getAsyncDataOperation().putData(tableName, rowChange, transactionId, future, 0);
        return future;
    }

    @Override
    public OTSFuture<List<RowOperationStatus>> multiPutRow(List<MultiPutRowItem> rowChanges) throws ClientException {
        return this.multiPutRow(rowChanges, null);
    }
    
    @Override
    public OTSFuture<List<RowOperationStatus>> multiPutRow(List<MultiPutRowItem> rowChanges, OTSCallback<List<RowOperationStatus>> callback) throws ClientException {
        OTSBasicFuture<List<RowOperationStatus>> future = new OTSBasicFuture<List<RowOperationStatus>>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // The outcome of each row comes back as a RowOperationStatus in the returned list.
        getAsyncDataOperation().multiPutRow(rowChanges, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> deleteRow(String tableName, RowDeleteChange rowChange, String transactionId) throws ClientException {
        return this.deleteRow(tableName, rowChange, transactionId, null);
    }
    
    @Override
    public OTSFuture<Void> deleteRow(String tableName, RowDeleteChange rowChange, String transactionId, OTSCallback<Void> callback) throws ClientException {
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // deleteRow maps to the data operation's deleteData method, with the transactionId passed
        // as given.
        getAsyncDataOperation().deleteData(tableName, rowChange, transactionId, future, 0);
        return future;
    }

    @Override
    public OTSFuture<List<RowOperationStatus>> multiDeleteRow(List<MultiDeleteRowItem> rowChanges) throws ClientException {
        return this.multiDeleteRow(rowChanges, null);
    }
    
    @Override
    public OTSFuture<List<RowOperationStatus>> multiDeleteRow(List<MultiDeleteRowItem> rowChanges, OTSCallback<List<RowOperationStatus>> callback) throws ClientException {
        OTSBasicFuture<List<RowOperationStatus>> future = new OTSBasicFuture<List<RowOperationStatus>>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // Same flow as multiPutRow, but with delete items.
        getAsyncDataOperation().multiDeleteRow(rowChanges, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> batchModifyRow(String tableName, Collection<RowChange> rowChanges, String transactionId) throws ClientException {
        // The space before the comma is harmless. This passes null as the callback like the other
        // short overloads.
        return this.batchModifyRow(tableName, rowChanges, transactionId ,null);
    }
    
    @Override
    public OTSFuture<Void> batchModifyRow(String tableName, Collection<RowChange> rowChanges, String transactionId, OTSCallback<Void> callback) throws ClientException {
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // A Collection of RowChange for one table goes through batchModifyData.
        getAsyncDataOperation().batchModifyData(tableName, rowChanges, transactionId, future, 0);
        return future;
    }

    @Override
    public OTSFuture<TablePartitionDescriptor> getPartitions(String tableName) throws ClientException {
        return this.getPartitions(tableName, null);
    }
    
    @Override
    public OTSFuture<TablePartitionDescriptor> getPartitions(String tableName, OTSCallback<TablePartitionDescriptor> callback) throws ClientException {
        OTSBasicFuture<TablePartitionDescriptor> future = new OTSBasicFuture<TablePartitionDescriptor>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // Data-channel calls go to the fourth lazily created operation object. The future yields a
        // TablePartitionDescriptor.
        getAsyncDataChannelOperation().getPartitions(tableName, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<String> openSession(String tableName, PartitionDescriptor partitionDescriptor, DataTransferType type) throws ClientException {
        return this.openSession(tableName, partitionDescriptor, type, null);
    }
    
    @Override
    public OTSFuture<String> openSession(String tableName, PartitionDescriptor partitionDescriptor, DataTransferType type, OTSCallback<String> callback) throws ClientException {
        OTSBasicFuture<String> future = new OTSBasicFuture<String>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // The DataTransferType chooses the kind of session. The future yields a String, which the
        // session methods below take as sessionID.
        getAsyncDataChannelOperation().openSession(tableName, partitionDescriptor, type, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> closeSession(String tableName, String sessionID, String partitionID) {
        return this.closeSession(tableName, sessionID, partitionID, null);
    }
    
    @Override
    public OTSFuture<Void> closeSession(String tableName, String sessionID, String partitionID, OTSCallback<Void> callback) throws ClientException {
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // Takes the table, sessionID and partitionID, in that order.
        getAsyncDataChannelOperation().closeSession(tableName, sessionID, partitionID, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> destroySession(String tableName, String sessionID, String partitionID) throws ClientException {
        return this.destroySession(tableName, sessionID, partitionID, null);
    }
    
    @Override
    public OTSFuture<Void> destroySession(String tableName, String sessionID, String partitionID, OTSCallback<Void> callback) throws ClientException { 
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // Same argument order and flow as closeSession, but through the destroySession request.
        getAsyncDataChannelOperation().destroySession(tableName, sessionID, partitionID, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<DataTransferStatus> getSessionStatus(String tableName, String sessionID, String partitionID) throws ClientException {
        return this.getSessionStatus(tableName, sessionID, partitionID, null);
    }
    
    
    @Override
    public OTSFuture<DataTransferStatus> getSessionStatus(String tableName, String sessionID, String partitionID, OTSCallback<DataTransferStatus> callback) throws ClientException {
        OTSBasicFuture<DataTransferStatus> future = new OTSBasicFuture<DataTransferStatus>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // The future yields a DataTransferStatus for the given session and partition.
        getAsyncDataChannelOperation().getSessionStatus(tableName, sessionID, partitionID, future, 0);
        return future;
    }

    @Override
    public OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, BulkImportDataBlockWriter dataBlock) throws ClientException {
        return this.bulkImportData(tableName, sessionID, partitionID, dataBlock, null);
    }
    
    @Override
    public OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, BulkImportDataBlockWriter dataBlock, OTSCallback<Void> callback) throws ClientException {
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // This overload sends a BulkImportDataBlockWriter. The next one sends raw bytes instead.
        getAsyncDataChannelOperation().bulkImportData(tableName, sessionID, partitionID, dataBlock, future, 0);
        return future;
    }
    
    @Override
    public OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, byte[] protocolBufferBytes) throws ClientException {
        return this.bulkImportData(tableName, sessionID, partitionID, protocolBufferBytes, null);
    }
    
    @Override
    public OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, byte[] protocolBufferBytes, OTSCallback<Void> callback) throws ClientException {
        OTSBasicFuture<Void> future = new OTSBasicFuture<Void>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // The byte array is passed as given to the data-channel operation.
        getAsyncDataChannelOperation().bulkImportData(tableName, sessionID, partitionID, protocolBufferBytes, future, 0);
        return future;
    }

    @Override
    public OTSFuture<BulkExportDataBlockReader> bulkExportData(String tableName, String partitionID, String sessionID, String nextToken) throws ClientException {
        // The order here is partitionID and then sessionID, the reverse of the session methods
        // above. Callers must follow this order.
        return this.bulkExportData(tableName, partitionID, sessionID, nextToken, null);
    }
    
    @Override
    public OTSFuture<BulkExportDataBlockReader> bulkExportData(String tableName, String partitionID, String sessionID, String nextToken, OTSCallback<BulkExportDataBlockReader> callback) throws ClientException {
        OTSBasicFuture<BulkExportDataBlockReader> future = new OTSBasicFuture<BulkExportDataBlockReader>(this.buildFutureCallback(callback), getOTSTraceLogger());
        // Arguments are forwarded in the same partitionID-then-sessionID order. nextToken is
        // passed through as given.
        getAsyncDataChannelOperation().bulkExportData(tableName, partitionID, sessionID, nextToken, future, 0);
        return future;
    }
    
    @Override
    public void shutdown() {
        // Stops the retry pool, then the callback pool, then the service client. A caller-supplied
        // callback executor is included, so work still queued on it is affected.
        this.retryExecutor.shutdown();
        this.callbackExecutor.shutdown();
        this.client.shutdown();
    }
}
