/*
 * Enumerates binning methods, each with a numeric code, a display name and a description, and maps
 * a stored code back to its constant.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * @Description ：分箱
 */
public enum FlBinningType {
    /**
     * 分箱预处理：1-等距分箱 2-等频分箱 3-卡方分箱 4-自定义分箱
     */
    ISOMETRIC_BINNING(1, "等距分箱", "从最小值到最大值均分为N等份，区间长度相等"),
    EQUAL_FREQUENCY_BINNING(2, "等频分箱", "从最小值到最大值分为N等份，区间包含实例数量相等"),
    CHI_SQUARED_BINNING(3, "卡方分箱", "相邻箱子卡方值大于等于设定阈值"),
    CUSTOMIZED_BINNING(4, "自定义分箱", "自定义分箱：左闭右开");


    private Integer type;

    private String name;

    private String desc;


    FlBinningType(Integer type, String name, String desc) {
        this.type = type;
        this.name = name;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Setters change the shared constant for the whole program, including the values getByType
     * compares against.
     */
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
     * Scans values() in order using Integer.equals; getByType(3) gives CHI_SQUARED_BINNING, while
     * 0, 5 or null give null.
     */
    public static FlBinningType getByType(Integer type) {
        for (FlBinningType currEnum : FlBinningType.values()) {
            if (currEnum.getType().equals(type)) {
                return currEnum;
            }
        }
        return null;
    }
}
