/*
 * Static factories for the RA17 multi-point OPRF parties. Each call constructs a new receiver or
 * sender from the local channel, the peer party and the config. The config's curve type selects
 * the elliptic curve that side works on.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.oprf;

import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfReceiver;
import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfSender;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;

/**
 * 多点 OPRF 协议的创建
 */
public class OprfFactory {

    public static Ra17MpOprfReceiver createMpOprfReceiver(Rpc receiverRpc, Party senderParty, Ra17MpOprfConfig config) {
        return new Ra17MpOprfReceiver(receiverRpc, senderParty, config);
    }

    public static Ra17MpOprfSender createMpOprfSender(Rpc senderRpc, Party receiverParty, Ra17MpOprfConfig config) {
        return new Ra17MpOprfSender(senderRpc, receiverParty, config);
    }
}
