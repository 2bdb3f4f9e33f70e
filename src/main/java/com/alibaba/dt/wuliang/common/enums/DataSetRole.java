package com.alibaba.dt.wuliang.common.enums;

/**
 * DataSet在任务中的角色: 发起方(主动方)与参与方(被动方)
 */
public enum DataSetRole {
    ACTIVE(1, "主动方"),
    PASSIVE(2, "被动方");

    private Integer type;
    private String display;

    DataSetRole(Integer type, String display) {
        this.type = type;
        this.display = display;
    }

    public Integer getType() {
        return type;
    }

    public String getDisplay() {
        return display;
    }
}
