package com.alibaba.dt.adex.common.udf.hashing;

import com.alibaba.dt.adex.common.hashing.MD5Prsg;
import com.aliyun.odps.udf.UDF;

/**
 * MD5 PRSG 加密 —— UDF 实现
 */
public class AdexMd5PrsgUdf extends UDF {
    /**
     * @param context 原始明文
     * @param prsgKey PRSG 密钥
     * @return 加密后的字符串，明文为 null 时返回 null
     */
    public String evaluate(String context, String prsgKey) throws Exception {
        // Returns null before the key is used, so a null plaintext never reaches MD5Prsg, whatever
        // the key is.
        if (context == null) {
            return null;
        }
        return  MD5Prsg.execute(context, prsgKey);
    }
}
