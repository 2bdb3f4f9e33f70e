// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc;

/**
 * A participant of a protocol.
 */
public interface Party {
    int getPartyId();
}
