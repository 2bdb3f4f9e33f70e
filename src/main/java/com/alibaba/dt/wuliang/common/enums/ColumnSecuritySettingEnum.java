package com.alibaba.dt.wuliang.common.enums;

/**
 * 列的安全设置: 明文, 对称加密, ECDH 加密
 */
public enum ColumnSecuritySettingEnum {
    NONE(0),
    SYMMETRIC_ENC(1),
    ECDH_ENC(2);

    private Integer type;

    ColumnSecuritySettingEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public static ColumnSecuritySettingEnum getByType(Integer type) {
        for (ColumnSecuritySettingEnum setting : ColumnSecuritySettingEnum.values()) {
            if (setting.getType().equals(type)) {
                return setting;
            }
        }
        return null;
    }
}
