// Part of the table-store replacement on 127.0.0.1 (see TableStoreServer): the data it keeps in
// memory. Per instance: table groups, tables with typed primary keys and rows sorted by key,
// open transactions (their writes kept aside until commit), and data-channel sessions.
// Errors carry the codes documented on com.aliyun.openservices.ots.OTSException and
// datachannel.wrapper.model.OTSErrorCodes.
package com.aliyun.openservices.ots.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;

class TableStore {

  /** An error answered to the client: HTTP status, error code, message. */
  static class ApiError extends Exception {
    final int status;
    final String code;

    ApiError(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  static final String OBJECT_NOT_EXIST = "OTSStorageObjectNotExist";
  static final String OBJECT_ALREADY_EXIST = "OTSStorageObjectAlreadyExist";
  static final String PARAMETER_INVALID = "OTSParameterInvalid";
  static final String CONDITION_CHECK_FAIL = "OTSConditionCheckFail";
  static final String TRANSACTION_NOT_EXIST = "OTSTransactionNotExist";
  static final String TXN_LOCK_KEY_FAIL = "OTSStorageTxnLockKeyFail";

  /** Bounds of an open key range: MIN sorts before every value, MAX after. */
  enum Inf { MIN, MAX }

  static final Comparator<List<Object>> KEY_ORDER = (a, b) -> {
    for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
      int c = compareValues(a.get(i), b.get(i));
      if (c != 0) {
        return c;
      }
    }
    return Integer.compare(a.size(), b.size());
  };

  @SuppressWarnings({"unchecked", "rawtypes"})
  static int compareValues(Object a, Object b) {
    if (a == b) {
      return 0;
    }
    if (a == Inf.MIN || b == Inf.MAX) {
      return -1;
    }
    if (a == Inf.MAX || b == Inf.MIN) {
      return 1;
    }
    return ((Comparable) a).compareTo(b);
  }

  /** Primary-key and attribute column types, as the wire names them. */
  enum Type { INTEGER, STRING, BOOLEAN, DOUBLE }

  static Type typeOf(Object value) {
    if (value instanceof Long) {
      return Type.INTEGER;
    } else if (value instanceof String) {
      return Type.STRING;
    } else if (value instanceof Boolean) {
      return Type.BOOLEAN;
    }
    return Type.DOUBLE;
  }

  static class Table {
    final String name;
    final List<String> pkNames;
    final List<Type> pkTypes;
    final String group;
    /** The table's meta as the client sent it, returned by GetTableMeta. */
    final Object meta;
    final TreeMap<List<Object>, LinkedHashMap<String, Object>> rows = new TreeMap<>(KEY_ORDER);

    Table(String name, List<String> pkNames, List<Type> pkTypes, String group, Object meta) {
      this.name = name;
      this.pkNames = pkNames;
      this.pkTypes = pkTypes;
      this.group = group;
      this.meta = meta;
    }
  }

  /** A transaction: its entity (table or table group), locked key prefix and pending writes. */
  static class Txn {
    final String instance;
    final String entity;
    final List<Object> prefix;
    /** table -> key -> new row, or null for a deleted row. */
    final Map<String, TreeMap<List<Object>, LinkedHashMap<String, Object>>> pending = new HashMap<>();

    Txn(String instance, String entity, List<Object> prefix) {
      this.instance = instance;
      this.entity = entity;
      this.prefix = prefix;
    }
  }

  /** A data-channel session on one partition of a table. */
  static class Session {
    final String instance;
    final String table;
    final String partitionId;
    final boolean isImport;
    boolean closed = false;
    long dataSize = 0;
    long rowsCount = 0;
    /** Import: rows sent, written on close. Export: the rows as they were when it opened. */
    final TreeMap<List<Object>, LinkedHashMap<String, Object>> rows = new TreeMap<>(KEY_ORDER);

