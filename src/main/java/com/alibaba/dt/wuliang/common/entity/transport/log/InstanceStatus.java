/*
 * Instance lifecycle states, each paired with a numeric code; the codes are not contiguous (0–3,
 * then 98 and 99).
 */
package com.alibaba.dt.wuliang.common.entity.transport.log;

public enum InstanceStatus {

    SUCCESS(0, "SUCCESS"),
    SCHEDULE(1, "SCHEDULE"),
    RUNNING(2, "RUNNING"),
    INIT(3, "INIT"),
    TERMINATED(98,  "TERMINATED"),
    ERROR(99, "ERROR");

    private Integer code;
    private String name;

    InstanceStatus(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Overloads Enum.valueOf(String) with a lookup by code; e.g. valueOf(98) gives TERMINATED,
     * while an unknown or null code gives null.
     */
    public static InstanceStatus valueOf(Integer status) {
        for (InstanceStatus instanceStatus : InstanceStatus.values()) {
            if (instanceStatus.code.equals(status)) {
                return instanceStatus;
            }
        }
        return null;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Renders code and name, e.g. "2:RUNNING", not the bare constant name.
     */
    public String toString() {
        return this.code + ":" + this.name;
    }
}
