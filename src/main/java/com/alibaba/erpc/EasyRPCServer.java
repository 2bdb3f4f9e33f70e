/*
 * Runs a Netty RPC server that dispatches protobuf service calls. registerService fills rpcCallMap
 * with one entry per method, keyed by a numeric code or by a "method::service" string, and can
 * attach a named worker pool to each entry. Every accepted connection gets an encoder, a decoder
 * and a handler that read the same map. start builds the event loops lazily, listen binds, and
 * stop tears down loops and pools so that a later start can rebuild both. The built-in ping
 * service is registered on construction.
 */
package com.alibaba.erpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Service;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * erpc server
 *
 */
public class EasyRPCServer {

    private Logger logger = LoggerFactory.getLogger(EasyRPCServer.class);
    /**
     * Shared by reference with every connection's handler, so methods registered after listening
     * can still be found by calls that arrive later; a concurrent map keeps those lookups and
     * inserts consistent.
     */
    private Map<String, EasyServiceMethod> rpcCallMap = new ConcurrentHashMap<String, EasyServiceMethod>();
    /**
     * Pools keyed by their full name string, suffixes included, so methods naming the same pool
     * share its threads and queue.
     */
    private Map<String, EasyThreadPool> threadPoolMap = new HashMap<String, EasyThreadPool>();
    private EventLoopGroup bossGroup = null;
    private EventLoopGroup workerGroup = null;
    private ServerBootstrap bootstrap = null;

    public EasyRPCServer() {
        registerService(new EasyRpcPingImpl(), null);
    }

    public void start() {
        // Does nothing once a bootstrap exists, so a second call to start keeps the same groups
        // and pools.
        if (bootstrap == null) {
            bossGroup = new NioEventLoopGroup();
            workerGroup = new NioEventLoopGroup();

            bootstrap = new ServerBootstrap();
            bootstrap.group(bossGroup, workerGroup);
            bootstrap.channel(NioServerSocketChannel.class);

            bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {

                @Override
                public void initChannel(SocketChannel ch) throws Exception {
                    // The handler at the end casts each message it reads to a packet, so the
                    // decoder ahead of it must produce packets.
                    ch.pipeline().addLast(new EasyRPCEncoder());
                    ch.pipeline().addLast(new EasyRPCDecoder());
                    ch.pipeline().addLast(new EasyRPCServerHandler(rpcCallMap));
                }
            });

            bootstrap.option(ChannelOption.SO_BACKLOG, 1024);
            bootstrap.childOption(ChannelOption.SO_KEEPALIVE, true);
            // After a stop, each registered method gets a fresh pool of the same name and sizes.
            for (EasyServiceMethod sm : rpcCallMap.values()) {
                if (sm.getTp() != null) {
                    // On a first start the named pool is already in threadPoolMap, so
                    // CreateThreadPool returns that same pool and nothing changes.
                    sm.setTp(CreateThreadPool(sm.getTp().getName(), sm.getTp().getNumber(), sm.getTp().getQueueSize()));
                }
            }
        }

    }

    public ChannelFuture listen(int port) {
        return listen(new InetSocketAddress(port));
    }

    /**
     * Same as listen(port), on the given local address only (e.g. 127.0.0.1).
     */
    public ChannelFuture listen(InetSocketAddress localAddress) {
        try {
            if (bootstrap == null) {
                start();
            }
            // sync waits for the bind and rethrows a bind failure; the catch logs that failure and
            // returns null.
            ChannelFuture f = bootstrap.bind(localAddress).sync();
            // Reads the bound address back, so with a port of 0 the log shows the port the system
            // chose.
            InetSocketAddress addr = (InetSocketAddress) f.channel().localAddress();
            logger.info("Listen: " + addr);
            return f;
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return null;
        }
    }

    /**
     * Clears the bootstrap first, so a later start or listen builds fresh event loop groups. The
     * pools are stopped and forgotten; a later start gives the methods in rpcCallMap fresh pools.
     */
    public void stop() {
        bootstrap = null;
        if (workerGroup != null) {
            // The worker loops close first, then the acceptor loop, and each call waits for its
            // group to finish.
            workerGroup.shutdownGracefully().syncUninterruptibly();
            workerGroup = null;
        }
        if (bossGroup != null) {
            bossGroup.shutdownGracefully().syncUninterruptibly();
            bossGroup = null;
        }
        // Each pool finishes the work already queued before its threads exit. The map is cleared
        // because a stopped pool cannot start again, so start must create new pools under the same
        // names.
        for (EasyThreadPool tp : threadPoolMap.values()) {
            tp.stop();
        }
        threadPoolMap.clear();
    }

    /**
     * Registers every method of the service. It stops at the first code already in rpcCallMap and
     * returns false, and any methods added before that one stay registered. A null or empty
     * threadPoolName falls back to the method's threadPoolName option. With no name at all, the
     * method runs on the network thread.
     */
    public boolean registerService(Service service, String threadPoolName) {
        Descriptors.ServiceDescriptor serviceDescriptor = service.getDescriptorForType();
        List<Descriptors.MethodDescriptor> list = serviceDescriptor.getMethods();
        Iterator<Descriptors.MethodDescriptor> it = list.iterator();
        while (it.hasNext()) {
            Descriptors.MethodDescriptor m = it.next();
            String rpcCode;
            // A positive code means the method declares a local id. The key is then its decimal
            // text, which matches the numeric pcode a client can send.
            long serviceId = EasyServiceMethod.makeCodeId(m);
            if (serviceId > 0) {
                rpcCode = String.valueOf(serviceId);
            } else {
                // Otherwise the key takes a form such as "get::UserService", which the handler
                // compares with the method string in the header.
                rpcCode = m.getName() + "::" + serviceDescriptor.getName();
            }
            if (rpcCallMap.get(rpcCode) != null) {
                logger.warn("duplicate registerService rpcCode:" + m.getFullName());
                return false;
            }
            EasyServiceMethod serviceMethod = new EasyServiceMethod();
            serviceMethod.setService(service);
            serviceMethod.setMethod(m);
            if ((threadPoolName == null) || (threadPoolName.length() == 0)) {
                threadPoolName = m.getOptions().getExtension(ProtoMsg.threadPoolName);
            }
            if ((threadPoolName != null) && (threadPoolName.length() > 0)) {
                // The name may carry sizes after '@'. "io@4@256" gives 4 threads and a 256-item
                // queue limit, while "io@8" keeps the default limit of 128. A part that cannot be
                // parsed keeps its default, and the whole string, suffixes included, is the pool's
                // name.
                String[] arr = threadPoolName.split("@");
                int number = 2;
                int queueSize = 128;
                if (arr.length > 1) {
                    number = EasyThreadPool.parseInt(arr[1], number);
                }
                if (arr.length > 2) {
                    queueSize = EasyThreadPool.parseInt(arr[2], queueSize);
                }
                serviceMethod.setTp(CreateThreadPool(threadPoolName, number, queueSize));
            }
            rpcCallMap.put(rpcCode, serviceMethod);
        }
        return true;
    }

    /**
     * Returns the pool already stored under this name and ignores the given sizes; otherwise it
     * creates, starts and stores a new pool.
     */
    public EasyThreadPool CreateThreadPool(String name, int number, int queueSize) {
        EasyThreadPool tp = null;
        if ((tp = threadPoolMap.get(name)) == null) {
            tp = new EasyThreadPool(name, number, queueSize);
            tp.start();
            threadPoolMap.put(name, tp);
        }
        return tp;
    }
}
