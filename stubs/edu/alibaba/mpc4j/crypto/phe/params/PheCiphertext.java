// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.params;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

/**
 * A ciphertext, serialised as one unsigned big-endian byte array.
 */
public class PheCiphertext {
    private final BigInteger value;

    public PheCiphertext(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public static PheCiphertext fromByteArrayList(PhePublicKey publicKey, List<byte[]> byteArrayList) {
        if (byteArrayList == null || byteArrayList.size() != 1) {
            throw new IllegalArgumentException("A ciphertext is one byte array");
        }
        return new PheCiphertext(new BigInteger(1, byteArrayList.get(0)));
    }

    public List<byte[]> toByteArrayList() {
        return Collections.singletonList(org.bouncycastle.util.BigIntegers.asUnsignedByteArray(value));
    }
}
