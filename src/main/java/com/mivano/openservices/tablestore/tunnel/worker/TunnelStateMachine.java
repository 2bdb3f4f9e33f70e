package com.mivano.openservices.tablestore.tunnel.worker;

/**
 * Told by a channel connection of its progress (see IChannelDialer.channelDial). Nothing in this
 * tree calls it, so it carries no members.
 */
public class TunnelStateMachine {
}
