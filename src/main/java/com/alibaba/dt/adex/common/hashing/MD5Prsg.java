package com.alibaba.dt.adex.common.hashing;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Pseudo Random Sequence Generator (prsg) based on MD5: the keyed MD5 (HMAC-MD5) of the
 * input, as 32 lowercase hex characters. The same input and key always give the same output.
 */
public class MD5Prsg {

    private static final String ALGORITHM_NAME = "HmacMD5";

    /**
     * @param context 原始明文
     * @param key PRSG 密钥，不能为空
     * @return 32 位小写十六进制串；明文为 null 时返回 null
     */
    public static String execute(String context, String key) throws Exception {
        // A null context returns null before the key is checked, so it never throws for a missing
        // key.
        if (context == null) {
            return null;
        }
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("prsg key should not be empty.");
        }
        // A new Mac per call since Mac instances are not thread-safe. Key and input are UTF-8; the
        // 16-byte result prints as 32 lowercase hex characters.
        Mac mac = Mac.getInstance(ALGORITHM_NAME);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM_NAME));
        return HexFormat.of().formatHex(mac.doFinal(context.getBytes(StandardCharsets.UTF_8)));
    }
}
