/*
 * Client for a catalog service over Thrift that submits DDL plans and move tasks, polls task
 * status, and reads table or partition statistics by running a DDL task for them. Each public call
 * builds a request and a header map (client host, working directory, send time, the caller's
 * environment entries and a tracing carrier) inside a tracing interval. A private loop then picks
 * a server address, opens a new CatalogThriftClient for each attempt and retries after transport
 * errors or need-retry replies, sleeping for an interval read from GlobalFLAG. A reply saying a
 * task was submitted but not finished leads to getTaskStatus polling. Deadlines are absolute
 * millisecond timestamps, with -1 meaning none, and getLeftTime shrinks socket timeouts toward
 * them or throws DeadlineExceededException.
 */
package com.aliyun.odps.metadata.client;

import alsario.odps.DDLProtos;
import alsario.odps.ddltask.Ddltask;

import com.aliyun.alsario.odps.metadata.catalog.CatalogServerConnectionException;
import com.aliyun.alsario.odps.metadata.catalog.CatalogServerException;
import com.aliyun.alsario.odps.metadata.catalog.CatalogServerTimeoutException;
import com.aliyun.alsario.odps.metadata.catalog.CatalogThriftClient;
import com.aliyun.alsario.odps.metadata.catalog.api.DoMoveTaskRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.DoMoveTaskResponse;
import com.aliyun.alsario.odps.metadata.catalog.api.GetTaskStatusRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.GetTaskStatusResponse;
import com.aliyun.alsario.odps.metadata.catalog.api.QueryRequest;
import com.aliyun.alsario.odps.metadata.catalog.api.QueryResponse;
import com.aliyun.odps.metadata.common.DDLException;
import com.aliyun.odps.metadata.common.DDLTaskStatus;
import com.aliyun.odps.metadata.common.DeadlineExceededException;
import com.aliyun.odps.metadata.common.EnvContext;
import com.aliyun.odps.metadata.common.ErrorCode;
import com.aliyun.odps.metadata.common.GlobalFLAG;
import com.aliyun.odps.metadata.common.MetadataConfig;
import com.aliyun.odps.metadata.common.NuwaAddressHelper;
import com.aliyun.odps.metadata.common.QueryInfo;
import com.aliyun.odps.metadata.common.QueryParser;
import com.aliyun.odps.metadata.common.QueryResult;
import com.aliyun.odps.metadata.common.SelectAddressException;
import com.aliyun.odps.metadata.tracing.RequestTracingProvider;
import com.aliyun.odps.metadata.tracing.TracingInterval;
import com.aliyun.odps.metadata.tracing.TracingProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interface of Catalog service
 */
public class CatalogClient extends ClientBase {
  private static final Log LOG = LogFactory.getLog(CatalogClient.class);
  /**
   * Shared, reassignable loader that every Builder hands to its AddressSelector. A null or blank
   * URL falls back to the catalog Thrift ports from the service config; otherwise the URL is
   * resolved to endpoints.
   */
  public static AddressSelector.Loader catalogAddressLoader = new AddressSelector.Loader() {

    @Override
    public String[] loadAddresses(String url) throws Exception {
      NuwaAddressHelper addressHelper = NuwaAddressHelper.getAddressHelper();
      if (url == null || url.trim().length() <= 0) {
        return addressHelper.getCatalogThriftPortsFromServiceConfig();
      } else {
        return addressHelper.getEndPoints(url);
      }
    }
  };
  /**
   * Kept so executeQueryInternal can read the connect and DDL timeouts from the builder's config.
   */
  private final Builder builder;
  private final AddressSelector addrSelector;
  private final String clientHost;
  private final String clientChannel;
  private final TracingProvider tracingProvider;

  private CatalogClient(Builder builder) {
    super(builder);
    this.builder = builder;
    this.addrSelector = builder.getAddrSelector();
    // Stays empty when the local host name cannot be resolved, because the catch below ignores the
    // failure and the header still needs a value.
    String clientHost = new String("");
    try {
      clientHost = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
    }

    this.clientHost = clientHost;
    // The process working directory is sent as the client channel in every request header.
    this.clientChannel = System.getProperty("user.dir");
    // Every public call opens its tracing interval through this provider, which is seeded with the
    // builder's carrier.
    this.tracingProvider = new RequestTracingProvider(builder.getTracingCarrier());
  }

  /**
   * ClientBuilder
   */
  public static class Builder extends AbstractBuilder<Builder> {
    public Builder() {
      super(MetadataConfig.defaultConfig().Catalog);
      initAddressSelector(new AddressSelector.Builder());
    }

    public Builder(String host, int port) {
      super(MetadataConfig.defaultConfig().Catalog);
      initAddressSelector(new AddressSelector.Builder(host, port));
    }

    public Builder(String serverUrl) {
      super(MetadataConfig.defaultConfig().Catalog);
      initAddressSelector(new AddressSelector.Builder(serverUrl));
    }

