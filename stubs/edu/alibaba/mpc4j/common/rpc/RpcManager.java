// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc;

import java.util.Set;

/**
 * Holds the channels of all parties.
 */
public interface RpcManager {
    Rpc getRpc(int partyId);

    int getPartyNum();

    Set<Party> getPartySet();
}
