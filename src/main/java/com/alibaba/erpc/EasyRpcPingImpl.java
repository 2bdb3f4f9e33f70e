/*
 * Built-in ping service that the server registers at construction; query answers with the request
 * id plus 100, so id 7 returns 108.
 */
package com.alibaba.erpc;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

public class EasyRpcPingImpl extends ProtoMsg.EasyRpcPing {

    @Override
    public void query(RpcController controller, ProtoMsg.EasyRpcPingQuery request, RpcCallback<ProtoMsg.EasyRpcPingQuery> done) {
        ProtoMsg.EasyRpcPingQuery.Builder builder = ProtoMsg.EasyRpcPingQuery.newBuilder();
        builder.setId(request.getId() + 100);
        done.run(builder.build());
    }

}
