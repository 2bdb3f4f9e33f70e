/*
 * Runs the AES-GCM UDFs through UdfHost and checks the round trips: the per-scene encryption adds
 * a scene suffix and decrypts back through the common decryption, the keyed pair matches the scene
 * output for the same derived key, and bad keys, scenes and ciphertexts are rejected or returned
 * unchanged. Key derivation reads the scene secret from a system property, so every test runs
 * between a setup that sets it and a teardown that clears it.
 */
package com.alibaba.dt.adex.common.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.adex.common.key.AesKeyGenerator;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AES-GCM encryption and decryption UDFs: the per-scene pair (key from the scene secret setting)
 * and the keyed pair (key passed in each row).
 */
public class AesUdfTest {

    /**
     * Runs before each test, so a test that changes or clears the property does not affect the
     * next one.
     */
    @Before
    public void setSceneSecret() {
        System.setProperty(AesKeyGenerator.SECRET_PROPERTY, "secret-for-tests-only");
    }

    /**
     * Runs even when a test fails, so the property does not carry over into other tests in the
     * same JVM.
     */
    @After
    public void clearSceneSecret() {
        System.clearProperty(AesKeyGenerator.SECRET_PROPERTY);
    }

    @Test
    public void sceneCiphertextsDecryptBackThroughTheCommonDecryption() throws Exception {
        // Five rows in order: rows 0 and 2 repeat one value and scene, row 1 is another value in
        // scene 1001, row 3 is row 0's value in scene 1002, and row 4 is empty.
        List<Object> cipher = UdfHost.run(new AdexAesEncryptionUdf(),
                new Object[] {"13577771111", 1001L}, new Object[] {"张三", 1001L}, new Object[] {"13577771111", 1001L},
                new Object[] {"13577771111", 1002L}, new Object[] {"", 1001L});
        // The output is a Base64 body, then the scene id and a fixed suffix joined by "-", so
        // split("-")[0] recovers the body.
        assertTrue(((String) cipher.get(0)).endsWith("-1001-P0eo"));
        // the IV comes from the scene and the value, so a value encrypts the same way within one scene only,
        // and two values of one scene never share an IV
        assertEquals(cipher.get(0), cipher.get(2));
        // Compares only the first 12 decoded bytes of each body, the part the existing note treats
        // as the IV.
        assertNotEquals(Arrays.toString(Arrays.copyOf(Base64.getDecoder().decode(cipher.get(0).toString().split("-")[0]), 12)),
                Arrays.toString(Arrays.copyOf(Base64.getDecoder().decode(cipher.get(1).toString().split("-")[0]), 12)));
        // The same value in another scene gives another body, so the scene changes more than the
        // suffix.
        assertNotEquals(cipher.get(0).toString().split("-")[0], cipher.get(3).toString().split("-")[0]);
        // An empty value comes back as an empty string instead of a ciphertext.
        assertEquals("", cipher.get(4));

        // The common decryption takes no scene or key argument; the last row is not a ciphertext
        // at all.
        List<Object> plain = UdfHost.run(new AdexCommonDecryptionUdf(),
                new Object[] {cipher.get(0)}, new Object[] {cipher.get(1)}, new Object[] {cipher.get(3)},
                new Object[] {"not a ciphertext"});
        // Both scenes' ciphertexts decrypt with one UDF call, and the non-ciphertext row comes
        // back unchanged instead of failing.
        assertEquals(Arrays.asList("13577771111", "张三", "13577771111", "not a ciphertext"), plain);
    }

    @Test
    public void keyedCiphertextsDecryptBackAndMatchTheSceneCiphertexts() throws Exception {
        // Same key bytes the scene UDF derives for scene 1001, passed as Base64 because the keyed
        // UDFs take the key as text.
        String key = Base64.getEncoder().encodeToString(AesKeyGenerator.genSha256KeyByteBySceneId(1001L));
        String cipher = (String) UdfHost.one(new EncryptionUdf(), "zhangsan@example.com", key, 1001L);
        assertEquals("zhangsan@example.com", UdfHost.one(new DecryptionUdf(), cipher, key));
        // The scene ciphertext is the keyed ciphertext plus "-1001-P0eo", so both pairs share one
        // body format.
        assertEquals(cipher + "-1001-P0eo", UdfHost.one(new AdexAesEncryptionUdf(), "zhangsan@example.com", 1001L));

        String otherKey = Base64.getEncoder().encodeToString(AesKeyGenerator.genSha256KeyByteBySceneId(1002L));
        // A wrong key gives null rather than an exception.
        assertNull(UdfHost.one(new DecryptionUdf(), cipher, otherKey));
        // A blank value of one space gives null rather than a ciphertext.
        assertNull(UdfHost.one(new EncryptionUdf(), " ", key, 1001L));
    }

    @Test
    public void badKeysScenesAndCiphertextsAreRejectedOrPassedThrough() throws Exception {
        // A 16-byte key is refused, and the test pins the exact exception message.
        String shortKey = Base64.getEncoder().encodeToString(new byte[16]);
        assertEquals("key is illegal.",
                assertThrows(RuntimeException.class, () -> UdfHost.one(new EncryptionUdf(), "x", shortKey, 1L)).getMessage());
        // A null scene id makes the scene UDF throw.
        assertThrows(RuntimeException.class, () -> UdfHost.one(new AdexAesEncryptionUdf(), "x", null));

        String cipher = (String) UdfHost.one(new AdexAesEncryptionUdf(), "13577771111", 7L);
        // Swaps the first character between 'A' and 'B', so the body always changes and decryption
        // returns the input unchanged.
        String tampered = (cipher.charAt(0) == 'A' ? 'B' : 'A') + cipher.substring(1);
        assertEquals(tampered, UdfHost.one(new AdexCommonDecryptionUdf(), tampered));

        // another scene secret gives other keys: the ciphertext stays as it is
        System.setProperty(AesKeyGenerator.SECRET_PROPERTY, "another-secret");
        assertEquals(cipher, UdfHost.one(new AdexCommonDecryptionUdf(), cipher));

        // With the property cleared, the test asserts only when the environment variable is unset
        // as well: encryption then throws IllegalStateException and decryption returns the
        // ciphertext unchanged.
        System.clearProperty(AesKeyGenerator.SECRET_PROPERTY);
        if (System.getenv(AesKeyGenerator.SECRET_ENV) == null) {
            assertThrows(IllegalStateException.class, () -> UdfHost.one(new AdexAesEncryptionUdf(), "x", 7L));
            assertEquals(cipher, UdfHost.one(new AdexCommonDecryptionUdf(), cipher));
        }
    }
}
