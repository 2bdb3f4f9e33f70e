// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Packets sent but not yet taken, keyed by header. take() waits until the packet is there.
 */
public class DataPacketBuffer {
    private final Map<DataPacketHeader, DataPacket> buffer = new HashMap<>();

    public synchronized void put(DataPacket dataPacket) {
        buffer.put(dataPacket.getHeader(), dataPacket);
        notifyAll();
    }

    public synchronized DataPacket take(DataPacketHeader header) throws InterruptedException {
        while (!buffer.containsKey(header)) {
            wait();
        }
        return buffer.remove(header);
    }
}
