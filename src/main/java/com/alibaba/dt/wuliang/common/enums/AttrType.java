/*
 * Attribute kinds for node fields, each with a numeric type, a lookup name and a Chinese
 * description; getByType and getByName resolve stored values back to constants.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum AttrType {

    /**
     * 不同节点的属性，配置型 索引型，merge之后 合并型
     * index 索引属性
     * config 配置属性
     * extend 扩展属性
     */

    INDEX(0, "INDEX", "用来标识索引的字段"),
    MAPPING(1, "MAPPING", "原始数据的字段类型，或者对于原始数据mapping的结果"),
    CONFIG(2, "CONFIG", "用来做配置的字段"),
    EXTEND(3, "EXTEND", "单纯用来补充输出的字段"),
    /**
     * The name field here is FL_DATA_PROCESS, unlike the constant ML_DATA_PROCESS, so
     * getByName("FL_DATA_PROCESS") finds it and getByName("ML_DATA_PROCESS") returns null.
     */
    ML_DATA_PROCESS(4, "FL_DATA_PROCESS", "机器学习数据处理类型"),
    PID_MAPPING(5, "PID_MAPPING", "PrivateID协议的匹配字段")
    ;


    private Integer type;

    private String name;

    private String desc;

    AttrType(Integer type, String name, String desc) {
        this.type = type;
        this.name = name;
        this.desc = desc;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns null when no type matches, including for null.
     */
    public static AttrType getByType(Integer type) {
        for (AttrType currEnum : AttrType.values()) {
            if (currEnum.getType().equals(type)) {
                return currEnum;
            }
        }
        return null;
    }

    /**
     * Compares the name field case-sensitively, not Enum.name(); null or unknown names give null.
     */
    public static AttrType getByName(String name) {
        for (AttrType currEnum : AttrType.values()) {
            if (currEnum.getName().equals(name)) {
                return currEnum;
            }
        }
        return null;
    }
}
