package com.alibaba.dt.wuliang.core.mpc4j.rpc.impl.mpc4j;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;
import edu.alibaba.mpc4j.common.rpc.utils.DataPacket;
import edu.alibaba.mpc4j.common.rpc.utils.DataPacketHeader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * @Description: Rpc op interface
 *
 */
@Slf4j
public class Mpc4jRpc implements Rpc {

    private Mpc4jParty mpc4jParty;
    private Map<Integer, Party> partyMap;
    private HashMap<Integer, Party> partyIdHashMap;
    /**
     * Never incremented, since send does nothing; getSendByteLength therefore always reports 0.
     */
    private long sendByteLength = 0;

    /**
     * Mpc4jRpc
     *
     * @param party    own party
     * @param partySet party set
     */
    public Mpc4jRpc(Party party, Set<Party> partySet) throws WuliangException {
        // Only Mpc4jParty is accepted because the own party is stored under that type; any other
        // Party fails fast here.
        if (!(party instanceof Mpc4jParty)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Must be Mpc4jRpc party");
        }
        this.mpc4jParty = (Mpc4jParty) party;
        // 构建partyIdHashMap
        partyIdHashMap = new HashMap<>();
        partySet.forEach(
                partySpec -> {
                    // Keyed by party id, so a later party with the same id replaces the earlier
                    // one and the set shrinks silently.
                    Party previousParty = partyIdHashMap.put(partySpec.getPartyId(), partySpec);
                });
    }

    /**
     * ownParty
     *
     * @return own party
     */
    @Override
    public Party ownParty() {
        return mpc4jParty;
    }

    /**
     * 获取所有的参与方们，其中也包含了本身
     * @return 合作方集合
     */
    public Set<Party> getPartySet() {
        // Builds a new set on each call, so callers can change it without touching the map.
        return partyIdHashMap.keySet().stream().map(integer -> partyIdHashMap.get(integer))
                .collect(Collectors.toSet());
    }

    /**
     * 根据partyId获取对应的party对象
     *
     * @param partyId 用户编号id
     * @return party
     */
    @Override
    public Party getParty(int partyId) {
        // Returns null for an id that was not in the constructor's party set.
        return partyIdHashMap.get(partyId);
    }

    /**
     * connect to other parties (no-op).
     */
    @Override
    public void connect() {

    }

    /**
     * send data packet (no-op).
     *
     * @param dataPacket data packet to send.
     */
    @Override
    public void send(DataPacket dataPacket) {
    }

    /**
     * receive data packet (not implemented).
     *
     * @param dataPacketHeader data packet header to receive.
     * @return always null.
     */
    @Override
    public DataPacket receive(DataPacketHeader dataPacketHeader) {
        // Protocol code that waits on a packet gets null here rather than data, so no real message
        // exchange happens through this Rpc.
        return null;
    }

    /**
     * get the payload bytes for send.
     *
     * @return always 0.
     */
    @Override
    public long getPayloadByteLength() {
        return 0;
    }

    /**
     * get the bytes for send.
     *
     * @return the bytes for send.
     */
    @Override
    public long getSendByteLength() {
        return this.sendByteLength;
    }

    /**
     * get data packet number for send.
     *
     * @return always 0.
     */
    @Override
    public long getSendDataPacketNum() {
        return 0;
    }

    /**
     * synchronize for initialization and test (no-op).
     */
    @Override
    public void synchronize() {

    }

    /**
     * reset statistics (no-op).
     */
    @Override
    public void reset() {

    }

    /**
     * disconnect with other parties (no-op).
     */
    @Override
    public void disconnect() {
    }


}
