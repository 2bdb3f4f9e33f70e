package com.aliyun.common.auth;

/**
 * 签名的生成
 */
public abstract class ServiceSignature {

    /**
     * Get the algorithm of this signature.
     *
     * @return The algorithm of this signature.
     */
    public abstract String getAlgorithm();

    /**
     * Get the version of this signature.
     *
     * @return The version of this signature.
     */
    public abstract String getVersion();

    /**
     * Compute signature for the specified data using the secretKey.
     *
     * @param data:        The data to be signed.
     * @param accessKeySecret: accessKeySecret
     * @return The computed signature string.
     */
    public abstract String computeSignature(String data, String accessKeySecret);

    /**
     * Create a default HmacSHA1 signature.
     *
     * @return A default HmacSHA1Signature instance.
     */
    public static ServiceSignature create() {
        // This factory always returns the HMAC-SHA1 implementation. No other algorithm can be
        // chosen through create().
        return new HmacSHA1Signature();
    }

}
