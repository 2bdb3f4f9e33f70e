// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import java.security.SecureRandom;

/**
 * Scalar multiplication on byte-encoded points (X25519: 32-byte u-coordinates and scalars).
 */
public interface ByteMulEcc {
    byte[] hashToCurve(byte[] message);

    byte[] mul(byte[] point, byte[] scalar);

    byte[] randomScalar(SecureRandom secureRandom);
}
