// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Full group operations on byte-encoded points (the Edwards25519 group).
 */
public interface ByteFullEcc {
    byte[] hashToCurve(byte[] message);

    byte[] mul(byte[] point, BigInteger k);

    BigInteger randomZn(SecureRandom secureRandom);
}
