/*
 * Pairs each job mode with a numeric code, a Chinese display name and a lowercase model name, and
 * resolves a code back to its constant by a linear scan. The setters change the shared constant
 * for every later reader.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum JobModeEnum {
    MPC(1,"安全多方","mpc"),
    FL(2,"联邦学习","fl"),
    TRANSFER(3,"数据同步","transfer"),
    SANDBOX(4,"数据沙箱","sandbox"),

   ;

    private Integer type;
    private String typeName;
    private String modelName;

    JobModeEnum(Integer type, String typeName, String modelName) {
        this.type = type;
        this.typeName = typeName;
        this.modelName = modelName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * Yields null for an unknown or null code; 3 gives TRANSFER, 5 gives null.
     */
    public static JobModeEnum getByType(Integer type){
        for (JobModeEnum jobModeEnum : JobModeEnum.values()) {
            if (jobModeEnum.getType().equals(type)){
                return jobModeEnum;
            }
        }
        return null;
    }

}
