/*
 * Assigns each member status a numeric type code; the codes are not contiguous, jumping from 2 for
 * COMMON_DISABLE to 9 for DISABLE.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum MemberStatus {
    /**
     * 系统
     */
    SYSTEM(0),
    /**
     * 正常
     */
    COMMON_ENABLE(1),
    /**
     * 正常停用
     */
    COMMON_DISABLE(2),
    /**
     * 停用
     */
    DISABLE(9);

    private Integer type;

    MemberStatus(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

}
