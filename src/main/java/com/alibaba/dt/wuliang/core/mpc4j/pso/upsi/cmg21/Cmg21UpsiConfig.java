package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi.cmg21;

import com.alibaba.dt.wuliang.core.mpc4j.pso.oprf.ra17.Ra17MpOprfConfig;

import edu.alibaba.mpc4j.common.tool.hashbin.object.cuckoo.CuckooHashBinFactory;

import lombok.Data;

/**
 * CMG21 非平衡 PSI 配置
 */
@Data
public class Cmg21UpsiConfig {
    /**
     * 协议参数
     */
    private Cmg21UpsiParams params = Cmg21UpsiParams.Cmg21UpsiParamsEnum.SERVER_1M_CLIENT_MAX_1K.getParams();
    /**
     * 布谷鸟哈希类型
     */
    private CuckooHashBinFactory.CuckooHashBinType cuckooHashBinType = CuckooHashBinFactory.CuckooHashBinType.NO_STASH_NAIVE;
    /**
     * 底层 OPRF 配置
     */
    private Ra17MpOprfConfig mpOprfConfig = new Ra17MpOprfConfig();
}
