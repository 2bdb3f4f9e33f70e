package com.aliyun.nuwa.client.driver;

import com.aliyun.nuwa.client.driver.data.ACL;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A session of the coordination service, spoken with the ZooKeeper protocol (the Apache ZooKeeper
 * client does the wire work). Beyond it, a session has a grace period and tracks when the service
 * last answered it: the driver pings the service every third of the session timeout, and an
 * answer counts only while it comes within two thirds of the session timeout plus the grace period
 * of the previous one (so a lapse is final for the session). A lock client tracks its idle time
 * from its pings only.
 */
public class ZooKeeper {
    public enum States {
        CONNECTING,
        ASSOCIATING,
        CONNECTED,
        CONNECTEDREADONLY,
        CLOSED,
        AUTH_FAILED,
        NOT_CONNECTED
    }

    private static final ScheduledExecutorService PINGER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "nuwa-driver-ping");
        t.setDaemon(true);
        return t;
    });

    private final org.apache.zookeeper.ZooKeeper zk;
    private final int gracePeriod;
    private final ClientCnxnTimeTracker timeTracker;
    private final ScheduledFuture<?> ping;

    public ZooKeeper(String connectString, int sessionTimeout, int gracePeriod, final Watcher watcher,
                     boolean lockClient) throws IOException {
        this.gracePeriod = gracePeriod;
        this.timeTracker = lockClient ? new LockClientCnxnTimeTracker() : new DefaultClientCnxnTimeTracker();
        this.zk = new org.apache.zookeeper.ZooKeeper(connectString, sessionTimeout, event -> {
            if (event.getState() == org.apache.zookeeper.Watcher.Event.KeeperState.SyncConnected) {
                timeTracker.initLastPingResponseTime();
            }
            if (watcher != null) {
                watcher.process(new WatchedEvent(Watcher.Event.EventType.valueOf(event.getType().name()),
                        Watcher.Event.KeeperState.valueOf(event.getState().name()), event.getPath()));
            }
        });
        long interval = Math.max(1, sessionTimeout / 3);
        this.ping = PINGER.scheduleWithFixedDelay(this::ping, interval, interval, TimeUnit.MILLISECONDS);
    }

    private void ping() {
        if (!zk.getState().isConnected()) {
            return;
        }
        timeTracker.updateNow();
        timeTracker.updatePing();
        zk.exists("/", false, (rc, path, ctx, stat) -> {
            if (rc == KeeperException.Code.OK.intValue()) {
                timeTracker.setLastPingResponse(zk.getSessionId(), zk.getSessionTimeout() * 2 / 3 + gracePeriod);
            }
        }, null);
    }

    public void getData(String path, boolean watch, final AsyncCallback.DataCallback cb, Object ctx) {
        zk.getData(path, watch, cb == null ? null
                : (rc, p, c, data, stat) -> cb.processResult(rc, p, c, data, stat(stat)), ctx);
    }

    public void setData(String path, byte[] data, int version, final AsyncCallback.StatCallback cb, Object ctx) {
        zk.setData(path, data, version, cb == null ? null
                : (rc, p, c, stat) -> cb.processResult(rc, p, c, stat(stat)), ctx);
    }

    public void create(String path, byte[] data, List<ACL> acl, CreateMode createMode,
                       final AsyncCallback.StringCallback cb, Object ctx) {
        List<org.apache.zookeeper.data.ACL> acls = new ArrayList<>();
        for (ACL a : acl) {
            acls.add(new org.apache.zookeeper.data.ACL(a.getPerms(),
                    new org.apache.zookeeper.data.Id(a.getScheme(), a.getId())));
        }
        zk.create(path, data, acls, org.apache.zookeeper.CreateMode.valueOf(createMode.name()),
                cb == null ? null : (org.apache.zookeeper.AsyncCallback.StringCallback)
                        (rc, p, c, name) -> cb.processResult(rc, p, c, name), ctx);
    }

    public void delete(String path, int version, final AsyncCallback.VoidCallback cb, Object ctx) {
        zk.delete(path, version, cb == null ? null : (rc, p, c) -> cb.processResult(rc, p, c), ctx);
    }

    public void getChildren(String path, boolean watch, final AsyncCallback.ChildrenCallback cb, Object ctx) {
        zk.getChildren(path, watch, cb == null ? null : (org.apache.zookeeper.AsyncCallback.ChildrenCallback)
                (rc, p, c, children) -> cb.processResult(rc, p, c, children), ctx);
    }

    public void exists(String path, boolean watch, final AsyncCallback.StatCallback cb, Object ctx) {
        zk.exists(path, watch, cb == null ? null
                : (rc, p, c, stat) -> cb.processResult(rc, p, c, stat(stat)), ctx);
    }

    /**
     * Moves the session to another server list ("h1:p1,h2:p2").
     */
    public void updateServers(String connectString) throws IOException {
        zk.updateServerList(connectString);
    }

    public long getSessionId() {
        return zk.getSessionId();
    }

    public States getState() {
        return States.valueOf(zk.getState().name());
    }

    /**
     * The timeout the service granted, in ms.
     */
    public int getSessionTimeout() {
        return zk.getSessionTimeout();
    }

    public int getGracePeriod() {
        return gracePeriod;
    }

    /**
     * Monotonic ms (MonotonicTime) of the last answer counted; -1 before the session connected.
     */
    public long getLastPingResponse() {
        return timeTracker.getLastPingResponse();
    }

    public void close() throws InterruptedException {
        ping.cancel(false);
        zk.close();
    }

    private static Stat stat(org.apache.zookeeper.data.Stat stat) {
        return stat == null ? null : new Stat(stat.getEphemeralOwner(), stat.getNumChildren());
    }
}
