/*
 * Accepts a token string to record as a checkpoint.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public interface ICheckpointer {
    void checkpoint(String token);
}