    public Builder(MetadataConfig config) {
      super(config.Catalog);
      initAddressSelector(new AddressSelector.Builder());
    }

    /**
     * Each constructor routes through here, so every selector uses catalogAddressLoader and
     * retries address selection as many times as the config's connect retry count.
     */
    private void initAddressSelector(AddressSelector.Builder addrSelectorBuilder) {
      addrSelectorBuilder.setLoader(catalogAddressLoader)
          .setMaxSelectRetryTimes(this.getMaxConnectRetryTimes());
      this.setAddrSelector(addrSelectorBuilder.build());
    }

    @Override
    public CatalogClient build() {
      return new CatalogClient(this);
    }
  }

  /**
   * Builds a new header map for each request; the entries set in the constructor are defaults.
   */
  private class RequestHeaderBuilder {
    private final Map<String, String> header;

    public RequestHeaderBuilder() {
      header = new HashMap<String, String>();
      header.put("meta_client_version", "meta_client_version.1.0.1");
      header.put("client_host", clientHost);
      header.put("client_channel", clientChannel);
      // The send time in epoch milliseconds, fixed when the builder is created.
      header.put("trace:gtime", String.valueOf(System.currentTimeMillis()));
    }

    public void appendEnvContext(Map<String, String> envContext,
        String tracingCarrier) {
      // Environment entries are copied after the defaults, so a caller's map can override keys
      // such as client_host.
      header.putAll(envContext);
      // Written last so the interval's carrier wins over any tracingCarrier key in envContext; a
      // null carrier is sent as an empty string.
      header.put("tracingCarrier",
          tracingCarrier == null ? "" : tracingCarrier);
    }

    public Map<String, String> build() {
      return header;
    }
  }

  /**
   * Same as the full executeDDL with an empty environment map, so the header holds only the
   * defaults and the tracing carrier.
   */
  public ExecuteResult executeDDL(String taskId, String userName, String projectName,
                                  QueryInfo queryInfo, Ddltask.DDLTaskPB ddlTask) {
    return executeDDL(taskId, userName, projectName, queryInfo, ddlTask,
        new HashMap<String, String>());
  }

  public ExecuteResult submitExecuteDDL(String taskId, String userName, String projectName,
                                        QueryInfo queryInfo, Ddltask.DDLTaskPB ddlTask) {
    return submitExecuteDDL(taskId, userName, projectName, queryInfo, ddlTask,
        new HashMap<String, String>());
  }

  public ExecuteResult submitExecuteDDL(String taskId, String userName, String projectName,
                                        QueryInfo queryInfo, Ddltask.DDLTaskPB ddlTask,
                                        Map<String, String> envContext) {
    // These hints go into the caller's own map, so the caller sees the two added entries after the
    // call returns.
    envContext.put("expect_rpc_type", "TYPE_ASYNC_RPC");
    envContext.put("expect_proccessor_type", "STATELESS_PROCESSOR");
    return executeDDL(taskId, userName, projectName, queryInfo, ddlTask, envContext);
  }

