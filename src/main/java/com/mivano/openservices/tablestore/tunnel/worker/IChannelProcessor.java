/*
 * Receives channel record batches through process and has a separate shutdown hook.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public interface IChannelProcessor {
    void process(ProcessRecordsInput input);

    void shutdown();
}
