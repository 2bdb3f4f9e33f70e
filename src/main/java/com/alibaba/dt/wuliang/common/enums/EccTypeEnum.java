package com.alibaba.dt.wuliang.common.enums;

/**
 * 椭圆曲线实现的类别: 点运算(Ecc), 字节乘法(ByteMulEcc, X25519), 字节全运算(ByteFullEcc, Ed25519)
 */
public enum EccTypeEnum {
    ECC_TYPE(0),
    BYTE_MUL_ECC_TYPE(1),
    BYTE_FULL_ECC_TYPE(2);

    private Integer type;

    EccTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public static EccTypeEnum getByType(Integer type) {
        for (EccTypeEnum eccTypeEnum : EccTypeEnum.values()) {
            if (eccTypeEnum.getType().equals(type)) {
                return eccTypeEnum;
            }
        }
        return null;
    }
}
