package com.alibaba.dt.wuliang.common.enums;

/**
 * 数据集使用方式
 */
public enum DataSetUsage {
    INPUT(0, "输入"),
    TRAIN(1, "训练"),
    TEST(2, "测试"),
    PREDICT(3, "预测"),
    OUTPUT(4, "输出");

    private Integer type;
    private String display;

    DataSetUsage(Integer type, String display) {
        this.type = type;
        this.display = display;
    }

    public Integer getType() {
        return type;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Matches the constant name; returns null when none matches.
     */
    public static DataSetUsage getByName(String name) {
        for (DataSetUsage usage : DataSetUsage.values()) {
            if (usage.name().equals(name)) {
                return usage;
            }
        }
        return null;
    }
}
