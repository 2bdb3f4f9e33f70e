/*
 * Builds in memory the parties numbered 0 to partyNum-1, named P_1 upward, and one Mpc4jRpc per
 * party, each given the whole party set. The constructor does all the work; afterwards the manager
 * only answers lookups by id, the party count and copies of the party set.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.mpc4j.rpc.impl.mpc4j.Mpc4jParty;
import com.alibaba.dt.wuliang.core.mpc4j.rpc.impl.mpc4j.Mpc4jRpc;
import com.google.common.base.Preconditions;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;
import edu.alibaba.mpc4j.common.rpc.RpcManager;
import edu.alibaba.mpc4j.common.rpc.utils.DataPacketBuffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

/**
 * @Description: Mpc4jRpcManager
 *
 */
@Slf4j
public class Mpc4jRpcManager implements RpcManager {

    private int partyNum;
    private Set<Party> partySet;
    private Map<Integer, Rpc> rpcMap;
    private DataPacketBuffer dataPacketBuffer;

    /**
     * Mpc4jRpcManager
     *
     * @param partyNum party number
     */
    public Mpc4jRpcManager(int partyNum) throws WuliangException {
        // Fewer than two parties fails with Guava's IllegalArgumentException before any field is
        // set.
        Preconditions.checkArgument(partyNum > 1, "Number of parties must be greater than 1");
        this.partyNum = partyNum;
        this.dataPacketBuffer = new DataPacketBuffer();
        this.partySet = new HashSet<>(partyNum);
        // Ids are 0-based and contiguous: partyNum 3 yields ids 0, 1, 2.
        IntStream.range(0, partyNum).forEach(partyId -> {
            Party newParty = createParty(partyId);
            partySet.add(newParty);
        });
        this.rpcMap = new HashMap<>(partyNum);
        // Every Rpc gets the same shared set, so each can look up all parties, itself included.
        for (Party party : partySet) {
            Rpc rpc = createRpc(party, partySet);
            // Keyed by the Rpc's own party id, so getRpc(k) returns the Rpc built for party k.
            rpcMap.put(rpc.ownParty().getPartyId(), rpc);
            log.info("Add party: {}", party);
        }
    }

    private Party createParty(int partyId) {
        return new Mpc4jParty(partyId, getPartyName(partyId));
    }

    private String getPartyName(int partyId) {
        // Shifts the 0-based id to a 1-based name: id 0 becomes P_1.
        return "P_" + (partyId + 1);
    }

    /**
     * Mpc4jRpc throws WuliangException unless the party is an Mpc4jParty, which createParty always
     * produces.
     */
    private Rpc createRpc(Party party, Set<Party> partySet) throws WuliangException {
        Mpc4jRpc mpc4jRpc = new Mpc4jRpc(party, partySet);
        return mpc4jRpc;
    }


    /**
     * getRpc
     *
     * @param partyId party id
     * @return rpc of the party, or null if absent
     */
    @Override
    public Rpc getRpc(int partyId) {
        // Ids outside 0 to partyNum-1 give null, not an exception.
        if (rpcMap.containsKey(partyId)) {
            return rpcMap.get(partyId);
        }
        return null;
    }

    /**
     * getPartyNum
     *
     * @return party number
     */
    @Override
    public int getPartyNum() {
        return partyNum;
    }

    /**
     * getPartySet
     *
     * @return copy of the party set
     */
    @Override
    public Set<Party> getPartySet() {
        // A new HashSet, so callers changing it leave the manager's set intact; the Party objects
        // are shared.
        return new HashSet<>(partySet);
    }

}
