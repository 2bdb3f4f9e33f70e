/*
 * Sends the table-group and table management calls. Each public method checks its arguments and
 * logs the attempt through the future's trace logger. It then hands asyncInvoke the action name,
 * POST, the protobuf request body, a result consumer, and a lambda that re-enters the same method
 * with retries + 1. Because the lambda calls the method again, each retry repeats the checks, logs
 * again, and builds a new body and consumer. Calls without a result use OTSNoResultConsumer; the
 * others use OTSConvertingConsumer with a protobuf parser and a converter.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.model.OTSBasicFuture;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.PartitionKeyType;
import com.aliyun.openservices.ots.model.PartitionSchema;
import com.aliyun.openservices.ots.model.TableMeta;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 表组与表的创建、查询与删除。参数在调用线程上检查，请求体在每次发送（包括重试）时重新构造
 */
public class OTSAsyncTableOperation extends OTSOperation {

    /**
     * Action names sent with the requests. Each public method uses exactly one of them.
     */
    private static final String ACTION_CREATE_TABLE_GROUP = "CreateTableGroup";
    private static final String ACTION_CREATE_TABLE_GROUP_EX = "CreateTableGroupEx";
    private static final String ACTION_LIST_TABLE_GROUP = "ListTableGroup";
    private static final String ACTION_DELETE_TABLE_GROUP = "DeleteTableGroup";
    private static final String ACTION_CREATE_TABLE = "CreateTable";
    private static final String ACTION_CREATE_TABLE_EX = "CreateTableEx";
    private static final String ACTION_GET_TABLE_META = "GetTableMeta";
    private static final String ACTION_LIST_TABLE = "ListTable";
    private static final String ACTION_DELETE_TABLE = "DeleteTable";

    /**
     * Every collaborator, including the retry scheduler and the callback executor, goes straight
     * to OTSOperation.
     */
    public OTSAsyncTableOperation(URI endpoint, String instanceName, ServiceClient client,
            ScheduledExecutorService retryExecutor, ServiceCredentials credentials,
            OTSServiceConfiguration serviceConfig, ExecutorService callbackExecutor) {
        super(endpoint, instanceName, client, retryExecutor, credentials, serviceConfig, callbackExecutor);
    }

    /**
     * Both arguments are checked before anything is logged or sent. A null or empty name therefore
     * fails the first attempt on the caller's thread, and no request is made.
     */
    public void createTableGroup(final String tableGroupName, final PartitionKeyType pkType,
            final OTSBasicFuture<Void> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(tableGroupName, "tableGroupName");
        CodingUtils.assertParameterNotNull(pkType, "pkType");
        logBeforeExecution(future.getTraceLogger(), retries);
        // Example: the first attempt runs with retries = 0. If asyncInvoke runs the lambda, the
        // next attempt has retries = 1, and its own lambda would pass 2. All attempts share the
        // same future.
        asyncInvoke(ACTION_CREATE_TABLE_GROUP, HttpMethod.POST, null,
                OTSProtocolHelper.buildCreateTableGroupRequest(tableGroupName, pkType),
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> createTableGroup(tableGroupName, pkType, future, retries + 1), retries);
    }

