/*
 * Enable/disable flag where ENABLE has id 0 and DISABLE has id 1.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * Title: 通用状态
 *
 */
public enum CommonStatus {

    ENABLE(0),
    DISABLE(1);

    private Integer id;

    CommonStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