    Session(String instance, String table, String partitionId, boolean isImport) {
      this.instance = instance;
      this.table = table;
      this.partitionId = partitionId;
      this.isImport = isImport;
    }
  }

  private final Map<String, Map<String, Table>> tables = new HashMap<>();
  private final Map<String, Map<String, Type>> groups = new HashMap<>();
  private final Map<String, Txn> txns = new HashMap<>();
  private final Map<String, Session> sessions = new HashMap<>();

  // ---------------------------------------------------------------- table groups and tables

  synchronized void createTableGroup(String instance, String name, Type pkType) throws ApiError {
    Map<String, Type> g = groups.computeIfAbsent(instance, k -> new LinkedHashMap<>());
    if (g.containsKey(name)) {
      throw new ApiError(409, OBJECT_ALREADY_EXIST, "Requested table group already exists.");
    }
    g.put(name, pkType);
  }

  synchronized List<String> listTableGroups(String instance) {
    return new ArrayList<>(groups.getOrDefault(instance, Collections.emptyMap()).keySet());
  }

  synchronized void deleteTableGroup(String instance, String name) throws ApiError {
    if (groups.getOrDefault(instance, Collections.emptyMap()).remove(name) == null) {
      throw new ApiError(404, OBJECT_NOT_EXIST, "Requested table group does not exist.");
    }
  }

  synchronized void createTable(String instance, String name, List<String> pkNames, List<Type> pkTypes,
      String group, Object meta) throws ApiError {
    Map<String, Table> t = tables.computeIfAbsent(instance, k -> new LinkedHashMap<>());
    if (t.containsKey(name)) {
      throw new ApiError(409, OBJECT_ALREADY_EXIST, "Requested table already exists.");
    }
    // Of the key types only DOUBLE is refused here, so BOOLEAN primary keys are accepted and the
    // number of key columns has no upper limit. The Tablestore service, by contrast, allows one to
    // four primary key columns, each of type STRING, INTEGER or BINARY.
    if (pkNames.isEmpty() || pkTypes.contains(Type.DOUBLE)
        || pkNames.size() != pkNames.stream().distinct().count()) {
      throw new ApiError(400, PARAMETER_INVALID, "Invalid primary key schema.");
    }
    if (group != null) {
      Type groupType = groups.getOrDefault(instance, Collections.emptyMap()).get(group);
      if (groupType == null) {
        throw new ApiError(404, OBJECT_NOT_EXIST, "Requested table group does not exist.");
      }
      if (groupType != pkTypes.get(0)) {
        throw new ApiError(400, PARAMETER_INVALID,
            "The first primary key must have the partition key type of the table group.");
      }
    }
    t.put(name, new Table(name, pkNames, pkTypes, group, meta));
  }

  synchronized Table table(String instance, String name) throws ApiError {
    Table table = tables.getOrDefault(instance, Collections.emptyMap()).get(name);
    if (table == null) {
      throw new ApiError(404, OBJECT_NOT_EXIST, "Requested table does not exist: " + name + ".");
    }
    return table;
  }

  synchronized List<String> listTables(String instance) {
    return new ArrayList<>(tables.getOrDefault(instance, Collections.emptyMap()).keySet());
  }

  synchronized void deleteTable(String instance, String name) throws ApiError {
    table(instance, name);
    tables.get(instance).remove(name);
  }

  // ---------------------------------------------------------------- transactions

  synchronized String startTransaction(String instance, String entity, List<Object> prefix)
      throws ApiError {
    boolean isGroup = groups.getOrDefault(instance, Collections.emptyMap()).containsKey(entity);
    if (!isGroup) {
      Table table = table(instance, entity);
      if (prefix.size() > table.pkNames.size()) {
        throw new ApiError(400, PARAMETER_INVALID, "Too many primary key values.");
      }
      for (int i = 0; i < prefix.size(); i++) {
        if (typeOf(prefix.get(i)) != table.pkTypes.get(i)) {
          throw new ApiError(400, PARAMETER_INVALID, "Primary key value of a wrong type.");
        }
      }
    }
    for (Txn txn : txns.values()) {
      if (txn.instance.equals(instance) && txn.entity.equals(entity) && overlaps(txn.prefix, prefix)) {
        throw new ApiError(409, TXN_LOCK_KEY_FAIL, "The key is locked by another transaction.");
      }
    }
    String id = UUID.randomUUID().toString();
    txns.put(id, new Txn(instance, entity, prefix));
    return id;
  }

