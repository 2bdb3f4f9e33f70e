package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi;

import edu.alibaba.mpc4j.common.rpc.MpcAbortException;
import edu.alibaba.mpc4j.common.rpc.pto.SecurePto;
import edu.alibaba.mpc4j.common.rpc.pto.TwoPartyPto;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Unbalanced PSI (UPSI) client.
 */
public interface UpsiClient extends TwoPartyPto, SecurePto {
    /**
     * Gets unbalanced PSI type.
     *
     * @return type.
     */
    @Override
    UpsiFactory.UpsiType getPtoType();

    /**
     * 初始化数据
     * @throws MpcAbortException 初始化异常
     */
    void init() throws MpcAbortException;

    /**
     * Executes client PSI protocol.
     *
     * @param clientElementSet    client element set.               输入的初始的数据集
     * @param serverElementSize   server-side element size.         服务端的数据集大小
     * @return intersection result of client element set chosen by the server.
     * @throws MpcAbortException 协议出现异常停止则抛出异常
     */
    Set<ByteBuffer> psi(Set<ByteBuffer> clientElementSet, int serverElementSize) throws MpcAbortException;
}
