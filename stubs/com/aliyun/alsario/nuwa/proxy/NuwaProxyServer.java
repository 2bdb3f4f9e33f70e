// Stand-in for the naming service's proxy server (the NuwaProxyService that the naming client reaches
// over erpc). It is hosted on the project's own EasyRPCServer and keeps its files in a ZooKeeper
// ensemble, under /nuwa/<cluster><path> -- the same nodes that the client's coordination path writes.
package com.aliyun.alsario.nuwa.proxy;

import com.alibaba.erpc.EasyRPCServer;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.*;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sessions: Register opens one with the client's timeout; each Heartbeat is answered after a third of
 * that timeout, or at once when changes of watched files are waiting; a session not heard from for
 * its timeout is dropped, and its later requests are answered PB_NUWA_INVALID_SESSION.
 * Read returns a file's content (PB_NUWA_NOT_EXIST when absent) and, with watch, sets a one-shot
 * watch whose change comes back in the session's next heartbeat ack; List returns a directory's
 * children. Start with {@link #start(String, InetSocketAddress)}, or run main (see there).
 */
public class NuwaProxyServer extends NuwaProxyServiceProto.NuwaProxyService {
    private static final Logger LOG = LoggerFactory.getLogger(NuwaProxyServer.class);
    private static final String ROOT = "/nuwa/";

    private final ZooKeeper zk;
    private final long proxyId = System.nanoTime() & 0x7fffffffL;
    private final AtomicLong nextSession = new AtomicLong(1);
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "nuwa-proxy-timer");
        t.setDaemon(true);
        return t;
    });
    private EasyRPCServer rpcServer;
    private int port;

    private static final class Session {
        final long id;
        final int timeout;
        volatile long lastHeard = System.currentTimeMillis();
        final List<Notify> notifies = new ArrayList<>();
        // the held heartbeat: its reply callback, its sequence id and the timer that answers it
        RpcCallback<HeartbeatResponse> heldDone;
        long heldSeq;
        ScheduledFuture<?> heldTimer;

        Session(long id, int timeout) {
            this.id = id;
            this.timeout = timeout;
        }
    }

    /**
     * Connects to the ZooKeeper ensemble ("host:port[,host:port]") that holds the files.
     */
    public NuwaProxyServer(String zkConnect, int zkSessionTimeout) throws IOException, InterruptedException {
        final CountDownLatch connected = new CountDownLatch(1);
        zk = new ZooKeeper(zkConnect, zkSessionTimeout, event -> {
            if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
                connected.countDown();
            }
        });
        if (!connected.await(zkSessionTimeout, TimeUnit.MILLISECONDS)) {
            zk.close();
            throw new IOException("cannot connect to ZooKeeper at " + zkConnect);
        }
        timer.scheduleWithFixedDelay(this::dropExpiredSessions, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * A proxy over the files in zkConnect, serving erpc on the given address (port 0: any free port).
     */
    public static NuwaProxyServer start(String zkConnect, InetSocketAddress address)
            throws IOException, InterruptedException {
        NuwaProxyServer server = new NuwaProxyServer(zkConnect, 10000);
        server.rpcServer = new EasyRPCServer();
        server.rpcServer.registerService(server, null);
        io.netty.channel.ChannelFuture bound = server.rpcServer.listen(address);
        if (bound == null) {
            server.stop();
            throw new IOException("cannot listen on " + address);
        }
        server.port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
        return server;
    }

    public int getPort() {
        return port;
    }

    public void stop() throws InterruptedException {
        if (rpcServer != null) {
            rpcServer.stop();
        }
        timer.shutdownNow();
        zk.close();
    }

    private static ResponseHeader header(ResponseStatus status, String error) {
        ResponseHeader.Builder b = ResponseHeader.newBuilder().setStatus(status);
        if (error != null) {
            b.setError(error);
        }
        return b.build();
    }

    private Session session(RequestHeader header) {
        if (!header.hasSessionId() || header.getSessionId().getProxyId() != proxyId) {
            return null;
        }
        Session s = sessions.get(header.getSessionId().getSeqId());
        if (s != null) {
            s.lastHeard = System.currentTimeMillis();
        }
        return s;
    }

    private void dropExpiredSessions() {
        long now = System.currentTimeMillis();
        for (Session s : sessions.values()) {
            synchronized (s) {
                if (s.heldDone == null && now - s.lastHeard > s.timeout) {
                    LOG.info("session {} expired", s.id);
                    sessions.remove(s.id);
                }
            }
        }
    }

    @Override
    public void register(RpcController controller, RegisterRequest request, RpcCallback<RegisterResponse> done) {
        int timeout = request.hasTimeout() && request.getTimeout() > 0 ? request.getTimeout() : 30000;
        Session s = new Session(nextSession.getAndIncrement(), timeout);
        sessions.put(s.id, s);
        LOG.info("session {} registered, timeout {}ms", s.id, timeout);
        done.run(RegisterResponse.newBuilder().setHeader(header(ResponseStatus.PB_NUWA_OK, null))
                .setSessionId(SessionId.newBuilder().setProxyId(proxyId).setSeqId(s.id)).build());
    }

    @Override
    public void heartbeat(RpcController controller, HeartbeatRequest request, RpcCallback<HeartbeatResponse> done) {
        final Session s = session(request.getHeader());
        if (s == null) {
            done.run(HeartbeatResponse.newBuilder()
                    .setHeader(header(ResponseStatus.PB_NUWA_INVALID_SESSION, "no such session"))
                    .setSeqId(request.getSeqId()).build());
            return;
        }
        synchronized (s) {
            if (s.heldDone != null) {
                answerHeartbeat(s);
            }
            s.heldDone = done;
            s.heldSeq = request.getSeqId();
            if (!s.notifies.isEmpty()) {
                answerHeartbeat(s);
            } else {
                int hold = (request.getTimeout() > 0 ? request.getTimeout() : s.timeout) / 3;
                s.heldTimer = timer.schedule(() -> {
                    synchronized (s) {
                        if (s.heldDone != null) {
                            answerHeartbeat(s);
                        }
                    }
                }, hold, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Answers the held heartbeat of s with its waiting notifications. Caller holds s.
     */
    private void answerHeartbeat(Session s) {
        HeartbeatResponse reply = HeartbeatResponse.newBuilder().setHeader(header(ResponseStatus.PB_NUWA_OK, null))
                .setSeqId(s.heldSeq).addAllNotifies(s.notifies).build();
        RpcCallback<HeartbeatResponse> done = s.heldDone;
        s.notifies.clear();
        s.heldDone = null;
        if (s.heldTimer != null) {
            s.heldTimer.cancel(false);
            s.heldTimer = null;
        }
        s.lastHeard = System.currentTimeMillis();
        done.run(reply);
    }

    private void notify(Session s, NotifyType type, String cluster, String path) {
        if (sessions.get(s.id) != s) {
            return;
        }
        synchronized (s) {
            s.notifies.add(Notify.newBuilder().setType(type).setCluster(cluster).setPath(path).build());
            if (s.heldDone != null) {
                answerHeartbeat(s);
            }
        }
    }

    /**
     * A one-shot ZooKeeper watch that turns into a notification for the session.
     */
    private Watcher watcher(final Session s, final String cluster, final String path) {
        return (WatchedEvent event) -> {
            switch (event.getType()) {
                case NodeCreated:
                    notify(s, NotifyType.NUWA_NOTIFY_FILE_CREATED, cluster, path);
                    break;
                case NodeDataChanged:
                    notify(s, NotifyType.NUWA_NOTIFY_FILE_CHANGED, cluster, path);
                    break;
                case NodeDeleted:
                    notify(s, NotifyType.NUWA_NOTIFY_FILE_DELETED, cluster, path);
                    break;
                case NodeChildrenChanged:
                    notify(s, NotifyType.NUWA_NOTIFY_CHILD, cluster, path);
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * The node of a file or directory, or null when cluster or path is not valid.
     */
    private static String node(String cluster, String path) {
        if (cluster.isEmpty() || cluster.contains("/") || !path.startsWith("/") || path.contains("//")) {
            return null;
        }
        return NuwaPathUtil.makeFilePath(ROOT + cluster, path);
    }

    private static ResponseHeader errorHeader(int rc, String node) {
        if (rc == KeeperException.Code.NONODE.intValue()) {
            return header(ResponseStatus.PB_NUWA_NOT_EXIST, "not exist: " + node);
        }
        if (rc == KeeperException.Code.CONNECTIONLOSS.intValue()) {
            return header(ResponseStatus.PB_NUWA_CONNECTION_LOST, "connection lost");
        }
        return header(ResponseStatus.PB_NUWA_PROXY_ERROR, KeeperException.Code.get(rc) + ": " + node);
    }

    @Override
    public void read(RpcController controller, final ReadRequest request, final RpcCallback<ReadResponse> done) {
        final Session s = session(request.getHeader());
        if (s == null) {
            done.run(ReadResponse.newBuilder()
                    .setHeader(header(ResponseStatus.PB_NUWA_INVALID_SESSION, "no such session")).build());
            return;
        }
        final String node = node(request.getCluster(), request.getPath());
        if (node == null) {
            done.run(ReadResponse.newBuilder().setHeader(header(ResponseStatus.PB_NUWA_INVALID_PATH,
                    "invalid path: " + request.getCluster() + request.getPath())).build());
            return;
        }
        final Watcher watch = request.getWatch() ? watcher(s, request.getCluster(), request.getPath()) : null;
        zk.getData(node, watch, (rc, p, ctx, data, stat) -> {
            if (rc == KeeperException.Code.OK.intValue()) {
                done.run(ReadResponse.newBuilder().setHeader(header(ResponseStatus.PB_NUWA_OK, null))
                        .setSnapshot(Snapshot.newBuilder().setContent(NuwaPathUtil.converToString(data))).build());
                return;
            }
            if (rc == KeeperException.Code.NONODE.intValue() && watch != null) {
                // watch for the file to appear; if it appeared meanwhile, say so at once
                zk.exists(node, watch, (rc2, p2, ctx2, stat2) -> {
                    if (rc2 == KeeperException.Code.OK.intValue()) {
                        notify(s, NotifyType.NUWA_NOTIFY_FILE_CREATED, request.getCluster(), request.getPath());
                    }
                }, null);
            }
            done.run(ReadResponse.newBuilder().setHeader(errorHeader(rc, node)).build());
        }, null);
    }

    @Override
    public void list(RpcController controller, ListRequest request, final RpcCallback<ListResponse> done) {
        if (session(request.getHeader()) == null) {
            done.run(ListResponse.newBuilder()
                    .setHeader(header(ResponseStatus.PB_NUWA_INVALID_SESSION, "no such session")).build());
            return;
        }
        final String node = node(request.getCluster(), request.getPath());
        if (node == null) {
            done.run(ListResponse.newBuilder().setHeader(header(ResponseStatus.PB_NUWA_INVALID_PATH,
                    "invalid path: " + request.getCluster() + request.getPath())).build());
            return;
        }
        zk.getChildren(node, false, (org.apache.zookeeper.AsyncCallback.ChildrenCallback) (rc, p, ctx, children) -> {
            if (rc == KeeperException.Code.OK.intValue()) {
                done.run(ListResponse.newBuilder().setHeader(header(ResponseStatus.PB_NUWA_OK, null))
                        .addAllChildren(children).build());
            } else {
                done.run(ListResponse.newBuilder().setHeader(errorHeader(rc, node)).build());
            }
        }, null);
    }
}
