/*
 * Defines the coarse classes that group job instance states, each with a type code and a display
 * name.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum JobInstanceStateClassifyEnum {
    SUCCEED(0, "运行成功"),
    RUNNING(1, "正在运行"),
    WAITING(2, "等待调度"),
    RESCHEDULE(3, "实例重试"),
    FAILED(99, "运行失败"),
    EXPIRED(100, "实例过期");

    private  Integer type;

    private  String name;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    JobInstanceStateClassifyEnum(Integer type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Compares the argument against the class type code: getByStatus(99) returns FAILED, while a
     * job status such as 5 matches no class code and returns null.
     */
    public static JobInstanceStateClassifyEnum getByStatus(Integer status) {
        for (JobInstanceStateClassifyEnum jobInstanceStateClassifyEnum : JobInstanceStateClassifyEnum.values()) {
            if (jobInstanceStateClassifyEnum.getType().equals(status)) {
                return jobInstanceStateClassifyEnum;
            }
        }
        return null;
    }
}
