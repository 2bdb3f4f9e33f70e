/*
 * Sends reads and watch removal through a proxy client and ephemeral-file create, update and
 * delete through a zk client, and rebuilds either client when its configuration changes. init
 * wires a ProxyService.Context, whose connect and disconnect callbacks flip proxyReady, release a
 * latch and reconnect after a backoff, and a ClientConfig, whose change callbacks renew a client
 * under that client's write lock, then starts a config loader. Public calls go through
 * proxyCallWrapper or zkCallWrapper, which wait up to sessionTimeout ms for first readiness and
 * then run a builder under the read lock. close clears the flags, stops the loader and closes both
 * clients.
 */
package com.aliyun.alsario.nuwa.client.naming.client;

import com.aliyun.alsario.nuwa.client.NuwaClientAsync;
import com.aliyun.alsario.nuwa.client.common.BackoffTimeout;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.RunningFlag;
import com.aliyun.alsario.nuwa.client.meta.NuwaClientAsyncImpl;
import com.aliyun.alsario.nuwa.client.naming.builder.CreateFileBuilder;
import com.aliyun.alsario.nuwa.client.naming.builder.DeleteFileBuilder;
import com.aliyun.alsario.nuwa.client.naming.builder.ProxyBuilder;
import com.aliyun.alsario.nuwa.client.naming.builder.ProxyBuilderFactory;
import com.aliyun.alsario.nuwa.client.naming.builder.ReadFileBuilder;
import com.aliyun.alsario.nuwa.client.naming.builder.UpdateFileBuilder;
import com.aliyun.alsario.nuwa.client.naming.builder.ZkBuilder;
import com.aliyun.alsario.nuwa.client.naming.builder.ZkBuilderFactory;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.conf.ClientConfig;
import com.aliyun.alsario.nuwa.client.naming.conf.ProxyFileConfigLoader;
import com.aliyun.alsario.nuwa.client.naming.erpc.ProxyService;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ConnectionLostException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.ProxyClientClosedException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;
import com.aliyun.nuwa.client.driver.CreateMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each underlying client has its own read-write lock, readiness flag and latch, so a proxy
 * reconnect never blocks zk calls and the reverse.
 */
public class ServiceDispatcher implements ProxyClient {
    private static final Logger logger = LoggerFactory.getLogger(ServiceDispatcher.class);
    /**
     * Volatile so the wrappers can test readiness without a lock; they test it again under the
     * read lock before using a client.
     */
    private volatile boolean proxyReady = false;
    private volatile boolean zkReady = false;
    private volatile boolean running = true;
    private ProxyClient proxyClient;
    private NuwaClientAsync zkClient;
    /**
     * Attempt counter fed to the proxy backoff: set to 1 on each connect and raised by one after
     * each disconnect, so delays follow consecutive failures.
     */
    private int reconnectTimes = 0;
    /**
     * Both constructors overwrite this; it sets the initial context timeouts, the zk session
     * timeout and the longest wait on either latch.
     */
    private int sessionTimeout = 5000;
    private final static String localClusterAlias = "localcluster";

    private ReadWriteLock proxyLock = new ReentrantReadWriteLock();
    private ReadWriteLock zkLock = new ReentrantReadWriteLock();
    /**
     * Released on every proxy connect; a disconnect swaps in a fresh latch once this one is
     * released, so later callers wait for the next connect.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);
    /**
     * Assigned only here and released by the first successful renewZK, so once zk has come up,
     * later waits on it return at once.
     */
    private CountDownLatch zkCountDownLatch = new CountDownLatch(1);
    private ClientConfig clientConfig;
    /**
     * One context lives for the whole dispatcher; renewProxy sets its server and timeouts again
     * before each new proxy client is built from it.
     */
    private volatile ProxyService.Context proxyServiceCtx;
    private ProxyFileConfigLoader loader;

