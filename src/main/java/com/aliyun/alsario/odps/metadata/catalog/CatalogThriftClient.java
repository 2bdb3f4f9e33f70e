/*
 * Runs catalog RPCs through a Thrift CatalogService client that speaks the binary protocol over
 * HTTP to the root path of one host and port. The private constructor, reached through getClient,
 * builds the transport, applies timeouts and creates the client. Each RPC method first calls
 * connect(), which opens the transport once and sets a flag, so callers need not connect
 * explicitly. Errors are translated: transport timeouts become CatalogServerTimeoutException,
 * other transport errors CatalogServerConnectionException, and any remaining Thrift error
 * CatalogServerException.
 */
package com.aliyun.alsario.odps.metadata.catalog;

import com.aliyun.alsario.odps.metadata.catalog.api.CatalogService;
import com.aliyun.alsario.odps.metadata.catalog.api.DoMoveTaskRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.DoMoveTaskResponse;
import com.aliyun.alsario.odps.metadata.catalog.api.GetTaskStatusRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.GetTaskStatusResponse;
import com.aliyun.alsario.odps.metadata.catalog.api.QueryRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.QueryResponse;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

// not thread safe
public class CatalogThriftClient {
  private static final Log LOG = LogFactory.getLog(CatalogThriftClient.class);

  /**
   * Shared by the timeout setters, connect and close; it can be reached from the whole package.
   */
  THttpClient httpTransport;

  private String host;
  private int port;
  private CatalogService.Client thriftClient;
  /**
   * False after construction, set only after open returns and cleared by close, so repeated
   * connect calls do not reopen the transport.
   */
  private boolean isConnected;

  /**
   * A connectTimeoutMs of zero or less becomes 5000 ms. A readTimeoutMs of zero or less leaves the
   * transport's own read timeout unchanged.
   */
  public static CatalogThriftClient getClient(String host, int port, int connectTimeoutMs,
                                              int readTimeoutMs)
      throws CatalogServerConnectionException {
    return new CatalogThriftClient(host, port, connectTimeoutMs, readTimeoutMs);
  }

  private CatalogThriftClient(String host, int port, int connectTimeout, int readTimeout)
      throws CatalogServerConnectionException {
    try {
      // A malformed URL surfaces as an IOException and is handled by the first catch below.
      URL url = new URL("http", host, port, "/");
      HttpClient httpClient = new DefaultHttpClient();
      httpTransport = new THttpClient(url.toString(), httpClient);
      if (connectTimeout <= 0) {
        // set default connectTimout 5s
        connectTimeout = 5000;
      }
      setConnectTimeout(connectTimeout);
      if (readTimeout > 0) {
        setReadTimeout(readTimeout);
      }
      // The client sends binary-protocol frames, so the server must use the same protocol.
      TProtocol protocol = new TBinaryProtocol(httpTransport);
      thriftClient = new CatalogService.Client(protocol);
      this.host = host;
      this.port = port;
      this.isConnected = false;
    } catch (IOException e) {
      LOG.error("Failed to initialize HttpTransport, encounter IOException", e);
      throw new CatalogServerConnectionException(e);
    } catch (TTransportException e) {
      LOG.error("Failed to initialize HttpTransport, encounter TTransportException", e);
      throw new CatalogServerConnectionException(e);
    }
  }

  public void setConnectTimeout(int connectTimeoutMs) {
    httpTransport.setConnectTimeout(connectTimeoutMs);
  }

  public void setReadTimeout(int readTimeoutMs) {
    httpTransport.setReadTimeout(readTimeoutMs);
  }

  /**
   * Does nothing if the flag is already set, which lets every RPC method call it before each
   * request.
   */
  public void connect() {
    if (isConnected()) {
      return;
    }
    httpTransport.open();
    isConnected = true;
    LOG.info("Successfully connected to CatalogServer, host: " + host + ", port: " + port);
  }

  public boolean isConnected() {
    return isConnected;
  }

  /**
   * Does nothing when not connected. If closing fails, the flag stays true and the error is
   * rethrown wrapped in CatalogServerException.
   */
  public void close() throws CatalogServerException {
    try {
      if (isConnected()) {
        httpTransport.close();
        isConnected = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new CatalogServerException(e);
    }
  }

  /**
   * TTransportException is a subclass of TException, so its catch must come first to be reachable.
   */
  public QueryResponse executeQuery(QueryRequest req) throws CatalogServerException {
    try {
      connect();
      return thriftClient.ExecuteQuery(req);
    } catch (TTransportException e) {
      LOG.error("ExecuteQuery failed, TTransportException: " + e.getMessage());
      // The timeout exception carries only the message text, not the original exception as its
      // cause.
      if (e.getType() == TTransportException.TIMED_OUT) {
        LOG.error("ExecuteQuery timed out", e);
        throw new CatalogServerTimeoutException("Do ExecuteQuery timed out: " + e.getMessage());
      } else {
        throw new CatalogServerConnectionException(e);
      }
    } catch (TException ex) {
      // Reached for non-transport Thrift errors, such as protocol or application errors returned
      // by the server.
      throw new CatalogServerException(ex);
    }
  }

  /**
   * Uses the same connect-then-call and error translation as executeQuery.
   */
  public DoMoveTaskResponse doMoveTask(DoMoveTaskRequest req) throws CatalogServerException {
    try {
      connect();
      return thriftClient.DoMoveTask(req);
    } catch (TTransportException e) {
      LOG.error("DoMoveTask failed, TTransportException: " + e.getMessage());
      if (e.getType() == TTransportException.TIMED_OUT) {
        LOG.error("DoMoveTask timed out", e);
        throw new CatalogServerTimeoutException("Do DoMoveTask timed out: " + e.getMessage());
      } else {
        throw new CatalogServerConnectionException(e);
      }
    } catch (TException ex) {
      throw new CatalogServerException(ex);
    }

  }

  /**
   * Uses the same pattern as executeQuery; its log and exception messages call the operation
   * GetMoveTaskStatus.
   */
  public GetTaskStatusResponse GetTaskStatus(GetTaskStatusRequest req) throws CatalogServerException {
    try {
      connect();
      return thriftClient.GetTaskStatus(req);
    } catch (TTransportException e) {
      LOG.error("GetMoveTaskStatus failed, TTransportException: " + e.getMessage());
      if (e.getType() == TTransportException.TIMED_OUT) {
        LOG.error("CatalogClient GetMoveTaskStatus timeout", e);
        throw new CatalogServerTimeoutException("GetMoveTaskStatus timed out: " + e.getMessage());
      } else {
        throw new CatalogServerConnectionException(e);
      }
    } catch (TException ex) {
      throw new CatalogServerException(ex);
    }
  }
}
