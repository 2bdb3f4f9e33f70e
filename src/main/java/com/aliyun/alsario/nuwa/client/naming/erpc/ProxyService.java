/*
 * Declares the session-level proxy contract: a read of one path in a cluster, with an optional
 * subscription callback, and close. It also declares the Context settings object that the
 * implementation reads. The server is given as host:port. The session timeout is sent with
 * register and heartbeat requests and is the read RPC timeout. The delta timeout is added to it to
 * form the heartbeat RPC timeout. The connect-state listener receives connected and disconnected
 * reports. The running flag tells reply callbacks whether the dispatcher has been destroyed.
 */
package com.aliyun.alsario.nuwa.client.naming.erpc;

import com.aliyun.alsario.nuwa.client.common.RunningFlag;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.client.ServiceDispatcher;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public interface ProxyService {
    /**
     * Mutable settings holder; every field can be replaced through its setter after construction.
     */
    class Context {
        /**
         * Expected as host:port; SessionKeeper splits it on ':' and parses the second part as the
         * port.
         */
        private String server;
        private int sessionTimeout;
        /**
         * Added to sessionTimeout to give the heartbeat RPC timeout, e.g. 10 + 2 = 12.
         */
        private int deltaTimeout;
        private ServiceDispatcher.ConnectStateChange connectStateChange;
        private RunningFlag runningFlag;

        /**
         * Leaves runningFlag null. It must be set with setRunningFlag before a register or
         * heartbeat reply can reach SessionKeeper's failure and stop checks, which dereference it.
         */
        public Context(String server, int sessionTimeout, int deltaTimeout,
                       ServiceDispatcher.ConnectStateChange connectStateChange) {
            this.server = server;
            this.sessionTimeout = sessionTimeout;
            this.deltaTimeout = deltaTimeout;
            this.connectStateChange = connectStateChange;

        }

        public Context() {

        }

        public RunningFlag getRunningFlag() {
            return runningFlag;
        }

        public void setRunningFlag(RunningFlag runningFlag) {
            this.runningFlag = runningFlag;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public int getSessionTimeout() {
            return sessionTimeout;
        }

        public void setSessionTimeout(int sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
        }

        public int getDeltaTimeout() {
            return deltaTimeout;
        }

        public void setDeltaTimeout(int deltaTimeout) {
            this.deltaTimeout = deltaTimeout;
        }

        public ServiceDispatcher.ConnectStateChange getConnectStateChange() {
            return connectStateChange;
        }

        public void setConnectStateChange(ServiceDispatcher.ConnectStateChange connectStateChange) {
            this.connectStateChange = connectStateChange;
        }
    }

    /**
     * Sends the read asynchronously; the result reaches rcp, and a non-null scb asks for the path
     * to be watched.
     */
    void read(String clusterName, String path,
              String subscribeKey, CompletionCallback.ReadCompletionCallback rcp, SubscribeCallback scb) throws BaseException;

    void close() throws InterruptedException;
}
