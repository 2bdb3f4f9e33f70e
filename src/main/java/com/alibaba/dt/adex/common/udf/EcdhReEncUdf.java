/*
 * Follows the same cached-util flow as EcdhEncUdf on an input named as already encrypted once. The
 * only differences are the argument naming and calling encrypt with finalEncrypted instead of
 * encryptLocalMessage.
 */
package com.alibaba.dt.adex.common.udf;

import com.alibaba.dt.wuliang.core.spec.psi.DhPsiSpec;
import com.alibaba.dt.wuliang.core.util.psi.DhPsiEncryptUtil;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.annotation.Resolve;

import java.math.BigInteger;
import java.util.Objects;

@Resolve({"string,string" + "->string"})
public class EcdhReEncUdf extends UDF {

    private DhPsiEncryptUtil dhPsiEncryptUtil;

    private String cachedKeyStr;

    public String evaluate(String encryptOnceCt, String keyStr) {
        // The util is rebuilt only on the first call or when the key string changes, and the key
        // must be a base-10 integer or new BigInteger throws.
        if (Objects.isNull(dhPsiEncryptUtil) || !Objects.equals(cachedKeyStr, keyStr)) {
            BigInteger privateKey = new BigInteger(keyStr);
            DhPsiSpec dhPsiSpec = new DhPsiSpec();
            dhPsiSpec.setAlpha(privateKey);
            dhPsiSpec.setEllipticCurveName("x25519");
            dhPsiEncryptUtil = new DhPsiEncryptUtil(dhPsiSpec);
            cachedKeyStr = keyStr;
        }
        return dhPsiEncryptUtil.encrypt(encryptOnceCt, "finalEncrypted");
    }
}
