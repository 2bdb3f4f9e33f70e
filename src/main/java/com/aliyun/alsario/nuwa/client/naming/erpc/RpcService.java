/*
 * Asynchronous proxy calls: each request gets a response callback and a per-call timeout, and
 * close releases the connection behind them.
 */
package com.aliyun.alsario.nuwa.client.naming.erpc;

import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.google.protobuf.RpcCallback;

public interface RpcService {


    void register(NuwaProxyServiceProto.RegisterRequest request, RpcCallback<NuwaProxyServiceProto.RegisterResponse> callback, int timeout);

    void heartbeat(NuwaProxyServiceProto.HeartbeatRequest request, RpcCallback<NuwaProxyServiceProto.HeartbeatResponse> callback, int timeout);

    void read(NuwaProxyServiceProto.ReadRequest request, RpcCallback<NuwaProxyServiceProto.ReadResponse> callback, int timeout);

    void close();

}
