package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi;

import edu.alibaba.mpc4j.common.rpc.MpcAbortException;
import edu.alibaba.mpc4j.common.rpc.pto.SecurePto;
import edu.alibaba.mpc4j.common.rpc.pto.TwoPartyPto;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Unbalanced PSI (UPSI) server.
 */
public interface UpsiServer extends TwoPartyPto, SecurePto {
    /**
     * Gets unbalanced PSI type.
     *
     * @return type.
     */
    @Override
    UpsiFactory.UpsiType getPtoType();

    /**
     * 初始化数据
     */
    void init() throws MpcAbortException;

    /**
     * 进行隐匿求交集协议
     * @param serverElementSet  server element set.         服务端的输入数据
     * @param clientElementSize set size.                   客户端的数据集大小
     * @param maxClientElementSize max client element size. 最大数据集大小
     * @throws MpcAbortException 协议出现异常停止则抛出异常
     */
    void psi(Set<ByteBuffer> serverElementSet, int clientElementSize, int maxClientElementSize) throws MpcAbortException;
}
