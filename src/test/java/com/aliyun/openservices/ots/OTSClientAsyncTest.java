/*
 * Runs the asynchronous table-store client against a local TableStoreServer. Before each test a
 * fresh server and client are started and the "users" table is created, with primary key uid then
 * name and one view; both are shut down after each test. Each call returns a future that is waited
 * on with get, or reports through a callback. The tests cover single-row writes with checks, range
 * paging and reverse scans, arguments refused before sending, transactions, all-or-nothing
 * batches, per-item multi-get status, missing-table errors and a refused secret. assertError
 * expects an OTSException carrying a given error code.
 */
package com.aliyun.openservices.ots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.internal.OTSCallback;
import com.aliyun.openservices.ots.model.ColumnType;
import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.MultiGetRowItem;
import com.aliyun.openservices.ots.model.MultiPutRowItem;
import com.aliyun.openservices.ots.model.PartitionKeyValue;
import com.aliyun.openservices.ots.model.PrimaryKeyRange;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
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
import com.aliyun.openservices.ots.model.ViewMeta;
import com.aliyun.openservices.ots.server.TableStoreServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The older table-store client (OTSClientAsync) against the table-store replacement on 127.0.0.1.
 */
public class OTSClientAsyncTest {

  /**
   * A new server and client are built before each test, so no rows carry over from one test to the
   * next.
   */
  private TableStoreServer server;
  private OTSClientAsync ots;

  @Before
  public void start() throws Exception {
    // The server is started on port 0 and the client uses the endpoint read back from it; the id
    // and secret must match the client's.
    server = new TableStoreServer(0, "test-id", "test-secret");
    ots = new OTSClientAsync(server.getEndpoint(), "test-id", "test-secret", "inst");
    TableMeta meta = new TableMeta("users");
    meta.addPrimaryKey("uid", PrimaryKeyType.INTEGER);
    meta.addPrimaryKey("name", PrimaryKeyType.STRING);
    ViewMeta view = new ViewMeta("by_age");
    view.addPrimaryKey("age", PrimaryKeyType.INTEGER);
    view.addAttributeColumn("city", ColumnType.STRING);
    meta.addView(view);
    // get blocks until the table exists, so every test starts with "users" in place.
    ots.createTable(meta).get();
  }

  @After
  public void stop() {
    // The client is shut down before the server is closed.
    ots.shutdown();
    server.close();
  }

  /**
   * columns alternates name and value; Long, Double and Boolean values get typed column values and
   * anything else is cast to String, and an odd count fails at columns[i + 1].
   */
  private static RowPutChange put(long uid, String name, Object... columns) {
    RowPutChange change = new RowPutChange();
    change.addPrimaryKey("uid", PrimaryKeyValue.fromLong(uid));
    change.addPrimaryKey("name", PrimaryKeyValue.fromString(name));
    for (int i = 0; i < columns.length; i += 2) {
      Object v = columns[i + 1];
      change.addAttributeColumn((String) columns[i], v instanceof Long ? ColumnValue.fromLong((Long) v)
          : v instanceof Double ? ColumnValue.fromDouble((Double) v)
          : v instanceof Boolean ? ColumnValue.fromBoolean((Boolean) v) : ColumnValue.fromString((String) v));
    }
    return change;
  }

  /**
   * Names the full primary key with no column list.
   */
  private static SingleRowQueryCriteria key(long uid, String name) {
    SingleRowQueryCriteria criteria = new SingleRowQueryCriteria("users");
    criteria.addPrimaryKey("uid", PrimaryKeyValue.fromLong(uid));
    criteria.addPrimaryKey("name", PrimaryKeyValue.fromString(name));
    return criteria;
  }

