/*
 * Issues single-row, range, multi-row and batch data requests asynchronously, each reporting
 * through an OTSBasicFuture. Every public method first validates its arguments on the calling
 * thread and throws IllegalArgumentException before any request is sent. It then logs the attempt,
 * builds a protobuf request through OTSProtocolHelper and passes it to the inherited asyncInvoke,
 * together with a consumer for the reply, the future and a RetryHandler. Each retry handler calls
 * the same method again with the same arguments and retries plus one, so validation, logging and
 * request building are repeated on every attempt.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.model.MultiDeleteRowItem;
import com.aliyun.openservices.ots.model.MultiGetRowItem;
import com.aliyun.openservices.ots.model.MultiPutRowItem;
import com.aliyun.openservices.ots.model.OTSBasicFuture;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.PrimaryKeyRange;
import com.aliyun.openservices.ots.model.RangeRowQueryCriteria;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.model.RowChange;
import com.aliyun.openservices.ots.model.RowDeleteChange;
import com.aliyun.openservices.ots.model.RowListing;
import com.aliyun.openservices.ots.model.RowOperationStatus;
import com.aliyun.openservices.ots.model.RowPutChange;
import com.aliyun.openservices.ots.model.SingleRowQueryCriteria;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class OTSAsyncDataOperation extends OTSOperation {

	/**
	 * Action names passed as the first argument to asyncInvoke; putData and deleteData map to the
	 * PutRow and DeleteRow actions.
	 */
	private static final String ACTION_GETROW = "GetRow";
	private static final String ACTION_GETROWSBYRANGE = "GetRowsByRange";
	private static final String ACTION_MULTIGETROW = "MultiGetRow";
	private static final String ACTION_PUTDATA = "PutRow";
	private static final String ACTION_MULTIPUTROW = "MultiPutRow";
	private static final String ACTION_MULTIDELETEROW = "MultiDeleteRow";
	private static final String ACTION_DELETEDATA = "DeleteRow";
	private static final String ACTION_BATCHMODIFYDATA = "BatchModifyRow";

	/**
	 * Adds no state of its own: the endpoint, client, executors, credentials and configuration all
	 * go to OTSOperation, whose asyncInvoke and logger the methods below use.
	 */
	public OTSAsyncDataOperation(URI endpoint, String instanceName,
			ServiceClient client, ScheduledExecutorService retryExecutor,
			ServiceCredentials credentials,
			OTSServiceConfiguration serviceConfig,
			ExecutorService callbackExecutor) {
		super(endpoint, instanceName, client, retryExecutor, credentials,
				serviceConfig, callbackExecutor);
	}

	/**
	 * Reads one row; a criteria with no primary key columns throws before anything is logged or
	 * sent.
	 */
	public void getRow(final SingleRowQueryCriteria criteria,
			final String transactionId, final OTSBasicFuture<Row> future,
			final int retries) throws ClientException {
		CodingUtils.assertParameterNotNull(criteria, "criteria");
		if (criteria.getPrimaryKeys().size() == 0) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		// The parameters are final so this anonymous handler can capture them; each retry
		// re-enters getRow with retries + 1 and the same criteria, transaction id and future.
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				getRow(criteria, transactionId, future, retries + 1);
			}
		};
		// The consumer parses the reply as a GetRowResponse protobuf, with its default instance as
		// the parser prototype, and logs through both the future's trace logger and this class's
		// logger.
		asyncInvoke(ACTION_GETROW, HttpMethod.POST, null,
				OTSProtocolHelper.buildGetRowRequest(criteria, transactionId),
				new OTSGetRowConsumer(
						OTSResultParserFactory
								.createFactory()
								.createProtocolBufferResultParser(
										OtsProtocol.GetRowResponse
												.getDefaultInstance()), 
								future.getTraceLogger(), logger),
				future, retryHandler, retries);
	}

	/**
	 * Reads rows between the range's begin and end, optionally in reverse; nextToken goes
	 * unchanged into the request and is reused as is on every retry.
	 */
	public void getRowsByRange(final RangeRowQueryCriteria criteria,
			final String transactionId, final String nextToken,
			final OTSBasicFuture<RowListing> future, final int retries)
			throws ClientException {
		CodingUtils.assertParameterNotNull(criteria, "criteria");
		if (criteria.getRange() == null) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetCriteriaRange"));
		}
		// The scan direction decides which infinite bound is illegal as a begin: a forward scan
		// may not start at INF_MAX, and a reverse scan may not start at INF_MIN.
		boolean isReverse = criteria.getIsReverse();
		if (!isReverse
				&& PrimaryKeyRange.INF_MAX.equals(criteria.getRange().getBegin())) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("BeginIsInfMax"));
		}
		if (isReverse
				&& PrimaryKeyRange.INF_MIN.equals(criteria.getRange().getBegin())) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("BeginIsInfMin"));
		}
		// Begin and end must be ordered for the direction: comp > 0 is rejected for forward scans
		// and comp < 0 for reverse ones, while comp == 0 passes either way. For example, a comp of
		// 1 throws BeginEndIncorrect when isReverse is false but is accepted when it is true.
		int comp = OTSUtil.compare(criteria.getRange().getBegin(), criteria
				.getRange().getEnd());
		if ((!isReverse && comp > 0) || (isReverse && comp < 0)) {
			throw new IllegalArgumentException(OTSUtil.OTS_RESOURCE_MANAGER.getString("BeginEndIncorrect"));
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				getRowsByRange(criteria, transactionId, nextToken, future,
						retries + 1);
			}
		};
		asyncInvoke(
				ACTION_GETROWSBYRANGE,
				HttpMethod.POST,
				null,
				OTSProtocolHelper.buildGetRowsByRangeRequest(criteria,
						transactionId, nextToken),
				new OTSGetRowsByRangeConsumer(
						OTSResultParserFactory
								.createFactory()
								.createProtocolBufferResultParser(
										OtsProtocol.GetRowsByRangeResponse
												.getDefaultInstance()), 
												future.getTraceLogger(), logger),
				future, retryHandler, retries);
	}

	/**
	 * Reads several rows in one request. Every entry is null-checked and must have a primary key,
	 * and one bad entry fails the whole call before anything is sent. An empty list passes
	 * validation, unlike in batchModifyData, which rejects an empty collection.
	 */
	public void multiGetRow(final List<SingleRowQueryCriteria> criterias,
			final OTSBasicFuture<List<MultiGetRowItem>> future, final int retries)
			throws ClientException {
		CodingUtils.assertParameterNotNull(criterias, "criterias");

		for (SingleRowQueryCriteria criteria : criterias) {
			CodingUtils.assertParameterNotNull(criteria, "criteria");
			if (criteria.getPrimaryKeys().size() == 0) {
				throw new IllegalArgumentException(
				        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
			}
		}

		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				multiGetRow(criterias, future, retries + 1);
			}
		};
		asyncInvoke(
				ACTION_MULTIGETROW,
				HttpMethod.POST,
				null,
				OTSProtocolHelper.buildMultiGetRowRequest(criterias),
				new OTSMultiGetRowConsumer(
						OTSResultParserFactory
								.createFactory()
								.createProtocolBufferResultParser(
										OtsProtocol.MultiGetRowResponse
												.getDefaultInstance()), 
										future.getTraceLogger(), logger),
				future, retryHandler, retries);
	}

	/**
	 * Writes one row. The future is typed Void, and OTSNoResultConsumer is built without a
	 * protobuf parser, so no response body is decoded into a result.
	 */
	public void putData(final String tableName, final RowPutChange rowChange,
			final String transactionId, final OTSBasicFuture<Void> future,
			final int retries) throws ClientException {
		CodingUtils.assertParameterNotNull(tableName, "tableName");
		CodingUtils.assertParameterNotNull(rowChange, "rowChange");
		if (rowChange.getPrimaryKeys().size() == 0) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				putData(tableName, rowChange, transactionId, future,
						retries + 1);
			}
		};
		asyncInvoke(ACTION_PUTDATA, HttpMethod.POST, null,
				OTSProtocolHelper.buildPutRowRequest(tableName, rowChange,
						transactionId), new OTSNoResultConsumer(future.getTraceLogger(), logger),
				future, retryHandler, retries);
	}

	/**
	 * Writes several rows and reports RowOperationStatus entries through the future. Each item's
	 * put change must hold primary key columns, and an empty list is not rejected here.
	 */
	public void multiPutRow(final List<MultiPutRowItem> rowChanges,
			final OTSBasicFuture<List<RowOperationStatus>> future,
			final int retries) throws ClientException {
		CodingUtils.assertParameterNotNull(rowChanges, "rowChanges");
		for (MultiPutRowItem row : rowChanges) {
			if (row.getRowPutChange().getPrimaryKeys().size() == 0) {
				throw new IllegalArgumentException(
				        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
			}
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				multiPutRow(rowChanges, future, retries + 1);
			}
		};
		asyncInvoke(
				ACTION_MULTIPUTROW,
				HttpMethod.POST,
				null,
				OTSProtocolHelper.buildMultiPutRowRequest(rowChanges),
				new OTSMultiPutRowConsumer(
						OTSResultParserFactory
								.createFactory()
								.createProtocolBufferResultParser(
										OtsProtocol.MultiPutRowResponse
												.getDefaultInstance()), 
												future.getTraceLogger(), logger),
				future, retryHandler, retries);
	}

	/**
	 * Deletes one row; its validation and reply handling mirror putData, with a delete change in
	 * place of a put change.
	 */
	public void deleteData(final String tableName,
			final RowDeleteChange rowChange, final String transactionId,
			final OTSBasicFuture<Void> future, final int retries)
			throws ClientException {
		CodingUtils.assertParameterNotNull(tableName, "tableName");
		CodingUtils.assertParameterNotNull(rowChange, "rowChange");
		if (rowChange.getPrimaryKeys().size() == 0) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				deleteData(tableName, rowChange, transactionId, future,
						retries + 1);
			}
		};
		asyncInvoke(ACTION_DELETEDATA, HttpMethod.POST, null,
				OTSProtocolHelper.buildDeleteRowRequest(tableName, rowChange,
						transactionId),
				new OTSNoResultConsumer(future.getTraceLogger(), logger), future, retryHandler, retries);
	}

	/**
	 * Deletes several rows; the checks mirror multiPutRow but apply to each item's delete change,
	 * and the reply is parsed as a MultiDeleteRowResponse.
	 */
	public void multiDeleteRow(final List<MultiDeleteRowItem> rowChanges,
			final OTSBasicFuture<List<RowOperationStatus>> future,
			final int retries) throws ClientException {
		CodingUtils.assertParameterNotNull(rowChanges, "rowChanges");
		for (MultiDeleteRowItem row : rowChanges) {
			if (row.getRowDeleteChange().getPrimaryKeys().size() == 0) {
				throw new IllegalArgumentException(
				        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
			}
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				multiDeleteRow(rowChanges, future, retries + 1);
			}
		};
		asyncInvoke(
				ACTION_MULTIDELETEROW,
				HttpMethod.POST,
				null,
				OTSProtocolHelper.buildMultiDeleteRowRequest(rowChanges),
				new OTSMultiDeleteRowConsumer(
						OTSResultParserFactory
								.createFactory()
								.createProtocolBufferResultParser(
										OtsProtocol.MultiDeleteRowResponse
												.getDefaultInstance()),
												future.getTraceLogger(), logger),
				future, retryHandler, retries);
	}

	/**
	 * Applies a collection of row changes to one table under transactionId. Unlike the multi-row
	 * methods, an empty collection is rejected with RowChangesIsEmpty, and every change must have
	 * primary key columns.
	 */
	public void batchModifyData(final String tableName,
			final Collection<RowChange> rowChanges, final String transactionId,
			final OTSBasicFuture<Void> future, final int retries)
			throws ClientException {
		CodingUtils.assertParameterNotNull(tableName, "tableName");
		CodingUtils.assertParameterNotNull(rowChanges, "rowChange");
		if (rowChanges.size() == 0) {
			throw new IllegalArgumentException(
			        OTSUtil.OTS_RESOURCE_MANAGER.getString("RowChangesIsEmpty"));
		}
		for (RowChange rowChange : rowChanges) {
			if (rowChange.getPrimaryKeys().size() == 0) {
				throw new IllegalArgumentException(
				        OTSUtil.OTS_RESOURCE_MANAGER.getString("MustSetPrimaryKey"));
			}
		}
		logBeforeExecution(future.getTraceLogger(), retries);
		RetryHandler retryHandler = new RetryHandler() {
			@Override
			public void doRetry() {
				batchModifyData(tableName, rowChanges, transactionId, future,
						retries + 1);
			}
		};
		// As with the single-row writes, the consumer has no response parser and the future is
		// typed Void.
		asyncInvoke(ACTION_BATCHMODIFYDATA, HttpMethod.POST, null,
				OTSProtocolHelper.buildBatchModifyRowRequest(tableName,
						rowChanges, transactionId),
				new OTSNoResultConsumer(future.getTraceLogger(), logger), future, retryHandler,
				retries);
	}
}