    private BackoffTimeout proxyBackoff;
    private RunningFlag runningFlag;

    public interface ConnectStateChange {
        void connected();

        void disconnected();
    }

    public interface ServiceCfgChange {
        void proxyCfgChange();

        void zkCfgChange();
    }


    /**
     * Same setup as the regional constructor, with null regional info passed to the loader.
     */
    public ServiceDispatcher(int sessionTimeout, String configPath) {
        this.running = true;
        this.proxyReady = false;
        this.sessionTimeout = sessionTimeout;
        this.proxyBackoff = new BackoffTimeout(10, 100, Constants.NUWA_CLIENT_RECONNECT_TIMEOUT);
        this.runningFlag = new RunningFlag();
        init(configPath, null);
    }

    public ServiceDispatcher(int sessionTimeout, String extroConfigPath, RegionalConfiguration regionalInfo) {
        this.running = true;
        this.proxyReady = false;
        this.sessionTimeout = sessionTimeout;
        this.proxyBackoff = new BackoffTimeout(10, 100, Constants.NUWA_CLIENT_RECONNECT_TIMEOUT);
        this.runningFlag = new RunningFlag();
        init(extroConfigPath, regionalInfo);
    }

    /**
     * No client is built here; clients appear only when the config callbacks run renewProxy or
     * renewZK.
     */
    private void init(String extroConfigPath, final RegionalConfiguration regionalInfo) {

        proxyServiceCtx = new ProxyService.Context();
        proxyServiceCtx.setSessionTimeout(sessionTimeout);
        proxyServiceCtx.setDeltaTimeout(sessionTimeout);
        proxyServiceCtx.setRunningFlag(runningFlag);
        proxyServiceCtx.setConnectStateChange(new ConnectStateChange() {
            @Override
            public void connected() {
                logger.warn("Event:Proxy client connected");
                proxyLock.writeLock().lock();
                try {
                    logger.debug("Status: Acquire the proxyLock");
                    // A connect after close returns early, but the finally still counts the latch
                    // down so waiting callers wake and then fail the readiness check.
                    if (!running) return;

                    proxyReady = true;
                    reconnectTimes = 1;
                } finally {
                    countDownLatch.countDown();
                    proxyLock.writeLock().unlock();
                }
            }

            @Override
            public void disconnected() {
                logger.warn("Event:Proxy client disconnected");
                proxyLock.writeLock().lock();
                try {
                    if (!running) return;

                    // If the latch was never released (no connect yet), the same latch is kept so
                    // callers already waiting on it still see the next connect.
                    if (countDownLatch.getCount() == 0) {
                        countDownLatch = new CountDownLatch(1);
                    }
                    closeProxyService();
                    proxyReady = false;
                    // The sleep happens while the write lock is held, so proxy calls block on the
                    // read lock for the whole delay and cannot reach the closed client.
                    int delayToReconnectProxy = proxyBackoff.getBackoffTimeout(reconnectTimes, 0);
                    try {
                        Thread.sleep(delayToReconnectProxy);
                    } catch (InterruptedException e) {
                        logger.warn("Interrupted exception", e);
                    }

                    logger.info("Reconnect to another proxy, retryTimes={}, delay = {}ms", reconnectTimes, delayToReconnectProxy);
                    reconnectTimes++;

                    // Runs with the write lock already held; ReentrantReadWriteLock lets the same
                    // thread take the write lock again inside renewProxy.
                    renewProxy();
                } finally {
                    proxyLock.writeLock().unlock();
                }
            }
        });

        // Config change callbacks take the matching write lock so no call is using a client while
        // it is replaced, and do nothing once running is false.
        clientConfig = new ClientConfig(new ServiceCfgChange() {
            @Override
            public void proxyCfgChange() {
                proxyLock.writeLock().lock();
                try {
                    if (!running) return;
                    renewProxy();
                } finally {
                    proxyLock.writeLock().unlock();
                }
            }

            @Override
            public void zkCfgChange() {
                zkLock.writeLock().lock();
                try {
                    if (!running) return;
                    renewZK();
                } finally {
                    zkLock.writeLock().unlock();
                }
            }
        });

        // The loader gets the config path, this config and the regional info, which is null from
        // the first constructor.
        loader = new ProxyFileConfigLoader(extroConfigPath, clientConfig, regionalInfo);
        loader.start();

        running = true;
    }

