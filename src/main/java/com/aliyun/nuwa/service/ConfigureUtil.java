package com.aliyun.nuwa.service;

import com.aliyun.nuwa.exception.ClientFailure;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Helpers for signing requests: the request timestamp, HMAC-SHA1 and Base64.
 */
public class ConfigureUtil {

    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * The current time as an HTTP date in GMT, e.g. "Tue, 3 Jun 2008 11:05:30 GMT".
     */
    public static String getTimestamp() {
        // Uses RFC 1123 form with the day of month unpadded, as in the example; a UTC time makes
        // the zone print as GMT.
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    /**
     * HMAC-SHA1 of the UTF-8 bytes of text, keyed with the UTF-8 bytes of secret.
     */
    public static byte[] hmacSha1ReturnBytes(String secret, String text) throws ClientFailure {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            // Key and text are both encoded as UTF-8, so non-ASCII secrets sign the same whatever
            // the platform default charset.
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new ClientFailure(e);
        } catch (InvalidKeyException e) {
            throw new ClientFailure(e);
        }
    }

    /**
     * Standard Base64 on one line, with padding.
     */
    public static String encodeBase64(byte[] data) {
        // A 20-byte HMAC-SHA1 result encodes to 28 characters, ending in one '='.
        return Base64.encodeBase64String(data);
    }
}
