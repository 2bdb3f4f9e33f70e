package com.alibaba.dt.wuliang.core.mpc4j.rpc.impl.mpc4j;

import edu.alibaba.mpc4j.common.rpc.Party;
import lombok.Data;

/**
 * 代表一方用户的定义，主要就是区别这个用户的ID号和这个用户的名称，一般来说名称可以按照P_N来自我区分
 */
@Data
public class Mpc4jParty implements Party {

    /**
     * Used as the key in Mpc4jRpc's party map, so ids must be distinct across the party set.
     */
    private int partyId;

    /**
     * Mpc4jRpcManager assigns names as "P_" plus id plus one.
     */
    private String partyName;

    /**
     * Mpc4jParty
     *
     * @param partyId   party id
     * @param partyName party name
     */
    public Mpc4jParty(int partyId, String partyName) {
        this.partyId = partyId;
        this.partyName = partyName;
    }

    /**
     * @return party id
     */
    @Override
    public int getPartyId() {
        return partyId;
    }
}