  /**
   * Sends one DDL plan and turns the server's reply into an ExecuteResult. A
   * submitted-but-unfinished reply is followed by blocking getTaskStatus polling with no deadline,
   * and a finished task is reported as CODE_SUCCESS. Any exception, including ones from polling,
   * becomes CODE_SERVER_INTERNAL_ERROR and is not thrown.
   */
  public ExecuteResult executeDDL(String taskId, String userName, String projectName,
                                  QueryInfo queryInfo, Ddltask.DDLTaskPB ddlTask,
                                  Map<String, String> envContext) {
    LOG.info("Begin execute DDL: taskId = " + taskId);
    ExecuteResult ret = new ExecuteResult();
    // A null or partially built protobuf plan is rejected before any network call.
    if (ddlTask == null || !ddlTask.isInitialized()) {
      String msg = "DDL Plan is not initialized: " + "taskId = " + taskId + ", " + "user = " + userName
          + ", " + "project = " + projectName;
      LOG.error(msg);
      ret.errorCode = ErrorCode.CODE_INVALID_PLAN.code();
      ret.errorMsg = "Invalid DDL Plan, taskId is " + taskId;
      return ret;
    }

    QueryRequest req = new QueryRequest();
    req.setTaskId(taskId);
    req.setUser(userName);
    req.setProject(projectName);
    req.setQueryInfo(queryInfo.toJson());
    ByteBuffer byteBuffer = ByteBuffer.wrap(ddlTask.toByteArray());
    req.setQueryPlan(byteBuffer);
    QueryParser.QueryObject obj = QueryParser.parseDDLTask(ddlTask);
    // The instance id from the environment, or null, names the request for tracing.
    String requestId = envContext == null ? null : envContext.get("trace:instanceid");
    try (TracingInterval tracingInterval =
             tracingProvider.getTracingInterval(
                 requestId, "CatalogServer::" + queryInfo.type.toString())) {
      RequestHeaderBuilder builder = new RequestHeaderBuilder();
      builder.appendEnvContext(envContext, tracingInterval.getTracingCarrier());
      req.setHeader(builder.build());
      // Blocks until a server gives a reply without a need-retry code.
      QueryResponse resp = executeQueryInternal(req, obj);

      ret.errorCode = resp.errorCode;
      ret.errorMsg = resp.errorMsg;
      ret.result = resp.result;
      ret.queryId = resp.queryId;
      ret.ddlInstanceId = resp.ddlInstanceId;
      ret.resultFormat = resp.resultFormat;
      if (resp.isSetPrivRsp()) {
        ret.privRsp = resp.getPrivRsp();
      }
      // A task finished on the server is reported to callers as plain CODE_SUCCESS.
      if (resp.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_SUCCESS.code()) {
        LOG.info("ExecuteQuery async call success, DDLTaskId = " + taskId + ", QueryId = "
            + ret.queryId + ", ErrorCode=" + resp.errorCode);
        ret.errorCode = ErrorCode.CODE_SUCCESS.code();
      } else if (resp.errorCode == ErrorCode.CODE_SUBMIT_DDLTASK_SUCCESS.code()) {
        // ret is replaced by the polled result, so the fields copied from resp above (privRsp,
        // ddlInstanceId and others) are not in what is returned. Both finished-task codes are
        // normalized to CODE_SUCCESS below.
        ret = getTaskStatus(resp.queryId, -1, -1);
        if (ret.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_SUCCESS.code()
            || ret.errorCode == ErrorCode.CODE_SUCCESS.code()) {
          LOG.info("ExecuteQuery resubmit call success, DDLTaskId = " + taskId + ", QueryId = "
              + ret.queryId + ", ErrorCode = " + ret.errorCode);
          ret.errorCode = ErrorCode.CODE_SUCCESS.code();
        } else {
          LOG.error("ExecuteQuery resubmit call failed, DDLTaskId = " + taskId + ", QueryId = "
              + ret.queryId + ", ErrorCode = " + ret.errorCode + ", ErrorMessage = " + ret.errorMsg);
        }
      } else if (resp.getErrorCode() == ErrorCode.CODE_DDLTASK_RUNNING.code()) {
        // The task is still running; the running code and queryId are passed through so the caller
        // can poll later.
        LOG.info("ExecuteQuery pure async submit success, DDLTaskId = " + taskId + ", QueryId = "
            + ret.queryId);
      } else if (resp.errorCode == ErrorCode.CODE_INIT_DDLTASK_FAILED.code()
          || resp.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_CRITICAL.code()
          || resp.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code()) {
        LOG.error("ExecuteQuery async call failed, DDLTaskId = " + taskId + ", QueryId = "
            + ret.queryId + ", ErrorCode = " + ret.errorCode + ", ErrorMessage = " + ret.errorMsg);
      } else {
        // Any other code counts as a synchronous reply, and the server's errorCode is returned
        // unchanged.
        if (ret.errorCode == ErrorCode.CODE_SUCCESS.code()) {
          LOG.info("ExecuteQuery sync return success, DDLTaskId = " + taskId);
        } else {
          LOG.error("ExecuteQuery sync return failed, DDLTaskId =" + taskId + ", Result = "
              + ret.result + ", ErrorCode = " + ret.errorCode + ", ErrorMessage = " + ret.errorMsg);
        }
      }
    } catch (Exception e) {
      // Also catches CatalogServerException and DeadlineExceededException thrown by getTaskStatus.
      LOG.error("Rpc call exception", e);
      ret.errorCode = ErrorCode.CODE_SERVER_INTERNAL_ERROR.code();
      ret.errorMsg = ErrorCode.CODE_SERVER_INTERNAL_ERROR.toString();
    }

    LOG.info("End execute DDL: taskId = " + taskId);
    return ret;
  }

