// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The 25519 prime-order group with byte-encoded points, on BouncyCastle's curve25519 (the
 * Weierstrass form of the Edwards25519 group; points are encoded compressed).
 */
class Ed25519ByteFullEcc implements ByteFullEcc {
    /**
     * Points come out as 33-byte compressed curve25519 encodings in this stub, unlike the
     * library's Ed25519 type, whose encodings are 32 bytes.
     */
    private final BcEcc ecc = new BcEcc("curve25519");

    @Override
    public byte[] hashToCurve(byte[] message) {
        return ecc.hashToCurve(message).getEncoded(true);
    }

    @Override
    public byte[] mul(byte[] point, BigInteger k) {
        return ecc.multiply(ecc.getEcDomainParameters().getCurve().decodePoint(point), k).getEncoded(true);
    }

    @Override
    public BigInteger randomZn(SecureRandom secureRandom) {
        return ecc.randomZn(secureRandom);
    }
}
