/*
 * Asynchronous form of the service operations: table groups, tables, transactions, single and
 * multi-row reads and writes, partitions, and data-transfer sessions with bulk import and export.
 * Nearly every operation has two overloads with the same arguments; the second adds an OTSCallback
 * whose type parameter matches the future's result type. OTSClient throws ClientException without
 * declaring it, so it is unchecked. The throws clauses here only document it, and an overload
 * without the clause can still throw it. OTSClient builds its blocking calls by waiting on futures
 * of this shape.
 */
package com.aliyun.openservices.ots;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.internal.OTSCallback;
import com.aliyun.openservices.ots.internal.datachannel.BulkExportDataBlockReader;
import com.aliyun.openservices.ots.internal.datachannel.BulkImportDataBlockWriter;
import com.aliyun.openservices.ots.model.MultiDeleteRowItem;
import com.aliyun.openservices.ots.model.MultiGetRowItem;
import com.aliyun.openservices.ots.model.MultiPutRowItem;
import com.aliyun.openservices.ots.model.OTSFuture;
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

import java.util.Collection;
import java.util.List;

/**
 * OTS的异步访问接口。每个方法立即返回一个 OTSFuture；带 OTSCallback 的形式在请求结束时另外调用回调
 */
public interface OTSAsync {

    /**
     * Table-group operations yield no value, so their futures are typed Void. The plain form takes
     * a single PartitionKeyType, while createTableGroupEx takes a full PartitionSchema instead.
     */
    OTSFuture<Void> createTableGroup(String tableGroupName, PartitionKeyType pkType);

