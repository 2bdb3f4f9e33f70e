/*
 * Signs a string with HMAC-SHA1, keyed by the access key secret, and returns the MAC as standard
 * Base64. The key and the data are converted to bytes with the service's default encoding, and
 * every checked failure becomes an IllegalStateException.
 */
package com.aliyun.common.auth;

import com.aliyun.common.utils.ServiceConstants;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1签名：Base64(HmacSHA1(accessKeySecret, data))
 */
public class HmacSHA1Signature extends ServiceSignature {

    private static final String ALGORITHM = "HmacSHA1";
    private static final String VERSION = "1";

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String computeSignature(String data, String accessKeySecret) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // The secret's text bytes are used directly as the key, without any decoding.
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(ServiceConstants.DEFAULT_ENCODING), ALGORITHM));
            byte[] signed = mac.doFinal(data.getBytes(ServiceConstants.DEFAULT_ENCODING));
            // A 20-byte SHA-1 MAC encodes to 28 Base64 characters, ending with one "=" of padding.
            return Base64.getEncoder().encodeToString(signed);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unsupported algorithm: " + ALGORITHM, e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException("Invalid key for " + ALGORITHM, e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Unsupported encoding: " + ServiceConstants.DEFAULT_ENCODING, e);
        }
    }
}