    /**
     * Sets the field to null after closing so renewProxy builds a new client; an interrupt during
     * close is logged and not rethrown.
     */
    private void closeProxyService() {
        if (proxyClient != null) {
            try {
                proxyClient.close();
            } catch (InterruptedException e) {
                logger.error("proxyClient close InterruptedException", e);
            }
            proxyClient = null;
        }
    }

    private void closeZkService() {
        if (zkClient != null) {
            try {
                zkClient.close();
            } catch (InterruptedException e) {
                logger.error("zkService close InterruptedException", e);
            }
            zkClient = null;
        }
    }

    /**
     * Clears readiness and closes the old client, then builds a new one from the proxy server and
     * heartbeat settings currently in clientConfig.
     */
    private void renewProxy() {
        logger.warn("Renew proxy client");
        proxyReady = false;
        closeProxyService();
        proxyLock.writeLock().lock();
        if (proxyClient != null) return;

        try {
            // 重新组装 Proxy Service Client 类 Context 需要的 conf server address
            proxyServiceCtx.setServer(clientConfig.getProxyServer());
            proxyServiceCtx.setSessionTimeout(clientConfig.getProxyHeartbeatTimeout());
            proxyServiceCtx.setDeltaTimeout(clientConfig.getProxyHeartbeatDelta());
            proxyClient = ProxyClientFactory.getProxyClient(proxyServiceCtx);
            // Copies the context's server, as the factory left it, back into the config so the
            // config holds the server the client was built for.
            clientConfig.setProxyServer(proxyServiceCtx.getServer());
            logger.debug("Event: Finish renew proxy client,proxy = {}", proxyServiceCtx.getServer());
        } finally {
            proxyLock.writeLock().unlock();
        }

    }

    /**
     * The first call builds the zk client from the cluster name and zk servers; later calls update
     * the existing client in place.
     */
    private void renewZK() {
        logger.warn("Renew zk client");
        zkReady = false;
        zkLock.writeLock().lock();
        try {
            if (zkClient == null) { //第一次启动
                zkClient = new NuwaClientAsyncImpl(clientConfig.getClusterName(),
                        clientConfig.getZkServers(), sessionTimeout);
            } else { //配置更新
                zkClient.updateCluster(clientConfig.getClusterName(),
                        clientConfig.getZkServers());
            }
            zkReady = true;
            zkCountDownLatch.countDown();
            logger.debug("Event: Finish renew zk client,zk = {}", clientConfig.getZkServers().toString());
        } catch (Exception e) {
            logger.warn("Event: Fail to renew zk client");
            return;
        } finally {
            zkLock.writeLock().unlock();
        }
    }


    /**
     * close the dispatcher, its config loader and its proxy and zk clients
     */
    @Override
    public void close() throws InterruptedException {
        // The running flag is shared with the proxy context; setting running false makes every
        // lock-guarded callback return without renewing and makes the wrappers reject new calls.
        runningFlag.stop();
        this.proxyReady = false;
        this.zkReady = false;
        running = false;

        if (loader != null) {
            loader.shutdown();
        }

        if (proxyClient != null) {
            proxyClient.close();
        }

        if (zkClient != null) {
            zkClient.close();
        }
    }

    /**
     * Swaps the local cluster alias in the URL for the configured cluster name, then passes the
     * arguments, in order, to the read builder through the proxy.
     */
    @Override
    public void readFile(final String nuwaUrl, final String subcribeKey,
                         CompletionCallback.ReadCompletionCallback rcp, SubscribeCallback scb) throws FileNotExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
        ReadFileBuilder builder = ProxyBuilderFactory.newReadFileBuilder();

