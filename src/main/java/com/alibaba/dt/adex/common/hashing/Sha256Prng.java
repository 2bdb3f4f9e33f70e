package com.alibaba.dt.adex.common.hashing;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A Pseudo Random Function (prf) based on SHA 256
 * 
 *
 */
public class Sha256Prng {

   private static final String ALGORITHM_NAME = "SHA-256";

    /**
     * Calculate a 64 bit random number based on an 64bit input and a
     * "top secret" key (salt)
     * 
     * @param id
     * @param key
     *            a random hex string of 64bytes
     * @return
     */
    public static Long pseudoRandomFunction(Long id, byte[] key) {
        // A null id returns null before any hashing, so callers must handle a null result.
        if (id == null) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_NAME);
            // The key goes into the digest before the decimal text of the id, so id 42 is hashed
            // as the characters "42" after the key. Swapping the order changes every output.
            messageDigest.update(key);
            messageDigest.update(id.toString().getBytes());
            byte[] encodeResult = messageDigest.digest();
            // long is 8 bytes
            byte[] longBytes = new byte[8];
            // Only the first 8 of the 32 digest bytes are used. ByteBuffer reads them big-endian.
            System.arraycopy(encodeResult, 0, longBytes, 0, longBytes.length);
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(longBytes);
            buffer.flip();
            // The result is non-negative except for Long.MIN_VALUE, which Math.abs returns
            // unchanged.
            return Math.abs(buffer.getLong());

        } catch (Exception ex) {
            // Any failure prints the trace and falls through to the null return.
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Prints the random values (decimal and base 36) for the ids 1 to 999
     * with the salt "TMALL_SHOP_SALT_STRING".
     */
    public static void main(String[] args) {
        String TMALL_SHOP_SALT_STRING = "REPLACE_WITH_SALT";
        byte[] TMALL_SHOP_SALT_BYTE_ARRAY = TMALL_SHOP_SALT_STRING.getBytes();


        for (Long index = 1L; index < 1000L; ++index) {
            Long random = Sha256Prng.pseudoRandomFunction(index, TMALL_SHOP_SALT_BYTE_ARRAY);
            System.out.printf("%d, %s\n", random, new BigInteger(random.toString()).toString(36));
        }
    }

}
