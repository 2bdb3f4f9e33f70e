// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool.crypto.ecc;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * Ecc on a BouncyCastle named curve. hashToCurve is try-and-increment on SHA-256 followed by
 * cofactor clearing, so the result lies in the prime-order subgroup.
 */
class BcEcc implements Ecc {
    private final ECDomainParameters domain;
    private final int fieldBytes;

    BcEcc(String curveName) {
        X9ECParameters params = CustomNamedCurves.getByName(curveName);
        this.domain = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
        this.fieldBytes = (params.getCurve().getFieldSize() + 7) / 8;
    }

    @Override
    public ECDomainParameters getEcDomainParameters() {
        return domain;
    }

    @Override
    public ECPoint hashToCurve(byte[] message) {
        BigInteger p = domain.getCurve().getField().getCharacteristic();
        try {
            for (int counter = 0; ; counter++) {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(new byte[] {(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                sha256.update(message);
                byte[] digest = sha256.digest();
                MessageDigest sha256b = MessageDigest.getInstance("SHA-256");
                sha256b.update(digest);
                byte[] wide = new byte[digest.length * 2];
                System.arraycopy(digest, 0, wide, 0, digest.length);
                System.arraycopy(sha256b.digest(), 0, wide, digest.length, digest.length);
                BigInteger x = new BigInteger(1, wide).mod(p);
                byte[] encoded = new byte[fieldBytes + 1];
                encoded[0] = (byte) ((digest[0] & 1) == 0 ? 0x02 : 0x03);
                byte[] xBytes = BigIntegers.asUnsignedByteArray(fieldBytes, x);
                System.arraycopy(xBytes, 0, encoded, 1, fieldBytes);
                try {
                    ECPoint point = domain.getCurve().decodePoint(encoded).multiply(domain.getH()).normalize();
                    if (!point.isInfinity()) {
                        return point;
                    }
                } catch (IllegalArgumentException notOnCurve) {
                    // no point with this x, try the next counter
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ECPoint multiply(ECPoint point, BigInteger k) {
        return point.multiply(k).normalize();
    }

    @Override
    public BigInteger randomZn(SecureRandom secureRandom) {
        return BigIntegers.createRandomInRange(BigInteger.ONE, domain.getN().subtract(BigInteger.ONE), secureRandom);
    }
}
