/*
 * Turns a numeric job id into an opaque API id, and an API id back into the job id. It encrypts
 * the id's decimal text with AES in CBC mode without padding, under the class's static key and IV,
 * and decrypts the same way. An id parses back only if it was made with the same key, IV and
 * algorithm.
 */
package com.alibaba.dt.wuliang.core.util.onlineservice;

import com.alibaba.dt.wuliang.core.util.BaseBlockEncryptUtil;

import java.time.LocalDateTime;
import java.util.Base64;

public class PredictAPIUtil {
    private static final String AES_CIPHER_ALGORITHM = "AES/CBC/NoPadding";

    // 分块加密模式初始向量
    private static String iv = "EBESExQVFhcYGRob";

    // 密钥，由 Base64 串解码得到
    private static String rawKey = new String(Base64.getDecoder().decode("ICEiIyQlJicoKSorLC0uLw=="));

    public static String genApiId(long sdfJobId){
        String apiId = BaseBlockEncryptUtil.cbc128Encrypt(AES_CIPHER_ALGORITHM,
                sdfJobId + "", rawKey, iv, false);
        return apiId;
    }

    public static long parseJobId(String apiId){
        String jobId = BaseBlockEncryptUtil.cbc128Decrypt(AES_CIPHER_ALGORITHM, apiId, rawKey, iv, false);
        // Long.parseLong throws NumberFormatException when the decrypted text is not a plain
        // signed decimal, so an id not produced by genApiId fails here.
        return Long.parseLong(jobId);
    }

    public static void main(String[] args) {
        LocalDateTime now = LocalDateTime.now();
        System.err.println(now.getNano());

        String apiId = genApiId(123L);

        parseJobId(apiId);
    }
}
