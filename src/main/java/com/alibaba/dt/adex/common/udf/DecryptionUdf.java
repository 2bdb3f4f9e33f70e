/*
 * Decrypts Base64 text encrypted with AES-256-GCM, whose first 12 bytes are the IV and whose
 * remainder is ciphertext plus the 16-byte tag. evaluate checks the inputs and turns any
 * decryption failure into null, while decrypt does the cipher work and can be called directly.
 */
package com.alibaba.dt.adex.common.udf;

import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.utils.StringUtils;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptionUdf extends UDF {

    /**
     * 初始化向量IV的长度（以字节为单位）
     **/
    public static final int GCM_IV_LENGTH = 12;
    /**
     * 秘钥大小（以位为单位）
     */
    public static final int AES_KEY_SIZE = 256;
    /**
     * Authentication Tag 的长度
     */
    public static final int GCM_TAG_LENGTH = 16;

    public String evaluate(String raw, String key) {
        if(StringUtils.isBlank(raw)) {
            return null;
        }
        if(StringUtils.isBlank(key)) {
            throw new RuntimeException("key should not null.");
        }
        byte[] keyBytes = Base64.getDecoder().decode(key);
        // A 256-bit key must decode to exactly 32 bytes, so 16- or 24-byte AES keys are refused
        // here.
        if(keyBytes.length != AES_KEY_SIZE/8) {
            throw new RuntimeException("key is illegal.");
        }
        try {
            return DecryptionUdf.decrypt(Base64.getDecoder().decode(raw), keyBytes);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 使用AES-GCM算法进行解密文本。使用默认参数12，16
     *
     * @param cipherText IV+密文
     * @param key        密钥
     * @return 原文
     */
    public static String decrypt(byte[] cipherText, byte[] key) throws Exception {
        byte[] iv = Arrays.copyOfRange(cipherText, 0, GCM_IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmParameterSpec);
        // Decryption starts right after the IV, and GCM verifies the trailing tag before any
        // plaintext is returned.
        byte[] decryptedText = cipher.doFinal(cipherText, GCM_IV_LENGTH, cipherText.length - GCM_IV_LENGTH);
        return new String(decryptedText);
    }
}
