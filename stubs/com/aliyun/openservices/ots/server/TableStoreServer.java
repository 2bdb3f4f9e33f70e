// Stands in for the table-store service: a small working replacement on 127.0.0.1 that keeps
// tables and rows in memory (TableStore) and speaks the protocol of the project's two table-store
// clients:
// - the older client (com.aliyun.openservices.ots): POST /<Action>, protobuf bodies (OtsProtocol,
//   OtsInternalApiProtocol), x-ots- headers signed with HmacSHA1; its data channel sends JSON
//   bodies (and DataBlock.DenseDataBlock for bulk import/export) and gets JSON errors;
// - the newer client's split computation (com.mivano.openservices.tablestore.SyncClient):
//   POST /ComputeSplitsBySize with a JSON body and reply.
// Every request must carry the server's access key id and a matching signature.
// Run alone: java com.aliyun.openservices.ots.server.TableStoreServer <port> <accessKeyId> <secret>
package com.aliyun.openservices.ots.server;

import com.aliyun.common.auth.ServiceSignature;
import com.aliyun.openservices.ots.internal.OTSConsts;
import com.aliyun.openservices.ots.internal.OTSUtil;
import com.aliyun.openservices.ots.internal.datachannel.OTSProtocolBufferHelper;
import com.aliyun.openservices.ots.model.datachannel.DataBlock;
import com.aliyun.openservices.ots.model.datachannel.DataTransferStatus;
import com.aliyun.openservices.ots.model.datachannel.OpenSessionResponse;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptorRangeTypeAdaptor;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptorRangeValue;
import com.aliyun.openservices.ots.model.datachannel.TablePartitionDescriptor;
import com.aliyun.openservices.ots.protocol.OtsInternalApiProtocol;
import com.aliyun.openservices.ots.protocol.OtsProtocol;
import com.aliyun.openservices.ots.server.TableStore.ApiError;
import com.aliyun.openservices.ots.server.TableStore.Inf;
import com.aliyun.openservices.ots.server.TableStore.Type;
import com.aliyun.ots.thirdparty.com.google.protobuf.ByteString;
import com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request's path names its action, and handle reads the first value of every header and the
 * whole body, then checks the key and signature before dispatching: actions in JSON_ACTIONS go to
 * answerJson, all others to answerProtobuf, and both map wire values to Long, String, Boolean,
 * Double or Inf and work on the one shared TableStore. An ApiError keeps its own status and code,
 * while a parse or runtime failure becomes 400, in a JSON or ErrorMessage body to match the
 * action. Every reply gets a fresh request id and echoes any trace id, and bulk export pages 100
 * rows at a time by a row-index next token sent in a header.
 */
public class TableStoreServer implements AutoCloseable {

  private static final Set<String> JSON_ACTIONS = new HashSet<>(Arrays.asList("GetPartitions",
      "OpenSession", "CloseSession", "DestroySession", "GetSessionStatus", "BulkImportData",
      "BulkExportData", "ComputeSplitsBySize"));
  private static final int EXPORT_ROWS_PER_BLOCK = 100;

