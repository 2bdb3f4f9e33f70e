// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.utils;

import java.util.Objects;

/**
 * Identifies a packet: protocol run, step, sender and receiver.
 */
public class DataPacketHeader {
    private final long encodeTaskId;
    private final int ptoId;
    private final int stepId;
    private final int senderId;
    private final int receiverId;

    public DataPacketHeader(long encodeTaskId, int ptoId, int stepId, int senderId, int receiverId) {
        this.encodeTaskId = encodeTaskId;
        this.ptoId = ptoId;
        this.stepId = stepId;
        this.senderId = senderId;
        this.receiverId = receiverId;
    }

    public long getEncodeTaskId() {
        return encodeTaskId;
    }

    public int getPtoId() {
        return ptoId;
    }

    public int getStepId() {
        return stepId;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataPacketHeader)) {
            return false;
        }
        DataPacketHeader that = (DataPacketHeader) o;
        return encodeTaskId == that.encodeTaskId && ptoId == that.ptoId && stepId == that.stepId
            && senderId == that.senderId && receiverId == that.receiverId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(encodeTaskId, ptoId, stepId, senderId, receiverId);
    }
}
