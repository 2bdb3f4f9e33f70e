/*
 * Builds one processor per channel and hands it the checkpointer it can record tokens with.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public interface IChannelProcessorFactory {
    IChannelProcessor createProcessor(String tunnelId, String clientId, String channelId, ICheckpointer checkpointer);
}