  private final String accessKeyId;
  private final String accessKeySecret;
  private final TableStore store = new TableStore();
  private final HttpServer server;
  private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
    Thread t = new Thread(r, "tablestore-replacement");
    t.setDaemon(true);
    return t;
  });
  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(PartitionDescriptorRangeValue.class, new PartitionDescriptorRangeTypeAdaptor())
      .create();

  public TableStoreServer(int port, String accessKeyId, String accessKeySecret) throws IOException {
    this.accessKeyId = accessKeyId;
    this.accessKeySecret = accessKeySecret;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    this.server.createContext("/", this::handle);
    this.server.setExecutor(executor);
    this.server.start();
  }

  public static void main(String[] args) throws IOException {
    TableStoreServer s = new TableStoreServer(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("Table store replacement on " + s.getEndpoint());
  }

  public String getEndpoint() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
    executor.shutdown();
  }

  // ---------------------------------------------------------------- HTTP

  private void handle(HttpExchange exchange) throws IOException {
    String action = exchange.getRequestURI().getPath().substring(1);
    boolean json = JSON_ACTIONS.contains(action);
    Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
      headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
    }
    Map<String, String> out = new HashMap<>();
    int status = 200;
    byte[] reply;
    try {
      byte[] body = exchange.getRequestBody().readAllBytes();
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      authenticate(exchange.getRequestMethod(), "/" + action, query, headers, body);
      String instance = headers.getOrDefault(OTSConsts.OTS_HEADER_INSTANCE_NAME, "");
      reply = json ? answerJson(action, instance, query, body, out) : answerProtobuf(action, instance, body);
    } catch (ApiError e) {
      status = e.status;
      reply = errorBody(json, e.code, e.getMessage());
    } catch (InvalidProtocolBufferException | RuntimeException e) {
      status = 400;
      reply = errorBody(json, TableStore.PARAMETER_INVALID, "Malformed request: " + e);
    }
    exchange.getResponseHeaders().set(OTSConsts.OTS_HEADER_REQUEST_ID, UUID.randomUUID().toString());
    exchange.getResponseHeaders().set(OTSConsts.OTS_HEADER_HOST_ID, "127.0.0.1");
    String traceId = headers.get(OTSConsts.OTS_HEADER_TRACE_ID);
    if (traceId != null) {
      exchange.getResponseHeaders().set(OTSConsts.OTS_HEADER_TRACE_ID, traceId);
    }
    for (Map.Entry<String, String> h : out.entrySet()) {
      exchange.getResponseHeaders().set(h.getKey(), h.getValue());
    }
    exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(reply);
    }
  }

  private byte[] errorBody(boolean json, String code, String message) {
    if (json) {
      JsonObject error = new JsonObject();
      error.addProperty("Code", code);
      error.addProperty("Message", message);
      return error.toString().getBytes(StandardCharsets.UTF_8);
    }
    return OtsProtocol.ErrorMessage.newBuilder().setCode(code).setMessage(message).build().toByteArray();
  }

  private void authenticate(String method, String path, Map<String, String> query,
      Map<String, String> headers, byte[] body) throws ApiError {
    if (!accessKeyId.equals(headers.get(OTSConsts.OTS_HEADER_ACCESS_KEY_ID))) {
      throw new ApiError(403, "OTSAuthFailed", "Unknown access key id.");
    }
    String expected = ServiceSignature.create().computeSignature(
        OTSUtil.buildCanonicalString(path, method, query, headers), accessKeySecret);
    if (!expected.equals(headers.get(OTSConsts.OTS_HEADER_SIGNATURE))) {
      throw new ApiError(403, "OTSAuthFailed", "The signature does not match.");
    }
    String md5 = headers.get(OTSConsts.OTS_HEADER_CONTENT_MD5);
    if (md5 != null && !md5.equals(OTSUtil.contentMd5(body))) {
      throw new ApiError(400, "OTSInvalidPB", "The content MD5 does not match.");
    }
  }

  private static Map<String, String> parseQuery(String raw) {
    Map<String, String> query = new HashMap<>();
    if (raw != null && !raw.isEmpty()) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  // ---------------------------------------------------------------- protobuf actions

  private byte[] answerProtobuf(String action, String instance, byte[] body)
      throws ApiError, InvalidProtocolBufferException {
    switch (action) {
      case "CreateTableGroup": {
        OtsProtocol.CreateTableGroupRequest r = OtsProtocol.CreateTableGroupRequest.parseFrom(body);
        store.createTableGroup(instance, r.getTableGroupName(), type(r.getPartitionKeyType()));
        return new byte[0];
      }
      case "CreateTableGroupEx": {
        OtsProtocol.CreateTableGroupExRequest r = OtsProtocol.CreateTableGroupExRequest.parseFrom(body);
        if (r.getPartitionsCount() == 0) {
          throw new ApiError(400, TableStore.PARAMETER_INVALID, "No partition is given.");
        }
        store.createTableGroup(instance, r.getTableGroupName(),
            type(r.getPartitions(0).getBegin().getType()));
        return new byte[0];
      }
      case "ListTableGroup":
        return OtsProtocol.ListTableGroupResponse.newBuilder()
            .addAllTableGroupNames(store.listTableGroups(instance)).build().toByteArray();
      case "DeleteTableGroup":
        store.deleteTableGroup(instance,
            OtsProtocol.DeleteTableGroupRequest.parseFrom(body).getTableGroupName());
        return new byte[0];
      case "CreateTable":
        createTable(instance, OtsProtocol.CreateTableRequest.parseFrom(body).getTableMeta());
        return new byte[0];
      case "CreateTableEx":
        createTable(instance, OtsProtocol.CreateTableExRequest.parseFrom(body).getTableMeta());
        return new byte[0];
      case "GetTableMeta": {
        TableStore.Table t = store.table(instance,
            OtsProtocol.GetTableMetaRequest.parseFrom(body).getTableName());
        return OtsProtocol.GetTableMetaResponse.newBuilder()
            .setTableMeta((OtsProtocol.TableMeta) t.meta).build().toByteArray();
      }
      case "ListTable":
        return OtsProtocol.ListTableResponse.newBuilder()
            .addAllTableNames(store.listTables(instance)).build().toByteArray();
      case "DeleteTable":
        store.deleteTable(instance, OtsProtocol.DeleteTableRequest.parseFrom(body).getTableName());
        return new byte[0];
      case "StartTransaction": {
        OtsProtocol.StartTransactionRequest r = OtsProtocol.StartTransactionRequest.parseFrom(body);
        String id = store.startTransaction(instance, r.getEntityName(),
            TableStore.keyOf(value(r.getPartitionKeyValue())));
        return OtsProtocol.StartTransactionResponse.newBuilder().setTransactionId(id).build().toByteArray();
      }
      case "StartRowTransaction": {
        OtsInternalApiProtocol.StartRowTransactionRequest r =
            OtsInternalApiProtocol.StartRowTransactionRequest.parseFrom(body);
        List<Object> key = new ArrayList<>();
        for (OtsProtocol.ColumnValue v : r.getPrimaryKeysValueList()) {
          key.add(value(v));
        }
        String id = store.startTransaction(instance, r.getTableName(), key);
        return OtsInternalApiProtocol.StartRowTransactionResponse.newBuilder().setTransactionId(id)
            .build().toByteArray();
      }
      case "CommitTransaction":
        store.commitTransaction(instance,
            OtsProtocol.CommitTransactionRequest.parseFrom(body).getTransactionId());
        return new byte[0];
      case "AbortTransaction":
        store.abortTransaction(instance,
            OtsProtocol.AbortTransactionRequest.parseFrom(body).getTransactionId());
        return new byte[0];
      case "GetRow": {
        OtsProtocol.GetRowRequest r = OtsProtocol.GetRowRequest.parseFrom(body);
        return OtsProtocol.GetRowResponse.newBuilder()
            .setRow(getRow(instance, r.getGetRowParameter(), r.getTransactionId()))
            .build().toByteArray();
      }
      case "MultiGetRow": {
        OtsProtocol.MultiGetRowResponse.Builder b = OtsProtocol.MultiGetRowResponse.newBuilder();
        for (OtsProtocol.GetRowParameter p : OtsProtocol.MultiGetRowRequest.parseFrom(body).getParametersList()) {
          OtsProtocol.MultiGetRowResponseItem.Builder item =
              OtsProtocol.MultiGetRowResponseItem.newBuilder().setTableName(p.getTableName());
          try {
            item.setRow(getRow(instance, p, null)).setIsSucceed(true);
          } catch (ApiError e) {
            item.setIsSucceed(false).setError(error(e));
          }
          b.addItems(item);
        }
        return b.build().toByteArray();
      }
      case "GetRowsByRange":
        return getRange(instance, OtsProtocol.GetRowsByRangeRequest.parseFrom(body));
      case "PutRow": {
        OtsProtocol.PutRowRequest r = OtsProtocol.PutRowRequest.parseFrom(body);
        put(instance, r.getPutRowParameter(), r.getTransactionId());
        return new byte[0];
      }
      case "MultiPutRow": {
        OtsProtocol.MultiPutRowResponse.Builder b = OtsProtocol.MultiPutRowResponse.newBuilder();
        for (OtsProtocol.PutRowParameter p : OtsProtocol.MultiPutRowRequest.parseFrom(body).getParametersList()) {
          try {
            put(instance, p, null);
            b.addMessages(OtsProtocol.ErrorMessage.newBuilder().setCode("OK"));
          } catch (ApiError e) {
            b.addMessages(error(e));
          }
        }
        return b.build().toByteArray();
      }
      case "DeleteRow": {
        OtsProtocol.DeleteRowRequest r = OtsProtocol.DeleteRowRequest.parseFrom(body);
        delete(instance, r.getDeleteRowParameter(), r.getTransactionId());
        return new byte[0];
      }
      case "MultiDeleteRow": {
        OtsProtocol.MultiDeleteRowResponse.Builder b = OtsProtocol.MultiDeleteRowResponse.newBuilder();
        for (OtsProtocol.DeleteRowParameter p : OtsProtocol.MultiDeleteRowRequest.parseFrom(body).getParametersList()) {
          try {
            delete(instance, p, null);
            b.addMessages(OtsProtocol.ErrorMessage.newBuilder().setCode("OK"));
          } catch (ApiError e) {
            b.addMessages(error(e));
          }
        }
        return b.build().toByteArray();
      }
      case "BatchModifyRow": {
        OtsProtocol.BatchModifyRowRequest r = OtsProtocol.BatchModifyRowRequest.parseFrom(body);
        List<TableStore.BatchItem> items = new ArrayList<>();
        for (OtsProtocol.ModifyItem m : r.getModifyItemsList()) {
          TableStore.BatchItem item = new TableStore.BatchItem();
          if (m.getType() == OtsProtocol.ModifyItem.ModifyType.PUT && m.hasRowPutChange()) {
            item.put = true;
            item.pk = columns(m.getRowPutChange().getRow().getPrimaryKeysList());
            item.columns = columns(m.getRowPutChange().getRow().getColumnsList());
            item.checking = m.getRowPutChange().getCheckingType().name();
          } else if (m.getType() == OtsProtocol.ModifyItem.ModifyType.DELETE && m.hasRowDeleteChange()) {
            item.pk = columns(m.getRowDeleteChange().getPrimaryKeysList());
            item.columnNames = m.getRowDeleteChange().getColumnNamesList();
          } else {
            throw new ApiError(400, TableStore.PARAMETER_INVALID, "A modify item has no change.");
          }
          items.add(item);
        }
        store.batch(instance, r.getTableName(), items, r.getTransactionId());
        return new byte[0];
      }
      default:
        throw new ApiError(400, "OTSUnsupportOperation", "Unknown action: " + action + ".");
    }
  }

  private void createTable(String instance, OtsProtocol.TableMeta meta) throws ApiError {
    List<String> names = new ArrayList<>();
    List<Type> types = new ArrayList<>();
    for (OtsProtocol.ColumnSchema pk : meta.getPrimaryKeysList()) {
      names.add(pk.getName());
      types.add(type(pk.getType()));
    }
    store.createTable(instance, meta.getTableName(), names, types,
        meta.hasTableGroupName() ? meta.getTableGroupName() : null, meta);
  }

  private OtsProtocol.Row getRow(String instance, OtsProtocol.GetRowParameter p, String txnId)
      throws ApiError {
    Map<String, Object> row = store.getRow(instance, p.getTableName(), columns(p.getPrimaryKeysList()),
        p.getColumnNamesList(), txnId);
    return row == null ? OtsProtocol.Row.getDefaultInstance()
        : toRow(store.table(instance, p.getTableName()), row);
  }

  private byte[] getRange(String instance, OtsProtocol.GetRowsByRangeRequest r) throws ApiError {
    List<Object> start = null;
    if (r.hasNextToken() && !r.getNextToken().isEmpty()) {
      try {
        OtsProtocol.Row token = OtsProtocol.Row.parseFrom(Base64.getDecoder().decode(r.getNextToken()));
        start = new ArrayList<>();
        for (OtsProtocol.Column c : token.getPrimaryKeysList()) {
          start.add(value(c.getValue()));
        }
      } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
        throw new ApiError(400, TableStore.PARAMETER_INVALID, "Invalid next token.");
      }
    }
    TableStore.Page page = store.getRange(instance, r.getTableName(), columns(r.getPrimaryKeyPrefixList()),
        r.getRangeKeyName(), value(r.getRangeBegin()), value(r.getRangeEnd()), r.getIsReverse(),
        r.hasLimit() ? r.getLimit() : -1, start, r.getColumnNamesList(), r.getTransactionId());
    TableStore.Table table = store.table(instance, r.getTableName());
    OtsProtocol.GetRowsByRangeResponse.Builder b = OtsProtocol.GetRowsByRangeResponse.newBuilder();
    for (Map<String, Object> row : page.rows) {
      b.addRows(toRow(table, row));
    }
    if (page.nextKey != null) {
      OtsProtocol.Row.Builder token = OtsProtocol.Row.newBuilder();
      for (int i = 0; i < page.nextKey.size(); i++) {
        token.addPrimaryKeys(column(table.pkNames.get(i), page.nextKey.get(i)));
      }
      b.setNextToken(Base64.getEncoder().encodeToString(token.build().toByteArray()));
    }
    return b.build().toByteArray();
  }

  private void put(String instance, OtsProtocol.PutRowParameter p, String txnId) throws ApiError {
    OtsProtocol.RowPutChange change = p.getRowChange();
    store.putRow(instance, p.getTableName(), columns(change.getRow().getPrimaryKeysList()),
        columns(change.getRow().getColumnsList()), change.getCheckingType().name(), txnId);
  }

  private void delete(String instance, OtsProtocol.DeleteRowParameter p, String txnId) throws ApiError {
    store.deleteRow(instance, p.getTableName(), columns(p.getRowChange().getPrimaryKeysList()),
        p.getRowChange().getColumnNamesList(), txnId);
  }

  private static OtsProtocol.ErrorMessage error(ApiError e) {
    return OtsProtocol.ErrorMessage.newBuilder().setCode(e.code).setMessage(e.getMessage()).build();
  }

  private static OtsProtocol.Row toRow(TableStore.Table table, Map<String, Object> row) {
    OtsProtocol.Row.Builder b = OtsProtocol.Row.newBuilder();
    for (Map.Entry<String, Object> c : row.entrySet()) {
      if (table.pkNames.contains(c.getKey())) {
        b.addPrimaryKeys(column(c.getKey(), c.getValue()));
      } else {
        b.addColumns(column(c.getKey(), c.getValue()));
      }
    }
    return b.build();
  }

  private static Map<String, Object> columns(List<OtsProtocol.Column> columns) throws ApiError {
    Map<String, Object> map = new LinkedHashMap<>();
    for (OtsProtocol.Column c : columns) {
      map.put(c.getName(), value(c.getValue()));
    }
    return map;
  }

  private static OtsProtocol.Column column(String name, Object value) {
    return OtsProtocol.Column.newBuilder().setName(name).setValue(columnValue(value)).build();
  }

  static Object value(OtsProtocol.ColumnValue v) throws ApiError {
    switch (v.getType()) {
      case INF_MIN:
        return Inf.MIN;
      case INF_MAX:
        return Inf.MAX;
      case INTEGER:
        if (v.hasValueI()) {
          return v.getValueI();
        }
        break;
      case STRING:
        if (v.hasValueS()) {
          return v.getValueS();
        }
        break;
      case BOOLEAN:
        if (v.hasValueB()) {
          return v.getValueB();
        }
        break;
      default:
        if (v.hasValueD()) {
          return v.getValueD();
        }
    }
    throw new ApiError(400, TableStore.PARAMETER_INVALID, "A " + v.getType() + " value is not set.");
  }

  static OtsProtocol.ColumnValue columnValue(Object value) {
    OtsProtocol.ColumnValue.Builder b = OtsProtocol.ColumnValue.newBuilder();
    if (value instanceof Long) {
      b.setType(OtsProtocol.ColumnType.INTEGER).setValueI((Long) value);
    } else if (value instanceof String) {
      b.setType(OtsProtocol.ColumnType.STRING).setValueS((String) value);
    } else if (value instanceof Boolean) {
      b.setType(OtsProtocol.ColumnType.BOOLEAN).setValueB((Boolean) value);
    } else {
      b.setType(OtsProtocol.ColumnType.DOUBLE).setValueD((Double) value);
    }
    return b.build();
  }

  private static Type type(OtsProtocol.ColumnType t) throws ApiError {
    switch (t) {
      case INTEGER:
        return Type.INTEGER;
      case STRING:
        return Type.STRING;
      case BOOLEAN:
        return Type.BOOLEAN;
      case DOUBLE:
        return Type.DOUBLE;
      default:
        throw new ApiError(400, TableStore.PARAMETER_INVALID, "Invalid column type " + t + ".");
    }
  }

  // ---------------------------------------------------------------- JSON actions

  private byte[] answerJson(String action, String instance, Map<String, String> query, byte[] body,
      Map<String, String> outHeaders) throws ApiError, InvalidProtocolBufferException {
    if ("BulkImportData".equals(action)) {
      bulkImport(instance, query, body);
      return new byte[0];
    }
    JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    String tableName = text(request, "TableName");
    switch (action) {
      case "GetPartitions": {
        TableStore.Table table = store.table(instance, tableName);
        PartitionDescriptorRangeValue begin;
        PartitionDescriptorRangeValue end;
        if (table.pkTypes.get(0) == Type.INTEGER) {
          begin = PartitionDescriptorRangeValue.fromLong(Long.MIN_VALUE);
          end = PartitionDescriptorRangeValue.fromLong(Long.MAX_VALUE);
        } else if (table.pkTypes.get(0) == Type.STRING) {
          // no UTF-8 string holds the byte 0xFF, so [empty, 0xFF) covers every string key
          begin = PartitionDescriptorRangeValue.fromBinary(new byte[0]);
          end = PartitionDescriptorRangeValue.fromBinary(new byte[] {(byte) 0xFF});
        } else {
          throw new ApiError(400, "OTSStorageParameterInvalid", "A boolean partition key has no partitions.");
        }
        return json(new TablePartitionDescriptor(tableName, Collections.singletonList(
            new PartitionDescriptor(TableStore.PARTITION_ID, new PartitionDescriptor.PartitionRange(begin, end)))));
      }
      case "OpenSession": {
        PartitionDescriptor pd = gson.fromJson(request.get("PartitionDescriptor"), PartitionDescriptor.class);
        String id = store.openSession(instance, tableName, pd == null ? null : pd.getPartitionID(),
            !"EXPORT".equals(text(request, "DataTransferType")));
        return json(new OpenSessionResponse(id));
      }
      case "CloseSession":
        store.closeSession(session(instance, request));
        return new byte[0];
      case "DestroySession":
        session(instance, request);
        store.destroySession(text(request, "SessionID"));
        return new byte[0];
      case "GetSessionStatus": {
        TableStore.Session s = session(instance, request);
        synchronized (store) {
          return json(new DataTransferStatus(s.closed ? "CLOSED" : "RUNNING", s.dataSize, s.rowsCount));
        }
      }
      case "BulkExportData":
        return bulkExport(instance, request, outHeaders);
      case "ComputeSplitsBySize":
        return computeSplits(instance, request);
      default:
        throw new ApiError(400, "OTSUnsupportOperation", "Unknown action: " + action + ".");
    }
  }

  private TableStore.Session session(String instance, JsonObject request) throws ApiError {
    return store.session(instance, text(request, "TableName"), text(request, "SessionID"),
        text(request, "PartitionID"));
  }

  private static String text(JsonObject object, String name) {
    JsonElement e = object.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private byte[] json(Object model) {
    return gson.toJson(model).getBytes(StandardCharsets.UTF_8);
  }

  /** Reads the rows of a dense data block into the session, checked against the table. */
  private void bulkImport(String instance, Map<String, String> query, byte[] body)
      throws ApiError, InvalidProtocolBufferException {
    TableStore.Session session = store.session(instance, query.get("TableName"), query.get("SessionID"),
        query.get("PartitionID"));
    TableStore.Table table = store.table(instance, session.table);
    DataBlock.DenseDataBlock block = DataBlock.DenseDataBlock.parseFrom(body);
    List<DataBlock.CellSchema> pks = block.getRowSchema().getPkColumnsList();
    List<DataBlock.CellSchema> cols = block.getRowSchema().getCommonColumnsList();
    if (pks.size() != table.pkNames.size()) {
      throw new ApiError(400, "OTSStorageParameterInvalid", "The row schema does not match the table.");
    }
    for (int i = 0; i < pks.size(); i++) {
      if (!pks.get(i).getName().equals(table.pkNames.get(i))
          || cellType(pks.get(i).getType()) != table.pkTypes.get(i)) {
        throw new ApiError(400, "OTSStorageParameterInvalid", "The row schema does not match the table.");
      }
    }
    int width = pks.size() + cols.size();
    if (block.getCellValuesCount() % width != 0
        || block.getCellStatusesCount() != block.getCellValuesCount()) {
      throw new ApiError(400, "OTSStorageParameterInvalid", "The block holds a partial row.");
    }
    List<List<Object>> keys = new ArrayList<>();
    List<LinkedHashMap<String, Object>> rows = new ArrayList<>();
    for (int start = 0; start < block.getCellValuesCount(); start += width) {
      List<Object> key = new ArrayList<>();
      for (int i = 0; i < pks.size(); i++) {
        key.add(decode(pks.get(i).getType(), block.getCellValues(start + i)));
      }
      LinkedHashMap<String, Object> row = new LinkedHashMap<>();
      for (int i = 0; i < cols.size(); i++) {
        if (block.getCellStatuses(start + pks.size() + i) == DataBlock.CellStatus.CELL_NORMAL) {
          row.put(cols.get(i).getName(), decode(cols.get(i).getType(), block.getCellValues(start + pks.size() + i)));
        }
      }
      keys.add(key);
      rows.add(row);
    }
    store.importRows(session, keys, rows, body.length);
  }

  /** One block of the rows an export session saw when it opened, from the next token on. */
  private byte[] bulkExport(String instance, JsonObject request, Map<String, String> outHeaders)
      throws ApiError {
    TableStore.Session session = session(instance, request);
    TableStore.Table table = store.table(instance, session.table);
    if (session.isImport || session.closed) {
      throw new ApiError(400, "OTSStorageBadSessionStatus", "The session does not give data.");
    }
    List<Map.Entry<List<Object>, LinkedHashMap<String, Object>>> all;
    synchronized (store) {
      all = new ArrayList<>(session.rows.entrySet());
    }
    Map<String, Type> columnTypes = new LinkedHashMap<>();
    for (Map.Entry<List<Object>, LinkedHashMap<String, Object>> row : all) {
      for (Map.Entry<String, Object> c : row.getValue().entrySet()) {
        columnTypes.putIfAbsent(c.getKey(), TableStore.typeOf(c.getValue()));
      }
    }
    DataBlock.DenseDataBlock.Builder block = DataBlock.DenseDataBlock.newBuilder();
    DataBlock.RowSchema.Builder schema = block.getRowSchemaBuilder();
    for (int i = 0; i < table.pkNames.size(); i++) {
      schema.addPkColumns(DataBlock.CellSchema.newBuilder().setName(table.pkNames.get(i))
          .setType(cellType(table.pkTypes.get(i))));
    }
    for (Map.Entry<String, Type> c : columnTypes.entrySet()) {
      schema.addCommonColumns(DataBlock.CellSchema.newBuilder().setName(c.getKey()).setType(cellType(c.getValue())));
    }
    String token = text(request, "NextToken");
    int start = token == null ? 0 : Integer.parseInt(token);
    int end = Math.min(all.size(), start + EXPORT_ROWS_PER_BLOCK);
    for (int r = start; r < end; r++) {
      for (Object v : all.get(r).getKey()) {
        block.addCellValues(encode(v)).addCellStatuses(DataBlock.CellStatus.CELL_NORMAL);
      }
      for (Map.Entry<String, Type> c : columnTypes.entrySet()) {
        Object v = all.get(r).getValue().get(c.getKey());
        if (v == null || TableStore.typeOf(v) != c.getValue()) {
          block.addCellValues(ByteString.EMPTY).addCellStatuses(DataBlock.CellStatus.CELL_DELETED);
        } else {
          block.addCellValues(encode(v)).addCellStatuses(DataBlock.CellStatus.CELL_NORMAL);
        }
      }
    }
    if (end < all.size()) {
      outHeaders.put(OTSConsts.OTS_HEADER_NEXT_TOKEN, String.valueOf(end));
    }
    return block.build().toByteArray();
  }

  private static DataBlock.CellType cellType(Type type) {
    switch (type) {
      case INTEGER:
        return DataBlock.CellType.RPC_INTEGER;
      case STRING:
        return DataBlock.CellType.RPC_STRING;
      case BOOLEAN:
        return DataBlock.CellType.RPC_BOOLEAN;
      default:
        return DataBlock.CellType.RPC_DOUBLE;
    }
  }

  private static Type cellType(DataBlock.CellType type) {
    switch (type) {
      case RPC_INTEGER:
        return Type.INTEGER;
      case RPC_STRING:
        return Type.STRING;
      case RPC_BOOLEAN:
        return Type.BOOLEAN;
      default:
        return Type.DOUBLE;
    }
  }

  private static Object decode(DataBlock.CellType type, ByteString cell) {
    switch (type) {
      case RPC_INTEGER:
        return OTSProtocolBufferHelper.toLong(cell);
      case RPC_STRING:
        return OTSProtocolBufferHelper.toString(cell);
      case RPC_BOOLEAN:
        return OTSProtocolBufferHelper.toBoolean(cell);
      default:
        return OTSProtocolBufferHelper.toDouble(cell);
    }
  }

  private static ByteString encode(Object v) {
    ByteBuffer buffer = ByteBuffer.allocate(8).order(OTSConsts.OTS_SERVICE_BYTE_ORDER);
    if (v instanceof Long) {
      return OTSProtocolBufferHelper.toByteString((Long) v, buffer);
    } else if (v instanceof Boolean) {
      return OTSProtocolBufferHelper.toByteString((Boolean) v, buffer);
    } else if (v instanceof Double) {
      return OTSProtocolBufferHelper.toByteString((Double) v, buffer);
    }
    return ByteString.copyFromUtf8((String) v);
  }

  /**
   * Splits of about SplitSize * SplitUnit bytes each. Bounds are whole primary keys; the first
   * split starts at INF_MIN in every key column and the last ends at INF_MAX.
   */
  private byte[] computeSplits(String instance, JsonObject request) throws ApiError {
    String tableName = text(request, "TableName");
    long splitBytes = request.get("SplitSize").getAsLong() * request.get("SplitUnit").getAsLong();
    TableStore.Table table = store.table(instance, tableName);
    List<List<Object>> points = store.splitPoints(instance, tableName, splitBytes);
    JsonArray splits = new JsonArray();
    JsonArray lower = bound(table, null, "INF_MIN");
    for (List<Object> point : points) {
      JsonArray upper = bound(table, point, null);
      splits.add(split(lower, upper));
      lower = upper;
    }
    splits.add(split(lower, bound(table, null, "INF_MAX")));
    JsonObject reply = new JsonObject();
    reply.add("Splits", splits);
    return reply.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static JsonObject split(JsonArray lower, JsonArray upper) {
    JsonObject split = new JsonObject();
    split.add("LowerBound", lower);
    split.add("UpperBound", upper);
    return split;
  }

  private static JsonArray bound(TableStore.Table table, List<Object> key, String inf) {
    JsonArray columns = new JsonArray();
    for (int i = 0; i < table.pkNames.size(); i++) {
      JsonObject column = new JsonObject();
      column.addProperty("Name", table.pkNames.get(i));
      if (key == null) {
        column.addProperty("Type", inf);
      } else {
        // the newer client has no boolean key type; a boolean key travels as its text
        column.addProperty("Type", table.pkTypes.get(i) == Type.BOOLEAN ? "STRING" : table.pkTypes.get(i).name());
        Object v = key.get(i);
        if (v instanceof Long) {
          column.addProperty("Value", (Long) v);
        } else if (v instanceof Boolean) {
          column.addProperty("Value", (Boolean) v);
        } else {
          column.addProperty("Value", String.valueOf(v));
        }
      }
      columns.add(column);
    }
    return columns;
  }
}
