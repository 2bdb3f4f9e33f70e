/*
 * Carries per-call settings and results for both sides. On a client call it supplies the timeout
 * (5000 ms by default), token and trace flag, and receives the failure state or the response. A
 * controller built with a server channel context and a request packet also sends the reply. The
 * first setResponse or setFailed writes one packet, and later calls only update local state.
 */
package com.alibaba.erpc;

import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import io.netty.channel.ChannelHandlerContext;

public class EasyRPCController implements RpcController {
	private String errorMessage;
	private String token;
	private int timeout = 5000;
	private int errorCode;
	private boolean failed;
    private boolean enableTrace;
    private boolean replyed = false;
    private EasyAdvancePacket request;
    private ChannelHandlerContext ctx;
	private Message response;
	private long mChid = 0;

	public EasyRPCController() {
	}

    public EasyRPCController(ChannelHandlerContext ctx, EasyAdvancePacket request) {
		this.ctx = ctx;
		this.request = request;
	}

    @Override
	public String errorText() {
		return errorMessage;
	}

	@Override
	public boolean failed() {
		return failed;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void notifyOnCancel(RpcCallback<Object> callback) {
	}

	/**
	 * Leaves chid, request, context and the reply-sent flag unchanged.
	 */
	@Override
	public void reset() {
		errorMessage = null;
        this.token = null;
		failed = false;
        enableTrace = false;
        this.errorCode = 0;
		response = null;
		timeout = 5000;
	}

	@Override
	public void setFailed(String reason) {
		setFailed(reason, 0);
	}

	@Override
	public void startCancel() {
	}
	
	void setFailed(String errStr, int errcode) {
		failed = true;
		// A zero code is stored as -1, and a null text is replaced by that code's EasyErrorCode
		// name.
		errorCode = errcode != 0 ? errcode : -1;
		if (errStr == null) {
			errStr = ProtoMsg.EasyErrorCode.valueOf(errorCode).name();
		}
		errorMessage = errStr;
		if (request != null && !replyed) {
            replyed = true;
			ProtoMsg.EasyErrorMsg.Builder builder = ProtoMsg.EasyErrorMsg.newBuilder();
	        builder.setErrorCode(errorCode);
	        if (errorMessage != null) {
	            builder.setErrorMsg(errorMessage);
	        }
	        // The server-side error reply uses pcode 1 with a raw EasyErrorMsg body as version 0,
	        // which matches how the client reads any reply whose pcode is nonzero.
	        EasyAdvancePacket apacket = new EasyAdvancePacket(request, 
	        		1L, null, builder.build());
	        apacket.setPacketVersion(EasyAdvancePacket.ERPC_VERSION_0);
	        ctx.writeAndFlush(apacket);
		}
	}
	
	public boolean isEnableTrace() {
		return enableTrace;
	}

	public void setEnableTrace(boolean enableTrace) {
		this.enableTrace = enableTrace;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public Message getResponse() {
		return response;
	}

	public void setResponse(Message response) {
		this.response = response;
		if (request != null && !replyed) {
            replyed = true;
            ProtoMsg.EasyTraceInfo traceInfo = null;
            // With tracing on, an empty trace info is sent as the header, so the reply carries a
            // trace pair and a body pair; otherwise the header is null and the body is written
            // raw.
            if (enableTrace) {
                ProtoMsg.EasyTraceInfo.Builder builder = ProtoMsg.EasyTraceInfo.newBuilder();
                traceInfo = builder.build();
            }
            EasyAdvancePacket apacket = new EasyAdvancePacket(request, 0, traceInfo, this.response);
            ctx.writeAndFlush(apacket);
		}
	}
	
	public void setChid(long chid)
	{
	    mChid = chid;
	}
	
	public long getChid() {
		return mChid;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
