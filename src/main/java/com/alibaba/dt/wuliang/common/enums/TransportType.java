package com.alibaba.dt.wuliang.common.enums;

/**
 * 数据中转区类型
 */
public enum TransportType {
    OSS("Oss"),
    STANDALONE_OSS("StandaloneOss"),
    MQ("Mq"),
    COPY_TASK("CopyTask"),
    DIRECT_FILE("DirectFile");

    private String name;

    TransportType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the constant name, such as "OSS"; returns null when none matches.
     */
    public static TransportType getByName(String name) {
        for (TransportType transportType : TransportType.values()) {
            if (transportType.name().equals(name)) {
                return transportType;
            }
        }
        return null;
    }
}
