/*
 * Ties each metadata source type to a numeric code and a Chinese label, and resolves either a code
 * or a constant name back to the constant.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * 元数据数据源枚举
 *
 */
public enum MetaSourceType {

    PRI_DATA(0, "外部数据"),
    ENC_DATA(1, "开启同步"),
    MID_DATA(2, "内部数据"),
    ;

    private Integer type;
    private String name;

    MetaSourceType(Integer type, String name) {
        this.type = type;
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * 通过类型编码获得对应的数据源类型
     *
     * @param type 类型编码
     * @return DsType 表数据类型
     */
    public static MetaSourceType getByType(Integer type) {
        for (MetaSourceType dsType : values()) {
            // Null for a code outside 0 to 2 or a null code.
            if (dsType.getType().equals(type)) {
                return dsType;
            }
        }
        return null;
    }


    /**
     * 通过枚举名（忽略大小写）获得对应的数据源类型
     *
     * @param name 关键字
     * @return DsType 表数据类型
     */
    public static MetaSourceType getByName(String name) {
        for (MetaSourceType dsType : values()) {
            // Matches the constant name, not the label, ignoring case, so "enc_data" gives
            // ENC_DATA; a null or unknown name gives null.
            if (dsType.name().equalsIgnoreCase(name)) {
                return dsType;
            }
        }
        return null;
    }

}
