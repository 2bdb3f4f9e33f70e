// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.utils;

import java.util.List;

/**
 * A header with its payload.
 */
public class DataPacket {
    private final DataPacketHeader header;
    private final List<byte[]> payload;

    private DataPacket(DataPacketHeader header, List<byte[]> payload) {
        this.header = header;
        this.payload = payload;
    }

    public static DataPacket fromByteArrayList(DataPacketHeader header, List<byte[]> payload) {
        return new DataPacket(header, payload);
    }

    public DataPacketHeader getHeader() {
        return header;
    }

    public List<byte[]> getPayload() {
        return payload;
    }
}