    OTSFuture<Void> createTableGroup(String tableGroupName, PartitionKeyType pkType, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<Void> createTableGroupEx(String tableGroupName, PartitionSchema schema);

    OTSFuture<Void> createTableGroupEx(String tableGroupName, PartitionSchema schema, OTSCallback<Void> callback) throws ClientException;

    /**
     * Takes no arguments and resolves to the group names as a list of strings.
     */
    OTSFuture<List<String>> listTableGroups() throws ClientException;

    OTSFuture<List<String>> listTableGroups(OTSCallback<List<String>> callback) throws ClientException;

    OTSFuture<Void> deleteTableGroup(String tableGroupName) throws ClientException;

    OTSFuture<Void> deleteTableGroup(String tableGroupName, OTSCallback<Void> callback) throws ClientException;

    /**
     * createTable and createTableEx mirror the table-group pair: the Ex form adds a
     * PartitionSchema next to the TableMeta.
     */
    OTSFuture<Void> createTable(TableMeta tableMeta) throws ClientException;

    OTSFuture<Void> createTable(TableMeta tableMeta, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<Void> createTableEx(TableMeta tableMeta, PartitionSchema schema) throws ClientException;

    OTSFuture<Void> createTableEx(TableMeta tableMeta, PartitionSchema schema, OTSCallback<Void> callback) throws ClientException;

    /**
     * Apart from the two listing calls, this is the only table call that resolves to data: the
     * TableMeta of the named table.
     */
    OTSFuture<TableMeta> getTableMeta(String tableName);

    OTSFuture<TableMeta> getTableMeta(String tableName, OTSCallback<TableMeta> callback) throws ClientException;

    OTSFuture<List<String>> listTables() throws ClientException;

    OTSFuture<List<String>> listTables(OTSCallback<List<String>> callback) throws ClientException;

    OTSFuture<Void> deleteTable(String tableName) throws ClientException;

    OTSFuture<Void> deleteTable(String tableName, OTSCallback<Void> callback) throws ClientException;

    /**
     * A transaction can be started from one PartitionKeyValue or from a list of PrimaryKeyValue.
     * Either way the future yields a String of the kind that commitTransaction, abortTransaction
     * and the row calls take as transactionId.
     */
    OTSFuture<String> startTransaction(String entityName, PartitionKeyValue pkValue);

    OTSFuture<String> startTransaction( String entityName, PartitionKeyValue pkValue, OTSCallback<String> callback) throws ClientException;

    OTSFuture<String> startTransaction(String entityName, List<PrimaryKeyValue> pkValues) throws ClientException;

    OTSFuture<String> startTransaction( String entityName, List<PrimaryKeyValue> pkValues, OTSCallback<String> callback) throws ClientException;

    OTSFuture<Void> commitTransaction(String transactionId);

    OTSFuture<Void> commitTransaction(String transactionId, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<Void> abortTransaction(String transactionId) throws ClientException;

    OTSFuture<Void> abortTransaction(String transactionId, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<Row> getRow(SingleRowQueryCriteria criteria, String transactionId) throws ClientException;

    OTSFuture<Row> getRow(SingleRowQueryCriteria criteria, String transactionId, OTSCallback<Row> callback) throws ClientException;

    /**
     * Reads one page of a range. OTSClient.getRowsByRange starts with a null nextToken, passes
     * each RowListing's token into the next call, and stops once the token is null or empty.
     */
    OTSFuture<RowListing> getRowsByRange(RangeRowQueryCriteria criteria, String transactionId, String nextToken) throws ClientException;

    OTSFuture<RowListing> getRowsByRange(RangeRowQueryCriteria criteria, String transactionId, String nextToken, OTSCallback<RowListing> callback) throws ClientException;

    /**
     * The multi-row calls take lists of items and resolve to lists: MultiGetRowItem for reads,
     * RowOperationStatus for puts and deletes. None of them takes a transactionId.
     */
    OTSFuture<List<MultiGetRowItem>> multiGetRow(List<SingleRowQueryCriteria> criterias) throws ClientException;

    OTSFuture<List<MultiGetRowItem>> multiGetRow(List<SingleRowQueryCriteria> criterias, OTSCallback<List<MultiGetRowItem>> callback) throws ClientException;

    /**
     * putRow and deleteRow act on one row of the named table and accept a transactionId.
     * batchModifyRow does the same for a collection of mixed RowChange values.
     */
    OTSFuture<Void> putRow(String tableName, RowPutChange rowChange, String transactionId);

    OTSFuture<Void> putRow(String tableName, RowPutChange rowChange, String transactionId, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<List<RowOperationStatus>> multiPutRow(List<MultiPutRowItem> rowChanges) throws ClientException;

    OTSFuture<List<RowOperationStatus>> multiPutRow(List<MultiPutRowItem> rowChanges, OTSCallback<List<RowOperationStatus>> callback) throws ClientException;

    OTSFuture<Void> deleteRow(String tableName, RowDeleteChange rowChange, String transactionId) throws ClientException;

    OTSFuture<Void> deleteRow(String tableName, RowDeleteChange rowChange, String transactionId, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<List<RowOperationStatus>> multiDeleteRow(List<MultiDeleteRowItem> rowChanges) throws ClientException;

    OTSFuture<List<RowOperationStatus>> multiDeleteRow(List<MultiDeleteRowItem> rowChanges, OTSCallback<List<RowOperationStatus>> callback) throws ClientException;

    OTSFuture<Void> batchModifyRow(String tableName, Collection<RowChange> rowChanges, String transactionId) throws ClientException;

    OTSFuture<Void> batchModifyRow(String tableName, Collection<RowChange> rowChanges, String transactionId, OTSCallback<Void> callback) throws ClientException;

    /**
     * Resolves to the table's TablePartitionDescriptor. openSession, by contrast, takes a
     * PartitionDescriptor for a single partition together with a DataTransferType.
     */
    OTSFuture<TablePartitionDescriptor> getPartitions(String tableName) throws ClientException;

    OTSFuture<TablePartitionDescriptor> getPartitions(String tableName, OTSCallback<TablePartitionDescriptor> callback) throws ClientException;

    /**
     * Opening resolves to a String session id. Every later session call takes it along with the
     * table name and partition id.
     */
    OTSFuture<String> openSession(String tableName, PartitionDescriptor partitionDescriptor, DataTransferType type) throws ClientException;

    OTSFuture<String> openSession(String tableName, PartitionDescriptor partitionDescriptor, DataTransferType type, OTSCallback<String> callback) throws ClientException;

    /**
     * closeSession, destroySession and getSessionStatus take the same three identifiers in the
     * same order. The status call resolves to a DataTransferStatus.
     */
    OTSFuture<Void> closeSession(String tableName, String sessionID, String partitionID);

    OTSFuture<Void> closeSession(String tableName, String sessionID, String partitionID, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<Void> destroySession(String tableName, String sessionID, String partitionID) throws ClientException;

    OTSFuture<Void> destroySession(String tableName, String sessionID, String partitionID, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<DataTransferStatus> getSessionStatus(String tableName, String sessionID, String partitionID) throws ClientException;

    OTSFuture<DataTransferStatus> getSessionStatus(String tableName, String sessionID, String partitionID, OTSCallback<DataTransferStatus> callback) throws ClientException;

    /**
     * Data goes into a session either through a BulkImportDataBlockWriter or as protocol buffer
     * bytes that are already serialized. The synchronous OTS interface offers only the byte form.
     */
    OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, BulkImportDataBlockWriter dataBlock) throws ClientException;

    OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, BulkImportDataBlockWriter dataBlock, OTSCallback<Void> callback) throws ClientException;

    OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, byte[] protocolBufferBytes) throws ClientException;

    OTSFuture<Void> bulkImportData(String tableName, String sessionID, String partitionID, byte[] protocolBufferBytes, OTSCallback<Void> callback) throws ClientException;

    /**
     * Unlike the other session calls, export takes partitionID before sessionID. Both are Strings,
     * so swapped arguments still compile. The result is read through a BulkExportDataBlockReader.
     */
    OTSFuture<BulkExportDataBlockReader> bulkExportData(String tableName, String partitionID, String sessionID, String nextToken) throws ClientException;

    OTSFuture<BulkExportDataBlockReader> bulkExportData(String tableName, String partitionID, String sessionID, String nextToken, OTSCallback<BulkExportDataBlockReader> callback) throws ClientException;

    /**
     * Has no future and no callback form. OTSClient.shutdown calls shutdown on its OTSClientAsync.
     */
    void shutdown();
}
