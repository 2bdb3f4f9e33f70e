/*
 * Turns protobuf service calls into frames on one Netty channel and routes the replies back.
 * callMethod tags each request with a fresh chid and registers a ResponsePrototypeRpcCallback
 * under that chid with the pipeline's EasyRPCClientHandler, then writes the packet. The handler
 * later runs the callback with the reply packet, or with null on timeout or disconnect. The
 * callback decodes the reply into the controller, then either hands the body to the caller's
 * callback or wakes a thread blocked in callMethod.
 */
package com.alibaba.erpc;

import com.google.protobuf.BlockingRpcChannel;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcChannel;
import com.google.protobuf.RpcController;
import com.google.protobuf.ServiceException;

import io.netty.channel.Channel;
import io.netty.util.Timeout;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyRPCChannel implements RpcChannel, BlockingRpcChannel {
    private Logger logger  = LoggerFactory.getLogger(EasyRPCChannel.class);
    private final Channel channel;
    private final EasyRPCClientHandler handler;
    /**
     * Shared by every channel in the process; a chid is its low 32 bits, so chids repeat after
     * 2^32 calls.
     */
    private static AtomicLong seq = new AtomicLong(0);
    
    public EasyRPCController newRpcController() {
    	return new EasyRPCController();
	}

    @Override
    public void callMethod(Descriptors.MethodDescriptor method, RpcController controller, Message request, 
    		Message responsePrototype, RpcCallback<Message> done) {
        // The controller must be an EasyRPCController, since it supplies the timeout, token and
        // trace flag.
        EasyRPCController ctrl = (EasyRPCController) controller;
    	ProtoMsg.EasyRpcMsgHeader.Builder header = ProtoMsg.EasyRpcMsgHeader.newBuilder();
    	header.setClientId(ByteString.copyFromUtf8(EasyRPCClient.clientId));
    	header.setEnableTrace(ctrl.isEnableTrace());
    	if (ctrl.getToken() != null) {
    		header.setToken(ByteString.copyFromUtf8(ctrl.getToken()));
    	}
    	int timeout = ctrl.getTimeout();
        // Method name first, then service name: method Get on service Store gives "Get::Store".
        String rpcCode = method.getName() + "::" + method.getService().getName();
        header.setTimeout(timeout);
		header.setMethodBytes(ByteString.copyFromUtf8(rpcCode));
        long chid = seq.incrementAndGet() & 0xFFFFFFFFL;
        EasyAdvancePacket apacket = new EasyAdvancePacket(header.build(), request, chid);
        // A positive method code is ORed into the pcode beside the advance bit; otherwise only
        // that bit goes out.
        long pcode = EasyServiceMethod.makeCodeId(method);
        if (pcode > 0) {
            apacket.setPcode(apacket.getPcode() | pcode);
        }
        ctrl.setChid(chid);

        BlockingRpcCallback callback = null;
		ResponsePrototypeRpcCallback rpcCallback;
        if (done == null) {
        	callback = new BlockingRpcCallback();
        	rpcCallback = new ResponsePrototypeRpcCallback(ctrl, responsePrototype, callback, channel);
        } else {
        	rpcCallback = new ResponsePrototypeRpcCallback(ctrl, responsePrototype, done, channel);
        }
        // Registered before writing, so a reply that arrives immediately still finds its callback.
        handler.registerCallback(chid, rpcCallback);

        channel.writeAndFlush(apacket);
        // Blocking mode waits on the BlockingRpcCallback's monitor until run sets done; an
        // interrupt is logged and the wait resumes. The stored response is null on failure, with
        // the reason in the controller.
        if (done == null) {
        	synchronized (callback) {
        		while (!callback.isDone()) {
        			try {
        				callback.wait();
                    } catch (InterruptedException e) {
                        logger.warn("Interrupted while blocking", e);
                    }
        		}
        	}
            ctrl.setResponse(callback.getMessage());
        }
    }

    @Override
    public Message callBlockingMethod(
            Descriptors.MethodDescriptor method, RpcController controller, Message request,
            Message responsePrototype) throws ServiceException {
        EasyRPCController ctrl = (EasyRPCController) controller;
        callMethod(method, ctrl, request, responsePrototype, null);
        return ctrl.getResponse();
    }

    public EasyRPCChannel(Channel channel) {
        this.channel = channel;
        this.handler = channel.pipeline().get(EasyRPCClientHandler.class);
        if (handler == null) {
        	throw new RuntimeException("EasyRPCClientHandler not exist");
        }
    }

    public Channel getChannel()
    {
    	return channel;
    }
    
    /**
     * One per call: turns the reply packet, or null for a timeout or disconnect, into either the
     * controller's failure state or a decoded body.
     */
    public class ResponsePrototypeRpcCallback implements RpcCallback<EasyAdvancePacket> {
        private final EasyRPCController controller;
        private final Message responsePrototype;
        private final RpcCallback<Message> callback;
        private EasyAdvancePacket response;
        private Message body;
        private Channel channel;
        private long startTime;
        private Timeout out;
        
        public ResponsePrototypeRpcCallback(EasyRPCController controller, 
        		Message responsePrototype, RpcCallback<Message> callback, Channel channel) {
            this.controller = controller;
            this.responsePrototype = responsePrototype;
            this.callback = callback;
            this.channel = channel;
            this.startTime = System.currentTimeMillis();
        }
        
        public int getTimeout() {
        	return controller.getTimeout();
        }

        public void setTimeout(Timeout out) {
        	this.out = out;
        }
        
        @Override
        public void run(EasyAdvancePacket message) {
            response = message;
            done();
        	// Cancels a pending timeout once a reply has been handled; the timer task clears this
        	// field before it calls run itself.
        	if (out != null) {
        		out.cancel();
        	}
            // The caller's callback receives body, which stays null on any failure.
            if (callback != null) {
                callback.run(body);
            }
        }

        private void done() {
        	long endTime = System.currentTimeMillis();
        	if (response == null) {
                controller.setFailed("channel:" + channel + ", cost:" + (endTime - startTime) + "ms, timeout:" + controller.getTimeout() + "ms");
                return;
        	}
        	// A success reply with tracing on carries a trace-info pair and then a body pair, so
        	// the trace pair is consumed first. Without tracing the server writes the body raw,
        	// and error replies carry a raw EasyErrorMsg, so such packets are read as version 0.
        	if (response.getPcode() == 0 && controller.isEnableTrace()) {
        		response.decodeTraceInfo();
        	} else {
        		response.setPacketVersion(EasyAdvancePacket.ERPC_VERSION_0);
            }
            if (response.getPcode() != 0) {
                ProtoMsg.EasyErrorMsg e = (ProtoMsg.EasyErrorMsg)response.decodeMessage(
                		ProtoMsg.EasyErrorMsg.getDefaultInstance());
                if (e == null) {
                    e = ProtoMsg.EasyErrorMsg.getDefaultInstance();
                }
                // The message's own code wins when it is nonzero; otherwise the pcode is used,
                // e.g. 1 for a server-side setFailed reply.
                int errcode = e.getErrorCode() != 0 ? e.getErrorCode() : (int)response.getPcode();
                controller.setFailed(e.getErrorMsg() + ", errcode:" + errcode + ", channel:" + channel + ", packet_id:" + controller.getChid() + ", cost:" + (endTime - startTime) + "ms", errcode);
                return;
            }
            body = response.decodeMessage(responsePrototype);
            if (body == null) {
                controller.setFailed("decode message error, client" + channel, 6);
                return;
            }
        }
    }
    
    /**
     * Bridges the async path to a waiting thread: run stores the message, then sets done and
     * notifies under the object's own lock.
     */
    private static class BlockingRpcCallback implements RpcCallback<Message> {
        private boolean done = false;
        private Message message;

        @Override
        public void run(Message message) {
        	this.message = message;
        	synchronized (this) {
        		done = true;
                this.notify();
            }
        }

        public Message getMessage() {
            return message;
        }
        
        public boolean isDone() {
        	return done;
        }
    }
}