  private static boolean overlaps(List<Object> a, List<Object> b) {
    for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
      if (!a.get(i).equals(b.get(i))) {
        return false;
      }
    }
    return true;
  }

  synchronized void commitTransaction(String instance, String id) throws ApiError {
    Txn txn = txn(instance, id);
    txns.remove(id);
    for (Map.Entry<String, TreeMap<List<Object>, LinkedHashMap<String, Object>>> e : txn.pending.entrySet()) {
      Table table = tables.getOrDefault(instance, Collections.emptyMap()).get(e.getKey());
      if (table == null) {
        continue;
      }
      for (Map.Entry<List<Object>, LinkedHashMap<String, Object>> row : e.getValue().entrySet()) {
        if (row.getValue() == null) {
          table.rows.remove(row.getKey());
        } else {
          table.rows.put(row.getKey(), row.getValue());
        }
      }
    }
  }

  synchronized void abortTransaction(String instance, String id) throws ApiError {
    txn(instance, id);
    txns.remove(id);
  }

  private Txn txn(String instance, String id) throws ApiError {
    Txn txn = id == null ? null : txns.get(id);
    if (txn == null || !txn.instance.equals(instance)) {
      throw new ApiError(404, TRANSACTION_NOT_EXIST, "The transaction does not exist: " + id + ".");
    }
    return txn;
  }

  /** The transaction a request names, or null; its key must lie in the transaction's locked key. */
  private Txn txnFor(String instance, String id, Table table, List<Object> key) throws ApiError {
    if (id == null || id.isEmpty()) {
      for (Txn txn : txns.values()) {
        if (covers(txn, instance, table, key)) {
          throw new ApiError(409, TXN_LOCK_KEY_FAIL, "The row is locked by a transaction.");
        }
      }
      return null;
    }
    Txn txn = txn(instance, id);
    if (!covers(txn, instance, table, key)) {
      throw new ApiError(400, PARAMETER_INVALID, "The row is outside the key of the transaction.");
    }
    return txn;
  }

  private static boolean covers(Txn txn, String instance, Table table, List<Object> key) {
    boolean entity = txn.entity.equals(table.name) || txn.entity.equals(table.group);
    return txn.instance.equals(instance) && entity && key.size() >= txn.prefix.size()
        && overlaps(txn.prefix, key);
  }

  // ---------------------------------------------------------------- rows

  /** The rows as the request sees them: committed rows with the transaction's writes on top. */
  private NavigableMap<List<Object>, LinkedHashMap<String, Object>> view(Table table, Txn txn) {
    if (txn == null || !txn.pending.containsKey(table.name)) {
      return table.rows;
    }
    TreeMap<List<Object>, LinkedHashMap<String, Object>> merged = new TreeMap<>(table.rows);
    for (Map.Entry<List<Object>, LinkedHashMap<String, Object>> row : txn.pending.get(table.name).entrySet()) {
      if (row.getValue() == null) {
        merged.remove(row.getKey());
      } else {
        merged.put(row.getKey(), row.getValue());
      }
    }
    return merged;
  }