  /**
   * The loop ends only when a reply arrives that is not CODE_SUBMIT_DDLTASK_NEED_RETRY; failed
   * selection, connection errors and timeouts all lead to another attempt with no cap on the
   * number of attempts.
   */
  private QueryResponse executeQueryInternal(QueryRequest req, QueryParser.QueryObject obj)
      throws CatalogServerException {
    AddressSelector.Address addr = null;
    try {
      // Only the first attempt routes by the parsed query object; a failure here is thrown at
      // once, not retried.
      addr = addrSelector.selectAddress(obj);
    } catch (SelectAddressException e) {
      throw new CatalogServerException(e);
    }
    int retryTimes = 0;
    int redirectTimes = 0;

    while (true) {
      QueryResponse response = null;
      CatalogThriftClient client = null;
      try {
        if (addr == null) {
          addr = addrSelector.selectAddress();
        }
        // Tells the server how many attempts have timed out so far; the count starts at 0 and
        // grows only on timeouts.
        req.getHeader().put("retry_times", String.valueOf(retryTimes));
        // A new client is opened for each attempt and closed in finally, with the DDL timeout as
        // its socket timeout.
        client =
            CatalogThriftClient.getClient(addr.host, addr.port, builder.getConfig()
                .getConnectTimeout(), builder.getConfig().getDDLTimeout());
        response = client.executeQuery(req);
      } catch (CatalogServerTimeoutException e) {
        retryTimes++;
        LOG.error("DoExecuteQuery timed out", e);
      } catch (CatalogServerConnectionException e) {
        LOG.warn("DoExecuteQuery encounter ConnectionException", e);
      } catch (CatalogServerException e) {
        LOG.warn("DoExecuteQuery encounter ServerException", e);
      } catch (SelectAddressException e) {
        LOG.warn("Failed to select catalog server address");
      } finally {
        if (client != null) {
          client.close();
        }
      }

      // Any reply other than need-retry is returned, including failure codes, which executeDDL
      // interprets.
      if (response != null
          && response.getErrorCode() != ErrorCode.CODE_SUBMIT_DDLTASK_NEED_RETRY.code()) {
        return response;
      } else if (response != null) {
        LOG.warn("DDLTask is redirected, need retry, taskId = " + req.getTaskId() + ", address = "
            + addr + ", redirectTimes = " + redirectTimes);
        // The pre-increment sends 1 on the first redirect and 2 on the second.
        req.getHeader().put("redirect_times", String.valueOf(++redirectTimes));
      }

      try {
        // An interrupt during the sleep is swallowed and the loop goes on.
        Thread.sleep(GlobalFLAG.odps_metadata_client_ExecuteQueryRetryInterval.longValue());
      } catch (InterruptedException e) {
      }

      // Clearing the address makes the next attempt select again without the query object.
      addr = null;
    }
  }

  /**
   * No cluster, no timeout and an empty environment map.
   */
  public ExecuteResult doMoveTask(String taskId, String user, String project, List<String> ddlPlan)
      throws DeadlineExceededException {
    return doMoveTask(taskId, user, project, ddlPlan, "", new HashMap<String, String>());
  }

  public ExecuteResult doMoveTask(String taskId, String user, String project, List<String> ddlPlan,
                                  Map<String, String> envContext)
      throws DeadlineExceededException {
    return doMoveTask(taskId, user, project, ddlPlan, "", envContext);
  }

  public ExecuteResult doMoveTask(String taskId, String user, String project, List<String> ddlPlan,
                                  String cluster, Map<String, String> envContext)
      throws DeadlineExceededException {
    return doMoveTask(taskId, user, project, ddlPlan, cluster, -1, envContext);
  }

  /**
   * Submits a move task. A positive timeout sets a deadline and a DeadlineExceededException is
   * thrown to the caller; all other exceptions are returned as CODE_SERVER_INTERNAL_ERROR. A
   * submitted task is followed by polling within the same deadline.
   */
  public ExecuteResult doMoveTask(String taskId, String user, String project, List<String> ddlPlan,
                                  String cluster, int timeoutMilliSeconds, Map<String, String> envContext)
      throws DeadlineExceededException {
    LOG.info("Begin do move task, taskId = " + taskId);
    ExecuteResult ret = new ExecuteResult();
    if (ddlPlan == null || ddlPlan.isEmpty()) {
      LOG.error("Empty DDLPlan, taskId = " + taskId + ", user = " + user + ", project = " + project);
      ret.errorCode = ErrorCode.CODE_SUBMIT_DDLTASK_FAILED.code();
      ret.errorMsg = "Empty DDLPlan, taskId is " + taskId;
      return ret;
    }

    // For example, timeoutMilliSeconds = 30000 gives a deadline 30 s from now; 0 or a negative
    // value gives -1, so nothing is cut short by time.
    long deadline = timeoutMilliSeconds <= 0 ? -1 :
                    System.currentTimeMillis() + timeoutMilliSeconds;

    String requestId = envContext == null ? null : envContext.get("trace:instanceid");
    try (TracingInterval tracingInterval = tracingProvider.getTracingInterval(
        requestId, "CatalogServer::" + QueryInfo.QueryType.DML.toString())) {
      DoMoveTaskRequest req = new DoMoveTaskRequest();
      req.setTaskPlan(ddlPlan);
      req.setTaskId(taskId);
      req.setUser(user);
      req.setProject(project);
      req.setCluster(cluster);

      RequestHeaderBuilder builder = new RequestHeaderBuilder();
      builder.appendEnvContext(envContext, tracingInterval.getTracingCarrier());
      req.setHeader(builder.build());

      List<QueryParser.QueryObject> objs = QueryParser.parseMoveTask(ddlPlan);
      // May throw DeadlineExceededException, which the catch below passes on.
      DoMoveTaskResponse resp = doMoveTaskInternal(req, objs, timeoutMilliSeconds, deadline);

      if (resp.errorCode == ErrorCode.CODE_INIT_DDLTASK_FAILED.code()
          || resp.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_CRITICAL.code()
          || resp.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code()) {
        ret.errorCode = resp.errorCode;
        ret.errorMsg = resp.errorMsg;
        LOG.error("DoMoveTask failed, DDLTaskId = " + taskId + ", ErrorCode =  "
            + ret.errorCode + ", ErrorMessage = " + ret.errorMsg);
      } else if (resp.errorCode == ErrorCode.CODE_EXECUTE_DDLTASK_SUCCESS.code()) {
        LOG.info("DoMoveTask success, DDLTaskId = " + taskId);
        ret.errorCode = ErrorCode.CODE_EXECUTE_DDLTASK_SUCCESS.code();
      } else if (resp.errorCode == ErrorCode.CODE_SUBMIT_DDLTASK_SUCCESS.code()) {
        // Polling uses ddlId, not queryId, and keeps both the original timeout and the same
        // absolute deadline.
        ret = getTaskStatus(resp.ddlId, timeoutMilliSeconds, deadline);
      } else {
        // Codes not listed above, such as CODE_DDLTASK_RUNNING, are all reported as
        // CODE_SUBMIT_DDLTASK_FAILED.
        ret.errorCode = ErrorCode.CODE_SUBMIT_DDLTASK_FAILED.code();
        ret.errorMsg = resp.errorMsg;
        LOG.error("DoMoveTask failed, DDLTaskId = " + taskId + ", ErrorMessage = " + resp.errorMsg);
      }
    } catch (DeadlineExceededException deadlineExceededException) {
      // Caught before Exception so a deadline reaches the caller instead of becoming an internal
      // error.
      throw deadlineExceededException;
    } catch (Exception e) {
      LOG.error("Rpc call exception", e);
      ret.errorCode = ErrorCode.CODE_SERVER_INTERNAL_ERROR.code();
      ret.errorMsg = ErrorCode.CODE_SERVER_INTERNAL_ERROR.toString();
    }

    LOG.info("End do move task, taskId = " + taskId);
    return ret;
  }

