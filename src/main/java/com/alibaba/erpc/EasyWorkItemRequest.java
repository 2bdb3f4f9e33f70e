package com.alibaba.erpc;

import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

/**
 * 处理ERPC请求
 *
 */
public class EasyWorkItemRequest implements EasyWorkItem {

    private EasyServiceMethod ts;
    private Message request;
    private EasyRPCController ctrl;

    public EasyWorkItemRequest(EasyServiceMethod ts, EasyRPCController ctrl, Message message) {
        this.ts = ts;
        this.ctrl = ctrl;
        this.request = message;
    }

    @Override
    public void run() {
        // The response reaches the client only if the service calls done. A method that never
        // calls it leaves the request without a reply.
        ts.getService().callMethod(ts.getMethod(), ctrl, request, new RpcCallback<Message>() {

            @Override
            public void run(Message message) {
                ctrl.setResponse(message);
            }
        });
    }
}
