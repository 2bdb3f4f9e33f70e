/*
 * Lists the four states a tunnel worker can report; the trailing comma after the last constant is
 * legal Java.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public enum TunnelWorkerStatus {
    WORKER_READY,
    WORKER_STARTED,
    WORKER_ENDED,
    WORKER_HALT,
}