  @Test
  public void createsTableAndPutsGetsUpdatesDeletesRows() throws Exception {
    assertEquals(Arrays.asList("users"), ots.listTables().get());
    TableMeta meta = ots.getTableMeta("users").get();
    // The primary keys come back in the order they were declared.
    assertEquals(Arrays.asList("uid", "name"), new ArrayList<>(meta.getPrimaryKeys().keySet()));
    assertEquals(PrimaryKeyType.STRING, meta.getPrimaryKeys().get("name"));
    assertEquals(ColumnType.STRING, meta.getViews().get(0).getAttributeColumns().get("city"));

    ots.putRow("users", put(1, "ann", "age", 30L, "score", 1.5, "vip", true), null).get();
    Row row = ots.getRow(key(1, "ann"), null).get();
    // The primary key columns appear among the row's columns along with the attributes.
    assertEquals(1L, row.getColumns().get("uid").getValue());
    assertEquals(30L, row.getColumns().get("age").getValue());
    assertEquals(1.5, row.getColumns().get("score").toDouble(), 0);
    assertEquals(true, row.getColumns().get("vip").getValue());

    // update: the row must exist, the given columns change, the others stay
    RowPutChange update = put(1, "ann", "age", 31L);
    // UPDATE checking needs the row to exist already.
    update.setChecking(RowPutChange.CheckingMode.UPDATE);
    ots.putRow("users", update, null).get();
    RowDeleteChange dropScore = new RowDeleteChange();
    dropScore.addPrimaryKey("uid", PrimaryKeyValue.fromLong(1));
    dropScore.addPrimaryKey("name", PrimaryKeyValue.fromString("ann"));
    // Naming a column in a delete change removes only that column, not the row.
    dropScore.addColumnName("score");
    ots.deleteRow("users", dropScore, null).get();
    SingleRowQueryCriteria some = key(1, "ann");
    some.addColumnNames("age", "score");
    row = ots.getRow(some, null).get();
    // Of the requested age and score, only age is still there, so the row holds the two key
    // columns plus age.
    assertEquals(Arrays.asList("uid", "name", "age"), new ArrayList<>(row.getColumns().keySet()));
    assertEquals(31L, row.getColumns().get("age").toLong());

    // an update of a missing row and an insert of an existing one fail their check
    RowPutChange missing = put(2, "bob", "age", 1L);
    missing.setChecking(RowPutChange.CheckingMode.UPDATE);
    assertError("OTSConditionCheckFail", () -> ots.putRow("users", missing, null).get());
    RowPutChange again = put(1, "ann", "age", 1L);
    again.setChecking(RowPutChange.CheckingMode.INSERT);
    assertError("OTSConditionCheckFail", () -> ots.putRow("users", again, null).get());

    RowDeleteChange delete = new RowDeleteChange();
    delete.addPrimaryKey("uid", PrimaryKeyValue.fromLong(1));
    delete.addPrimaryKey("name", PrimaryKeyValue.fromString("ann"));
    ots.deleteRow("users", delete, null).get();
    // A deleted row reads back as empty columns, not as an error.
    assertTrue(ots.getRow(key(1, "ann"), null).get().getColumns().isEmpty());
  }

  @Test
  public void readsARangePageByPageAndBackwards() throws Exception {
    List<MultiPutRowItem> items = new ArrayList<>();
    // Writes six rows: uid 1 to 3, each with names "a" and "b", and n = uid * 10.
    for (long uid = 1; uid <= 3; uid++) {
      for (String name : new String[] {"a", "b"}) {
        items.add(new MultiPutRowItem("users", put(uid, name, "n", uid * 10)));
      }
    }
    for (RowOperationStatus status : ots.multiPutRow(items).get()) {
      assertEquals("OK", status.getCode());
    }

    RangeRowQueryCriteria all = new RangeRowQueryCriteria("users");
    all.setRange("uid", PrimaryKeyRange.INF_MIN, PrimaryKeyRange.INF_MAX);
    // With limit 4, the first page returns 4 rows and a token; the second returns the remaining 2
    // and a null token.
    all.setLimit(4);
    RowListing first = ots.getRowsByRange(all, null, null).get();
    assertEquals(4, first.getRows().size());
    RowListing second = ots.getRowsByRange(all, null, first.getNextToken()).get();
    assertEquals(2, second.getRows().size());
    assertNull(second.getNextToken());
    // The forward scan ends at 3/b.
    assertEquals("3/b", id(second.getRows().get(1)));

    // uid in [2, 3) backwards is uid 2 only, "b" before "a"; with the key prefix uid=3, name in ["b", INF_MAX)
    RangeRowQueryCriteria back = new RangeRowQueryCriteria("users");
    // In reverse the begin key 2 is above the end key 1; the first two rows are 2/b then 2/a, so
    // names descend within uid 2.
    back.setRange("uid", PrimaryKeyValue.fromLong(2), PrimaryKeyValue.fromLong(1));
    back.setIsReverse(true);
    List<Row> rows = ots.getRowsByRange(back, null, null).get().getRows();
    assertEquals(Arrays.asList("2/b", "2/a"), Arrays.asList(id(rows.get(0)), id(rows.get(1))));
    RangeRowQueryCriteria prefix = new RangeRowQueryCriteria("users");
    prefix.addPrimaryKey("uid", PrimaryKeyValue.fromLong(3));
    // uid fixed at 3 with names from "b" upward leaves only 3/b, whose n is 30.
    prefix.setRange("name", PrimaryKeyValue.fromString("b"), PrimaryKeyRange.INF_MAX);
    rows = ots.getRowsByRange(prefix, null, null).get().getRows();
    assertEquals(1, rows.size());
    assertEquals(30L, rows.get(0).getColumns().get("n").toLong());

    // the synchronous client follows the pages by itself
    OTSClient sync = new OTSClient(server.getEndpoint(), "test-id", "test-secret", "inst");
    assertEquals(6, sync.getRowsByRange(all, "").size());
    sync.shutdown();
  }

