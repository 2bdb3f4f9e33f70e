package com.alibaba.dt.wuliang.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * 摘要工具, 结果为小写十六进制, 双方据此得到相同的密钥
 */
public class HashUtil {

    public static String getSHA256(String str) {
        return digest("SHA-256", str);
    }

    public static String getMD5(String str) {
        return digest("MD5", str);
    }

    private static String digest(String algorithm, String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            return Hex.encodeHexString(messageDigest.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
