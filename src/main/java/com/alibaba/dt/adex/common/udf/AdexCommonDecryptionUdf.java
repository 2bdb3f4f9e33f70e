/*
 * Decrypts strings of the form content-sceneId-suffix, where content is Base64 text. The numeric
 * scene id picks a 32-byte AES key from AesKeyGenerator, cached per instance. decrypt then splits
 * off the IV and runs AES-GCM. Input that does not match this form, or fails at any step, is
 * returned unchanged.
 */
package com.alibaba.dt.adex.common.udf;

import com.alibaba.dt.adex.common.key.AesKeyGenerator;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.utils.StringUtils;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdexCommonDecryptionUdf extends UDF {

    private static final Logger log = LoggerFactory.getLogger(AdexCommonDecryptionUdf.class);

    public static final int GCM_IV_LENGTH = 12;

    public static final int GCM_TAG_LENGTH = 16;

    /**
     * Holds keys already derived, by scene id, so each scene's key is generated only once per
     * instance.
     */
    private Map<Long, byte[]> keyBuffer = Maps.newHashMap();

    public AdexCommonDecryptionUdf() {
        super();
    }

    public String evaluate(String raw) {

        if (StringUtils.isBlank(raw)) {
            return raw;
        }

        try {
            if(!raw.endsWith(AdexAesEncryptionUdf.SUFFIX)){
                return raw;
            }
            // Requires exactly three dash-separated parts: content, scene id and the trailing
            // suffix part.
            String[] split = raw.split("-");
            if(split.length!=3){
                return  raw;
            }
            if(!NumberUtils.isDigits(split[1])){
                return raw;
            }
            String content = split[0];
            Long sceneId = Long.valueOf(split[1]);
            byte[] keyBytes = getSceneKeyBytes(sceneId);
            // AES-256 needs a 32-byte key. Other lengths throw here, are caught below, and the raw
            // input is returned.
            if (keyBytes.length != 32) {
                throw new RuntimeException("key is illegal.");
            }
            return decrypt(Base64.getDecoder().decode(content), keyBytes);
        }catch (Throwable e){
            return raw;
        }


    }

    /**
     * Applies the same format checks as evaluate without decrypting. Null gives false.
     */
    public static Boolean isCipherText(String raw){
        if(raw==null){
            return false;
        }
        if(!raw.endsWith(AdexAesEncryptionUdf.SUFFIX)){
            return false;
        }
        String[] split = raw.split("-");
        if(split.length!=3){
            return false;
        }
        if(!NumberUtils.isDigits(split[1])){
            return false;
        }
        return true;
    }

    public static String decrypt( byte[] cipherText, byte[] key) throws Exception {
        // Expects the first 12 bytes to be the IV, with the ciphertext and its 16-byte tag after
        // them.
        byte[] iv = Arrays.copyOfRange(cipherText, 0, GCM_IV_LENGTH);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmParameterSpec);
        byte[] decryptedText = cipher.doFinal(cipherText, GCM_IV_LENGTH, cipherText.length - GCM_IV_LENGTH);
        // Decodes the plaintext with the platform default charset.
        return new String(decryptedText);
    }


    private byte[] getSceneKeyBytes(Long sceneId) {
        if (keyBuffer.containsKey(sceneId)) {
            return keyBuffer.get(sceneId);
        } else {

            byte[] keyBytes = AesKeyGenerator.genSha256KeyByteBySceneId(sceneId);
            keyBuffer.put(sceneId, keyBytes);
            return keyBytes;
        }
    }


}