  /** Checks a full primary key given as name -> value and returns it in key order. */
  static List<Object> key(Table table, Map<String, Object> columns) throws ApiError {
    if (columns.size() != table.pkNames.size()) {
      throw new ApiError(400, PARAMETER_INVALID, "The primary key must name every key column of "
          + table.name + ": " + table.pkNames + ".");
    }
    List<Object> key = new ArrayList<>();
    for (int i = 0; i < table.pkNames.size(); i++) {
      Object value = columns.get(table.pkNames.get(i));
      if (value == null || value instanceof Inf || typeOf(value) != table.pkTypes.get(i)) {
        throw new ApiError(400, PARAMETER_INVALID, "Missing or mistyped primary key column "
            + table.pkNames.get(i) + ".");
      }
      key.add(value);
    }
    return key;
  }

  /** The row, or null; with names given, only those attribute columns. */
  synchronized LinkedHashMap<String, Object> getRow(String instance, String tableName,
      Map<String, Object> pk, List<String> columnNames, String txnId) throws ApiError {
    Table table = table(instance, tableName);
    List<Object> key = key(table, pk);
    Txn txn = txnId == null || txnId.isEmpty() ? null : txnFor(instance, txnId, table, key);
    LinkedHashMap<String, Object> row = view(table, txn).get(key);
    return row == null ? null : project(table, key, row, columnNames);
  }

  private static LinkedHashMap<String, Object> project(Table table, List<Object> key,
      Map<String, Object> row, List<String> columnNames) {
    LinkedHashMap<String, Object> out = new LinkedHashMap<>();
    for (int i = 0; i < key.size(); i++) {
      out.put(table.pkNames.get(i), key.get(i));
    }
    for (Map.Entry<String, Object> c : row.entrySet()) {
      if (columnNames.isEmpty() || columnNames.contains(c.getKey())) {
        out.put(c.getKey(), c.getValue());
      }
    }
    return out;
  }

  /** One page of a range read. */
  static class Page {
    final List<LinkedHashMap<String, Object>> rows = new ArrayList<>();
    List<Object> nextKey;
  }

  synchronized Page getRange(String instance, String tableName, Map<String, Object> prefix,
      String rangeKeyName, Object begin, Object end, boolean reverse, int limit,
      List<Object> startKey, List<String> columnNames, String txnId) throws ApiError {
    Table table = table(instance, tableName);
    int k = prefix.size();
    if (k >= table.pkNames.size() || !table.pkNames.get(k).equals(rangeKeyName)) {
      throw new ApiError(400, PARAMETER_INVALID, "The range must be on primary key column "
          + (k < table.pkNames.size() ? table.pkNames.get(k) : "(none)") + ".");
    }
    List<Object> low = new ArrayList<>();
    for (int i = 0; i < k; i++) {
      Object v = prefix.get(table.pkNames.get(i));
      if (v == null || typeOf(v) != table.pkTypes.get(i)) {
        throw new ApiError(400, PARAMETER_INVALID, "Missing or mistyped key prefix column "
            + table.pkNames.get(i) + ".");
      }
      low.add(v);
    }
    for (Object bound : new Object[] {begin, end}) {
      if (!(bound instanceof Inf) && typeOf(bound) != table.pkTypes.get(k)) {
        throw new ApiError(400, PARAMETER_INVALID, "The range bound has a wrong type.");
      }
    }
    List<Object> high = new ArrayList<>(low);
    Txn txn = null;
    if (txnId != null && !txnId.isEmpty()) {
      txn = txn(instance, txnId);
    }
    NavigableMap<List<Object>, LinkedHashMap<String, Object>> rows = view(table, txn);
    NavigableMap<List<Object>, LinkedHashMap<String, Object>> range;
    if (!reverse) {
      low.add(begin);
      high.add(end);
      pad(low, table, Inf.MIN);
      pad(high, table, Inf.MIN);
      if (KEY_ORDER.compare(low, high) > 0) {
        return new Page();
      }
      range = rows.subMap(low, true, high, false);
      if (startKey != null) {
        range = range.tailMap(startKey, true);
      }
    } else {
      low.add(end);
      high.add(begin);
      pad(low, table, Inf.MAX);
      pad(high, table, Inf.MAX);
      if (KEY_ORDER.compare(low, high) > 0) {
        return new Page();
      }
      range = rows.subMap(low, false, high, true).descendingMap();
      if (startKey != null) {
        range = range.tailMap(startKey, true);
      }
    }
    Page page = new Page();
    // A negative limit gives pages of 100 rows in this stub, and a set limit is the only cap on a
    // page. The Tablestore service itself also ends a GetRange page at 5000 rows or 4 MB,
    // whichever comes first.
    int pageSize = limit >= 0 ? limit : 100;
    for (Map.Entry<List<Object>, LinkedHashMap<String, Object>> row : range.entrySet()) {
      if (page.rows.size() == pageSize) {
        page.nextKey = row.getKey();
        break;
      }
      page.rows.add(project(table, row.getKey(), row.getValue(), columnNames));
    }
    return page;
  }

