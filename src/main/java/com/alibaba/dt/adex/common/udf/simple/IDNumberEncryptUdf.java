package com.alibaba.dt.adex.common.udf.simple;

import com.alibaba.dt.adex.common.core.simple.IDNumberEncrypt;
import com.aliyun.odps.udf.UDF;

/**
 * 身份证，加密 —— UDF 的方式
 */
public class IDNumberEncryptUdf extends UDF {
    /**
     * @param context 原始明文
     * @return 加密后的字符串
     */
    public String evaluate(String context) {
        // Passes the value straight through, including null; the null result comes from
        // IDNumberEncrypt.
        return  IDNumberEncrypt.encrypt(context);
    }
}
