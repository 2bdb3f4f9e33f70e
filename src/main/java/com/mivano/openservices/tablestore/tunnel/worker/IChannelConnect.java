/*
 * Handle for one channel connection that takes Channel status updates and can be closed.
 */
package com.mivano.openservices.tablestore.tunnel.worker;

import com.mivano.openservices.tablestore.model.tunnel.internal.Channel;

public interface IChannelConnect {
    void notifyStatus(Channel channelInfo);

    boolean closed();

    void close();

}
