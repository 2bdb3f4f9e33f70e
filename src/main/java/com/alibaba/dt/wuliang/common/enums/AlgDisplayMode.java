package com.alibaba.dt.wuliang.common.enums;

/**
 * @description: 算法展示模式
 */
public enum AlgDisplayMode {
    /**
     * 展示所有参数项, 可编辑
     */
    DEFAULT,
    /**
     * 部分展示参数项, 不可编辑
     */
    UNMODIFIABLE,
}
