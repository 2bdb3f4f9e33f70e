// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.tunnel.internal.Channel):
// the status of a tunnel channel as IChannelConnect.notifyStatus receives it. Nothing in the tree
// builds or reads one, so it carries no members.
package com.mivano.openservices.tablestore.model.tunnel.internal;

public class Channel {
}
