/*
 * Worker that connects and runs, possibly throwing any Exception, and can be shut down.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public interface ITunnelWorker {
    void connectAndWorking() throws Exception;

    void shutdown();
}
