/*
 * Encrypts a string per scene as an ODPS UDF. evaluate fetches a cached 32-byte key for the
 * sceneId and derives a 12-byte IV by HMAC-SHA256 over the scene's MD5-based hash and the value.
 * It then encrypts with AES-GCM, prepends the IV to the ciphertext and tag, Base64-encodes the
 * result and appends the scene id and "-P0eo". Keys and scene hashes are cached per instance in
 * two maps that grow with each distinct sceneId.
 */
package com.alibaba.dt.adex.common.udf;

import com.alibaba.dt.adex.common.key.AesKeyGenerator;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.Maps;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 
 * AES/GCM/PKCS5Padding 加密方案
 * 
 *   AES是一种可逆加密算法，对用户的敏感信息加密处理 对原始数据进行AES加密后，再base64编码，
 * 并追加 "-sceneId-P0eo" 后缀
 * 
 * encrypt：aes/gcm/pkcs5
 * 
 */
public class AdexAesEncryptionUdf extends UDF {

    private static final int GCM_TAG_LENGTH = 16;
    /**
     * 后缀
     */
    public static final String SUFFIX = "-P0eo";
    /**
     * Holds the 12-byte scene hash from hashIv, keyed by sceneId.
     */
    private Map<Long, byte[]> ivBuffer = Maps.newHashMap();
    /**
     * Holds each scene's key from AesKeyGenerator, so it is generated once per sceneId per
     * instance.
     */
    private Map<Long, byte[]> keyBuffer = Maps.newHashMap();

    public AdexAesEncryptionUdf() {
        super();
    }

    public String evaluate(String raw, Long sceneId) {
        // Blank input is returned unchanged rather than encrypted.
        if (StringUtils.isBlank(raw)) {
            return raw;
        }

        if (sceneId == null) {
            throw new RuntimeException("sceneId should not null.");
        }

        byte[] keyBytes = getKeyBytes(sceneId);

        // AES-256 needs exactly 32 key bytes, so any other length is rejected before the cipher is
        // set up.
        if (keyBytes.length != 32) {
            throw new RuntimeException("key is illegal.");
        }

        try {
            // The IV is an HMAC of the scene's hash and the value under the scene key: a value
            // encrypts the same way within a scene, while two different values never share an IV.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            mac.update(hashIv(sceneId));
            // The HMAC output is 32 bytes, and only the first 12 become the GCM nonce. The same
            // default-charset bytes feed both the HMAC and the cipher.
            byte[] iv = Arrays.copyOf(mac.doFinal(raw.getBytes()), 12);
            byte[] cipherText = encrypt(raw.getBytes(), keyBytes, iv);
            // Example: a 5-byte value gives 12+5+16 = 33 bytes, which is 44 Base64 characters,
            // followed by "-7-P0eo" for sceneId 7.
            return Base64.getEncoder().encodeToString(cipherText) + "-" + sceneId + "-P0eo";
        } catch (Exception e) {
            // Any failure is rethrown unchecked, keeping only the original message.
            throw new RuntimeException("EncryptionUdf error:" + e.getMessage());
        }
    }

    private byte[] getKeyBytes(Long sceneId) {
        if (keyBuffer.containsKey(sceneId)) {
            return keyBuffer.get(sceneId);
        } else {
            byte[] keyBytes = AesKeyGenerator.genSha256KeyByteBySceneId(sceneId);
            keyBuffer.put(sceneId, keyBytes);
            return keyBytes;
        }
    }

    public static byte[] encrypt(byte[] plaintext, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // A 128-bit tag means doFinal returns the ciphertext followed by 16 tag bytes.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmParameterSpec);
        byte[] cipherText = cipher.doFinal(plaintext);
        // The output layout is IV, then ciphertext, then tag, so the nonce sits in the first 12
        // bytes.
        byte[] encrypted = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(cipherText, 0, encrypted, iv.length, cipherText.length);
        return encrypted;
    }

    /**
     * 当sceneId不变的情况下，就是固定长度的 12 byte
     * 
     * @param sceneId
     * @return
     */
    public byte[] hashIv(Long sceneId) {

        if (ivBuffer.containsKey(sceneId)) {
            return ivBuffer.get(sceneId);
        } else {
            // The decimal text of the id is hashed. MD5 yields 16 bytes, of which the first 12 are
            // kept.
            byte[] md5s = digest(String.valueOf(sceneId).getBytes(), "MD5");
            byte[] iv = Arrays.copyOfRange(md5s, 0, 12);
            ivBuffer.put(sceneId, iv);
            return iv;
        }

    }

    public static byte[] digest(byte[] plaintext, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(plaintext);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception, so callers need no checked
            // handling.
            throw new RuntimeException("Error cipher algorithm: " + algorithm + ", and error msg: " + e.getMessage());
        }
    }

}
