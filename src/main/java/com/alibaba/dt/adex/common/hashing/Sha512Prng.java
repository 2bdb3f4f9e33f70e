package com.alibaba.dt.adex.common.hashing;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A Pseudo Random Function (prf) based on SHA 512
 * 
 *
 */
public class Sha512Prng {

    private static final String ALGORITHM_NAME = "SHA-512";
    private static final String CHARSET = "UTF-8";

    /**
     * Calculate a 64 bit random number based on an 64bit input and a
     * "top secret" key (salt)
     * 
     * @param id 64bit input id
     * @param key salt for sha512 digest calculation
     * @return
     */
    public static Long getSha512WithSalt(Long id, String key) {
        // A null id returns null before the key is read.
        if (id == null) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_NAME);
            // Key and id text are both UTF-8 here. A null key throws at this line and ends in the
            // null return.
            messageDigest.update(key.getBytes(CHARSET));
            messageDigest.update(id.toString().getBytes(CHARSET));
            byte[] encodeResult = messageDigest.digest();
            // long is 8 bytes
            byte[] longBytes = new byte[8];
            // The first 8 of the 64 digest bytes are read big-endian, with the same Math.abs range
            // as Sha256Prng.
            System.arraycopy(encodeResult, 0, longBytes, 0, longBytes.length);
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(longBytes);
            buffer.flip();
            return Math.abs(buffer.getLong());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }

}
