package com.alibaba.dt.wuliang.common.enums;

/**
 * 调度分类: 手动, 定期
 */
public enum ScheduleTypeClassifyEnum {
    MANUAL(1),
    DAILY(2);

    private Integer type;

    ScheduleTypeClassifyEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
