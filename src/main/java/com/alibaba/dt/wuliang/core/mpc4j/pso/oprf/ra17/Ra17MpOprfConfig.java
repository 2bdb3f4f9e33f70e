package com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17;

import edu.alibaba.mpc4j.common.tool.crypto.ecc.EccFactory;

import lombok.Data;

/**
 * RA17 OPRF 配置: F_k(x) = H(H2C(x)^k), 双方须使用同一曲线
 */
@Data
public class Ra17MpOprfConfig {
    /**
     * 椭圆曲线实现
     */
    private EccFactory.EccType eccType = EccFactory.EccType.SEC_P256_K1_BC;
}