  private static void pad(List<Object> key, Table table, Inf inf) {
    while (key.size() < table.pkNames.size()) {
      key.add(inf);
    }
  }

  /** A put: INSERT needs a missing row, UPDATE an existing one; the given columns are written. */
  synchronized void putRow(String instance, String tableName, Map<String, Object> pk,
      Map<String, Object> columns, String checking, String txnId) throws ApiError {
    Table table = table(instance, tableName);
    List<Object> key = key(table, pk);
    Txn txn = txnFor(instance, txnId, table, key);
    checkColumns(table, columns);
    LinkedHashMap<String, Object> old = view(table, txn).get(key);
    if ("INSERT".equals(checking) && old != null) {
      throw new ApiError(409, CONDITION_CHECK_FAIL, "The row already exists.");
    }
    if ("UPDATE".equals(checking) && old == null) {
      throw new ApiError(409, CONDITION_CHECK_FAIL, "The row does not exist.");
    }
    LinkedHashMap<String, Object> row = old == null ? new LinkedHashMap<>() : new LinkedHashMap<>(old);
    row.putAll(columns);
    write(table, txn, key, row);
  }

  private static void checkColumns(Table table, Map<String, Object> columns) throws ApiError {
    for (String name : columns.keySet()) {
      if (table.pkNames.contains(name)) {
        throw new ApiError(400, PARAMETER_INVALID, "Column " + name + " is a primary key column.");
      }
    }
  }

  /** Deletes the named columns, or the whole row when none are named. */
  synchronized void deleteRow(String instance, String tableName, Map<String, Object> pk,
      List<String> columnNames, String txnId) throws ApiError {
    Table table = table(instance, tableName);
    List<Object> key = key(table, pk);
    Txn txn = txnFor(instance, txnId, table, key);
    LinkedHashMap<String, Object> old = view(table, txn).get(key);
    if (columnNames.isEmpty()) {
      write(table, txn, key, null);
    } else if (old != null) {
      LinkedHashMap<String, Object> row = new LinkedHashMap<>(old);
      row.keySet().removeAll(columnNames);
      write(table, txn, key, row);
    }
  }

  private static void write(Table table, Txn txn, List<Object> key, LinkedHashMap<String, Object> row) {
    if (txn != null) {
      txn.pending.computeIfAbsent(table.name, k -> new TreeMap<>(KEY_ORDER)).put(key, row);
    } else if (row == null) {
      table.rows.remove(key);
    } else {
      table.rows.put(key, row);
    }
  }

