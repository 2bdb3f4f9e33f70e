/*
 * Reports fixed settings for an unbalanced PSI protocol config: a semi-honest security model, the
 * collusion model from the SecurePtoConfig default, and no environment or protocol type. Its only
 * state is the string given to the constructor, which is kept when the object is serialized.
 */
package com.alibaba.dt.wuliang.core.mpc4j.pso.upsi;

import edu.alibaba.mpc4j.common.rpc.desc.CollusionModel;
import edu.alibaba.mpc4j.common.rpc.desc.SecurityModel;
import edu.alibaba.mpc4j.common.rpc.pto.SecurePtoConfig;
import edu.alibaba.mpc4j.common.tool.EnvType;

import java.io.Serializable;

/**
 * unbalanced PSI (UPSI) config.
 *
 */
public class UpsiConfig implements SecurePtoConfig, Serializable {

    private String placeHolder;

    /**
     * 设置环境类型（未使用）
     *
     * @param envType env type
     */
    @Override
    public void setEnvType(EnvType envType) {

    }

    /**
     * @return always null
     */
    @Override
    public EnvType getEnvType() {
        return null;
    }

    /**
     * 安全协议模型，默认情况下，应该是半诚实的
     *
     * @return SecurityModel
     */
    @Override
    public SecurityModel getSecurityModel() {
        return SecurityModel.SEMI_HONEST;
    }

    @Override
    public CollusionModel getCollusionModel() {
        // Delegates to the SecurePtoConfig default method, so the collusion model follows that
        // interface.
        return SecurePtoConfig.super.getCollusionModel();
    }

    /**
     * This is the only constructor, so every instance carries a placeholder string, possibly null.
     */
    public UpsiConfig(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public UpsiFactory.UpsiType getPtoType() {
        return null;
    }
}
