/*
 * Dispatches each decoded request packet to its registered service method. The lookup key is the
 * packet's numeric pcode when that is positive, else the method string in the header, matching the
 * two key forms registerService uses. Before decoding the body, it rejects unknown methods and
 * full pools, answering through the controller with an error code. A decoded request becomes a
 * work item, which runs on the method's pool, or directly on this I/O thread when the method has
 * no pool.
 */
package com.alibaba.erpc;

import com.google.protobuf.Message;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * erpc server handler
 *
 */
public class EasyRPCServerHandler extends ChannelInboundHandlerAdapter {

    private Logger logger = LoggerFactory.getLogger(EasyRPCServerHandler.class);
    Map<String, EasyServiceMethod> rpcCallMap;

    public EasyRPCServerHandler(Map<String, EasyServiceMethod> map) {
        rpcCallMap = map;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.error(cause.toString(), cause);
        // Any pipeline error is logged and the connection is dropped instead of answered.
        ctx.disconnect();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        EasyAdvancePacket packet = (EasyAdvancePacket) msg;
        ProtoMsg.EasyRpcMsgHeader header = packet.decodeHeader();
        EasyRPCController ctrl = new EasyRPCController(ctx, packet);
        if (header == null) {
            logger.error("decode header error:" + ctx.channel());
            // Without a header there is no method to resolve, so the failure is answered at once.
            ctrl.setFailed(null, -501);
            return;
        }

        String method;
        if (packet.getPcode() > 0) {//Numeric protocol code carried in the packet.
            method = String.valueOf(packet.getPcode());
        } else {//Method name carried in the header.
            method = header.getMethod();
        }
        EasyServiceMethod serviceMethod = rpcCallMap.get(method);
        if (serviceMethod == null) {
            logger.error("can not find the rpccall:" + ctx.channel() + ", method:" + method);
            ctrl.setFailed("can not find the rpccall:" + method, -502);
            return;
        }
        EasyThreadPool tp = serviceMethod.getTp();
        // The request is rejected here, before queuing, because push never blocks or refuses; this
        // check is the only place the limit applies.
        if ((tp != null) && (tp.isQueueFull())) {
            logger.error("QueueFull:" + ctx.channel() + tp.detailString());
            ctrl.setFailed(tp.detailString(), -503);
            return;
        }

        Message pt = serviceMethod.getService().getRequestPrototype(serviceMethod.getMethod());
        // Only the message type matters here, and decodeMessage parses the body into that type.
        pt = pt.getDefaultInstanceForType();
        Message body = packet.decodeMessage(pt);
        if (body == null) {
            logger.error("decode error:" + ctx.channel() + ", method:" + method);
            ctrl.setFailed(null, 6);
            return;
        }

        // Trace, token and timeout are copied from the header before queuing, so the service sees
        // them on whichever thread runs it.
        ctrl.setEnableTrace(header.getEnableTrace());
        ctrl.setToken(header.getToken().toStringUtf8());
        ctrl.setTimeout(header.getTimeout());

        EasyWorkItemRequest item = new EasyWorkItemRequest(serviceMethod, ctrl, body);
        if (tp != null) {
            tp.push(item);
        } else {
            item.run();
        }
    }

}
