// Stands in for the internal VPC API server ("Vpc-inner", version 2016-04-28): a small working
// replacement on 127.0.0.1 that keeps VPCs and their instance accesses in memory and answers the
// RPC-style calls DefaultAcsClient sends (query parameters, HmacSHA1 signature, JSON reply in the
// shape the vpc_inner unmarshallers read).
// Actions: InnerVpcDescribeInstanceAccesses (VpcId, PageNumber, PageSize) and
// InnerVpcGrantVpcInstanceAccessToApp (VpcId, InstanceIp, InstancePort).
// Run alone: java com.aliyuncs.server.VpcApiServer <port> <accessKeyId> <secret> [vpcId ...]
package com.aliyuncs.server;

import com.aliyuncs.auth.RpcSignature;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VpcApiServer implements AutoCloseable {

  /** One instance access: an address inside a VPC and the address it is mapped to. */
  public static final class Access {
    public final String instanceIp;
    public final int instancePort;
    public final String mappingIp;
    public final int mappingPort;

    Access(String instanceIp, int instancePort, String mappingIp, int mappingPort) {
      this.instanceIp = instanceIp;
      this.instancePort = instancePort;
      this.mappingIp = mappingIp;
      this.mappingPort = mappingPort;
    }
  }

  private static final class ApiError extends Exception {
    final int status;
    final String code;

    ApiError(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  private final String accessKeyId;
  private final String accessKeySecret;
  private final Map<String, List<Access>> vpcs = new LinkedHashMap<>();
  private final HttpServer server;
  private int nextMapping = 0;
  private int grantCalls = 0;

  public VpcApiServer(int port, String accessKeyId, String accessKeySecret) throws IOException {
    this.accessKeyId = accessKeyId;
    this.accessKeySecret = accessKeySecret;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    this.server.createContext("/", this::handle);
    this.server.start();
  }

  public static void main(String[] args) throws IOException {
    VpcApiServer s = new VpcApiServer(Integer.parseInt(args[0]), args[1], args[2]);
    for (int i = 3; i < args.length; i++) {
      s.createVpc(args[i]);
    }
    System.out.println("VPC API replacement on " + s.getEndpoint());
  }

  public String getEndpoint() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public synchronized void createVpc(String vpcId) {
    vpcs.putIfAbsent(vpcId, new ArrayList<>());
  }

  /** Grants access to ip:port in the VPC and returns the mapped address. */
  public synchronized Access grant(String vpcId, String ip, int port) {
    try {
      return doGrant(vpcId, ip, port);
    } catch (ApiError e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public synchronized List<Access> accesses(String vpcId) {
    return new ArrayList<>(vpcs.getOrDefault(vpcId, new ArrayList<>()));
  }

  /** The number of grant calls answered over the wire. */
  public synchronized int getGrantCalls() {
    return grantCalls;
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private Access doGrant(String vpcId, String ip, int port) throws ApiError {
    List<Access> list = vpc(vpcId);
    for (Access a : list) {
      if (a.instanceIp.equals(ip) && a.instancePort == port) {
        throw new ApiError(400, "InvalidInstanceAccess.Duplicate",
            "The access to " + ip + ":" + port + " is already granted.");
      }
    }
    int n = nextMapping++;
    Access access = new Access(ip, port, "100.64." + (n / 250) + "." + (n % 250 + 1), 20000 + n);
    list.add(access);
    return access;
  }

  private List<Access> vpc(String vpcId) throws ApiError {
    if (vpcId == null) {
      throw new ApiError(400, "MissingVpcId", "VpcId is mandatory for this action.");
    }
    List<Access> list = vpcs.get(vpcId);
    if (list == null) {
      throw new ApiError(404, "InvalidVpcId.NotFound", "The specified VpcId does not exist.");
    }
    return list;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String requestId = UUID.randomUUID().toString();
    JsonObject reply;
    int status = 200;
    try {
      Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
      checkSignature(exchange.getRequestMethod(), params);
      synchronized (this) {
        reply = answer(params);
      }
    } catch (ApiError e) {
      status = e.status;
      reply = new JsonObject();
      reply.addProperty("Code", e.code);
      reply.addProperty("Message", e.getMessage());
    } catch (RuntimeException e) {
      status = 400;
      reply = new JsonObject();
      reply.addProperty("Code", "InvalidParameter");
      reply.addProperty("Message", e.toString());
    }
    reply.addProperty("RequestId", requestId);
    byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * Only AccessKeyId and Signature are checked here; Timestamp and SignatureNonce are never looked
   * at, unlike the public RPC API gateway, which rejects expired timestamps and reused nonces.
   */
  private void checkSignature(String method, Map<String, String> params) throws ApiError {
    if (!accessKeyId.equals(params.get("AccessKeyId"))) {
      throw new ApiError(404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.");
    }
    String expected = RpcSignature.sign(method, params, accessKeySecret);
    if (!expected.equals(params.get("Signature"))) {
      throw new ApiError(400, "SignatureDoesNotMatch",
          "Specified signature is not matched with our calculation.");
    }
  }

  private JsonObject answer(Map<String, String> params) throws ApiError {
    String action = params.get("Action");
    JsonObject reply = new JsonObject();
    if ("InnerVpcDescribeInstanceAccesses".equals(action)) {
      List<Access> list = vpc(params.get("VpcId"));
      int pageNumber = Integer.parseInt(params.getOrDefault("PageNumber", "1"));
      int pageSize = Integer.parseInt(params.getOrDefault("PageSize", "10"));
      if (pageNumber < 1 || pageSize < 1) {
        throw new ApiError(400, "InvalidParameter", "PageNumber and PageSize must be positive.");
      }
      JsonArray items = new JsonArray();
      for (int i = (pageNumber - 1) * pageSize; i < Math.min(list.size(), pageNumber * pageSize);
          i++) {
        Access a = list.get(i);
        JsonObject item = new JsonObject();
        item.addProperty("AppId", "odps");
        item.addProperty("VpcId", params.get("VpcId"));
        item.addProperty("InstanceId", params.get("VpcId") + "-" + a.instanceIp);
        item.addProperty("InstanceIp", a.instanceIp);
        item.addProperty("InstancePort", a.instancePort);
        item.addProperty("MappingIp", a.mappingIp);
        item.addProperty("MappingPort", a.mappingPort);
        item.addProperty("Status", "Available");
        items.add(item);
      }
      reply.addProperty("TotalCount", list.size());
      reply.addProperty("PageNumber", pageNumber);
      reply.addProperty("PageSize", pageSize);
      reply.add("InstanceAccesses", items);
    } else if ("InnerVpcGrantVpcInstanceAccessToApp".equals(action)) {
      grantCalls++;
      String port = params.get("InstancePort");
      if (params.get("InstanceIp") == null || port == null) {
        throw new ApiError(400, "MissingParameter", "InstanceIp and InstancePort are mandatory.");
      }
      doGrant(params.get("VpcId"), params.get("InstanceIp"), Integer.parseInt(port));
    } else {
      throw new ApiError(400, "InvalidAction.NotFound", "Specified api is not found: " + action);
    }
    return reply;
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> params = new HashMap<>();
    if (rawQuery == null) {
      return params;
    }
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
          URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return params;
  }
}
