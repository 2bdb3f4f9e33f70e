// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.crypto.phe.impl.pai99;

import edu.alibaba.mpc4j.crypto.phe.params.PhePlaintextEncoder;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.BigIntegers;

/**
 * Paillier public key: the modulus n (the generator is n + 1).
 */
public class Pai99PhePublicKey implements PhePublicKey {
    private BigInteger n;

    public Pai99PhePublicKey(BigInteger n) {
        this.n = n;
    }

    public BigInteger getN() {
        return n;
    }

    public BigInteger getNSquared() {
        return n.multiply(n);
    }

    @Override
    public PhePlaintextEncoder getPlaintextEncoder() {
        return new PhePlaintextEncoder(n);
    }

    @Override
    public List<byte[]> toByteArrayList() {
        return Collections.singletonList(BigIntegers.asUnsignedByteArray(n));
    }

    public static Pai99PhePublicKey fromByteArrayList(List<byte[]> byteArrayList) {
        return new Pai99PhePublicKey(new BigInteger(1, byteArrayList.get(0)));
    }
}
