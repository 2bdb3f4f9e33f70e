/*
 * Static factories for the unbalanced PSI parties. createClient builds the receiver side and
 * createServer builds the sender side, each as a new instance per call.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi;

import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiConfig;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiReceiver;
import com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21.Cmg21UpsiSender;

import edu.alibaba.mpc4j.common.rpc.Party;
import edu.alibaba.mpc4j.common.rpc.Rpc;

/**
 * 非平衡 PSI 协议的创建
 */
public class UpsiFactory {
    /**
     * 协议类型
     */
    public enum UpsiType {
        /**
         * This is the only listed type. The factory methods take no type argument and always build
         * CMG21 parties.
         */
        CMG21,
    }

    public static Cmg21UpsiReceiver createClient(Rpc clientRpc, Party serverParty, Cmg21UpsiConfig config) {
        return new Cmg21UpsiReceiver(clientRpc, serverParty, config);
    }

    public static Cmg21UpsiSender createServer(Rpc serverRpc, Party clientParty, Cmg21UpsiConfig config) {
        return new Cmg21UpsiSender(serverRpc, clientParty, config);
    }
}
