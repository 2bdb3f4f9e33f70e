/*
 * Generates one x25519 private key through KeyTool and returns it as a decimal string, the form
 * the ECDH UDFs parse back with new BigInteger.
 */
package com.alibaba.dt.adex.common.udf;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.KeyTool;
import com.aliyun.odps.udf.UDF;

import java.math.BigInteger;
import java.util.List;

public class EcdhPrivateKeyGenerateUdf extends UDF {
    public String evaluate() {
        List<BigInteger> psiKey;
        try {
            // 生成一个 x25519 私钥
            psiKey = KeyTool.generateAsymmetricEncKey("x25519", 1, null);
            return String.valueOf(psiKey.get(0));
        } catch (WuliangException e) {
            // A failed key generation returns null instead of failing the query.
            return null;
        }
    }

}
