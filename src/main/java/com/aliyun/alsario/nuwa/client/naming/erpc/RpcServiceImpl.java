/*
 * Sends proxy RPCs to one server over a single EasyRPC channel, looking each method up by name in
 * the NuwaProxyService descriptor. A lock orders sends against close. A send therefore either goes
 * out on the open channel, or, once stopped, has its callback run with null on a worker pool. If
 * the channel cannot be opened in the constructor, the service stays stopped, so every call
 * completes with null rather than failing.
 */
package com.aliyun.alsario.nuwa.client.naming.erpc;

import com.alibaba.erpc.EasyRPCChannel;
import com.alibaba.erpc.EasyRPCClient;
import com.alibaba.erpc.EasyRPCController;
import com.alibaba.erpc.EasyThreadPool;
import com.alibaba.erpc.EasyWorkItem;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

import java.net.InetSocketAddress;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcServiceImpl implements RpcService {

    private static final Logger logger = LoggerFactory.getLogger(RpcServiceImpl.class);

    private EasyRPCClient client = new EasyRPCClient();

    private EasyRPCChannel channel;

    private EasyThreadPool threadPool;

    /**
     * Starts true and is cleared only when openChannel returns a channel; close sets it back to
     * true.
     */
    private boolean stop = true;

    private Lock stopLock = new ReentrantLock();

    /**
     * Rpc service implement. If the service is unavailable, operation is done with null.
     */
    public RpcServiceImpl(String serverAddr, int serverPort) {
        InetSocketAddress addr = new InetSocketAddress(serverAddr, serverPort);
        // The pool is started even when the channel fails to open, because it is what delivers the
        // null completions in the stopped state.
        threadPool = new EasyThreadPool("alsario::nuwa::client:eprc", 2, 32);
        threadPool.start();
        channel = client.openChannel(addr);
        if (channel != null) {
            stop = false;
        }

    }

    @Override
    public void register(NuwaProxyServiceProto.RegisterRequest req, RpcCallback<NuwaProxyServiceProto.RegisterResponse> done, int timeout) {
        send("Register", req, done, timeout);
    }

    @Override
    public void heartbeat(NuwaProxyServiceProto.HeartbeatRequest req, RpcCallback<NuwaProxyServiceProto.HeartbeatResponse> done, int timeout) {
        send("Heartbeat", req, done, timeout);
    }

    @Override
    public void read(NuwaProxyServiceProto.ReadRequest req,
                     RpcCallback<NuwaProxyServiceProto.ReadResponse> done, int timeout) {
        send("Read", req, done, timeout);
    }

    /**
     * methodName must match a method of NuwaProxyService. The lookup and dispatch happen under
     * stopLock, so close cannot tear down the channel between the stop check and the call.
     */
    private void send(String methodName, Message req, RpcCallback done, int timeout) {
        stopLock.lock();
        try {
            Descriptors.MethodDescriptor method = NuwaProxyServiceProto.NuwaProxyService.getDescriptor().findMethodByName(methodName);
            protectedSendRequest(method, req, done, timeout);
        } finally {
            stopLock.unlock();
        }
    }

    @Override
    public void close() {
        stopLock.lock();

        try {
            this.stop = true;
            if (threadPool != null) {
                threadPool.stop();
            }

            if (channel != null) {
                channel.getChannel().close();
            }

            if (client != null) {
                client.stop();
            }

        } catch (Exception e) {
            logger.warn("error occur when close :{}", e.getMessage());
        } finally {
            stopLock.unlock();
        }

    }


    /**
     * Must be called with stopLock held, since it reads stop and channel without locking.
     */
    private void protectedSendRequest(Descriptors.MethodDescriptor method, Message req, RpcCallback done, int timeout) {

        if (stop) {
            // Stopped service: the callback gets null, which SessionKeeper and ReadErpcCallback
            // treat as a lost connection. It runs on the pool rather than inline, so it never runs
            // on the sender's thread while stopLock is held.
            EasyWorkItem item = new EasyWorkItem() {
                @Override
                public void run() {
                    done.run(null);
                }
            };

            threadPool.push(item);
            return;
        }

        NuwaProxyServiceProto.NuwaProxyService.Stub stub = NuwaProxyServiceProto.NuwaProxyService.newStub(channel);

        // A fresh controller per call, so each request carries its own timeout.
        EasyRPCController ctrl = channel.newRpcController();
        ctrl.setTimeout(timeout);
        stub.callMethod(method, ctrl, req, done);

    }

}