    public void createTableGroupEx(final String tableGroupName, final PartitionSchema schema,
            final OTSBasicFuture<Void> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(tableGroupName, "tableGroupName");
        // Here the body is built before logBeforeExecution, so an error raised while building it
        // ends the call before the attempt is logged. This method does not check schema itself.
        byte[] body = OTSProtocolHelper.buildCreateTableGroupExRequest(tableGroupName, schema);
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_CREATE_TABLE_GROUP_EX, HttpMethod.POST, null, body,
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> createTableGroupEx(tableGroupName, schema, future, retries + 1), retries);
    }

    public void listTableGroups(final OTSBasicFuture<List<String>> future, final int retries) {
        logBeforeExecution(future.getTraceLogger(), retries);
        // Sends no request body. The parser is built from the response's default instance. The
        // converter copies the names into a new ArrayList, so the result does not hold the
        // protobuf message's own list.
        asyncInvoke(ACTION_LIST_TABLE_GROUP, HttpMethod.POST, null, null,
                new OTSConvertingConsumer<List<String>>(
                        OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                                OtsProtocol.ListTableGroupResponse.getDefaultInstance()),
                        content -> new ArrayList<String>(
                                ((OtsProtocol.ListTableGroupResponse) content).getTableGroupNamesList()),
                        future.getTraceLogger(), logger),
                future, () -> listTableGroups(future, retries + 1), retries);
    }

    public void deleteTableGroup(final String tableGroupName, final OTSBasicFuture<Void> future,
            final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(tableGroupName, "tableGroupName");
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_DELETE_TABLE_GROUP, HttpMethod.POST, null,
                OTSProtocolHelper.buildDeleteTableGroupRequest(tableGroupName),
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> deleteTableGroup(tableGroupName, future, retries + 1), retries);
    }

    /**
     * checkTableMeta runs again on every retry, because the lambda re-enters this method.
     */
    public void createTable(final TableMeta tableMeta, final OTSBasicFuture<Void> future, final int retries) {
        checkTableMeta(tableMeta);
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_CREATE_TABLE, HttpMethod.POST, null,
                OTSProtocolHelper.buildCreateTableRequest(tableMeta),
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> createTable(tableMeta, future, retries + 1), retries);
    }

    public void createTableEx(final TableMeta tableMeta, final PartitionSchema schema,
            final OTSBasicFuture<Void> future, final int retries) {
        checkTableMeta(tableMeta);
        // As in createTableGroupEx, the body is built before the attempt is logged.
        byte[] body = OTSProtocolHelper.buildCreateTableExRequest(tableMeta, schema);
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_CREATE_TABLE_EX, HttpMethod.POST, null, body,
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> createTableEx(tableMeta, schema, future, retries + 1), retries);
    }

    public void getTableMeta(final String tableName, final OTSBasicFuture<TableMeta> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(tableName, "tableName");
        logBeforeExecution(future.getTraceLogger(), retries);
        // The converter hands the parsed GetTableMetaResponse to OTSProtocolHelper, which rebuilds
        // a TableMeta from it.
        asyncInvoke(ACTION_GET_TABLE_META, HttpMethod.POST, null,
                OTSProtocolHelper.buildGetTableMetaRequest(tableName),
                new OTSConvertingConsumer<TableMeta>(
                        OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                                OtsProtocol.GetTableMetaResponse.getDefaultInstance()),
                        content -> OTSProtocolHelper.parseGetTableMetaResponse(
                                (OtsProtocol.GetTableMetaResponse) content),
                        future.getTraceLogger(), logger),
                future, () -> getTableMeta(tableName, future, retries + 1), retries);
    }

    public void listTables(final OTSBasicFuture<List<String>> future, final int retries) {
        logBeforeExecution(future.getTraceLogger(), retries);
        // Same shape as listTableGroups, but reads the table names from ListTableResponse.
        asyncInvoke(ACTION_LIST_TABLE, HttpMethod.POST, null, null,
                new OTSConvertingConsumer<List<String>>(
                        OTSResultParserFactory.createFactory().createProtocolBufferResultParser(
                                OtsProtocol.ListTableResponse.getDefaultInstance()),
                        content -> new ArrayList<String>(
                                ((OtsProtocol.ListTableResponse) content).getTableNamesList()),
                        future.getTraceLogger(), logger),
                future, () -> listTables(future, retries + 1), retries);
    }

    public void deleteTable(final String tableName, final OTSBasicFuture<Void> future, final int retries) {
        CodingUtils.assertStringNotNullOrEmpty(tableName, "tableName");
        logBeforeExecution(future.getTraceLogger(), retries);
        asyncInvoke(ACTION_DELETE_TABLE, HttpMethod.POST, null,
                OTSProtocolHelper.buildDeleteTableRequest(tableName),
                new OTSNoResultConsumer(future.getTraceLogger(), logger), future,
                () -> deleteTable(tableName, future, retries + 1), retries);
    }

    /**
     * Requires a non-null meta, a non-empty table name and at least one primary key. A missing
     * primary key raises an IllegalArgumentException whose text comes from the resource key
     * MustSetPrimaryKey.
     */
    private static void checkTableMeta(TableMeta tableMeta) {
        CodingUtils.assertParameterNotNull(tableMeta, "tableMeta");
        CodingUtils.assertStringNotNullOrEmpty(tableMeta.getTableName(), "tableName");
        if (tableMeta.getPrimaryKeys().isEmpty()) {
            throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
        }
    }
}
