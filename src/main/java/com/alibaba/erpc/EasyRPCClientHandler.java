/*
 * Matches reply packets to pending calls by chid. registerCallback stores each callback and arms a
 * timer that fails it after the controller's timeout. A reply removes the callback and runs it
 * with the packet, while a timeout or lost connection runs it with null.
 */
package com.alibaba.erpc;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.TimerTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyRPCClientHandler extends ChannelInboundHandlerAdapter {
    private Logger logger  = LoggerFactory.getLogger(EasyRPCClientHandler.class);
	private final Map<Long, EasyRPCChannel.ResponsePrototypeRpcCallback> callbackMap = 
			new ConcurrentHashMap<Long, EasyRPCChannel.ResponsePrototypeRpcCallback>();
	private HashedWheelTimer timer = null;

	public EasyRPCClientHandler(HashedWheelTimer timer) {
	    this.timer = timer;
	}
	
    public void registerCallback(final long seqId, final EasyRPCChannel.ResponsePrototypeRpcCallback callback) {
        // Only one pending call may exist per chid.
        if (callbackMap.containsKey(seqId)) {
            throw new IllegalArgumentException("Callback already registered");
        }
        callbackMap.put(seqId, callback);
        TimerTask task = new TimerTask() {
        	@Override
        	public void run(Timeout timeout) throws Exception {
        		// Removing the callback first means a late reply is logged as unknown; clearing
        		// its timeout stops run from cancelling the task that is already firing.
        		callbackMap.remove(seqId);
                callback.setTimeout(null);
        		callback.run(null);
        	}		
		};
		Timeout timeout = timer.newTimeout(task, callback.getTimeout(), TimeUnit.MILLISECONDS);
		callback.setTimeout(timeout);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx,
            Throwable cause) throws Exception {
        logger.error(cause.toString(), cause);
        // Closing the channel leads to channelInactive, which fails every pending call.
        ctx.close();
    }
    
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Each callback is run with null but stays in the map.
        for (EasyRPCChannel.ResponsePrototypeRpcCallback callback : callbackMap.values()) {
            callback.run(null);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        EasyAdvancePacket packet = (EasyAdvancePacket)msg;
        long chid = packet.getChid();
        EasyRPCChannel.ResponsePrototypeRpcCallback callback = callbackMap.remove(chid);
		// An unknown chid, such as a reply arriving after its timeout fired, is logged and
		// dropped.
		if (callback == null) {
            logger.error("not found packet_id:" + chid + ", " + ctx.channel());
            return;
        }
        callback.run(packet);
    }
}
