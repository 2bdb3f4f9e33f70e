// Stand-in for the maker's catalog server (DDL executor; thrift CatalogService over HTTP POST):
// a small server on 127.0.0.1 that runs the DDL the project sends (counting table and partition
// statistics) against the local catalog directory shared with LocalMetastoreServer.
package com.aliyun.alsario.odps.metadata.catalog.server;

import alsario.odps.DDLProtos;
import alsario.odps.ddltask.Ddltask;

import com.aliyun.alsario.odps.metadata.catalog.api.CatalogService;
import com.aliyun.alsario.odps.metadata.catalog.api.DoMoveTaskRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.DoMoveTaskResponse;
import com.aliyun.alsario.odps.metadata.catalog.api.GetTaskStatusRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.GetTaskStatusResponse;
import com.aliyun.alsario.odps.metadata.catalog.api.QueryRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.QueryResponse;
import com.aliyun.alsario.odps.metastore.server.CatalogStore;
import com.aliyun.alsario.odps.metastore.server.LocalMetastoreServer;
import com.aliyun.odps.metadata.common.ErrorCode;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Usage: {@code LocalCatalogServer <catalog dir> [port]} (port 0 picks a free one; the bound port
 * is printed). Binds 127.0.0.1 only. COUNT_TABLE_STATS / COUNT_PARTITION_STATS count the files
 * below the object's location (pangu://cluster/path is &lt;odps.pangu.root&gt;/cluster/path),
 * their bytes and their lines (records), store them as the parameters file_num, size and
 * record_num of the table or partition, and answer them as a JSON map.
 */
public class LocalCatalogServer implements CatalogService.Iface, AutoCloseable {

  private final CatalogStore store;
  private final Map<String, Map<String, String>> tasks = new ConcurrentHashMap<>();
  private HttpServer http;

  public LocalCatalogServer(File catalogDir) {
    this.store = new CatalogStore(catalogDir);
  }

  public synchronized int start(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    CatalogService.Processor<LocalCatalogServer> processor = new CatalogService.Processor<>(this);
    http.createContext("/", exchange -> handle(exchange, processor));
    http.start();
    return http.getAddress().getPort();
  }

  private static void handle(HttpExchange exchange, CatalogService.Processor<?> processor)
      throws IOException {
    try (InputStream in = exchange.getRequestBody()) {
      byte[] body = in.readAllBytes();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      TBinaryProtocol protocol = new TBinaryProtocol(
          new TIOStreamTransport(new ByteArrayInputStream(body), out));
      processor.process(protocol, protocol);
      exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
      exchange.sendResponseHeaders(200, out.size());
      try (OutputStream os = exchange.getResponseBody()) {
        out.writeTo(os);
      }
    } catch (TException e) {
      exchange.sendResponseHeaders(500, -1);
    } finally {
      exchange.close();
    }
  }

  @Override
  public synchronized void close() {
    if (http != null) {
      http.stop(0);
      http = null;
    }
  }

  public static void main(String[] args) throws Exception {
    LocalCatalogServer s = new LocalCatalogServer(new File(args[0]));
    int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("catalog listening on 127.0.0.1:" + port);
    Thread.currentThread().join();
  }

  @Override
  public QueryResponse ExecuteQuery(QueryRequest req) throws TException {
    QueryResponse resp = new QueryResponse();
    resp.setQueryId(req.getTaskId());
    resp.setResultFormat(1);
    try {
      Ddltask.DDLTaskPB task = Ddltask.DDLTaskPB.parseFrom(req.getQueryPlan());
      if (!task.hasSqlDDL() || !task.getSqlDDL().hasCountTableStats()) {
        resp.setErrorCode(ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code());
        resp.setErrorMsg("Unsupported DDL");
        return resp;
      }
      DDLProtos.CountTableStats count = task.getSqlDDL().getCountTableStats();
      String partition =
          count.getType() == DDLProtos.CountTableStats.OpType.COUNT_PARTITION_STATS
              ? count.getPartitionName() : null;
      Map<String, String> stats = countStats(count.getProject(), count.getTableName(), partition);
      String result = new Gson().toJson(stats);
      resp.setErrorCode(ErrorCode.CODE_EXECUTE_DDLTASK_SUCCESS.code());
      resp.setResult(result);
      Map<String, String> status = new HashMap<>();
      status.put("Status", "Terminated");
      status.put("Message", result);
      tasks.put(req.getTaskId(), status);
    } catch (Exception e) {
      resp.setErrorCode(ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code());
      resp.setErrorMsg(String.valueOf(e.getMessage()));
    }
    return resp;
  }

  /**
   * Counts and stores the statistics of a table (partition null) or partition.
   */
  Map<String, String> countStats(String project, String table, String partition) throws IOException {
    Table t = store.getTable(project, table);
    if (t == null) {
      throw new IOException("Table " + project + "." + table + " does not exist");
    }
    StorageDescriptor sd = t.getSd();
    if (partition != null) {
      sd = null;
      for (Partition p : store.getPartitions(project, table)) {
        if (partition.equals(p.getPartitionName())) {
          sd = p.getSd();
        }
      }
      if (sd == null) {
        throw new IOException("Partition " + partition + " of " + project + "." + table
                              + " does not exist");
      }
    }
    long files = 0;
    long bytes = 0;
    long records = 0;
    File dir = LocalMetastoreServer.localDir(sd.getLocation());
    if (dir.exists()) {
      for (File f : Files.walk(dir.toPath()).filter(Files::isRegularFile).map(java.nio.file.Path::toFile)
          .toArray(File[]::new)) {
        files++;
        bytes += f.length();
        records += lines(f);
      }
    }
    Map<String, String> stats = new LinkedHashMap<>();
    stats.put("file_num", String.valueOf(files));
    stats.put("size", String.valueOf(bytes));
    stats.put("record_num", String.valueOf(records));
    store.putParameters(project, table, partition, stats);
    return stats;
  }

  private static long lines(File f) throws IOException {
    byte[] data = Files.readAllBytes(f.toPath());
    long n = 0;
    for (byte b : data) {
      if (b == '\n') {
        n++;
      }
    }
    if (data.length > 0 && data[data.length - 1] != '\n') {
      n++;
    }
    return n;
  }

  @Override
  public DoMoveTaskResponse DoMoveTask(DoMoveTaskRequest req) throws TException {
    DoMoveTaskResponse resp = new DoMoveTaskResponse();
    resp.setErrorCode(ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code());
    resp.setErrorMsg("Move tasks are not supported");
    resp.setDdlId(req.getTaskId());
    return resp;
  }

  @Override
  public GetTaskStatusResponse GetTaskStatus(GetTaskStatusRequest req) throws TException {
    GetTaskStatusResponse resp = new GetTaskStatusResponse();
    Map<String, String> status = tasks.get(req.getDdlId());
    if (status == null) {
      resp.setErrorCode(ErrorCode.CODE_DDLTASK_NOT_FOUND.code());
      resp.setTaskStatus(new HashMap<>());
    } else {
      resp.setErrorCode(ErrorCode.CODE_GET_DDLTASK_STATUS_SUCCESS.code());
      resp.setTaskStatus(status);
    }
    return resp;
  }
}
