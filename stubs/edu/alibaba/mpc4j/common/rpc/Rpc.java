// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc;

import edu.alibaba.mpc4j.common.rpc.utils.DataPacket;
import edu.alibaba.mpc4j.common.rpc.utils.DataPacketHeader;

/**
 * The channel one party uses to talk to the others.
 */
public interface Rpc {
    Party ownParty();

    Party getParty(int partyId);

    void connect();

    void send(DataPacket dataPacket);

    DataPacket receive(DataPacketHeader header);

    long getPayloadByteLength();

    long getSendByteLength();

    long getSendDataPacketNum();

    void synchronize();

    void reset();

    void disconnect();
}
