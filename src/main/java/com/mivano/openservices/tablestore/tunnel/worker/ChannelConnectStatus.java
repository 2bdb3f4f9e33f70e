/*
 * Lists the four lifecycle states that a channel connection can report.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public enum ChannelConnectStatus {
    WAIT,
    RUNNING,
    CLOSING,
    CLOSED
}
