// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.impl.pai99;

import edu.alibaba.mpc4j.crypto.phe.PheEngine;
import edu.alibaba.mpc4j.crypto.phe.params.PheCiphertext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePlaintext;
import edu.alibaba.mpc4j.crypto.phe.params.PhePrivateKey;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.util.BigIntegers;

/**
 * Paillier (1999) with g = n + 1: Enc(m) = (1 + m n) r^n mod n^2, Dec(c) = L(c^lambda mod n^2) mu mod n.
 */
public class Pai99PheEngine implements PheEngine {
    private final SecureRandom secureRandom;

    public Pai99PheEngine(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

    @Override
    public PheCiphertext encrypt(PhePublicKey publicKey, PhePlaintext plaintext) {
        Pai99PhePublicKey pk = (Pai99PhePublicKey) publicKey;
        BigInteger n = pk.getN();
        BigInteger nSquared = pk.getNSquared();
        BigInteger r;
        do {
            r = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), secureRandom);
        } while (!r.gcd(n).equals(BigInteger.ONE));
        BigInteger gm = BigInteger.ONE.add(plaintext.getValue().mod(n).multiply(n)).mod(nSquared);
        return new PheCiphertext(gm.multiply(r.modPow(n, nSquared)).mod(nSquared));
    }

    @Override
    public PheCiphertext encrypt(PhePrivateKey privateKey, PhePlaintext plaintext) {
        return encrypt(privateKey.getPublicKey(), plaintext);
    }

    @Override
    public PhePlaintext decrypt(PhePrivateKey privateKey, PheCiphertext ciphertext) {
        Pai99PhePrivateKey sk = (Pai99PhePrivateKey) privateKey;
        Pai99PhePublicKey pk = sk.getPublicKey();
        BigInteger n = pk.getN();
        BigInteger u = ciphertext.getValue().modPow(sk.getLambda(), pk.getNSquared());
        BigInteger m = u.subtract(BigInteger.ONE).divide(n).multiply(sk.getMu()).mod(n);
        return new PhePlaintext(pk.getPlaintextEncoder(), m);
    }

    @Override
    public PheCiphertext add(PhePublicKey publicKey, PheCiphertext a, PheCiphertext b) {
        Pai99PhePublicKey pk = (Pai99PhePublicKey) publicKey;
        return new PheCiphertext(a.getValue().multiply(b.getValue()).mod(pk.getNSquared()));
    }
}
