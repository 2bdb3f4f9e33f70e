/*
 * Carries one decoded request to its service method. run invokes the method through the generic
 * protobuf Service interface, and the callback hands the response to the controller that answers
 * the caller.
 */
package com.alibaba.erpc;

import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

/**
 * 处理ERPC请求
 *
 */
public class EasyWorkItemRequest implements EasyWorkItem {

    private EasyServiceMethod serviceMethod;
    private Message request;
    private EasyRPCController ctrl;

    public EasyWorkItemRequest(EasyServiceMethod serviceMethod, EasyRPCController ctrl, Message message) {
        this.serviceMethod = serviceMethod;
        this.ctrl = ctrl;
        this.request = message;
    }

    @Override
    public void run() {
        serviceMethod.getService().callMethod(serviceMethod.getMethod(), ctrl, request, new RpcCallback<Message>() {

            @Override
            public void run(Message message) {
                ctrl.setResponse(message);
            }
        });
    }
}