  private DoMoveTaskResponse doMoveTaskInternal(DoMoveTaskRequest req,
                                                List<QueryParser.QueryObject> objs,
                                                int timeoutMilliSeconds,
                                                long deadline)
      throws DeadlineExceededException, CatalogServerException {
    // The caller's timeout is the socket timeout when positive; otherwise the base class value is
    // used.
    int timeoutMillis = (timeoutMilliSeconds > 0) ? timeoutMilliSeconds : getTimeout();
    AddressSelector.Address addr = null;
    try {
      // A plan that parses to one object is routed by it; several objects, or none, use any
      // address.
      if (objs.size() == 1) {
        addr = addrSelector.selectAddress(objs.get(0));
      } else {
        addr = addrSelector.selectAddress();
      }
    } catch (SelectAddressException e) {
      throw new CatalogServerException(e);
    }
    int redirectTimes = 0;

    while (true) {
      DoMoveTaskResponse response = null;
      CatalogThriftClient client = null;
      try {
        if (addr == null) {
          addr = addrSelector.selectAddress();
        }
        client = CatalogThriftClient.getClient(addr.host, addr.port, getConnectTimeout(), timeoutMillis);
        response = client.doMoveTask(req);
      } catch (CatalogServerTimeoutException e) {
        LOG.error("DoMoveTask timed out", e);
        // Without a deadline, a timeout is logged and retried like a connection error.
        if (deadline > 0) {
          throw new DeadlineExceededException("Do move task encounter timeout, taskId = " +
                                              req.getTaskId());
        }
      } catch (CatalogServerConnectionException e) {
        LOG.warn("DoMoveTask encounter CatalogServerConnectionException", e);
      } catch (CatalogServerException e) {
        LOG.warn("DoMoveTask encounter CatalogServerException", e);
      } catch (SelectAddressException e) {
        LOG.warn("Failed to select catalog server address");
      } finally {
        if (client != null) {
          client.close();
        }
      }

      if (response != null
          && response.getErrorCode() != ErrorCode.CODE_SUBMIT_DDLTASK_NEED_RETRY.code()) {
        return response;
      } else if (response != null) {
        LOG.warn("DDLTask is redirected, need retry, taskId = " + req.getTaskId() + ", address = "
            + addr + ", redirectTimes = " + redirectTimes);
        req.getHeader().put("redirect_times", String.valueOf(++redirectTimes));
      }

      // Between attempts the socket timeout is cut so the next call ends before the deadline;
      // getLeftTime throws if the time left is no more than the interval.
      int interval = GlobalFLAG.odps_metadata_client_DoDDLTaskRetryInterval.intValue();
      timeoutMillis = getLeftTime(deadline, timeoutMillis, interval);

      try {
        Thread.sleep(interval);
      } catch (InterruptedException e) {
      }

      addr = null;
    }
  }

  /**
   * Polls with no timeout or deadline and waits for tasks that are not yet known.
   */
  public ExecuteResult getTaskStatus(String ddlId)
      throws DeadlineExceededException, CatalogServerException {
    return getTaskStatus(ddlId, -1, -1);
  }

