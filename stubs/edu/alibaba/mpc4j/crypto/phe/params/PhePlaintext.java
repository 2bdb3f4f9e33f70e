// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.params;

import java.math.BigInteger;

/**
 * An encoded plaintext of the additive scheme.
 */
public class PhePlaintext {
    private final PhePlaintextEncoder encoder;
    private final BigInteger value;

    public PhePlaintext(PhePlaintextEncoder encoder, BigInteger value) {
        this.encoder = encoder;
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public double decodeDouble() {
        return encoder.decodeDouble(value);
    }
}
