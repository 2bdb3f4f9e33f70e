package com.aliyun.alsario.nuwa.common.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * Encoding helpers.
 */
public class EncryptUtil {
    /**
     * Base64 text to a UTF-8 string; characters outside the Base64 alphabet are skipped.
     */
    public static String base64Decode(String encoded) {
        return new String(Base64.decodeBase64(encoded), StandardCharsets.UTF_8);
    }
}
