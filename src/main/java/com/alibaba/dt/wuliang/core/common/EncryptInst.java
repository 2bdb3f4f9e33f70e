package com.alibaba.dt.wuliang.core.common;

import com.alibaba.dt.wuliang.core.util.EncryptUtil;

import java.util.List;

/**
 * 对结果列加密的实例: 用指定方法加密, 可限定只加密部分列
 */
public class EncryptInst {
    /**
     * 是否对密文再做摘要
     */
    private final boolean needDigest;
    private final EncryptUtil encryptUtil;
    private final String methodName;
    /**
     * 需加密的列, 为空时全部加密
     */
    private final List<String> encColumns;

    public EncryptInst(boolean needDigest, EncryptUtil encryptUtil, String methodName, List<String> encColumns) {
        this.needDigest = needDigest;
        this.encryptUtil = encryptUtil;
        this.methodName = methodName;
        this.encColumns = encColumns;
    }

    public String encrypt(String value) {
        return encryptUtil.encrypt(value, methodName, needDigest);
    }

    /**
     * Encrypts the value of the named column, or returns it as it is when that column is not one
     * of the columns to encrypt.
     */
    public String encrypt(String value, String columnName) {
        if (encColumns == null || encColumns.isEmpty() || encColumns.contains(columnName)) {
            return encrypt(value);
        }
        return value;
    }
}
