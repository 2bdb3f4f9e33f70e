// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.params;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Fixed-point encoding of numbers into the plaintext space Z_n: a value v becomes round(v * 2^32)
 * mod n; values above n/2 decode as negative. Sums of encodings decode to the sum of the values.
 */
public class PhePlaintextEncoder {
    public static final int PRECISION_BITS = 32;
    private static final BigDecimal SCALE = new BigDecimal(BigInteger.ONE.shiftLeft(PRECISION_BITS));

    private final BigInteger modulus;

    public PhePlaintextEncoder(BigInteger modulus) {
        this.modulus = modulus;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public PhePlaintext encode(BigInteger value) {
        return new PhePlaintext(this, value.shiftLeft(PRECISION_BITS).mod(modulus));
    }

    public PhePlaintext encode(long value) {
        return encode(BigInteger.valueOf(value));
    }

    public PhePlaintext encode(double value) {
        BigInteger scaled = new BigDecimal(value).multiply(SCALE).setScale(0, java.math.RoundingMode.HALF_EVEN).toBigInteger();
        return new PhePlaintext(this, scaled.mod(modulus));
    }

    double decodeDouble(BigInteger encoded) {
        BigInteger signed = encoded.compareTo(modulus.shiftRight(1)) > 0 ? encoded.subtract(modulus) : encoded;
        return new BigDecimal(signed).divide(SCALE).doubleValue();
    }
}
