package com.alibaba.dt.wuliang.common.enums;

/**
 * 联邦学习处理步骤
 */
public enum FlStepEnum {
    DATA_PROCESS(1);

    private Integer type;

    FlStepEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
