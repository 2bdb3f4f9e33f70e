package com.alibaba.dt.wuliang.common.enums;

/**
 * 在线应用类型
 */
public enum OnLineType {

    /**
     * 批量加工
     */
    PREDICT,
    FORWARD,
    /**
     * 匿踪
     */
    PIR,
    /**
     * 原始计算
     */
    ES,
}