  public ExecuteResult getTaskStatus(String ddlId, int timeoutMilliSeconds, long deadline)
      throws DeadlineExceededException, CatalogServerException {
    return getTaskStatus(ddlId, timeoutMilliSeconds, deadline, "", true);
  }

  /**
   * Polls until the task is no longer running, or until the first successful status reply for an
   * async task, then maps its Status, Message and Result fields into an ExecuteResult. Throws
   * CatalogServerException on a not-found task when waitIfNotExists is false, or once the retry
   * limit is passed, and DeadlineExceededException from the deadline checks.
   */
  public ExecuteResult getTaskStatus(String ddlId, int timeoutMilliSeconds, long deadline,
      String instanceId, boolean waitIfNotExists)
      throws DeadlineExceededException, CatalogServerException {
    LOG.info("GetTaskStatus QueryId = " + ddlId);
    GetTaskStatusRequest req = new GetTaskStatusRequest();
    req.setDdlId(ddlId);
    req.setDdlInstanceId(instanceId);
    req.setWaitIfNotExist(waitIfNotExists);

    int retryCount = 0;
    GetTaskStatusResponse resp = null;
    while (true) {
      // Comes back only after a reply without a need-retry code; other error codes are handled
      // here.
      resp = getTaskStatusInternal(req, timeoutMilliSeconds, deadline);
      // A not-found task is thrown at once only when the caller asked not to wait; otherwise it
      // counts as a non-success reply.
      if (!waitIfNotExists &&
          resp.getErrorCode() == ErrorCode.CODE_DDLTASK_NOT_FOUND.code()) {
        String errorMessage = "GetTaskStatus failed, DDLTask not found, ddlId = " + ddlId +
                              ", instanceId = " + instanceId;
        LOG.error(errorMessage);
        throw new CatalogServerException("DDLTask not found - " + ddlId);
      }

      // Non-success status replies are retried every 5 seconds. Reaching
      // odps_metadata_client_max_retry, or the deadline, ends the loop with an exception.
      if (resp.getErrorCode() != ErrorCode.CODE_GET_DDLTASK_STATUS_SUCCESS.code()) {
        LOG.warn("GetTaskStatus failed, queryId = " + ddlId + ", Retry Count=" + retryCount);
        // The post-increment compares the old count: with a limit of 3, the fourth non-success
        // reply throws, after three 5 s sleeps.
        if (retryCount++ >= GlobalFLAG.odps_metadata_client_max_retry.intValue()) {
          LOG.warn("GetTaskStatus reached max retry times:"
              + GlobalFLAG.odps_metadata_client_max_retry.intValue());
          throw new CatalogServerException("GetTaskStatus reached max retry times - " + ddlId);
        }
        // The wait is 5000 ms, so the deadline must leave more than 5 s or this throws.
        timeoutMilliSeconds = getLeftTime(deadline, timeoutMilliSeconds, 5000);

        try {
          Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        continue;
      }

      // Any of these keys may be absent, giving null; a null Status is passed to
      // DDLTaskStatus.fromString as is.
      String ddlStatus = resp.taskStatus.get("Status");
      String ddlMessage = resp.taskStatus.get("Message");
      String ddlType = resp.taskStatus.get("TaskType");

      boolean asyncDDL = false;
      if (ddlType != null && !ddlType.isEmpty()) {
        try {
          int taskType = Integer.parseInt(ddlType);
          // task type 4 marks an async ddl task
          asyncDDL = (taskType == 4);
        } catch (NumberFormatException e) {
          LOG.warn("Invalid ddl task type found:" + ddlType + ", ignored");
        }
      }

      // The loop goes on only while the status is eRunning and the task type is not 4.
      LOG.info("GetTaskStatus loop: QueryId: " + ddlId + ", ddlStatus = " + ddlStatus +
               ", ddlMessage = " + ddlMessage);
      // for async ddl, should get result firstly, not just wait for ddl finished
      if (!(DDLTaskStatus.fromString(ddlStatus) == DDLTaskStatus.eRunning)
          || asyncDDL) {
        break;
      }

      // Between polls of a running task, the socket timeout is shrunk toward the deadline the same
      // way as for retries.
      int interval = GlobalFLAG.odps_metadata_client_GetStatusInterval.intValue();
      timeoutMilliSeconds = getLeftTime(deadline, timeoutMilliSeconds, interval);

      try {
        Thread.sleep(interval);
      } catch (InterruptedException e) {
      }
    }

    // Built from the last reply, whose code was CODE_GET_DDLTASK_STATUS_SUCCESS.
    ExecuteResult result = new ExecuteResult();
    result.queryId = ddlId;
    String message = resp.taskStatus.get("Message");
    result.result = message;

    String status = resp.taskStatus.get("Status");
    // eRunning can only reach this point for an async task, since the loop above breaks only when
    // the status is not eRunning or the task is async.
    if (DDLTaskStatus.fromString(status) == DDLTaskStatus.eTerminated) {
      LOG.info("GetDDLTaskStatus done, QueryId = " + ddlId + ", Result = Success");
      result.errorCode = ErrorCode.CODE_EXECUTE_DDLTASK_SUCCESS.code();
    } else if (DDLTaskStatus.fromString(status) == DDLTaskStatus.eRunning) {
      LOG.info("GetDDLTaskStatus done, QueryId = " + ddlId + ", Result = Running");
      result.errorCode = ErrorCode.CODE_DDLTASK_RUNNING.code();
    } else {
      LOG.error("GetDDLTaskStatus failed, QueryId = " + ddlId + ", Result = Failed, Reason = "
          + message);
      result.errorCode = ErrorCode.CODE_EXECUTE_DDLTASK_FAILED.code();
      result.errorMsg = message;
    }

    // A non-empty Result JSON replaces the code, message, result and format derived above, except
    // while the task is still running.
    String taskResult = resp.taskStatus.get("Result");
    if (taskResult != null && !taskResult.isEmpty()
        && result.errorCode != ErrorCode.CODE_DDLTASK_RUNNING.code()) {
      QueryResult queryResult = QueryResult.fromJson(taskResult);
      result.errorCode = queryResult.errorCode;
      result.errorMsg = queryResult.errorMsg;
      result.result = queryResult.result;
      result.resultFormat = queryResult.resultFormat;
    }
    return result;
  }

  /**
   * Each attempt selects an address afresh with no routing object and opens a new client. Only a
   * missing reply or a need-retry code is retried; any other code, including errors, is returned
   * to getTaskStatus.
   */
  private GetTaskStatusResponse getTaskStatusInternal(GetTaskStatusRequest req,
                                                      int timeoutMilliSeconds, long deadline)
      throws DeadlineExceededException, CatalogServerException {
    int timeoutMillis = (timeoutMilliSeconds > 0) ? timeoutMilliSeconds : getTimeout();
    while (true) {
      GetTaskStatusResponse response = null;
      CatalogThriftClient client = null;
      try {
        AddressSelector.Address addr = addrSelector.selectAddress();
        client = CatalogThriftClient.getClient(addr.host, addr.port, getConnectTimeout(), timeoutMillis);
        response = client.GetTaskStatus(req);
      } catch (CatalogServerTimeoutException e) {
        LOG.warn("GetTaskStatus timed out", e);
        // With a deadline set, a socket timeout ends polling; without one, it is retried.
        if (deadline > 0) {
          throw new DeadlineExceededException("GetTaskStatus encounter timeout, DDLId = " +
                                              req.getDdlId());
        }
      } catch (CatalogServerConnectionException e) {
        LOG.warn("GetTaskStatus encounter CatalogServerConnectionException", e);
      } catch (CatalogServerException e) {
        LOG.error("GetTaskStatus encounter CatalogServerException", e);
      } catch (SelectAddressException e) {
        LOG.warn("Failed to select catalog server address");
      } finally {
        if (client != null) {
          client.close();
        }
      }

      // A null reply means the attempt failed in one of the catches above.
      if (response == null ||
          response.getErrorCode() == ErrorCode.CODE_SUBMIT_DDLTASK_NEED_RETRY.code()) {
        int interval = GlobalFLAG.odps_metadata_client_GetTaskStatusRetryInterval.intValue();
        timeoutMillis = getLeftTime(deadline, timeoutMillis, interval);

        try {
          Thread.sleep(interval);
        } catch (InterruptedException e) {
        }
      } else {
        return response;
      }
    }
  }

  /**
   * Returns the socket timeout to use before the next attempt. With no deadline (zero or less) it
   * is returned unchanged. Otherwise, for example with 10000 ms left and an interval of 3000, it
   * returns 7000, so the sleep plus the next call's timeout end at the deadline.
   */
  private int getLeftTime(long deadline, int socketTimeout, int interval) throws DeadlineExceededException {
    if (deadline > 0) {
      long curTime = System.currentTimeMillis();
      if (curTime >= deadline) {
        String msg = "Deadline exceed error";
        LOG.error(msg);
        throw new DeadlineExceededException("Deadline exceed when execute ddl task");
      }
      // With 3000 ms left and an interval of 5000, there is no time for a call after the sleep, so
      // this throws.
      if (deadline - curTime <= interval) {
        String msg = "Deadline exceeded!";
        LOG.error(msg);
        throw new DeadlineExceededException("Deadline exceed when execute ddl task");
      }
      // The cast is to int, since at this point the time left is more than the interval.
      socketTimeout = (int) (deadline - curTime) - interval;
    }

    return socketTimeout;
  }

  /**
   * Runs a COUNT_TABLE_STATS DDL through executeDDL and parses the JSON result into a map. Any
   * code other than CODE_SUCCESS is thrown as DDLException, including CODE_DDLTASK_RUNNING.
   */
  public Map<String, String> countTableStats(EnvContext ctx, String projectName, String tableName,
                                             boolean forceUpdate, Map<String, String> envContext)
      throws DDLException {
    DDLProtos.CountTableStats countStats =
        DDLProtos.CountTableStats.newBuilder().setType(DDLProtos.CountTableStats.OpType.COUNT_TABLE_STATS)
            .setTableName(tableName).setProject(projectName).setForceUpdate(forceUpdate).build();
    Ddltask.SqlDDL ddl = Ddltask.SqlDDL.newBuilder().setCountTableStats(countStats).build();
    Ddltask.DDLTaskPB ddlTask = Ddltask.DDLTaskPB.newBuilder().setSqlDDL(ddl).build();
    // The request id seeds the task id when present; otherwise the project and table names are
    // concatenated.
    String seedString = StringUtils.isEmpty(ctx.requestId) ? projectName + tableName : ctx.requestId;
    String taskId = this.generateTaskId(seedString);
    // The context's project overrides the argument when non-empty, and a null user becomes an
    // empty string.
    String project = StringUtils.isEmpty(ctx.project) ? projectName : ctx.project;
    String user = ctx.user == null ? "" : ctx.user;
    QueryInfo queryInfo = new QueryInfo();

    LOG.info("CountTableStats projectName = " + projectName + ", tableName = " + tableName
        + ", taskId = " + taskId);
    // envContext is passed straight through, so the trace instance id and tracing carrier come
    // from the caller's map.
    ExecuteResult result = this.executeDDL(taskId, user, project, queryInfo, ddlTask, envContext);
    if (result.errorCode != ErrorCode.CODE_SUCCESS.code()) {
      LOG.info("Failed to count table stats: errorCode = " + result.errorCode + ", errorMsg = "
          + result.errorMsg + ", queryId = " + result.queryId + ", result= " + result.result);
      throw new DDLException(result.errorMsg, result.errorCode);
    }

    // The anonymous TypeToken subclass keeps the generic type so Gson builds a Map<String,
    // String>.
    Type type = (new TypeToken<Map<String, String>>() {
    }).getType();
    return new Gson().fromJson(result.result, type);
  }

  /**
   * Same flow as countTableStats with OpType COUNT_PARTITION_STATS and a partition name; failures
   * are logged at debug level before the DDLException is thrown.
   */
  public Map<String, String> countPartitionStats(EnvContext ctx, String projectName,
                                                 String tableName, String partitionName,
                                                 boolean forceUpdate, Map<String, String> envContext)
      throws DDLException {
    DDLProtos.CountTableStats countStats = DDLProtos.CountTableStats.newBuilder()
        .setType(DDLProtos.CountTableStats.OpType.COUNT_PARTITION_STATS).setTableName(tableName)
        .setProject(projectName).setPartitionName(partitionName).setForceUpdate(forceUpdate)
        .build();
    Ddltask.SqlDDL ddl = Ddltask.SqlDDL.newBuilder().setCountTableStats(countStats).build();
    Ddltask.DDLTaskPB ddlTask = Ddltask.DDLTaskPB.newBuilder().setSqlDDL(ddl).build();
    String seedString = StringUtils.isEmpty(ctx.requestId) ? projectName + tableName : ctx.requestId;
    String taskId = this.generateTaskId(seedString);
    String project = StringUtils.isEmpty(ctx.project) ? projectName : ctx.project;
    String user = ctx.user == null ? "" : ctx.user;
    QueryInfo queryInfo = new QueryInfo();

    LOG.info("CountTableStats projectName = " + projectName + ", tableName = " + tableName
        + ", partitionName = " + partitionName + ", taskId = " + taskId);
    ExecuteResult result = this.executeDDL(taskId, user, project, queryInfo, ddlTask, envContext);
    if (result.errorCode != ErrorCode.CODE_SUCCESS.code()) {
      LOG.debug("Failed to count table stats:, errorCode = " + result.errorCode + ", errorMsg = "
          + result.errorMsg + ", queryId = " + result.queryId + ", result = " + result.result);
      throw new DDLException(result.errorMsg, result.errorCode);
    }

    Type type = new TypeToken<Map<String, String>>() {
    }.getType();
    return new Gson().fromJson(result.result, type);
  }

  /**
   * Builds an id from a random UUID, with the low 64 bits offset by the hash of "_" plus the seed.
   * For a given seed the id stays random; the seed only shifts the second half.
   */
  public String generateTaskId(String seedString) {
    UUID id = UUID.randomUUID();
    // The long addition wraps on overflow, which only changes the value, never fails.
    long lowerbit = id.getLeastSignificantBits() + ("_" + seedString).hashCode();
    StringBuilder taskId = new StringBuilder();
    // Long.toHexString drops leading zeros, so each half is 1 to 16 characters and the id length
    // varies; for example, 255 gives "ff".
    taskId.append(Long.toHexString(id.getMostSignificantBits()));
    taskId.append(Long.toHexString(lowerbit));
    return taskId.toString();
  }
}
