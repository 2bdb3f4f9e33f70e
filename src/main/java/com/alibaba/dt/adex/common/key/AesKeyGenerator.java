/*
 * genSha256KeyByteBySceneId reads the master secret through sceneSecret on every call and hashes
 * it with the scene id. A missing secret therefore fails each call, not class loading.
 */
package com.alibaba.dt.adex.common.key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

/**
 * 场景密钥生成：每个场景（sceneId）一把 AES-256 密钥，由场景主密钥与 sceneId 经 SHA-256 派生。
 *
 * 场景主密钥不随代码发布，从系统属性 {@value #SECRET_PROPERTY} 或环境变量 {@value #SECRET_ENV} 读取。
 */
public class AesKeyGenerator {

    public static final String SECRET_PROPERTY = "adex.scene.secret";

    public static final String SECRET_ENV = "ADEX_SCENE_SECRET";

    /**
     * @param sceneId 场景id
     * @return 32 字节密钥 SHA-256(主密钥 + ":" + sceneId)
     */
    public static byte[] genSha256KeyByteBySceneId(Long sceneId) {
        if (sceneId == null) {
            throw new IllegalArgumentException("sceneId should not null.");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(sceneSecret().getBytes(StandardCharsets.UTF_8));
            // The secret's UTF-8 bytes are followed by the bytes of ":" and the id, so scene 42
            // hashes secret + ":42".
            digest.update((":" + sceneId).getBytes(StandardCharsets.UTF_8));
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error cipher algorithm: SHA-256, and error msg: " + e.getMessage());
        }
    }

    private static String sceneSecret() {
        // The system property wins. A blank property falls back to the environment variable, and
        // if both are blank the call throws IllegalStateException.
        String secret = System.getProperty(SECRET_PROPERTY);
        if (StringUtils.isBlank(secret)) {
            secret = System.getenv(SECRET_ENV);
        }
        if (StringUtils.isBlank(secret)) {
            throw new IllegalStateException("scene secret is not set: system property " + SECRET_PROPERTY
                    + " or environment variable " + SECRET_ENV);
        }
        return secret;
    }
}
