// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Operations on a prime-order elliptic-curve group.
 */
public interface Ecc {
    ECDomainParameters getEcDomainParameters();

    /**
     * Maps a message to a group element whose discrete logarithm nobody knows.
     */
    ECPoint hashToCurve(byte[] message);

    ECPoint multiply(ECPoint point, BigInteger k);

    /**
     * A uniform scalar in [1, n).
     */
    BigInteger randomZn(SecureRandom secureRandom);
}