  /** Runs a batch of changes on one table: all of them, or none when one fails. */
  synchronized void batch(String instance, String tableName, List<BatchItem> items, String txnId)
      throws ApiError {
    Table table = table(instance, tableName);
    TreeMap<List<Object>, LinkedHashMap<String, Object>> saved = new TreeMap<>(table.rows);
    Txn txn = txnId == null || txnId.isEmpty() ? null : txn(instance, txnId);
    TreeMap<List<Object>, LinkedHashMap<String, Object>> savedPending = txn == null
        || !txn.pending.containsKey(tableName) ? null : new TreeMap<>(txn.pending.get(tableName));
    try {
      for (BatchItem item : items) {
        if (item.put) {
          putRow(instance, tableName, item.pk, item.columns, item.checking, txnId);
        } else {
          deleteRow(instance, tableName, item.pk, item.columnNames, txnId);
        }
      }
    } catch (ApiError e) {
      table.rows.clear();
      table.rows.putAll(saved);
      if (txn != null) {
        if (savedPending == null) {
          txn.pending.remove(tableName);
        } else {
          txn.pending.put(tableName, savedPending);
        }
      }
      throw e;
    }
  }

  static class BatchItem {
    boolean put;
    Map<String, Object> pk;
    Map<String, Object> columns = Collections.emptyMap();
    String checking;
    List<String> columnNames = Collections.emptyList();
  }

  // ---------------------------------------------------------------- data channel

  static final String PARTITION_ID = "0";

  synchronized String openSession(String instance, String tableName, String partitionId,
      boolean isImport) throws ApiError {
    Table table = table(instance, tableName);
    if (!PARTITION_ID.equals(partitionId)) {
      throw new ApiError(400, "OTSStorageParameterInvalid", "Unknown partition: " + partitionId + ".");
    }
    Session session = new Session(instance, tableName, partitionId, isImport);
    if (!isImport) {
      session.rows.putAll(table.rows);
    }
    String id = UUID.randomUUID().toString();
    sessions.put(id, session);
    return id;
  }

  synchronized Session session(String instance, String tableName, String id, String partitionId)
      throws ApiError {
    Session session = sessions.get(id);
    if (session == null || !session.instance.equals(instance) || !session.table.equals(tableName)
        || !session.partitionId.equals(partitionId)) {
      throw new ApiError(404, "OTSStorageSessionNotExist", "The session does not exist: " + id + ".");
    }
    return session;
  }

  synchronized void importRows(Session session, List<List<Object>> keys,
      List<LinkedHashMap<String, Object>> rows, long dataSize) throws ApiError {
    if (!session.isImport || session.closed) {
      throw new ApiError(400, "OTSStorageBadSessionStatus", "The session does not take data.");
    }
    for (int i = 0; i < keys.size(); i++) {
      session.rows.put(keys.get(i), rows.get(i));
    }
    session.dataSize += dataSize;
    session.rowsCount += keys.size();
  }

  /** Closing an import session writes its rows into the table. */
  synchronized void closeSession(Session session) throws ApiError {
    if (session.closed) {
      throw new ApiError(400, "OTSStorageBadSessionStatus", "The session is already closed.");
    }
    session.closed = true;
    if (session.isImport) {
      table(session.instance, session.table).rows.putAll(session.rows);
    }
  }

  synchronized void destroySession(String id) {
    sessions.remove(id);
  }

  // ---------------------------------------------------------------- splits

  /** Cuts the table's rows, in key order, into pieces of about splitBytes each. */
  synchronized List<List<Object>> splitPoints(String instance, String tableName, long splitBytes)
      throws ApiError {
    Table table = table(instance, tableName);
    List<List<Object>> points = new ArrayList<>();
    long size = 0;
    for (Map.Entry<List<Object>, LinkedHashMap<String, Object>> row : table.rows.entrySet()) {
      if (size >= splitBytes && splitBytes > 0) {
        points.add(row.getKey());
        size = 0;
      }
      size += sizeOf(row.getKey()) + sizeOf(new ArrayList<>(row.getValue().values()));
    }
    return points;
  }

  private static long sizeOf(List<Object> values) {
    long size = 0;
    for (Object v : values) {
      size += v instanceof String ? ((String) v).getBytes(java.nio.charset.StandardCharsets.UTF_8).length
          : v instanceof Boolean ? 1 : 8;
    }
    return size;
  }

  static List<Object> keyOf(Object... values) {
    return new ArrayList<>(Arrays.asList(values));
  }
}
