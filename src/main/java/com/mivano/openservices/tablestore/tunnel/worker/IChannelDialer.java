/*
 * Creates channel connections by binding a tunnel, client, channel and token to a processor and
 * the tunnel state machine; shutdown stops the dialer.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

public interface IChannelDialer {
    IChannelConnect channelDial(String tunnelId,
                           String clientId,
                           String channelId,
                           String token,
                           IChannelProcessor processor,
                           TunnelStateMachine tunnelStateMachine);

    void shutdown();
}
