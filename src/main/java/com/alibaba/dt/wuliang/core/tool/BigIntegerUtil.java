/*
 * Converts big integers to Base64 text and back, passing nulls through; empty text also reads as
 * null.
 */
package com.alibaba.dt.wuliang.core.tool;

import java.math.BigInteger;
import java.util.Base64;

/**
 * 大整数与 Base64 文本互转; 大整数按无符号字节处理
 */
public class BigIntegerUtil {

    public static String byteToBase64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] base64ToByte(String str) {
        return Base64.getDecoder().decode(str);
    }

    public static String bigIntegerToString(BigInteger bigInteger) {
        if (bigInteger == null) {
            return null;
        }
        return byteToBase64(CommonConversion.bigIntegerToByteArray(bigInteger));
    }

    public static BigInteger convertToBigInteger(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        // Signum 1 reads the bytes as a non-negative magnitude, so the single byte 0xFF gives 255,
        // not -1.
        return new BigInteger(1, base64ToByte(str));
    }

    public static BigInteger convertToBigInteger(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof BigInteger) {
            return (BigInteger) object;
        }
        // Any other object goes through its string form, so that form must itself be Base64 text.
        return convertToBigInteger(String.valueOf(object));
    }
}
