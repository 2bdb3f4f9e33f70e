// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.math.ec.rfc7748.X25519;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * X25519 on BouncyCastle. hashToCurve is the Elligator 2 map from SHA-256 to a u-coordinate;
 * X25519 clamps every scalar, which clears the cofactor, so multiplications commute.
 */
class X25519ByteMulEcc implements ByteMulEcc {
    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final BigInteger A = BigInteger.valueOf(486662);
    private static final BigInteger TWO = BigInteger.valueOf(2);

    @Override
    public byte[] hashToCurve(byte[] message) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update("x25519-hash-to-curve".getBytes(StandardCharsets.UTF_8));
            BigInteger r = new BigInteger(1, sha256.digest(message)).mod(P);
            // Elligator 2: u = -A / (1 + 2 r^2); if u^3 + A u^2 + u is not a square, use -u - A
            BigInteger denominator = BigInteger.ONE.add(TWO.multiply(r.multiply(r))).mod(P);
            if (denominator.signum() == 0) {
                denominator = BigInteger.ONE;
            }
            BigInteger u = A.negate().multiply(denominator.modInverse(P)).mod(P);
            BigInteger rhs = u.pow(3).add(A.multiply(u.pow(2))).add(u).mod(P);
            if (rhs.signum() != 0 && !rhs.modPow(P.subtract(BigInteger.ONE).shiftRight(1), P).equals(BigInteger.ONE)) {
                u = u.negate().subtract(A).mod(P);
            }
            return Arrays.reverse(BigIntegers.asUnsignedByteArray(X25519.POINT_SIZE, u));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] mul(byte[] point, byte[] scalar) {
        byte[] result = new byte[X25519.POINT_SIZE];
        X25519.scalarMult(scalar, 0, point, 0, result, 0);
        return result;
    }

    @Override
    public byte[] randomScalar(SecureRandom secureRandom) {
        byte[] scalar = new byte[X25519.SCALAR_SIZE];
        X25519.generatePrivateKey(secureRandom, scalar);
        return scalar;
    }
}
