package com.alibaba.dt.wuliang.common.enums;

/**
 * 独立日志文件对应的 logger 名称
 */
public enum LogFileEnum {
    FORWARD_LOGGER("wuliang.forward"),
    JOB_SCHEDULE("wuliang.schedule");

    private String name;

    LogFileEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
