/*
 * Exercises the key generation, encryption and re-encryption UDFs through UdfHost. Each row passes
 * the id or ciphertext first and the key second, and results come back in row order, so list
 * indices line up with the positions of the ids. Every test generates fresh keys, so no ciphertext
 * value is fixed in advance; only equalities between runs are checked.
 */
package com.alibaba.dt.adex.common.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Two parties each generate an x25519 key, encrypt their ids once, swap the ciphertexts and
 * re-encrypt the other's: the twice-encrypted ids meet exactly where the ids are equal.
 */
public class EcdhUdfTest {

    @Test
    public void reEncryptionsOfTheTwoPartiesMeetOnTheCommonIds() throws Exception {
        String keyA = (String) UdfHost.one(new EcdhPrivateKeyGenerateUdf());
        String keyB = (String) UdfHost.one(new EcdhPrivateKeyGenerateUdf());
        assertNotEquals(keyA, keyB);

        List<Object> onceA = UdfHost.run(new EcdhEncUdf(), rows(keyA, "u1", "u2", "u3"));
        List<Object> onceB = UdfHost.run(new EcdhEncUdf(), rows(keyB, "u2", "u3", "u4"));
        // Both of these are u2. A single encryption under different keys must differ, so ids can
        // only be matched after the second pass.
        assertNotEquals(onceA.get(1), onceB.get(0));

        // Each side re-encrypts the other's ciphertexts with its own key: A's once-values get key
        // B and B's get key A.
        List<Object> twiceA = UdfHost.run(new EcdhReEncUdf(), rows(keyB, onceA.toArray(new String[0])));
        List<Object> twiceB = UdfHost.run(new EcdhReEncUdf(), rows(keyA, onceB.toArray(new String[0])));
        // u2 sits at index 1 in A's list and at index 0 in B's; u3 sits at indexes 2 and 1.
        assertEquals(twiceA.get(1), twiceB.get(0));
        assertEquals(twiceA.get(2), twiceB.get(1));
        List<Object> common = new ArrayList<>(twiceA);
        common.retainAll(twiceB);
        // retainAll keeps only u2 and u3, because u1 and u4 have no partner, which gives a size of
        // 2.
        assertEquals(2, common.size());
    }

    @Test
    public void eachRowIsEncryptedWithItsOwnKey() throws Exception {
        String keyA = (String) UdfHost.one(new EcdhPrivateKeyGenerateUdf());
        String keyB = (String) UdfHost.one(new EcdhPrivateKeyGenerateUdf());
        // The two rows carry different keys in one run. The second result equals a fresh run under
        // key B, so the key is read from each row and not fixed by the first row.
        List<Object> once = UdfHost.run(new EcdhEncUdf(), new Object[] {"u1", keyA}, new Object[] {"u1", keyB});
        assertEquals(UdfHost.one(new EcdhEncUdf(), "u1", keyB), once.get(1));
        List<Object> twice = UdfHost.run(new EcdhReEncUdf(), new Object[] {once.get(0), keyA}, new Object[] {once.get(0), keyB});
        assertEquals(UdfHost.one(new EcdhReEncUdf(), once.get(0), keyB), twice.get(1));
    }

    @Test
    public void emptyAndNullIdsPassThrough() throws Exception {
        String key = (String) UdfHost.one(new EcdhPrivateKeyGenerateUdf());
        // An empty string and null come back unchanged instead of being encrypted.
        assertEquals(Arrays.asList("", null), UdfHost.run(new EcdhEncUdf(), new Object[] {"", key}, new Object[] {null, key}));
        assertNull(UdfHost.one(new EcdhReEncUdf(), null, key));
    }

    private static Object[][] rows(String key, String... ids) {
        Object[][] rows = new Object[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new Object[] {ids[i], key};
        }
        return rows;
    }
}
