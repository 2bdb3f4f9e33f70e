/*
 * Owns the shared Netty event loop, timeout timer and bootstrap, and opens connections whose
 * pipelines encode packets, decode frames and dispatch replies. start builds these once, and
 * openChannel calls start if needed before connecting. stop tears them down, so a later
 * openChannel starts over.
 */
package com.alibaba.erpc;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.HashedWheelTimer;

import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyRPCClient {
	private Logger logger = LoggerFactory.getLogger(EasyRPCClient.class);
	/**
	 * Static, so every client in the process sends the same id in each request header.
	 */
	public static String clientId = "java";

    private EventLoopGroup workerGroup = null;
	private Bootstrap bootstrap = null;
	private HashedWheelTimer timer = null;

	public void start() {
		if (bootstrap == null) {
			workerGroup = new NioEventLoopGroup();
		    timer = new HashedWheelTimer();
			bootstrap = new Bootstrap();
			bootstrap.group(workerGroup);
			bootstrap.channel(NioSocketChannel.class);
			bootstrap.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				public void initChannel(SocketChannel ch) throws Exception {
					ch.pipeline().addLast(new EasyRPCEncoder());
					ch.pipeline().addLast(new EasyRPCDecoder());
					// Each connection gets its own handler, and all of them share the one timer.
					ch.pipeline().addLast(new EasyRPCClientHandler(timer));
				}
			});
			bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		}
	}
	
    public EasyRPCChannel openChannel(SocketAddress socketAddress) {
    	if (bootstrap == null) {
    		start();
    	}
		try {
			// Connects synchronously; on failure the error is logged and null is returned.
			Channel channel = bootstrap.connect(socketAddress).sync().channel();
			return new EasyRPCChannel(channel);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
		return null;
	}

	public void stop() {
		bootstrap = null;
	    if (timer != null) {
	    	timer.stop();
	    	timer = null;
	    }
		if (workerGroup != null) {
			workerGroup.shutdownGracefully().syncUninterruptibly();
			workerGroup = null;
		}
	}
}