        String finalUrl = NuwaPathUtil.replaceLocalCluster(clientConfig.getClusterName(), nuwaUrl);
        // 参数按 finalUrl, subcribeKey, rcp, scb 的顺序逐个传入，rcp 可能为 null
        proxyCallWrapper(builder, finalUrl, subcribeKey, rcp, scb);
    }

    /**
     * Errors reach the caller only through the callback: each exception maps to a code given to
     * cp.processResult, e.g. a zk wait timeout gives ConnectionLostException and then
     * processResult(8). Without a callback the error is dropped.
     */
    @Override
    public void createEphemeralFile(final String nuwaUrl, final String content, final CompletionCallback.CreateCompletionCallback cp) {
        CreateFileBuilder builder = ZkBuilderFactory.newCreateFileBuilder().withMode(CreateMode.EPHEMERAL);
        boolean exceptionFlag = false;
        int rc = 0;

        try {
            zkCallWrapper(builder, NuwaPathUtil.replaceLocalCluster(clientConfig.getClusterName(), nuwaUrl), content, cp);
        } catch (ParameterInvalidException pie) {
            exceptionFlag = true;
            rc = 1;
        } catch (ConnectionLostException cle) {
            exceptionFlag = true;
            rc = 8;
        } catch (BaseException bse) {
            exceptionFlag = true;
            rc = 11;
        }

        if (cp != null && exceptionFlag) {
            try {
                cp.processResult(rc);
            } catch (BaseException e) {
                logger.warn("createEphemeralFileWithValidSession CreateCompletionCallback process fail :{}", e.getMessage());
            }
        }
    }

    /**
     * Same error-to-code mapping as createEphemeralFile, but through the update builder with no
     * create mode set.
     */
    @Override
    public void updateEphemeralFile(final String nuwaUrl, final String content, final CompletionCallback.CreateCompletionCallback cp) {
        UpdateFileBuilder builder = ZkBuilderFactory.newUpdateFileBuilder();
        boolean exceptionFlag = false;
        int rc = 0;
        try {
            zkCallWrapper(builder, NuwaPathUtil.replaceLocalCluster(clientConfig.getClusterName(), nuwaUrl), content, cp);
        } catch (ParameterInvalidException pie) {
            exceptionFlag = true;
            rc = 1;
        } catch (ConnectionLostException cle) {
            exceptionFlag = true;
            rc = 8;
        } catch (BaseException bse) {
            exceptionFlag = true;
            rc = 11;
        }

        if (cp != null && exceptionFlag) {
            try {
                cp.processResult(rc);
            } catch (BaseException e) {
                logger.warn("createEphemeralFileWithValidSession CreateCompletionCallback process fail :{}", e.getMessage());
            }
        }
    }

    /**
     * Same error-to-code mapping as the other ephemeral operations, with no content argument
     * passed to the delete builder.
     */
    @Override
    public void deleteEphemeralFile(final String nuwaUrl, final CompletionCallback.DeleteCompletionCallback cp) {
        DeleteFileBuilder builder = ZkBuilderFactory.newDeleteFileBuilder();

        boolean exceptionFlag = false;
        int rc = 0;
        try {
            zkCallWrapper(builder, NuwaPathUtil.replaceLocalCluster(clientConfig.getClusterName(), nuwaUrl), cp);
        } catch (ParameterInvalidException pie) {
            exceptionFlag = true;
            rc = 1;
        } catch (ConnectionLostException cle) {
            exceptionFlag = true;
            rc = 8;
        } catch (BaseException bse) {
            exceptionFlag = true;
            rc = 11;
        }
        if (cp != null && exceptionFlag) {

            try {
                cp.processResult(rc);
            } catch (BaseException e) {
                logger.warn("createEphemeralFileWithValidSession CreateCompletionCallback process fail :{}", e.getMessage());
            }

        }
    }

    /**
     * Returns 0 whatever the zk client's state.
     */
    @Override
    public long getSessionRestTime() {
        zkLock.readLock();
        return 0;
    }


    /**
     * The read lock keeps the proxy client from being swapped mid-call; if no client exists yet
     * the call does nothing.
     */
    @Override
    public void removeWatch(final String nuwaUrl, final String subcribeKey) throws ParameterInvalidException {
        proxyLock.readLock().lock();
        try {
            if (proxyClient != null)
                proxyClient.removeWatch(NuwaPathUtil.replaceLocalCluster(clientConfig.getClusterName(), nuwaUrl), subcribeKey);
        } finally {
            proxyLock.readLock().unlock();
        }
    }

    private void assertRunning() throws ProxyClientClosedException {
        if (!running)
            throw new ProxyClientClosedException("proxy closed");
    }


    /**
     * Checks running, waits on the latch only when not yet ready, then takes the read lock and
     * checks readiness again before handing the client to the builder. With sessionTimeout 5000
     * and no connect, the caller gets ConnectionLostException after about 5 seconds.
     */
    private Object proxyCallWrapper(ProxyBuilder builder, final Object... args) throws BaseException {
        try {
            if (!running) {
                logger.warn("client dispatcher not running");
                throw new BaseException("client dispatcher not running");
            }
            if (!proxyReady) {
                try {
                    // An interrupt ends the wait early; the latch count decides whether to go on
                    // or fail.
                    countDownLatch.await(sessionTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    logger.warn("InterruptedException", e);
                }
                if (countDownLatch.getCount() > 0) {
                    logger.warn("wait proxy client connected timeout");
                    throw new ConnectionLostException("wait proxy client connected timeout");
                }
            }
            proxyLock.readLock().lock();
            // Readiness can drop between the wait and taking the lock, for example when a
            // disconnect takes the write lock first, so it is checked again here.
            if (!proxyReady) {
                throw new ConnectionLostException("connection lost");
            }
            return builder.setProxyClient(proxyClient).process(args);
        } finally {
            logger.debug("Event: Exit proxyCallWrapper and release proxyLock read lock");
            try {
                // The finally also runs when the method threw before taking the lock; that unlock
                // throws IllegalMonitorStateException, which is caught and only logged.
                proxyLock.readLock().unlock();
            } catch (IllegalMonitorStateException e) {
                logger.warn("proxyLock unlock");
            }
        }
    }


    /**
     * Same flow as proxyCallWrapper but on the zk lock, flag and latch; the zk latch is never
     * replaced, so after the first success only the readiness checks guard calls.
     */
    private Object zkCallWrapper(ZkBuilder builder, final Object... args) throws BaseException {
        try {
            if (!running) {
                logger.warn("client dispatcher not running");
                throw new BaseException("client dispatcher not running");
            }
            if (!zkReady) {
                try {
                    zkCountDownLatch.await(sessionTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    logger.warn("InterruptedException", e);
                }
                if (zkCountDownLatch.getCount() > 0) {
                    logger.warn("wait zk client connected timeout");
                    throw new ConnectionLostException("wait zk client connected timeout");
                }
            }
            zkLock.readLock().lock();
            if (!zkReady) {
                throw new ConnectionLostException("connection lost");
            }
            return builder.setZkClient(zkClient).process(args);
        } finally {
            logger.debug("Event: Exit zkCallWrapper and release zkLock read lock");
            try {
                // As in proxyCallWrapper, a failure before the lock was taken leaves nothing to
                // unlock, so the resulting exception is caught and logged.
                zkLock.readLock().unlock();
            } catch (IllegalMonitorStateException e) {
                logger.warn("zkLock unlock");
            }
        }
    }

}