  private static String id(Row row) {
    // Builds "uid/name" from the column values' string forms, as in "3/b".
    return row.getColumns().get("uid") + "/" + row.getColumns().get("name");
  }

  @Test
  public void rejectsRangesThatRunTheWrongWay() {
    RangeRowQueryCriteria criteria = new RangeRowQueryCriteria("users");
    // Each case is refused: a forward range that runs 5 to 1, an empty INF_MAX to INF_MAX range, a
    // reverse range that runs 1 to 5, a getRow with no primary key, and an empty batch.
    criteria.setRange("uid", PrimaryKeyValue.fromLong(5), PrimaryKeyValue.fromLong(1));
    assertRejected(() -> ots.getRowsByRange(criteria, null, null));
    criteria.setRange("uid", PrimaryKeyRange.INF_MAX, PrimaryKeyRange.INF_MAX);
    assertRejected(() -> ots.getRowsByRange(criteria, null, null));
    criteria.setIsReverse(true);
    criteria.setRange("uid", PrimaryKeyValue.fromLong(1), PrimaryKeyValue.fromLong(5));
    assertRejected(() -> ots.getRowsByRange(criteria, null, null));
    assertRejected(() -> ots.getRow(new SingleRowQueryCriteria("users"), null));
    assertRejected(() -> ots.batchModifyRow("users", new ArrayList<RowChange>(), null));
  }

  /**
   * The futures are never awaited here, so the IllegalArgumentException must come from the call
   * itself.
   */
  private static void assertRejected(Runnable call) {
    try {
      call.run();
      fail("accepted");
    } catch (IllegalArgumentException expected) {
      // checked on the calling thread, before anything is sent
    }
  }

  @Test
  public void runsATransaction() throws Exception {
    // Starts a transaction on partition key value 7 and gets back its id string.
    String txn = ots.startTransaction("users", PartitionKeyValue.fromLong(7)).get();
    ots.putRow("users", put(7, "tx", "v", 1L), txn).get();
    // Before commit, the write is visible only to reads that pass the transaction id.
    assertTrue(ots.getRow(key(7, "tx"), null).get().getColumns().isEmpty());
    assertEquals(1L, ots.getRow(key(7, "tx"), txn).get().getColumns().get("v").getValue());
    // the key is locked for writes outside the transaction, and a write inside must stay in its key
    assertError("OTSStorageTxnLockKeyFail", () -> ots.putRow("users", put(7, "other", "v", 2L), null).get());
    assertError("OTSParameterInvalid", () -> ots.putRow("users", put(8, "tx", "v", 2L), txn).get());
    // After commit the row is visible without the transaction id.
    ots.commitTransaction(txn).get();
    assertEquals(1L, ots.getRow(key(7, "tx"), null).get().getColumns().get("v").getValue());

    // This transaction names the full primary key; its delete is aborted, so the row stays, and
    // committing the aborted id then fails.
    String rowTxn = ots.startTransaction("users",
        Arrays.asList(PrimaryKeyValue.fromLong(7), PrimaryKeyValue.fromString("tx"))).get();
    RowDeleteChange delete = new RowDeleteChange();
    delete.addPrimaryKey("uid", PrimaryKeyValue.fromLong(7));
    delete.addPrimaryKey("name", PrimaryKeyValue.fromString("tx"));
    List<RowChange> changes = Arrays.asList(delete);
    ots.batchModifyRow("users", changes, rowTxn).get();
    ots.abortTransaction(rowTxn).get();
    assertEquals(1L, ots.getRow(key(7, "tx"), null).get().getColumns().get("v").getValue());
    assertError("OTSTransactionNotExist", () -> ots.commitTransaction(rowTxn).get());
  }

