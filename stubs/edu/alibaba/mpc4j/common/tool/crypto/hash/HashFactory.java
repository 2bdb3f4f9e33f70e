// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Creates hashes. The output is the digest cut to the requested length, or expanded by hashing
 * it again with a counter when the requested length is longer.
 */
public class HashFactory {
    public enum HashType {
        JDK_SHA256,
    }

    public static Hash createInstance(HashType type, int outputByteLength) {
        if (outputByteLength <= 0) {
            throw new IllegalArgumentException("outputByteLength must be positive: " + outputByteLength);
        }
        return new Hash() {
            @Override
            public int getOutputByteLength() {
                return outputByteLength;
            }

            @Override
            public byte[] digestToBytes(byte[] message) {
                try {
                    byte[] result = new byte[outputByteLength];
                    int offset = 0;
                    for (int counter = 0; offset < outputByteLength; counter++) {
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        if (counter > 0) {
                            sha256.update((byte) counter);
                        }
                        byte[] block = sha256.digest(message);
                        int length = Math.min(block.length, outputByteLength - offset);
                        System.arraycopy(block, 0, result, offset, length);
                        offset += length;
                    }
                    return result;
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
