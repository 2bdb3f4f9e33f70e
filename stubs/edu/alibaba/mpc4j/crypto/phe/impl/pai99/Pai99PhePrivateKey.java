// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.impl.pai99;

import edu.alibaba.mpc4j.crypto.phe.params.PhePrivateKey;

import java.math.BigInteger;

/**
 * Paillier private key: the primes p and q with lambda = lcm(p-1, q-1) and mu = lambda^-1 mod n.
 */
public class Pai99PhePrivateKey implements PhePrivateKey {
    private Pai99PhePublicKey publicKey;
    private BigInteger p;
    private BigInteger q;

    public Pai99PhePrivateKey(Pai99PhePublicKey publicKey, BigInteger p, BigInteger q) {
        this.publicKey = publicKey;
        this.p = p;
        this.q = q;
    }

    @Override
    public Pai99PhePublicKey getPublicKey() {
        return publicKey;
    }

    public BigInteger getLambda() {
        BigInteger pMinus = p.subtract(BigInteger.ONE);
        BigInteger qMinus = q.subtract(BigInteger.ONE);
        return pMinus.multiply(qMinus).divide(pMinus.gcd(qMinus));
    }

    public BigInteger getMu() {
        return getLambda().modInverse(publicKey.getN());
    }
}