  @Test
  public void batchesApplyWhollyOrNotAtAll() throws Exception {
    ots.putRow("users", put(1, "a", "v", 1L), null).get();
    RowPutChange insertExisting = put(1, "a", "v", 9L);
    insertExisting.setChecking(RowPutChange.CheckingMode.INSERT);
    // The first change is a new row and the second fails its INSERT check; the whole batch fails,
    // so 2/b must not exist afterwards.
    List<RowChange> changes = Arrays.asList(put(2, "b", "v", 2L), insertExisting);
    assertError("OTSConditionCheckFail", () -> ots.batchModifyRow("users", changes, null).get());
    assertTrue(ots.getRow(key(2, "b"), null).get().getColumns().isEmpty());

    // Each item gets its own status: the first is OK, and the missing table's item gets
    // OTSStorageObjectNotExist without failing the whole call.
    List<MultiGetRowItem> got = ots.multiGetRow(Arrays.asList(key(1, "a"), missingTableKey())).get();
    assertEquals("OK", got.get(0).getCode());
    assertEquals(1L, got.get(0).getRow().getColumns().get("v").getValue());
    assertEquals("OTSStorageObjectNotExist", got.get(1).getCode());
  }

  /**
   * Names the table "nosuch" with only a uid key value.
   */
  private static SingleRowQueryCriteria missingTableKey() {
    SingleRowQueryCriteria criteria = new SingleRowQueryCriteria("nosuch");
    criteria.addPrimaryKey("uid", PrimaryKeyValue.fromLong(1));
    return criteria;
  }

  @Test
  public void aMissingTableGivesTheDocumentedError() throws Exception {
    assertError("OTSStorageObjectNotExist", () -> ots.getRow(missingTableKey(), null).get());
    assertError("OTSStorageObjectNotExist", () -> ots.deleteTable("nosuch").get());

    // the callback hears of it as an OTSException too
    CompletableFuture<OTSException> heard = new CompletableFuture<>();
    // Only onFailed(OTSException) completes the future normally; a result or a ClientException
    // fails it.
    ots.getTableMeta("nosuch", new OTSCallback<TableMeta>() {
      public void onCompleted(TableMeta result) {
        heard.completeExceptionally(new AssertionError("completed"));
      }

      public void onFailed(OTSException ex) {
        heard.complete(ex);
      }

      public void onFailed(ClientException ex) {
        heard.completeExceptionally(ex);
      }
    });
    // Waits at most 10 seconds for the callback.
    OTSException ex = heard.get(10, TimeUnit.SECONDS);
    assertEquals("OTSStorageObjectNotExist", ex.getErrorCode());
    assertTrue(ex.getRequestId() != null);
  }

  @Test
  public void aWrongSecretIsRefused() throws Exception {
    // Same id with the wrong secret; the client is shut down in finally even if the assertion
    // fails.
    OTSClientAsync wrong = new OTSClientAsync(server.getEndpoint(), "test-id", "bad-secret", "inst");
    try {
      assertError("OTSAuthFailed", () -> wrong.listTables().get());
    } finally {
      wrong.shutdown();
    }
  }

  /**
   * Like Runnable, but may throw checked exceptions such as those from Future.get.
   */
  interface Call {
    void run() throws Exception;
  }

  /**
   * Only OTSException is caught, so the call must throw it as is; any other exception propagates
   * and fails the test, and a mismatch reports the exception's message.
   */
  static void assertError(String code, Call call) throws Exception {
    try {
      call.run();
      fail("no error, expected " + code);
    } catch (OTSException e) {
      assertEquals(e.getMessage(), code, e.getErrorCode());
    }
  }
}
