/*
 * Encrypts a string value with AES-256-GCM as an ODPS UDF and returns Base64 text. evaluate checks
 * its inputs and derives a 12-byte IV by HMAC-SHA256 over the MD5-based scene hash followed by the
 * value. It then calls encrypt, which puts that IV in front of the ciphertext and tag, so equal
 * value, key and sceneId give equal output.
 */
package com.alibaba.dt.adex.common.udf;

import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUdf extends UDF {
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

    public String evaluate(String raw, String key, Long sceneId) {
        // Blank input returns null before the key and sceneId are checked, so blank rows pass even
        // without a key.
        if(StringUtils.isBlank(raw)) {
            return null;
        }
        if(StringUtils.isBlank(key)) {
            throw new RuntimeException("key should not null.");
        }
        byte[] keyBytes = Base64.getDecoder().decode(key);
        // The key must decode to 32 bytes (256/8). A malformed Base64 string throws from decode,
        // outside the try, so that exception is not wrapped.
        if(keyBytes.length != AES_KEY_SIZE/8) {
            throw new RuntimeException("key is illegal.");
        }
        if(sceneId == null) {
            throw new RuntimeException("sceneId should not null.");
        }
        try {
            // The IV is an HMAC of the scene's hash and the value under the key, as in AdexAesEncryptionUdf.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            mac.update(EncryptionUdf.hashIv(sceneId));
            // The 32-byte HMAC is cut to its first 12 bytes, the GCM IV length.
            byte[] iv = Arrays.copyOf(mac.doFinal(raw.getBytes()), GCM_IV_LENGTH);
            byte[] cipherText = EncryptionUdf.encrypt(raw.getBytes(), keyBytes, iv);
            // For "abc", the result is 12 IV bytes + 3 cipher bytes + 16 tag bytes = 31 bytes,
            // which encode as 44 Base64 characters.
            return Base64.getEncoder().encodeToString(cipherText);
        } catch (Exception e) {
            throw new RuntimeException("EncryptionUdf error:" + e.getMessage());
        }
    }


    /**
     * 使用AES-GCM算法进行加密文本。使用默认参数12，16
     *
     * @param plaintext 原文
     * @param key       密钥
     * @param iv        IV 向量
     * @return IV+密文
     */
    public static byte[] encrypt(byte[] plaintext, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // GCMParameterSpec takes the tag length in bits, so 16 bytes becomes 128.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmParameterSpec);
        byte[] cipherText = cipher.doFinal(plaintext);
        // The IV is placed first so a decryptor can read it from the first 12 bytes; doFinal's
        // output already ends with the tag.
        byte[] encrypted = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(cipherText, 0, encrypted, iv.length, cipherText.length);
        return encrypted;
    }

    /**
     * 哈希 iv
     *
     * @return 返回 MD5(sceneId) 的前 GCM_IV_LENGTH 个字节
     */
    public static byte[] hashIv(Long sceneId) {
        // sceneId 42 is hashed as the decimal text "42", and the 16-byte MD5 is truncated to 12
        // bytes.
        byte[] md5s = EncryptionUdf.digest(String.valueOf(sceneId).getBytes(), "MD5");
        return Arrays.copyOfRange(md5s, 0, EncryptionUdf.GCM_IV_LENGTH);
    }

    /**
     * 计算原文的消息摘要值
     *
     * @param plaintext 原文
     * @param algorithm 算法名称（如：MD5，SHA-256）
     * @return 摘要值（算法名称不存在时抛出 RuntimeException）
     */
    public static byte[] digest(byte[] plaintext, String algorithm) {
        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance(algorithm);
            messageDigest.update(plaintext);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Only an unknown algorithm name is caught here, and it is rethrown unchecked with the
            // name in the message.
            throw new RuntimeException("Error cipher algorithm: " + algorithm + ", and error msg: " + e.getMessage());
        }
    }
}
