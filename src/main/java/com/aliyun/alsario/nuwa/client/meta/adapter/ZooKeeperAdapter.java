/*
 * Wraps one driver ZooKeeper client and offers node operations in two styles. The client sits in
 * an AtomicReference so it can be swapped. Blocking methods validate the path, start the driver's
 * asynchronous call with an AsyncCallbackImpl, and wait up to timeout; any non-zero return code is
 * turned into an exception through RetCodeToException. Overloads that take a driver callback
 * return at once and leave the outcome to that callback. The adapter is also the client's Watcher:
 * connection events update state, and session expiry replaces the client with a new one.
 * sessionExpireTime estimates, from the last ping, when the current session will lapse.
 */
package com.aliyun.alsario.nuwa.client.meta.adapter;

import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.NuwaSession;
import com.aliyun.alsario.nuwa.client.meta.state.ConnectionState;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.nuwa.client.driver.AsyncCallback;
import com.aliyun.nuwa.client.driver.CreateMode;
import com.aliyun.nuwa.client.driver.WatchedEvent;
import com.aliyun.nuwa.client.driver.Watcher;
import com.aliyun.nuwa.client.driver.ZooDefs;
import com.aliyun.nuwa.client.driver.ZooKeeper;
import com.aliyun.nuwa.client.driver.data.Stat;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZooKeeperAdapter implements Watcher {
    private static final Logger logger = LoggerFactory.getLogger(ZooKeeperAdapter.class);
    /**
     * Set before any constructor returns, because every constructor calls renewZookeeper, which
     * throws instead of leaving it empty. Each operation reads the client through get(), so calls
     * made after a renewal go to the new session.
     */
    private AtomicReference<ZooKeeper> zookeeper = new AtomicReference<>();
    /**
     * Upper bound on each blocking wait, read in timeUnit; the default is 10 * 1000 = 10000
     * milliseconds, that is ten seconds.
     */
    private long timeout = 10 * 1000;
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    /**
     * Changed only by process from connection events; it stays CONNECTING until the first event
     * arrives.
     */
    private ConnectionState state = ConnectionState.CONNECTING;
    private String connectString;
    private int sessionTimeout;
    /**
     * Passed unchanged to every ZooKeeper this adapter builds, including the ones made after
     * session expiry.
     */
    private boolean lockClient = false;

    public ZooKeeperAdapter(String connectString, int sessionTimeout) throws BaseException {
        this.connectString = connectString;
        this.sessionTimeout = sessionTimeout;
        renewZookeeper();
    }

    public ZooKeeperAdapter(String connectString, int sessionTimeout, boolean lockClient) throws BaseException {
        this.connectString = connectString;
        this.sessionTimeout = sessionTimeout;
        this.lockClient = lockClient;
        renewZookeeper();
    }

    /**
     * Delegates first, so the client is already connecting before timeoutInMS replaces the
     * default. The value is read in milliseconds because timeUnit stays MILLISECONDS.
     */
    public ZooKeeperAdapter(String connectString, int sessionTimeout, long timeoutInMS) throws BaseException {
        this(connectString, sessionTimeout);
        timeout = timeoutInMS;
    }

    public byte[] getData(String path) throws BaseException {
        NuwaPathUtil.validatePath(path);
        AsyncCallbackImpl callback = new AsyncCallbackImpl();

        // The driver call returns at once and the result arrives in callback; the trailing null is
        // the context object handed back to it.
        zookeeper.get().getData(path, false, callback, null);

        try {
            // await returns false when timeout elapses before the driver answers, and that becomes
            // a TimeoutErrorException; an interrupt while waiting becomes a plain BaseException.
            if (!callback.await(timeout, timeUnit)) {
                throw new TimeoutErrorException("timeout: create: " + path);
            }
        } catch (InterruptedException e) {
            logger.warn("get Data interrupted {}", path);
            throw new BaseException("interrupted");
        }

        // Return code 0 is success. Any other code is thrown as an exception naming the path, so a
        // failed read never returns a value.
        if (0 == callback.getRetCode()) {
            return callback.getData();
        }
        throw RetCodeToException.from(callback.getRetCode(), path);
    }

    /**
     * Same wait and error mapping as getData; version goes to the driver unchanged, and nothing is
     * returned on success.
     */
    public void setData(String path, byte[] data, int version) throws BaseException {
        NuwaPathUtil.validatePath(path);
        AsyncCallbackImpl callback = new AsyncCallbackImpl();
        zookeeper.get().setData(path, data, version, callback, null);
        try {
            if (!callback.await(timeout, timeUnit)) {
                throw new TimeoutErrorException("timeout: setData: " + path);
            }
        } catch (InterruptedException e) {
            logger.warn("setData interrupted {}", path);
            throw new BaseException("interrupted");
        }

        if (0 != callback.getRetCode()) {
            throw RetCodeToException.from(callback.getRetCode(), path);
        }
    }

    /**
     * The path is not validated and no timeout applies; the outcome is delivered through cb.
     */
    public void setData(String path, byte[] data, int version, AsyncCallback.StatCallback cb) {
        zookeeper.get().setData(path, data, version, cb, null);
    }

    public void create(String path, byte[] data, CreateMode mode) throws BaseException {
        NuwaPathUtil.validatePath(path);
        AsyncCallbackImpl callback = new AsyncCallbackImpl();

        // Every node gets the OPEN_ACL_UNSAFE access list from ZooDefs; only the data and the mode
        // vary per call.
        zookeeper.get().create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, mode, callback, null);

        try {
            if (!callback.await(timeout, timeUnit)) {
                throw new TimeoutErrorException("timeout: create: " + path);
            }
        } catch (InterruptedException e) {
            logger.warn("create interrupted {}", path);
            throw new BaseException("interrupted");
        }

        if (0 != callback.getRetCode()) {
            throw RetCodeToException.from(callback.getRetCode(), path);
        }
    }

    /**
     * Same access list as the blocking create, but with no validation or waiting; scb receives the
     * result.
     */
    public void create(String path, byte[] data, CreateMode mode,
                       AsyncCallback.StringCallback scb) {
        zookeeper.get().create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, mode, scb, null);
    }

    public void delete(String path, int version) throws BaseException {
        NuwaPathUtil.validatePath(path);
        AsyncCallbackImpl callback = new AsyncCallbackImpl();

        zookeeper.get().delete(path, version, callback, null);
        try {
            if (!callback.await(timeout, timeUnit)) {
                throw new TimeoutErrorException("timeout: delete: " + path);
            }
        } catch (InterruptedException e) {
            logger.warn("delete interrupted {}", path);
            throw new BaseException("interrupted");
        }

        if (0 != callback.getRetCode()) {
            throw RetCodeToException.from(callback.getRetCode(), path);
        }
    }

    public void delete(String path, int version, AsyncCallback.VoidCallback callback) {
        zookeeper.get().delete(path, version, callback, null);
    }

    /**
     * Returns bare child names after a return code of 0. Callers join them to path themselves, as
     * DeleteBuilder and GetChildrenBuilder do through makeFilePath.
     */
    public List<String> getChildren(String path) throws BaseException {
        NuwaPathUtil.validatePath(path);
        AsyncCallbackImpl callback = new AsyncCallbackImpl();
        zookeeper.get().getChildren(path, false, callback, null);
        try {
            if (!callback.await(timeout, timeUnit)) {
                throw new TimeoutErrorException("timeout: getChildren: " + path);
            }
        } catch (InterruptedException e) {
            logger.warn("getChildren interrupted {}", path);
            throw new BaseException("interrupted");
        }

        if (0 != callback.getRetCode()) {
            throw RetCodeToException.from(callback.getRetCode(), path);
        }
        return callback.getChildren();
    }

    /**
     * Any non-zero code is thrown, so a missing node shows up as an exception rather than a null
     * Stat; callers such as ExistBuilder catch FileNotExistException to detect absence.
     */
    public Stat exists(String path) throws BaseException {
        NuwaPathUtil.validatePath(path);
        AsyncCallbackImpl callback = new AsyncCallbackImpl();
        zookeeper.get().exists(path, false, callback, null);
        try {
            if (!callback.await(timeout, timeUnit)) {
                throw new TimeoutErrorException("timeout: getChildren: " + path);
            }
        } catch (InterruptedException e) {
            logger.warn("getChildren interrupted {}", path);
            throw new BaseException("interrupted");
        }

        if (0 != callback.getRetCode()) {
            throw RetCodeToException.from(callback.getRetCode(), path);
        }
        return callback.getStat();
    }

    /**
     * The path is validated before the hand-off, so an invalid path is thrown here instead of
     * reaching cb.
     */
    public void exists(String path, AsyncCallback.StatCallback cb) throws BaseException {
        NuwaPathUtil.validatePath(path);
        zookeeper.get().exists(path, false, cb, null);
    }

    /**
     * Only SyncConnected and Expired are told apart; every other event state is recorded as LOST.
     */
    @Override
    public void process(WatchedEvent event) {
        if (event.getState() == Event.KeeperState.SyncConnected) {
            logger.info("nuwa connection connected: {}", event);
            state = ConnectionState.CONNECTED;
        } else if (event.getState() == Event.KeeperState.Expired) {
            logger.warn("nuwa connection expired: {}", event);
            // state stays EXPIRED until the new client, whose watcher is also this adapter,
            // reports SyncConnected.
            state = ConnectionState.EXPIRED;
            // renew session
            try {
                renewZookeeper();
            } catch (BaseException e) {
                // ignore exception
            }
        } else {
            logger.warn("nuwa connection lost: {}", event);
            state = ConnectionState.LOST;
        }
    }

    /**
     * Synchronized so that a renewal and updateServers cannot interleave. The new client is built
     * first, and only then is the old one closed.
     */
    private synchronized void renewZookeeper() throws BaseException {
        logger.info("renew nuwa connection, connectString = {}, sessionTimeout = {}", connectString, sessionTimeout);
        try {
            int gracePeriod = Constants.NUWA_CLIENTZK_SESSION_CALLBACK_DELAY_TRIGGER_TIME;
            // getAndSet swaps in the new client in one step, so concurrent operations see either
            // the old client or the new one. Passing this makes the adapter the watcher of the new
            // session.
            ZooKeeper oldZookeeper = zookeeper.getAndSet(new ZooKeeper(connectString, sessionTimeout, gracePeriod, this, lockClient));
            // Null only on the first call from a constructor, when there is no earlier client to
            // close.
            if (oldZookeeper != null) {
                oldZookeeper.close(); // close old ZooKeeper
            }
        } catch (Exception e) {
            // If building the new client fails, getAndSet never runs and the previous client stays
            // in place. The error is rethrown carrying only its message.
            logger.error("renew zookeeper exception {}", e);
            throw new BaseException(e.getMessage());
        }
    }

    /**
     * Stores the new string first, so a renewal after a later expiry connects to the updated
     * servers; then hands it to the live client.
     */
    public synchronized void updateServers(String connectString) throws IOException {
        this.connectString = connectString;
        zookeeper.get().updateServers(connectString);
    }

    public long getSessionId() {
        return zookeeper.get().getSessionId();
    }

    public ConnectionState getState() {
        return this.state;
    }

    public void close() throws InterruptedException {
        zookeeper.get().close();
    }

    /**
     * Returns 0 when the given session is not the adapter's current one, for example after a
     * renewal replaced it, or when the client is CLOSED. For CONNECTING or CONNECTED it returns an
     * estimated deadline; any other driver state is thrown.
     */
    public long sessionExpireTime(NuwaSession sessionId) throws BaseException {
        if (getSessionId() != sessionId.getSessionId()) {
            logger.warn("CheckSessionId={},CurrentSessionId=0x{}", sessionId.toHexString(), Long.toHexString(getSessionId()));
            return 0;
        }
        ZooKeeper zoo = zookeeper.get();
        ZooKeeper.States state = zoo.getState();
        if ((state == ZooKeeper.States.CONNECTING) || (state == ZooKeeper.States.CONNECTED)) {
            // recv interval should be 2 / 3 times sessionTimeout plus grace period
            long recvInterval = zoo.getSessionTimeout()  * 2 / 3 + zoo.getGracePeriod();
            // Example: with a session timeout of 30000 and a grace period of 5000, recvInterval is
            // 30000 * 2 / 3 + 5000 = 25000, so a last ping response at T gives T + 25000. The
            // division is integer division and truncates, so 10000 * 2 / 3 gives 6666.
            return zoo.getLastPingResponse() + recvInterval;
        } else if (state == ZooKeeper.States.CLOSED) {
            logger.warn("state = close");
            return 0;
        } else {
            logger.warn("unknown state {}", state);
            throw new BaseException("unknown state " + state);
        }      
    }
}
