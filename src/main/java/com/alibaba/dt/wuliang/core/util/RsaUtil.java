/*
 * Turns Base64 public-key text into an RSA PublicKey and encrypts bytes with it using PKCS#1 v1.5
 * padding. getPublicKey returns null on bad input, while encrypt throws IllegalArgumentException.
 */
package com.alibaba.dt.wuliang.core.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA 公钥加密
 */
public class RsaUtil {
    private static final Logger LOG = LoggerFactory.getLogger(RsaUtil.class);
    private static final String RSA = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Reads a Base64 X.509 (SubjectPublicKeyInfo) public key; null when the text is not one.
     */
    public static PublicKey getPublicKey(String publicKey) {
        try {
            // Whitespace such as the line breaks of wrapped key text is removed first, because the
            // basic Base64 decoder rejects it.
            byte[] keyBytes = Base64.getDecoder().decode(publicKey.replaceAll("\\s", ""));
            return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (Exception e) {
            LOG.error("Invalid RSA public key", e);
            return null;
        }
    }

    public static byte[] encrypt(PublicKey publicKey, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS#1 padding, the data may be at most the modulus length minus 11 bytes, for
            // example 245 bytes for a 2048-bit key. Longer data fails here.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("RSA encryption failed", e);
        }
    }
}
