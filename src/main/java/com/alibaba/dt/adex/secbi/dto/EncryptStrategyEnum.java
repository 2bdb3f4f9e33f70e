/*
 * Lists the encryption and masking strategies a column can use, each with a Chinese display label;
 * match resolves a strategy from its exact constant name.
 */
package com.alibaba.dt.adex.secbi.dto;

/**
 * 加密策略
 */
public enum EncryptStrategyEnum {
    none("原文"),
    md5("哈希加密/MD5"),
    addressEncrypt("地址脱敏"),
    bankCardEncrypt("银行卡脱敏"),
    dateEncrypt("生日脱敏"),
    chineseNameEncrypt("姓名脱敏"),
    emailEncrypt("邮箱脱敏"),
    fixedPhoneEncrypt("固定电话脱敏"),
    iDNumberEncrypt("身份证脱敏"),
    mobilePhoneEncrypt("手机号脱敏"),
    commonStringEncrypt("通用字符串脱敏"),
    opeBigintEncrypt("保序脱敏-整数"),
    opeDoubleEncrypt("保序脱敏-小数"),

    aesEncrypt("aes加密"),
    sceneBasedAesEncrypt("场景化aes加密"),
    geoHashLongitude("geoHash加密-经度"),
    geoHashLatitude("geoHash加密-维度"),
    idNormal("id归一化"),
    modelSampleMd5("模型样本去标识化"),
    genericSegment100w("首位取整0-100w");

    private String label;

    EncryptStrategyEnum(String label) {
        this.label = label;
    }

    /**
     * Compares against name() case-sensitively, so "MD5" does not match md5; a null or unknown
     * name returns null rather than throwing as valueOf would.
     */
    public static EncryptStrategyEnum match(String name) {
        for(EncryptStrategyEnum item : EncryptStrategyEnum.values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public String getLabel() {
        return this.label;
    }
}
